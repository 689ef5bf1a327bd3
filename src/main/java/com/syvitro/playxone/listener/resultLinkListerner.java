/*
 * Single-method callback delivering a link string through onLink to implementers.
 */
package com.syvitro.playxone.listener;

public interface resultLinkListerner {
    void onLink(String link);
}
