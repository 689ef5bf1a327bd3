/*
 * Runs voice search through one of two engines, the platform SpeechRecognizer or the
 * VoiceRecognitionClient, chosen by the type of the callback passed to initVoiceSearch.
 * initVoiceSearch builds the engine and its request settings, and saves the activity, callback and
 * language so onResume can rebuild after onResetState releases everything. startRecognition checks
 * connectivity and the listening flag, then starts at once or one second later through the
 * Handler. startProcess launches the engine and sets mIsListening; stopRecognition halts it and
 * clears the flag. One shared instance is used until onDestroy drops it.
 */
package com.syvitro.playxone.dataMng;

import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.BaiduSpeechObject;
import com.syvitro.playxone.object.GoogleSpeechObject;
import com.syvitro.playxone.object.SyrevioAbstractSpeechObject;
import com.syvitro.theme.utils.ApplicationUtils;

public class VoiceSearchManager implements ISyrevioConstants {
    public static final String TAG = VoiceSearchManager.class.getSimpleName();
    public static final int MAX_RESULT = 1;
    public static final float EXTRA_CONFIDENCE_SCORES = 0.90f;
    public static final int EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS = 15000;
    public static final int DELTA_TIME = 500;
    private static VoiceSearchManager ourInstance;
    /**
     * Set only after an engine has started; it blocks new starts and is cleared by stopRecognition
     * and onResetState.
     */
    private boolean mIsListening;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private VoiceRecognitionClient mASREngine; // baidu
    private VoiceRecognitionConfig mBaiduConfig;
    private SyrevioAbstractSpeechObject mCallback;
    private String mLanguae;
    private DBFragmentActivity mContext;
    private Handler mHandler = new Handler();
    /**
     * True when onResetState released an engine, so the next onResume rebuilds once.
     */
    private boolean isReset;

    /**
     * Lazily creates the shared instance; after onDestroy clears it, the next call returns a fresh
     * one with no engine.
     */
    public static VoiceSearchManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new VoiceSearchManager();
        }
        return ourInstance;
    }

    public VoiceSearchManager() {
    }

    /**
     * Releases both engines and pending delayed starts, and sets isReset so onResume rebuilds with
     * the saved arguments. mIsListening is cleared here.
     */
    public void onResetState() {
        mHandler.removeCallbacksAndMessages(null);
        mIsListening = false;
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
                mSpeechRecognizer = null;
                isReset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mASREngine != null) {
                VoiceRecognitionClient.releaseInstance();
                mASREngine = null;
                isReset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds from the saved arguments only after a reset, and clears the flag so repeated
     * resumes rebuild only once.
     */
    public void onResume() {
        if (isReset) {
            isReset = false;
            initVoiceSearch(mContext, mCallback, mLanguae);
        }
    }

    /**
     * Dropping the Intent and config means a new instance builds both anew.
     */
    public void onDestroy() {
        onResetState();
        mSpeechRecognizerIntent = null;
        mBaiduConfig = null;
        ourInstance = null;
    }

    public void initVoiceSearch(DBFragmentActivity activity, SyrevioAbstractSpeechObject callback, String languae) {
        try {
            mLanguae = languae;
            mCallback = callback;
            mContext = activity;
            // A callback of any other type only updates the saved fields and builds no engine.
            if (callback instanceof GoogleSpeechObject) {
                mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                mSpeechRecognizer.setRecognitionListener((GoogleSpeechObject) callback);
                mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().
                        getName());
                // only one result should be returned
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULT);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, EXTRA_CONFIDENCE_SCORES);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS,
                        EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languae);
                // The same language code is also given as the only additional language.
                mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{languae});
            } else if (callback instanceof BaiduSpeechObject) {
                mASREngine = VoiceRecognitionClient.getInstance(activity);
                mASREngine.setTokenApis("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");
                ((BaiduSpeechObject) callback).setASREngine(mASREngine);

                // The config is built once and then kept, so a later init with another language
                // keeps the first language until onDestroy clears it.
                if (mBaiduConfig == null) {
                    mBaiduConfig = new VoiceRecognitionConfig();
                    mBaiduConfig.setProp(20000);
                    mBaiduConfig.setLanguage(languae);
                    mBaiduConfig.enableVoicePower(true);
                    // 设置提示音资源
                    mBaiduConfig.enableBeginSoundEffect(R.raw.bdspeech_recognition_start);
                    mBaiduConfig.enableEndSoundEffect(R.raw.bdspeech_speech_end);
                    mBaiduConfig.setSampleRate(8000);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while listening; an exception is printed and leaves the flag unchanged.
     */
    private void startProcess() {
        try {
            if (!mIsListening) {
                if (mCallback instanceof GoogleSpeechObject) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    mIsListening = true;
                } else if (mCallback instanceof BaiduSpeechObject) {
                    int status = mASREngine.startVoiceRecognition((BaiduSpeechObject) mCallback, mBaiduConfig);
                    // When the listener is set, a nonzero status goes to its onError, and the
                    // method returns before mIsListening is set.
                    if (status != 0 && ((BaiduSpeechObject) mCallback).mSyrevioSpeechListener != null) {
                        ((BaiduSpeechObject) mCallback).mSyrevioSpeechListener.onError(status);
                        return;
                    }
                    mIsListening = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when offline or already listening. True means a start was scheduled or
     * attempted, not that the engine accepted it; on the delayed path the start runs a second
     * later and its outcome is not returned.
     */
    public synchronized boolean startRecognition(DBFragmentActivity activity, boolean isDelay) {
        if (!ApplicationUtils.isOnline(activity)) { // if not have internet
            return false;
        }
        if (mIsListening) {
            return false;
        }
        if (isDelay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProcess();
                }
            }, 1000);
            return true;
        } else {
            try {
                if (!mIsListening) {
                    startProcess();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The VoiceRecognitionClient path stops the callback's volume calculation before stopping the
     * engine. The flag is cleared even if stopping throws.
     */
    public synchronized void stopRecognition() {
        if (mIsListening) {
            try {
                if (mCallback instanceof GoogleSpeechObject) {
                    mSpeechRecognizer.cancel();
                } else if (mCallback instanceof BaiduSpeechObject) {
                    ((BaiduSpeechObject) mCallback).stopCalculateVolumeLevel();
                    mASREngine.stopVoiceRecognition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsListening = false;
        }
    }

    public boolean isIsListening() {
        return mIsListening;
    }
}
