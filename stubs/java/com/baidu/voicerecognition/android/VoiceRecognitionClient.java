// Stand-in for Baidu's voice recognition SDK client (the SDK is not served by any registry here,
// and its speech service cannot be reached). It is a speech service that is not available: every
// start answers with the error status 0xF000 instead of 0 (started), so no recognition begins.
package com.baidu.voicerecognition.android;

import android.content.Context;

public class VoiceRecognitionClient {

    /** The error status (61440) that the project's listener also treats as an error. */
    private static final int STATUS_ERROR = 0xF000;

    private static VoiceRecognitionClient sInstance;

    private VoiceRecognitionClient() {
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceRecognitionClient();
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public void setTokenApis(String apiKey, String secretKey) {
    }

    /** Returns 0 when recognition started; here always the error status, and no callback comes. */
    public int startVoiceRecognition(VoiceClientStatusChangeListener listener,
                                     VoiceRecognitionConfig config) {
        return STATUS_ERROR;
    }

    public void stopVoiceRecognition() {
    }

    /** No sound is recorded, so the level is 0. */
    public long getCurrentDBLevelMeter() {
        return 0;
    }

    public interface VoiceClientStatusChangeListener {

        void onClientStatusChange(int status, Object obj);

        void onError(int errorType, int errorCode);

        void onNetworkStatusChange(int status, Object obj);
    }
}
