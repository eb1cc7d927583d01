/*
 * Four text slots with setters only; they start null, and this class gives them no meaning beyond
 * their numbers.
 */
package com.zenrivio.protocol;

/**
 * Summary of a sent contact, shown in the transfer list.
 */
public class Data {
    private String data1;
    private String data2;
    private String data3;
    private String data4;

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }
}
