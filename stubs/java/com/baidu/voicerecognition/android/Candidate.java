// Stand-in for Baidu's voice recognition SDK Candidate (the SDK is not served by any registry
// here): one recognized word of a result.
package com.baidu.voicerecognition.android;

public class Candidate {

    private final String mWord;

    Candidate(String word) {
        mWord = word;
    }

    public String getWord() {
        return mWord;
    }
}
