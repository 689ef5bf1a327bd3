package com.syrevio.socket.root;

/**
 * The port a client uses for its first data sync; SyrevioServerMessageWorker sends it to the
 * client on connect as "77:<port>".
 */
public class SyncPortObject {

    /**
     * Set only by the constructor; SyrevioServer builds it as its own port + DELTA_PORT.
     */
    private int port;

    public SyncPortObject(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }
}
