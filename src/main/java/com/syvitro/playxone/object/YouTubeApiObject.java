package com.syvitro.playxone.object;

/**
 * Answer type of IDataOnline.getApiKeyTouTube. Nothing subscribes to that call, so no field is
 * read.
 */
public class YouTubeApiObject {
}
