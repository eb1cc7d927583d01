/*
 * TYPE_NONE is AndroidInternetInfo's default, and only TYPE_WIFI lets CheckWiFi report true.
 */
package com.zenrivio.apptrans.model.connection;

/**
 * The kind of network the phone is on.
 */
public enum InternetType {
    TYPE_WIFI,
    TYPE_MOBILE,
    TYPE_OTHER,
    TYPE_NONE
}
