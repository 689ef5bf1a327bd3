package com.syvitro.playxone.object;

/**
 * Answer type of IDataOnline.getListSongOfSoundCloud. Nothing subscribes to that call, so no field
 * is read.
 */
public class ResultKeySoundCloud {
}
