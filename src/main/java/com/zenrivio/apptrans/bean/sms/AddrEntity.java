/*
 * Public fields with no methods; charset and type start at 0.
 */
package com.zenrivio.apptrans.bean.sms;

/**
 * One address of an MMS (the mms addr table).
 */
public class AddrEntity {
    public String address;
    public int charset;
    public int type;
}
