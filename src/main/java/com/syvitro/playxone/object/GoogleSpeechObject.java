/*
 * Implements the platform RecognitionListener and relays ready, beginning, level, end, error and
 * final-result events to ISyrevioSpeechListener, skipping each when no listener is set. Final
 * results are reduced to the first recognition string. Buffers, partial results and events are
 * dropped, and onDestroy has nothing to release.
 */
package com.syvitro.playxone.object;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.ISyrevioSpeechListener;

import java.util.ArrayList;

/**
 * Forwards Android SpeechRecognizer callbacks to ISyrevioSpeechListener unchanged.
 */
public class GoogleSpeechObject extends SyrevioAbstractSpeechObject implements RecognitionListener {
    public static final String TAG = GoogleSpeechObject.class.getSimpleName();

    public GoogleSpeechObject(DBFragmentActivity mContext, ISyrevioSpeechListener mSyrevioSpeechListener) {
        super(mContext, mSyrevioSpeechListener);
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onReadyForSpeech();
    }

    @Override
    public void onBeginningOfSpeech() {
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onBeginningOfSpeech();
    }

    @Override
    public void onRmsChanged(float v) {
        // The level passes through as the float the platform gives, unscaled.
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onRmsChanged(v);
    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onEndOfSpeech();
    }

    @Override
    public void onError(int i) {
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onError(i);
    }

    @Override
    public void onResults(Bundle results) {
        String resultString = null;
        if (mSyrevioSpeechListener != null) {
            // A null bundle, a missing or empty list, or a read failure still calls onResults,
            // passing null.
            if (results != null) {
                try {
                    ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (data != null && data.size() > 0) {
                        // Only the first hypothesis is passed on; the others are dropped.
                        resultString = (String) data.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mSyrevioSpeechListener.onResults(resultString);
        }
    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    @Override
    public void onDestroy() {

    }
}
