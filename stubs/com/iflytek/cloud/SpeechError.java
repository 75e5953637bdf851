// Stands in for com.iflytek.cloud.SpeechError (iFlytek MSC SDK): an error of the speech service.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super("语音服务不可用");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean showDetail) {
        return getMessage() + (showDetail ? "(错误码:" + errorCode + ")" : "");
    }
}
