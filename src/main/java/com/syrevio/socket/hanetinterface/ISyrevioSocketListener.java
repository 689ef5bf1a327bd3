/*
 * Callbacks an owner receives when a worker connects or disconnects, with the worker itself passed
 * in.
 */
package com.syrevio.socket.hanetinterface;

import com.syrevio.socket.root.SyrevioMessageWorker;

public interface ISyrevioSocketListener  {


    void onConnect( SyrevioMessageWorker syrevioServerMessageWorker);

    void onDisconnect(SyrevioMessageWorker syrevioServerMessageWorker);
}
