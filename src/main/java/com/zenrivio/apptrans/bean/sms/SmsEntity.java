/*
 * Mixes SMS columns such as body with MMS ones such as ct_t, sub and m_size. An MMS message's
 * addresses and parts hang off addrList and partList.
 */
package com.zenrivio.apptrans.bean.sms;

import java.util.List;

/**
 * One SMS or MMS of a thread. The field names are the provider's column names.
 */
public class SmsEntity {
    public long _id;
    public String body;
    public long thread_id;
    public long date;
    public int read;
    /**
     * smsType is kept beside type as its own field; nothing here derives one from the other.
     */
    public int smsType;
    public int type;
    public String address;
    public String ct_t;
    public String tr_id;
    public String m_cls;
    public int pri;
    public long m_size;
    public int status;
    public int sub_cs;
    public String sub;
    public int v;
    public List<AddrEntity> addrList;
    public List<PartEntity> partList;

    public List<AddrEntity> getAddrList() {
        return addrList;
    }

    public List<PartEntity> getPartList() {
        return partList;
    }
}
