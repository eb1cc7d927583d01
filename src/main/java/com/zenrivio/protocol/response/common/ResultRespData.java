/*
 * Has one setter and no getter; msg is null until it is set.
 */
package com.zenrivio.protocol.response.common;

/**
 * A plain result message.
 */
public class ResultRespData {
    private String msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
