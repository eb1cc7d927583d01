/*
 * Only public fields and no behaviour; seq, chset and id default to 0, and every String to null
 * until filled.
 */
package com.zenrivio.apptrans.bean.sms;

/**
 * One part of an MMS (the mms part table): ct is its MIME type, cl its content location.
 */
public class PartEntity {
    public String ct;
    public String cid;
    public String cl;
    public int chset;
    public long id;
    public String text;
    public String partname;
    public String name;
    public String attachmentUrl;
    public int seq;
}
