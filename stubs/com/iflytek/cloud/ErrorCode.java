// Stand-in for the iFlytek MSC error codes (ErrorCode): the codes the app and the recognizer stand-in use.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_AUDIO_RECORD = 20006;
}
