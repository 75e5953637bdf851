/*
 * Push-to-talk control: a press starts a MediaRecorder writing an AMR-NB file under a random UUID
 * name, a move updates the hint depending on how far the finger is above the button, and a release
 * or cancel stops the recording. stopRecord then either passes the file name and path to the
 * callback or deletes the file. The fields recorder, fileName, filePath, startTime and cancel are
 * shared between these steps and hold only the current press. onInit supplies optional views and a
 * folder; without it the cache directory is used and no hint or container is shown.
 */
package com.quarora.widgetlib.media.voicerecord;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarora.widgetlib.common.FrameButton;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话：按下开始录音（存到 onInit 给出的目录），松开发送；手指上滑超过按钮高度后松开则取消；不足 1 秒不发送
 */
public class VoiceFrameButton extends FrameButton implements View.OnTouchListener {

    /**
     * Recordings shorter than this many milliseconds are deleted instead of sent.
     */
    private static final long MIN_DURATION = 1000;

    private View recordingContainer;
    private TextView recordingHint;
    private String voiceDir;
    private VoiceButtonCallBack callBack;
    private MediaRecorder recorder;
    private String fileName;
    private String filePath;
    private long startTime;
    /**
     * Set on every move event and cleared when a new recording starts, so only the finger's last
     * position before release counts.
     */
    private boolean cancel;

    public interface VoiceButtonCallBack {
        void startVoiceUploadTask(String currentAudioFileName, String currentAudioFilePath);
    }

    public VoiceFrameButton(Context context) {
        super(context);
    }

    public VoiceFrameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * recordingContainer 录音时显示，hint 显示提示文字，voiceDir 为录音文件目录
     */
    public void onInit(View recordingContainer, TextView hint, String voiceDir) {
        this.recordingContainer = recordingContainer;
        this.recordingHint = hint;
        this.voiceDir = voiceDir;
    }

    public void setVoiceButtonCallBack(VoiceButtonCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the view that received the event. With a 100 px tall button, a
                // finger at y = -101 sets cancel and one at y = -50 clears it.
                cancel = event.getY() < -getHeight();
                showHint(cancel ? "\u677E\u5F00\u624B\u6307\uFF0C\u53D6\u6D88\u53D1\u9001" : "\u624B\u6307\u4E0A\u6ED1\uFF0C\u53D6\u6D88\u53D1\u9001");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // A system ACTION_CANCEL always counts as a user cancel, so the file is discarded.
                stopRecord(cancel || event.getAction() == MotionEvent.ACTION_CANCEL);
                return true;
            default:
                return false;
        }
    }

    private void showHint(String text) {
        if (recordingHint != null) {
            recordingHint.setText(text);
        }
    }

    private void startRecord() {
        cancel = false;
        // Without a folder from onInit, the app cache directory is used. A failed mkdirs is not
        // checked here and would surface as a recorder error below.
        File dir = new File(voiceDir == null ? getContext().getCacheDir().getAbsolutePath() : voiceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A fresh random name per press means a new recording never reuses an earlier file's path.
        fileName = UUID.randomUUID().toString() + ".amr";
        filePath = new File(dir, fileName).getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(getContext(), "\u5F55\u97F3\u5931\u8D25", Toast.LENGTH_SHORT).show();
            return;
        }
        // The start time is taken only after recording actually began, so the duration check
        // measures real recording time.
        startTime = System.currentTimeMillis();
        if (recordingContainer != null) {
            recordingContainer.setVisibility(VISIBLE);
        }
        showHint("\u624B\u6307\u4E0A\u6ED1\uFF0C\u53D6\u6D88\u53D1\u9001");
    }

    private void stopRecord(boolean cancelled) {
        // The container is hidden before the null check, so a failed start still hides it.
        if (recordingContainer != null) {
            recordingContainer.setVisibility(GONE);
        }
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded, for example on a very
            // quick release; that marks the file as unusable.
            recorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        // Released before the decision below, so the microphone is freed on every path.
        releaseRecorder();
        boolean tooShort = System.currentTimeMillis() - startTime < MIN_DURATION;
        // A cancelled, failed or too-short recording has its file removed. The toast appears only
        // for a too-short press the user did not cancel.
        if (cancelled || !ok || tooShort) {
            new File(filePath).delete();
            if (tooShort && !cancelled) {
                Toast.makeText(getContext(), "\u5F55\u97F3\u65F6\u95F4\u592A\u77ED", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The callback receives the file name and the absolute path; the file is left on disk for
        // it.
        if (callBack != null) {
            callBack.startVoiceUploadTask(fileName, filePath);
        }
    }

    /**
     * Null-safe, and it nulls the field, so a second call or a later stopRecord does nothing.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
