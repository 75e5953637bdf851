// Stands in for com.iflytek.cloud.SpeechListener (iFlytek MSC SDK): hears the answer of a request.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
