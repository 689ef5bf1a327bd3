/*
 * Adapts the Baidu client's numeric status callbacks to ISyrevioSpeechListener events. Status 0
 * arms a Handler loop that reads the engine's decibel meter every 100 ms until the flag clears or
 * no engine is set, status 5 turns the candidate payload into one result string, and 2, 4 and
 * 61440 map to ready, end and error. setASREngine must be called before status 0 or the first poll
 * stops the loop.
 */
package com.syvitro.playxone.object;

import android.os.Handler;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.utils.StringUtils;

import java.util.List;

/**
 * Bridges the Baidu recognizer callbacks to ISyrevioSpeechListener and polls the engine's level
 * meter while speech is in progress.
 */
public class BaiduSpeechObject extends SyrevioAbstractSpeechObject implements VoiceRecognitionClient.VoiceClientStatusChangeListener {

    private static final String TAG = BaiduSpeechObject.class.getSimpleName();
    private static final long POWER_UPDATE_INTERVAL = 100;

    private VoiceRecognitionClient mASREngine;
    /**
     * Created with the constructing thread's Looper, so every poll runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Read by each poll; clearing it ends the loop on the next tick even if a callback is already
     * queued.
     */
    private boolean isAllowUpdateVolume;

    public BaiduSpeechObject(DBFragmentActivity mContext, ISyrevioSpeechListener mSyrevioSpeechListener) {
        super(mContext, mSyrevioSpeechListener);
    }

    @Override
    public void onDestroy() {
        mUpdateVolume = null;
        stopCalculateVolumeLevel();
    }

    @Override
    public void onClientStatusChange(int status, Object obj) {
        switch (status) {
            case 0:
                // Polling starts before the listener hears of speech, and the first level reading
                // follows 100 ms later.
                startCalculateVolumeLevel();
                if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onBeginningOfSpeech();
                break;
            case 5:
                try {
                    // The payload may be a list of candidate lists or a flat list; anything else
                    // is ignored and produces no callback.
                    if (obj != null && obj instanceof List) {
                        List lst = (List) obj;
                        if (lst != null && lst.size() > 0) {
                            //Xu ly ket qua
                            if (lst.get(0) instanceof List) {
                                StringBuffer sb = new StringBuffer();
                                for (List<Candidate> candidates : (List<List>) obj) {
                                    if (candidates == null || candidates.size() < 1) {
                                        continue;
                                    }
                                    sb.append(candidates.get(0).getWord());
                                }

                                String strBuff = sb.toString();
                                if (!StringUtils.isEmptyString(strBuff)) {
                                    // Every ideographic full stop is removed; an empty joined
                                    // string produces no onResults call.
                                    strBuff = strBuff.replace("。", "");
                                    if (mSyrevioSpeechListener != null)
                                        mSyrevioSpeechListener.onResults(strBuff);
                                }
                            } else {
                                // Flat list: only the first element's toString is used.
                                String strBuff = lst.get(0).toString();
                                if (!StringUtils.isEmptyString(strBuff)) {
                                    strBuff = strBuff.replace("。", "");
                                    if (mSyrevioSpeechListener != null)
                                        mSyrevioSpeechListener.onResults(strBuff);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure reports the status value itself as the error code.
                    if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onError(status);
                }
                break;

            case 4:
                if (mSyrevioSpeechListener != null) {
                    mSyrevioSpeechListener.onEndOfSpeech();
                }
                break;
            case 2:
                if (mSyrevioSpeechListener != null) {
                    mSyrevioSpeechListener.onReadyForSpeech();
                }
                break;
            case 61440:
                if (mSyrevioSpeechListener != null) {
                    mSyrevioSpeechListener.onError(status);
                }
                break;

        }
    }

    @Override
    public void onError(int i, int i1) {
        // Only the second argument is reported as the error code; the first is dropped.
        if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onError(i1);
    }

    @Override
    public void onNetworkStatusChange(int i, Object o) {

    }

    public void setASREngine(VoiceRecognitionClient voiceRecognitionClient) {
        mASREngine = voiceRecognitionClient;
    }

    private void startCalculateVolumeLevel() {
        isAllowUpdateVolume = true;
        mHandler.postDelayed(mUpdateVolume, POWER_UPDATE_INTERVAL);
    }

    public void stopCalculateVolumeLevel() {
        // A null token removes every callback and message on this Handler, not only the poll
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
        isAllowUpdateVolume = false;
    }

    private Runnable mUpdateVolume = new Runnable() {
        @Override
        public void run() {
            // Each tick reads the meter, reports it and reschedules itself; with no engine or a
            // cleared flag it stops instead.
            if (mASREngine != null && isAllowUpdateVolume) {

                long result = mASREngine.getCurrentDBLevelMeter();
                if (mSyrevioSpeechListener != null) mSyrevioSpeechListener.onRmsChanged(result);

                mHandler.postDelayed(mUpdateVolume, POWER_UPDATE_INTERVAL);
            } else {
                stopCalculateVolumeLevel();
            }
        }
    };

}
