/*
 * Runs the line in a child sh process with error output merged into standard output, so one drain
 * loop empties both, and holds the calling thread until the process exits. The exit status is
 * never read, so only start failures and interrupts reach the log.
 */
package com.zenrivio.apptrans.util;

import com.zenrivio.apptrans.util.log.LogMessagerUtil;

/**
 * Runs a command line in the phone's shell, with the app's rights.
 */
public class AdbCmd {

    /** Runs shellCmd through "sh -c" and waits until it ends; a failure is only logged. */
    public void excute(String shellCmd) {
        try {
            Process process = new ProcessBuilder("sh", "-c", shellCmd).redirectErrorStream(true).start();
            // Reads the output away, so that the command never blocks on a full pipe.
            while (process.getInputStream().read() != -1) ;
            process.waitFor();
        } catch (Exception e) {
            LogMessagerUtil.error(getClass(), shellCmd + " ex:" + e);
        }
    }
}
