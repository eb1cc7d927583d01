// Stand-in for the phone's log buffer that logcat reads: the app's Log lines, kept for the logcat stand-in (stubs/host/bin/logcat).
package com.zenrivio.host;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Under Robolectric the app's Log calls reach ShadowLog; here they are also written, with their
 * time as "logcat -v time" shows it, to the buffer of this process: /tmp/logcat-PID. The logcat
 * program on the PATH of the start and the tests prints the buffer of the process that runs it,
 * as a phone's logcat shows an app its own lines.
 */
public class LogcatStandIn {
    private static PrintStream buffer;

    /** Starts keeping the log lines (again after each test, whose end resets ShadowLog's time). */
    public static synchronized void install() throws IOException {
        if (buffer == null) {
            File file = new File("/tmp", "logcat-" + new File("/proc/self").getCanonicalFile().getName());
            file.deleteOnExit();
            buffer = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
        }
        ShadowLog.stream = buffer;
        ShadowLog.setTimeSupplier(() -> new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
    }
}
