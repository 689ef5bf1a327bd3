// Stand-in for Baidu's voice recognition SDK config (the SDK is not served by any registry here):
// it keeps the settings handed to VoiceRecognitionClient.startVoiceRecognition.
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {

    private int mProp;
    private String mLanguage;
    private boolean mVoicePower;
    private int mBeginSoundEffect;
    private int mEndSoundEffect;
    private int mSampleRate;

    public void setProp(int prop) {
        mProp = prop;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void enableVoicePower(boolean enable) {
        mVoicePower = enable;
    }

    public void enableBeginSoundEffect(int rawResId) {
        mBeginSoundEffect = rawResId;
    }

    public void enableEndSoundEffect(int rawResId) {
        mEndSoundEffect = rawResId;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }
}
