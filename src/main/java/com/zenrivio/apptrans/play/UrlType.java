/*
 * String constants naming the source kinds that UrlSource returns and PlayModel switches on.
 */
package com.zenrivio.apptrans.play;

public class UrlType {
    public final static String local = "local";
    public final static String unkonwn = "unkonwn";
    public final static String contact = "contact";
    public final static String web = "web";
}
