package com.syrevio.socket.server;

import com.syrevio.socket.constants.ISyrevioSocketConstant;
import com.syrevio.socket.hanetinterface.ISyrevioMessageListener;
import com.syrevio.socket.hanetinterface.ISyrevioSocketListener;
import com.syrevio.socket.root.SyncPortObject;
import com.syrevio.socket.root.SyrevioMessageWorker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * TCP server for the phone remote: accepts up to maxClients clients at once, each handled by a
 * SyrevioServerMessageWorker that hands its lines to the message listener. Each client is told
 * the sync port (server port + DELTA_PORT) on connect.
 */
public class SyrevioServer implements ISyrevioSocketConstant, ISyrevioSocketListener, Runnable {

    public static final String TAG = SyrevioServer.class.getSimpleName();

    private final int port;
    private final int maxClients;
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;
    private volatile boolean isRunning;
    private volatile ISyrevioMessageListener mSyrevioMessageListener;
    private final List<SyrevioServerMessageWorker> mWorkers = new ArrayList<>();

    public SyrevioServer(int port, int maxClients) {
        this.port = port;
        this.maxClients = maxClients;
    }

    /**
     * Also applied to the clients already connected, so null stops messages reaching the old
     * listener.
     */
    public void setSyrevioMessageListener(ISyrevioMessageListener messageListener) {
        mSyrevioMessageListener = messageListener;
        synchronized (mWorkers) {
            for (SyrevioServerMessageWorker worker : mWorkers) {
                worker.setSyrevioMessageListener(messageListener);
            }
        }
    }

    /**
     * Binds the port at once (so a client can connect as soon as this returns) and accepts
     * clients on a thread of its own.
     */
    public synchronized void start() throws IOException {
        if (isRunning) {
            return;
        }
        ServerSocket serverSocket = new ServerSocket();
        // The server is recreated on the same port a second after a client leaves.
        serverSocket.setReuseAddress(true);
        // The backlog only bounds connections waiting to be accepted. The live limit of maxClients
        // is applied in onAcceptClient.
        serverSocket.bind(new InetSocketAddress(port), maxClients);
        mServerSocket = serverSocket;
        isRunning = true;
        mAcceptThread = new Thread(this, TAG);
        mAcceptThread.start();
    }

    @Override
    public void run() {
        // Read once, because stop() sets mServerSocket to null; this loop keeps using the socket
        // bound by start().
        ServerSocket serverSocket = mServerSocket;
        while (isRunning && serverSocket != null) {
            try {
                Socket socket = serverSocket.accept();
                onAcceptClient(socket);
            } catch (IOException e) {
                // stop() closes the socket to end accept; any other failure ends the server too.
                if (isRunning) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void onAcceptClient(Socket socket) {
        synchronized (mWorkers) {
            // A socket accepted while stop() runs is closed here rather than joining a list that
            // stop() has already cleared. Clients beyond maxClients are closed at once.
            if (!isRunning || mWorkers.size() >= maxClients) {
                closeSocket(socket);
                return;
            }
        }
        // The message listener is attached on the next lines, so a listener set later still
        // reaches this worker through setSyrevioMessageListener.
        SyrevioServerMessageWorker worker = new SyrevioServerMessageWorker(socket, port, null);
        worker.setSyrevioServerListener(this);
        worker.setSyrevioMessageListener(mSyrevioMessageListener);
        worker.setSyncPortObject(new SyncPortObject(port + DELTA_PORT));
        // startConnect opens the streams and calls onConnect, so the client counts as connected
        // before startRunning tells the message listener.
        worker.startConnect();
        // When startConnect fails, the worker never reaches onConnect and is never started.
        if (worker.getStatus() == CONNECTED) {
            worker.startRunning();
        }
    }

    @Override
    public void onConnect(SyrevioMessageWorker syrevioServerMessageWorker) {
        synchronized (mWorkers) {
            // Guards against a repeated onConnect adding the same worker twice.
            if (!mWorkers.contains(syrevioServerMessageWorker)) {
                mWorkers.add((SyrevioServerMessageWorker) syrevioServerMessageWorker);
            }
        }
    }

    /**
     * Called by a worker when its client leaves or its socket fails. The message listener hears
     * of it only when the last client has gone.
     */
    @Override
    public void onDisconnect(SyrevioMessageWorker syrevioServerMessageWorker) {
        boolean removed;
        boolean isEmpty;
        synchronized (mWorkers) {
            removed = mWorkers.remove(syrevioServerMessageWorker);
            isEmpty = mWorkers.isEmpty();
        }
        // Runs even when the worker was not in the list, so its thread always stops.
        syrevioServerMessageWorker.stopRunning();
        ISyrevioMessageListener listener = mSyrevioMessageListener;
        // removed is false for a second disconnect of the same worker, and for one already cleared
        // by stop(). That keeps the listener from hearing twice. isRunning keeps stop() itself
        // from reporting a disconnect.
        if (removed && isEmpty && isRunning && listener != null) {
            listener.onDisconnect();
        }
    }

    /**
     * Sends the message to every connected client.
     */
    public void sendMessage(String message) {
        // A snapshot, so writing to slow sockets does not hold the mWorkers lock.
        for (SyrevioServerMessageWorker worker : getWorkers()) {
            worker.sendMessage(message);
        }
    }

    /**
     * CONNECTED while at least one client is connected, else DISCONNECTED.
     */
    public int getStatus() {
        for (SyrevioServerMessageWorker worker : getWorkers()) {
            if (worker.getStatus() == CONNECTED) {
                return CONNECTED;
            }
        }
        return DISCONNECTED;
    }

    /**
     * Closes the port and ends every client session with "$$$".
     */
    public void stop() {
        List<SyrevioServerMessageWorker> workers;
        synchronized (this) {
            // Cleared before the socket is closed, so the accept thread reads its IOException as a
            // stop and does not print it.
            isRunning = false;
            closeServerSocket();
            if (mAcceptThread != null) {
                mAcceptThread.interrupt();
                mAcceptThread = null;
            }
        }
        synchronized (mWorkers) {
            // Copied and cleared under the lock, then stopped outside it. A late onDisconnect then
            // finds nothing to remove.
            workers = new ArrayList<>(mWorkers);
            mWorkers.clear();
        }
        for (SyrevioServerMessageWorker worker : workers) {
            try {
                // Detached first, so the disconnect caused by stopConnect reaches neither this
                // server nor the message listener.
                worker.setSyrevioServerListener(null);
                worker.setSyrevioMessageListener(null);
                // Sends "$$$" to the client; with no server listener it goes no further.
                worker.stopConnect();
                worker.stopRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<SyrevioServerMessageWorker> getWorkers() {
        synchronized (mWorkers) {
            return new ArrayList<>(mWorkers);
        }
    }

    private void closeServerSocket() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
