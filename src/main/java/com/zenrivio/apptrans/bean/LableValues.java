/*
 * A plain holder of four values with getters and setters: dataid, the text label lable, the
 * numeric labletype and the value. None is checked, so lable and value can be null, and dataid and
 * labletype start at 0.
 */
package com.zenrivio.apptrans.bean;

/**
 * One labelled value of a contact (phone, email, name part...). labletype 3 on an event marks the birthday.
 */
public class LableValues {
    private long dataid;
    private String lable;
    private int labletype;
    private String value;

    public long getDataid() {
        return dataid;
    }

    public void setDataid(long dataid) {
        this.dataid = dataid;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLabletype() {
        return labletype;
    }

    public void setLabletype(int labletype) {
        this.labletype = labletype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
