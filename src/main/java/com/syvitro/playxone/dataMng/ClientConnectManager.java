/*
 * Runs the box side of a remote connection: a SyrevioServer on the given port that exchanges text
 * commands, and a HostBroadcaster that announces the box name with a connected or not-connected
 * message. Two Handlers schedule delayed work, one for server starts and one for broadcaster
 * restarts after an error. Each stop method clears its own Handler's queue before tearing down the
 * object it owns. startConnect starts the broadcaster and then the server, and the broadcaster's
 * message is picked once, from the connection state at that moment.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.os.Handler;

import com.syrevio.socket.constants.ISyrevioSocketConstant;
import com.syrevio.socket.hanetinterface.ISyrevioMessageListener;
import com.syrevio.socket.server.SyrevioServer;
import com.syrevio.socket.server.HostBroadcaster;
import com.syrevio.socket.server.IPBroadcaster;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;

public class ClientConnectManager implements ISyrevioSocketConstant, ISyrevioConstants {

    public static final String TAG = ClientConnectManager.class.getSimpleName();

    /**
     * Milliseconds to wait before rebuilding the broadcaster after it reports an error.
     */
    private static final int TIME_DELAY_BROADCASTER = 2500;
    /**
     * Milliseconds startRemoteWithDelay waits before creating the server.
     */
    private static final int TIME_DELAY_RECONNECT = 1000;

    private int port;
    private Context mContext;

    public HostBroadcaster mHostBroadcaster;
    private Handler mHostHandler;

    public SyrevioServer mSyrevioServer;
    private Handler mRemoteHandler;

    public ClientConnectManager(Context context, int port) {
        // Handler() binds to the Looper of the constructing thread, so this object must be built
        // on a thread that has one, and all delayed work runs there.
        mHostHandler = new Handler();
        mRemoteHandler = new Handler();
        mContext = context;
        this.port = port;
    }

    /**
     * Always stops any existing server first, so the port is released before it is bound again. A
     * failure is only logged and leaves mSyrevioServer possibly set but not started.
     */
    private void startRemote(ISyrevioMessageListener messageListener) {
        stopRemote();
        try {
            mSyrevioServer = new SyrevioServer(port, 5);
            mSyrevioServer.setSyrevioMessageListener(messageListener);
            mSyrevioServer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calling this again within the delay cancels the earlier pending start, because stopRemote
     * removes every queued callback on mRemoteHandler.
     */
    public void startRemoteWithDelay(final ISyrevioMessageListener messageListener) {
        stopRemote();
        mRemoteHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mSyrevioServer = new SyrevioServer(port, 5);
                    mSyrevioServer.setSyrevioMessageListener(messageListener);
                    mSyrevioServer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, TIME_DELAY_RECONNECT);
    }

    public void startConnect(ISyrevioMessageListener messageListener) {
        startBroadcaster();
        startRemote(messageListener);
    }

    public void startBroadcaster() {
        // Nothing is broadcast while the hotspot setting is on, and a call while a broadcaster
        // already exists does nothing.
        if (!SettingManager.getEnableHotSpot(mContext)) {
            if (mHostBroadcaster == null) {
                try {
                    String name = SettingManager.getBoxName(mContext);
                    String msg = mContext.getString(R.string.title_box_not_connected);
                    if (isConnect()) {
                        msg = mContext.getString(R.string.title_box_connected);
                    }
                    DBLog.d(TAG, "===============>start mHostBroadcaster");
                    mHostBroadcaster = new HostBroadcaster(name);
                    mHostBroadcaster.setMessage(msg);
                    mHostBroadcaster.setOnBroadcasterListener(new IPBroadcaster.BroadcasterListener() {
                        @Override
                        public void onError(Exception error) {
                            // On error the same instance is still set, so the delayed
                            // restart stops and clears it before starting a new one.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    onStopBroadcaster();
                                    startBroadcaster();
                                }
                            };
                            // Posting on mHostHandler lets onStopBroadcaster cancel this restart
                            // if it is still waiting.
                            mHostHandler.postDelayed(runnable, TIME_DELAY_BROADCASTER);
                        }
                    });
                    mHostBroadcaster.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Status 1 from SyrevioServer is treated as connected.
     */
    public boolean isConnect() {
        return mSyrevioServer != null && mSyrevioServer.getStatus() == 1;
    }

    /**
     * This method is use to send command to client, every command is
     * sent as "type:info".
     *
     * @param type: Command type. ex: Next command, play command.
     * @param info: Info of command. ex: next client id.
     */
    public synchronized boolean sendCommand(int type, String info) {
        try {
            if (isConnect()) {
                // For example type 3 with info "abc" sends "3:abc"; a null info is concatenated as
                // "3:null".
                String message = type + ":" + info;
                mSyrevioServer.sendMessage(message);
                return true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Reached when the server is not connected or sending threw, so false means the message
        // was not handed to the server.
        return false;
    }

    public synchronized boolean sendCommand(int type, int onOff) {
        // The int is sent as its decimal text, so type 5 with onOff 1 becomes "5:1".
        return sendCommand(type, String.valueOf(onOff));
    }


    public void onStopBroadcaster() {
        // Cleared first so a queued restart from the error callback cannot bring the broadcaster
        // back after this stop.
        mHostHandler.removeCallbacksAndMessages(null);
        try {
            if (mHostBroadcaster != null) {
                mHostBroadcaster.setOnBroadcasterListener(null);
                mHostBroadcaster.stopRunning();
                // Setting it to null lets the next startBroadcaster create a fresh instance.
                mHostBroadcaster = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRemote() {
        // Drops a pending delayed start, so the server is not recreated after this call returns.
        mRemoteHandler.removeCallbacksAndMessages(null);
        try {
            if (mSyrevioServer != null) {
                mSyrevioServer.setSyrevioMessageListener(null);
                mSyrevioServer.stop();
                mSyrevioServer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
