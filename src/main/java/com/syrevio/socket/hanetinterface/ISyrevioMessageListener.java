/*
 * Callbacks through which a worker reports received lines, connection and disconnection.
 */
package com.syrevio.socket.hanetinterface;

public interface ISyrevioMessageListener  {

    void onMessageReceived(String message) ;

    void onConnected(String ip,int port);

    void onDisconnect();
}
