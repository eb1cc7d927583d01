/*
 * Keeps one static, mutable Boolean flag, isShow, starting false.
 */
package com.zenrivio.apptrans.config;

public class DialogConfig {
    public static Boolean isShow = false;
}
