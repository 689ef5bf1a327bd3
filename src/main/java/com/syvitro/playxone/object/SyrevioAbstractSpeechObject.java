/*
 * Base for speech-engine adapters. It holds the activity and the ISyrevioSpeechListener that
 * subclasses report to, both as public fields, and requires an onDestroy for tearing down
 * engine-side work.
 */
package com.syvitro.playxone.object;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.ISyrevioSpeechListener;

public abstract class SyrevioAbstractSpeechObject {
    public ISyrevioSpeechListener mSyrevioSpeechListener;
    public DBFragmentActivity mContext;

    public SyrevioAbstractSpeechObject(DBFragmentActivity mContext, ISyrevioSpeechListener mSyrevioSpeechListener) {
        this.mContext = mContext;
        this.mSyrevioSpeechListener = mSyrevioSpeechListener;
    }

    public abstract void onDestroy();
}
