/*
 * A plain value holder whose type defaults to TYPE_NONE, so a fresh instance reads as having no
 * network.
 */
package com.zenrivio.apptrans.model.connection;

/**
 * The phone's network: its kind and the phone's IPv4 address on it (null when it has none).
 */
public class AndroidInternetInfo {
    public String ip;
    public InternetType internetType = InternetType.TYPE_NONE;
}
