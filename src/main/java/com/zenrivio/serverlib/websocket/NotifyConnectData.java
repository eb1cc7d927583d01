/*
 * A plain mutable record of one connection change. ConnectionManager fills code, connect and
 * remoteIp for a connect. A notice whose connect is left false is a disconnect, as disConnected
 * sends it.
 */
package com.zenrivio.serverlib.websocket;

/**
 * A change of the connection to the peer: passed to the connection observers and to the UI as
 * JSON.
 */
public class NotifyConnectData {
    /**
     * The connect code ("300" disconnected, "500", "700", "600", "801"...).
     */
    private String code;
    /**
     * True only for a connect notice. It is false by default, which the disconnect notice relies
     * on.
     */
    private boolean connect;
    /**
     * host or host:port of the connected peer.
     */
    private String remoteIp;
    /**
     * Dropped because the heartbeat timed out.
     */
    private boolean beatCheckDisConnect;
    /**
     * Dropped on purpose by this side.
     */
    private boolean activeDisConnect;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public boolean isBeatCheckDisConnect() {
        return beatCheckDisConnect;
    }

    public void setBeatCheckDisConnect(boolean beatCheckDisConnect) {
        this.beatCheckDisConnect = beatCheckDisConnect;
    }

    public void setActiveDisConnect(boolean activeDisConnect) {
        this.activeDisConnect = activeDisConnect;
    }
}
