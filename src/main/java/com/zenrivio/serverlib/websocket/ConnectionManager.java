/*
 * StartWebsocketService's server forwards every open, close, message and pong here, and one
 * monitor guards the connect code, the client address and the beat watch. Beat watching starts
 * once both a code and a client exist, whichever arrives first. Disconnects take two paths.
 * disConnected handles the other side leaving and sends at most one notice per code. disConnect is
 * run by this side, clears the set first and then closes the clients, so their close callbacks
 * find nothing left.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The clients of the phone's websocket server and the state of the connection. A connection is
 * established under a connect code through handle; while it lasts and a client is on the server,
 * BeatManager watches that client's heartbeat (pings answered by pongs, or any message). The
 * observer hears of every connect and of every disconnect that the other side caused; the
 * callers of manulDisConnect and usbUnplugDisConnect report their disconnect themselves.
 */
public class ConnectionManager {
    /** What a client sends when it leaves, and the code of a disconnect notice. */
    private static final String DISCONNECT = "300";
    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built instance to
     * threads that skip the lock.
     */
    private static volatile ConnectionManager instance;

    /**
     * Copy-on-write so sendMesssageToClient and askBeat can iterate without the lock while server
     * callbacks add or remove clients.
     */
    private final Set<WebSocket> connections = new CopyOnWriteArraySet<>();
    private CustomObserver<NotifyConnectData> connectionObserver;
    /** The code of the current connection, null while there is none. */
    private String connectCode;
    /**
     * Address of the most recently opened client. It is not cleared on close, so a later handle
     * reports it until another client opens.
     */
    private String remoteIp;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    private ConnectionManager() {
    }

    /**
     * Pushes a notice (900/901 app in front/behind, 902/903 screen on/off) to every client.
     */
    public void sendMesssageToClient(String message) {
        // Only open clients are sent to; a client that is closing is skipped.
        for (WebSocket connection : connections) {
            if (connection.isOpen()) {
                connection.send(message);
            }
        }
    }

    public void setConnectionObserver(CustomObserver<NotifyConnectData> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

    /**
     * The connection is established under code (500/700 a phone, 600/601 and 800/801 a desktop
     * client, 20x a browser); the observer is told, with the address of the client on the server
     * if there is one.
     */
    public void handle(String code) {
        NotifyConnectData data = new NotifyConnectData();
        // The notice is filled under the lock so code and remoteIp come from the same moment. It
        // is sent after the lock is released, so observer code never runs while the monitor is
        // held.
        synchronized (this) {
            connectCode = code;
            data.setConnect(true);
            data.setCode(code);
            data.setRemoteIp(remoteIp);
            watchBeat();
        }
        notifyUIConnectState(data);
    }

    public void manulDisConnect() {
        disConnect();
    }

    public void usbUnplugDisConnect() {
        disConnect();
    }

    public void notifyUIConnectState(NotifyConnectData notifyConnectData) {
        // Read once into a local so a concurrent setConnectionObserver cannot change it between
        // the null check and the call.
        CustomObserver<NotifyConnectData> observer = connectionObserver;
        if (observer != null) {
            observer.notify(notifyConnectData);
        }
    }

    synchronized void onOpen(WebSocket connection) {
        connections.add(connection);
        remoteIp = connection.getRemoteSocketAddress().getAddress().getHostAddress();
        // If handle has already set a code, the first client to open starts the beat watch.
        watchBeat();
    }

    /**
     * Any message is a beat; "300" says that the client leaves (it closes its side itself); a
     * desktop or browser client's connect code (RemoteServerConfig names them) connects it.
     */
    void onMessage(WebSocket connection, String message) {
        BeatManager.getInstance().beat();
        if (DISCONNECT.equals(message)) {
            disConnected();
        } else if (message.matches("[68]0[01]|20[1-7]")) {
            handle(message);
        }
    }

    void onPong(WebSocket connection) {
        BeatManager.getInstance().beat();
    }

    void onClose(WebSocket connection) {
        boolean last;
        synchronized (this) {
            // A close counts only when the client was still in the set and leaves it empty. After
            // disConnect has cleared the set, the closes it causes remove nothing, so no notice
            // follows.
            last = connections.remove(connection) && connections.isEmpty();
        }
        if (last) {
            disConnected();
        }
    }

    /**
     * The other side has gone: the observer hears of it once per connection.
     */
    private void disConnected() {
        synchronized (this) {
            // Makes the notice once per connection: a "300" message and the close that follows
            // both reach this point, and only the first still finds a code.
            if (connectCode == null) {
                return;
            }
            connectCode = null;
            BeatManager.getInstance().stop();
        }
        // connect keeps its default false, so the notice reads as a disconnect.
        NotifyConnectData data = new NotifyConnectData();
        data.setCode(DISCONNECT);
        notifyUIConnectState(data);
    }

    private void watchBeat() {
        // Every caller holds the monitor, so connectCode and the set are read together.
        if (connectCode != null && !connections.isEmpty()) {
            // askBeat sends the pings, and disConnect is handed over as the other callback.
            BeatManager.getInstance().start(this::askBeat, this::disConnect);
        }
    }

    private void askBeat() {
        for (WebSocket connection : connections) {
            if (connection.isOpen()) {
                connection.sendPing();
            }
        }
    }

    /**
     * Ends the connection and closes its clients without telling the observer.
     */
    private void disConnect() {
        List<WebSocket> closing;
        synchronized (this) {
            connectCode = null;
            BeatManager.getInstance().stop();
            // Copied and cleared under the lock but closed outside it, so the onClose callbacks
            // that close triggers find an empty set.
            closing = new ArrayList<>(connections);
            connections.clear();
        }
        for (WebSocket connection : closing) {
            connection.close();
        }
    }
}
