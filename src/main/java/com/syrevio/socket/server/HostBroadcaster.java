/*
 * Broadcaster whose message is wrapped with the box name and a password field before it is passed
 * to the base class.
 */
package com.syrevio.socket.server;

public class HostBroadcaster extends IPBroadcaster {

    public static final String TAG = HostBroadcaster.class.getSimpleName();
    public static final String HDAIR_CODE = "$$";
    public static final String SPLITER = "1----1";
    private String mBoxName;
    private String mPassword;

    public HostBroadcaster(String name) {
        super();
        mBoxName = name;
    }


    @Override
    public void setMessage(String message) {
        // An empty or null password becomes HDAIR_CODE, so "Box" and "m" give
        // "Box1----1m1----1$$". The password is read here, so set it first.
        if (mPassword == null || mPassword.equals(""))
            super.setMessage(mBoxName + SPLITER + message + SPLITER + HDAIR_CODE);
        else
            super.setMessage(mBoxName + SPLITER + message + SPLITER + mPassword);
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }


}
