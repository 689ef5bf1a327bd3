/*
 * Single-method callback whose onListener receives a string named title.
 */
package com.syvitro.playxone.listener;

public interface YoutubeParseLinkListener {
    void onListener(String title);

}
