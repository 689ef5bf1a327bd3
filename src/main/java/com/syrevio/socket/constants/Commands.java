/*
 * Holds the command number that prefixes the sync message a server worker sends when it first
 * starts.
 */
package com.syrevio.socket.constants;

public interface Commands {
    int COMMAND_SYNC_FIRST_DATA = 77;
}
