/*
 * Shared constants for lyric text sizes, lyric source kinds and string keys.
 */
package com.syvitro.playxone.midi;

public interface IMidiConstants {
	int DELTA_TIME = 100;
	int LYRIC_TEXT_SIZE = 77;
	int BOLDER_LYRIC_TEXT_SIZE = 80;
	int LYRIC_MIDI = 1;
	int LYRIC_XML = 2;
	String TICK = "tick";
	String TEXT = "text";
}
