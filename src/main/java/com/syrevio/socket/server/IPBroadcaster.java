/*
 * Sends the current message as a UDP datagram to a group address about once a second on its own
 * thread until stopped. run opens a socket bound to the broadcast port and resolves the group
 * address, then loops sending to the receiver port. Each pass reads mMessage again, so setMessage
 * can change the payload between sends. stopRunning ends the loop by clearing the flag, closing
 * the socket and interrupting the thread. Any exception in run also stops the broadcaster and is
 * passed to the listener if one is set.
 */
package com.syrevio.socket.server;

import com.syrevio.socket.constants.ISyrevioSocketConstant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IPBroadcaster extends Thread implements ISyrevioSocketConstant {
    public static final String TAG = IPBroadcaster.class.getSimpleName();

    private int mBroadcastPort;
    private int mReceiverPort;
    private boolean isRunning = true;
    private String mGroupIp;
    private DatagramSocket mDatagramSocket;
    private InetAddress mGroupAdd;
    private String mMessage = "";
    private BroadcasterListener mListener;

    public IPBroadcaster(String groupIp, int broadcastPort, int receiverPort) {
        this.mGroupIp = groupIp;
        this.mBroadcastPort = broadcastPort;
        this.mReceiverPort = receiverPort;
    }

    public IPBroadcaster() {
        this("224.2.72.251", 2501, 2502);
    }

    public void setOnBroadcasterListener(BroadcasterListener listener) {
        mListener = listener;
    }

    private void startBroadcasting() throws Exception {
        mDatagramSocket = new DatagramSocket(mBroadcastPort);
        mGroupAdd = InetAddress.getByName(mGroupIp);
    }

    @Override
    public void run() {
        try {
            startBroadcasting();
            while (isRunning) {
                // The sleep comes before the send, so the first packet leaves about one second
                // after the thread starts.
                Thread.sleep(1000);
                byte[] msg = mMessage.getBytes();
                int dataLength = msg.length;
                // Payloads longer than 1024 bytes are cut to their first 1024 bytes, so a
                // 1500-byte message sends bytes 0 to 1023. An empty message sends a zero-length
                // packet.
                if (dataLength >= 1024) {
                    dataLength = 1024;
                }
                DatagramPacket packet = new DatagramPacket(msg, dataLength, mGroupAdd, mReceiverPort);
                mDatagramSocket.send(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopRunning();
            if (mListener != null) {
                mListener.onError(e);
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void stopRunning() {
        isRunning = false;
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
        }
        try {
            interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        // A null message is ignored, so the previous payload keeps being sent on each pass.
        if (message != null) {
            this.mMessage = message;
        }
    }

    public interface BroadcasterListener {
        void onError(Exception ex);
    }
}
