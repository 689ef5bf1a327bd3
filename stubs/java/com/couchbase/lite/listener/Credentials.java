/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.listener.Credentials), which no registry
 * serves. The login and password the replication listener would accept; the stand-in listener
 * speaks no protocol, so nothing checks them.
 */
package com.couchbase.lite.listener;

public class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
