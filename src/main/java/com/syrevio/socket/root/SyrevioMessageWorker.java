/*
 * Runs one line-based text connection over a socket on its own polling thread. A subclass opens
 * the reader and writer and sets the status in startConnect. startRunning then starts the thread,
 * whose loop wakes every THREAD_INTERVAL ms and, while CONNECTED, sends periodic heartbeats and
 * reads at most one incoming line for the message listener. sendMessage writes one
 * newline-terminated line and is synchronized so other threads can call it. Failures and a
 * SESSION_END line go to the subclass's stopConnect, while stopRunning ends the thread and closes
 * the socket.
 */
package com.syrevio.socket.root;

import com.syrevio.socket.constants.Commands;
import com.syrevio.socket.constants.ISyrevioSocketConstant;
import com.syrevio.socket.hanetinterface.ISyrevioMessageListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public abstract class SyrevioMessageWorker implements ISyrevioSocketConstant, Commands, Runnable {

    public static final String TAG = SyrevioMessageWorker.class.getSimpleName();
    private static final long PIVOT_TIME = 3000;
    protected ISyrevioMessageListener mSyrevioMessageListener;
    /**
     * Staging buffer for an outgoing line, emptied after each successful write.
     */
    private StringBuffer mSendStrBuffer = new StringBuffer();
    protected int status;
    protected BufferedReader mInputReader;
    protected PrintWriter mOutWriter;
    protected int port;
    protected String serverIp;
    private int countHeartBeat;
    private boolean isSendingMessage;
    protected Socket mSocket;
    /**
     * Never cleared here, so onPreConnect runs on the first startRunning only.
     */
    private boolean isFirstConnected;
    private boolean isRunning;
    private Thread mThreadClient;
    private int id;
    private long pivotTimeStamp;

    public SyrevioMessageWorker(Socket socket, int port) {
        mSocket = socket;
        this.status = DISCONNECTED;
        this.port = port;
    }

    public void setSyrevioMessageListener(ISyrevioMessageListener messageListener) {
        this.mSyrevioMessageListener = messageListener;
    }

    @Override
    public void run() {
        // stopRunning clears isRunning and then interrupts the sleep. The InterruptedException
        // branch calls stopConnect once, and the loop then exits. Other exceptions also call
        // stopConnect, but the loop keeps polling while isRunning stays true.
        while (isRunning) {
            try {
                Thread.sleep(THREAD_INTERVAL);
                if (status == CONNECTED) {
                    socketConnected();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                stopConnect();
            } catch (Exception e) {
                e.printStackTrace();
                stopConnect();
            }
        }
    }

    public void startRunning() {
        // Does nothing if a thread already exists. Call it after startConnect: onPreConnect's
        // message only goes out once status is CONNECTED and the writer exists, and serverIp must
        // already be set for onConnected.
        if (mThreadClient == null) {
            mThreadClient = new Thread(this);
            isRunning = true;
            mThreadClient.start();
            isSendingMessage = false;
            if (!isFirstConnected) {
                isFirstConnected = true;
                onPreConnect();
            }
            if (mSyrevioMessageListener != null) {
                mSyrevioMessageListener.onConnected(serverIp, port);
            }
        }
    }

    public void stopRunning() {
        try {
            isRunning = false;
            status = DISCONNECTED;
            countHeartBeat = 0;
            isSendingMessage = false;
            if (mThreadClient != null) {
                mThreadClient.interrupt();
                mThreadClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mSocket != null) {
                mSocket.close();
                // With the socket nulled, checkRealConnect reports false and socketConnected
                // returns early.
                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null or empty messages are ignored, and so are calls made before a writer exists. When the
     * status is not CONNECTED, the call only clears the flag. If the write throws,
     * isSendingMessage stays set, so later sends, including one made from stopConnect, return at
     * once until startRunning or stopRunning resets it.
     */
    public synchronized void sendMessage(final String message) {
        if (isSendingMessage) return;

        if (mSendStrBuffer != null && mOutWriter != null && message != null && !message.equals(""))
            try {
                if (status == CONNECTED) {
                    isSendingMessage = true;
                    mSendStrBuffer.append(message + "\n");

                    mOutWriter.print(mSendStrBuffer);
                    mOutWriter.flush();
                    mSendStrBuffer.setLength(0);
                    isSendingMessage = false;
                } else isSendingMessage = false;
            } catch (Exception e) {
                e.printStackTrace();
                stopConnect();
            }
    }


    /**
     * Reports Socket.isConnected, or false when the socket is null.
     */
    public boolean checkRealConnect() {
        if (mSocket != null) {
            return mSocket.isConnected();
        }
        return false;
    }

    /**
     * Called once per loop tick while CONNECTED.
     */
    private void socketConnected() {
        if (mSendStrBuffer == null || mOutWriter == null || mSocket == null)
            return;

        if (mSocket.isConnected() == false) {
            stopConnect();
            return;
        }
        /**
         * Check pivotState
         */
        if (pivotTimeStamp > 0 && System.currentTimeMillis() - pivotTimeStamp > PIVOT_TIME) {
            stopConnect();
            return;
        }
        /**
         * Send heart beat message
         */
        countHeartBeat++;
        // With THREAD_INTERVAL 20 ms and HEART_BEAT_RATE 5, a heartbeat goes out about every 100
        // ms plus processing time.
        if (countHeartBeat >= HEART_BEAT_RATE) {
            sendMessage(HEART_BEAT_MESSAGE);
            countHeartBeat = 0;
        }

        // PrintWriter does not throw IOException on write, so checkError is how a failed write,
        // such as a heartbeat, is detected.
        if (mOutWriter != null && mOutWriter.checkError()) {
            stopConnect();
            return;
        }

        try {
            // The ready check keeps the loop from waiting when no data has arrived; at most one
            // line is consumed per tick.
            if (mInputReader.ready()) {
                String message = mInputReader.readLine();
                if (message == null || message.length() == 0)
                    return;
                if (SESSION_END.equals(message)) {
                    stopConnect();
                    return;
                } else {
                    // The marker is removed wherever it appears, so "abc!!!!123" becomes "abc",
                    // while a bare heartbeat line becomes empty and is not delivered.
                    if (message.contains(HEART_BEAT_MESSAGE)) // check heart beat message
                        message = message.replaceAll(HEART_BEAT_MESSAGE, "");

                }
                if (mSyrevioMessageListener != null && message.length() != 0)
                    mSyrevioMessageListener.onMessageReceived(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stopConnect();
        }
    }

    public abstract void startConnect();

    public int getStatus() {
        return status;
    }

    public int getPort() {
        return port;
    }


    public Socket getSocket() {
        return mSocket;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Called on loop exceptions, I/O failures, a failed send, a SESSION_END line or a broken
     * writer.
     */
    public abstract void stopConnect();

    /**
     * Hook run after the thread starts, on the first startRunning only.
     */
    public abstract void onPreConnect();
}
