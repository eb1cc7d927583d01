/*
 * Holds one shared integer request code, CAMERACODE, equal to 1.
 */
package com.zenrivio.apptrans.config;

public class CallbackCode {
    public static final int CAMERACODE=1;
}
