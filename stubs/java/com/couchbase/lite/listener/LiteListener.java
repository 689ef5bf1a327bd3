/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.listener.LiteListener), which no registry
 * serves. The real one is the REST endpoint the phone replicates from; this one only holds the
 * port: start() opens a server socket on it (connections are accepted and closed at once, no
 * replication protocol) and stop() closes it. A port already in use is logged.
 */
package com.couchbase.lite.listener;

import com.couchbase.lite.Manager;
import com.couchbase.lite.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LiteListener {

    private static final String TAG = "LiteListener";

    private final int port;
    private ServerSocket serverSocket;

    public LiteListener(Manager manager, int suggestedPort, Credentials allowedCredentials) {
        this.port = suggestedPort;
    }

    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (IOException ex) {
            Log.e(TAG, "Cannot listen on port " + port + ": " + ex);
            return;
        }
        serverSocket = socket;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        client.close();
                    } catch (IOException ex) {
                        // The socket was closed by stop()
                    }
                }
            }
        }, TAG + "-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                Log.e(TAG, "Cannot close port " + port + ": " + ex);
            }
            serverSocket = null;
        }
    }
}
