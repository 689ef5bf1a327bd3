/*
 * Server-side worker for one accepted client socket. startConnect opens the line reader and
 * auto-flushing writer, marks the worker CONNECTED, records the client address and notifies the
 * socket listener; the base class's startRunning then polls the connection. stopConnect sends
 * SESSION_END and notifies the listener, but it neither closes the socket nor stops the thread.
 */
package com.syrevio.socket.server;

import com.syrevio.socket.hanetinterface.ISyrevioSocketListener;
import com.syrevio.socket.root.SyrevioMessageWorker;
import com.syrevio.socket.root.SyncPortObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SyrevioServerMessageWorker extends SyrevioMessageWorker {

    public static final String TAG = SyrevioServerMessageWorker.class.getSimpleName();
    private ISyrevioSocketListener mSyrevioServerListener;
    private SyncPortObject mSyncPortObject;
    private String passConnection;


    public SyrevioServerMessageWorker(Socket socket, int port, String passConnection) {
        super(socket, port);
        this.passConnection = passConnection;

    }


    public void setSyrevioServerListener(ISyrevioSocketListener serverListener) {
        this.mSyrevioServerListener = serverListener;
    }

    @Override
    public void startConnect() {
        if (mSocket != null)
            try {
                // If either stream fails to open, status is still CONNECTING, so the SESSION_END
                // send in stopConnect does nothing and only the listener is told.
                this.status = CONNECTING;
                mInputReader = new BufferedReader(
                        new InputStreamReader(mSocket.getInputStream()));
                mOutWriter = new PrintWriter(mSocket.getOutputStream(), true);
                status = CONNECTED;
                // get client Ip
                serverIp = mSocket.getInetAddress().getHostAddress();
                if (mSyrevioServerListener != null)
                    mSyrevioServerListener.onConnect(this);
            } catch (IOException e) {
                e.printStackTrace();
                stopConnect();
            }
    }

    @Override
    public void stopConnect() {
        sendMessage(SESSION_END);  // send "$$$" --->end session
        if (mSyrevioServerListener != null)
            mSyrevioServerListener.onDisconnect(this);
    }


    public SyncPortObject getSyncPortObject() {
        return mSyncPortObject;
    }

    public void setSyncPortObject(SyncPortObject mSyncPortObject) {
        this.mSyncPortObject = mSyncPortObject;
    }

    @Override
    public void onPreConnect() {
        // Nothing is sent without a SyncPortObject. Otherwise the line is "77:<port>", plus
        // ",<pass>" when a connection password is set; port 2508 with pass "abc" gives
        // "77:2508,abc".
        if (mSyncPortObject != null) {
            String ss = String.valueOf(COMMAND_SYNC_FIRST_DATA) + ":" + mSyncPortObject.getPort();
            if (passConnection != null && !passConnection.equals("")) {
                ss = ss + "," + passConnection;
            }
            //sync data
            sendMessage(ss);
        }

    }


}
