/*
 * Single-method callback that hands a token string to its implementer.
 */
package com.syvitro.playxone.listener;

public interface IObjectResultToken {
    void onResultToken(String token);
}
