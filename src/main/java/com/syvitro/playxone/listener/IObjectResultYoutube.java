/*
 * Single-method callback that delivers a link string to its implementer.
 */
package com.syvitro.playxone.listener;

public interface IObjectResultYoutube {
    void onResult(String link);
}
