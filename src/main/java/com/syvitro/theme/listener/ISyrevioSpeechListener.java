package com.syvitro.theme.listener;

/**
 * Speech recognition events, the same for every engine (Google, Baidu).
 */
public interface ISyrevioSpeechListener {
    /**
     * @param results the best hypothesis, or null when the engine returned none
     */
    public abstract void onResults(String results);

    /**
     * The input level in dB as the engine reports it, for example for a level display.
     */
    public abstract void onRmsChanged(float rmsdB);

    public abstract void onError(int errorCode);

    public abstract void onReadyForSpeech();

    public abstract void onBeginningOfSpeech();

    public abstract void onEndOfSpeech();
}
