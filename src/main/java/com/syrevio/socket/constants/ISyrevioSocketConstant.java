/*
 * Shared network defaults, timing values and protocol markers, which classes pick up by
 * implementing this interface.
 */
package com.syrevio.socket.constants;

public interface ISyrevioSocketConstant {
    String DEFAULT_GROUP_IP = "224.2.72.251";
    int DEFAULT_BROADCASTER_PORT = 2501;
    int DEFAULT_RECEIVER_PORT = 2502;
    int DEFAULT_TRANSFER_PORT = 2512;

    int BROADCAST_INTERVAL = 1000;
    int SOCKET_TIMEOUT = 1000;
    int MAX_PACKET_SIZE = 1024;
    int DELTA_PORT = 6;

    String SESSION_END = "$$$";
    String DISCONNECT_ERROR = "Suddenly lost connection";
    /**
     * Sent as its own line every few loop ticks and stripped from any received line that contains
     * it.
     */
    String HEART_BEAT_MESSAGE = "!!!!123";
    int HEART_BEAT_RATE = 5;

    long THREAD_INTERVAL = 20;

    int CONNECTING = 0;
    int CONNECTED = 1;
    int DISCONNECTED = 2;

    int RECEIVER_INTERVAL = 20;
    long TIME_DELAY = 1000;

}
