// Stand-in for the iFlytek MSC recognition result (RecognizerResult): the recognizer stand-in never produces one.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
