// Stands in for com.iflytek.cloud.SpeakerVerifier (iFlytek MSC SDK). The speaker verification cloud service cannot
// be reached here: init, password lists, sessions and model requests all report ErrorCode.ERROR_NO_NETWORK to
// their listener, on the main thread. Parameters are kept and number passwords are made locally, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SpeakerVerifier {
    private static SpeakerVerifier sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();

    public static synchronized SpeakerVerifier createVerifier(Context context, final InitListener listener) {
        if (sInstance == null) {
            sInstance = new SpeakerVerifier();
        }
        if (listener != null) {
            sInstance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.ERROR_NO_NETWORK);
                }
            });
        }
        return sInstance;
    }

    public static SpeakerVerifier getVerifier() {
        return sInstance;
    }

    /** A null value with key "params" clears all parameters. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String generatePassword(int length) {
        Random random = new Random();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < length; i++) {
            password.append(random.nextInt(10));
        }
        return password.toString();
    }

    public void getPasswordList(SpeechListener listener) {
        sendRequest("pwd", null, listener);
    }

    public void sendRequest(String cmd, String authId, final SpeechListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(new SpeechError(ErrorCode.ERROR_NO_NETWORK));
            }
        });
    }

    public int startListening(final VerifierListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK));
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
    }

    public void cancel(boolean isCancelLast) {
    }

    public boolean destroy() {
        sInstance = null;
        return true;
    }
}
