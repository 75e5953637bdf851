/*
 * Runs voiceprint registration and verification with a number password through the iFlytek
 * SpeakerVerifier, and reports progress through IsvListener and a shared Toast. The constructor
 * creates the verifier and the toast, so it must run before any other call. Registration goes from
 * startRegister to getPassword, then to mPwdListenter, which parses the password and calls
 * onPswGeted, which starts training under mRegisterListener. mRegisterListener prompts for each
 * remaining segment until every pass succeeds, then saves the auth id and voiceprint id to
 * preferences. Verification reads a freshly generated eight-digit password under mVerifyListener.
 * mState is shared by both flows and is read only by dispatchErrResult.
 */
package net.quarora.crm.util.isv;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  声纹密码注册与验证
 */
public class IsvUtil {
    private static final String TAG = "IsvManager";

    private IsvListener mListener;
    /**
     * 声纹ID.
     */
    private String mAuthId = "";
    /**
     * mState is set to REGESTER or VERFIY when a flow starts and goes back to IDLE when it ends;
     * only dispatchErrResult reads it.
     */
    public static final int STATE_IDLE = 0, STATE_REGESTER = 1, STATE_VERFIY = 2;
    /**
     * 声纹对象.
     */
    private SpeakerVerifier mVerifier;
    private String mNumPwd = "";
    /**
     * These are the password pieces split on "-". mRegisterListener indexes them by training pass.
     */
    private String[] mNumPwdSegs;
    private static final int PWD_TYPE_NUM = 3;
    /**
     * Sent as the "pwdt" parameter. No shown code changes it, so the number-password branches are
     * always taken.
     */
    private int mPwdType = PWD_TYPE_NUM;
    private int mState = STATE_IDLE;
    private Context context;

    public IsvUtil(Context context,IsvListener listener) {
        mListener = listener;
        this.context = context;
        init();
        loadIsvInfo();
        // A single Toast is reused, so each new tip replaces the text on screen instead of
        // queueing another toast.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void loadIsvInfo() {
        mAuthId = CrmAppContext.getInstance().getIsvAccount();
    }

    private void init() {
        // The init callback reports only through a toast. Callers find out whether the verifier
        // exists through initScucessed.
        mVerifier = SpeakerVerifier.createVerifier(context, new InitListener() {

            @Override
            public void onInit(int errorCode) {
                if (ErrorCode.SUCCESS == errorCode) {
                    showTip(CrmAppContext.getContext().getString(R.string.common_success));
                } else {
                    showTip("引擎初始化失败，错误码：" + errorCode);
                }
            }
        });
    }

    /**
     * 获取密码.
     */
    private void getPassword() {
        // 清空参数
        mVerifier.cancel(false);
        // Clearing "params" resets the parameters left over from an earlier session before the
        // password type is set.
        mVerifier.setParameter("params", null);
        mVerifier.setParameter("pwdt", "" + mPwdType);

        mVerifier.getPasswordList(mPwdListenter);
    }

    /**
     * 以下开始注册声纹
     */
    public void startRegister(){
        // The loading indicator stays up until mPwdListenter receives the password or reports a
        // failure.
        mState = STATE_REGESTER;
        mListener.loading();
        getPassword();
    }

    private void onPswGeted(){
        // 清空参数
        mVerifier.setParameter("params", null);
        // 设置注册参数
        mVerifier.setParameter("isv_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/test.pcm");
        // mNumPwd stays empty when the password response could not be parsed. Training is then not
        // started.
        if (TextUtils.isEmpty(mNumPwd)){
            showTip("请获取密码后进行操作");
            return;
        }
        mVerifier.setParameter("ptxt", mNumPwd);
        // The first prompt is fixed at the first eight characters and "1 of 5". The later prompts
        // come from mRegisterListener.
        showText("请读出："+ mNumPwd.substring(0,8) + "\n训练 第1遍，剩余4遍");

        // The same "CRM"-prefixed id is rebuilt in performModelOperation when mAuthId is empty. It
        // is saved to preferences on success.
        mAuthId = "CRM" + CrmAppContext.getInstance().getLastAccount();
        mVerifier.setParameter("auth_id",mAuthId);
        mVerifier.setParameter("sst", "train");
        mVerifier.setParameter("pwdt", ""+mPwdType);
        // 开始注册
        mVerifier.startListening(mRegisterListener);
    }

    /**
     * 认证声纹.
     */
    public void startVerfy() {
        mState = STATE_VERFIY;
        // 清空参数
        mVerifier.setParameter("params", null);
        // 设置验证音频保存路径
        mVerifier.setParameter("isv_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/verify.pcm");
        // The instance returned by getVerifier is used for the parameters and listening that
        // follow.
        mVerifier = SpeakerVerifier.getVerifier();
        mVerifier.setParameter("sst", "verify");
        if (mPwdType == PWD_TYPE_NUM) {
            // Each verification uses a new eight-digit password, separate from the one read during
            // registration.
            String verifyPwd = mVerifier.generatePassword(8);
            mVerifier.setParameter("ptxt", verifyPwd);
            showText("请读出："+ verifyPwd);
        }
        mVerifier.setParameter("auth_id",mAuthId);
        mVerifier.setParameter("pwdt", ""+mPwdType);
        // 开始验证
        mVerifier.startListening(mVerifyListener);
    }

    /**
     * 销毁声纹验证
     */
    public void destory() {
        if (mVerifier != null) {
            mVerifier.stopListening();
            mVerifier.destroy();
        }
    }


    public void cancel(){
        mVerifier.cancel(false);
    }

    public boolean initScucessed(){
        // A null verifier triggers init again and reports false, so the caller has to check again
        // later.
        if (mVerifier == null){
            init();
            return false;
        }
        return true;
    }

    /**
     * 模型注册的监听器.
     */
    private VerifierListener mRegisterListener = new VerifierListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }


        @Override
        public void onResult(VerifierResult result) {
            // ret 0 means this pass was accepted. err is still passed on so that quality warnings
            // are shown, and unknown codes stay silent outside verification.
            if (result.ret == 0) {
                // 注册成功
                dispatchErrResult(result.err);
                // suc counts the passes completed and rgn the passes required. They are equal only
                // after the last pass.
                if (result.suc == result.rgn) {
                    mState = STATE_IDLE;
                    showText(context.getString(R.string.common_success));
                    CrmAppContext instance = CrmAppContext.getInstance();
                    instance.writePreferences("IflytekIsvAccount",mAuthId);
                    if (PWD_TYPE_NUM == mPwdType) {
                        showText("您的数字密码声纹ID：\n" + result.vid);
                        mListener.onSucess();
                        instance.writePreferences("IflytekIsvPswId",result.vid);
                    }
                } else {
                    // For example, suc 1 and rgn 5 give nowTimes 2 and leftTimes 3, so the prompt
                    // shows mNumPwdSegs[1].
                    int nowTimes = result.suc + 1;
                    int leftTimes = result.rgn - nowTimes;
                    if (PWD_TYPE_NUM == mPwdType) {
                        showText("请读出："+
                                mNumPwdSegs[nowTimes-1]);
                    }
                    showText("训练 第" + nowTimes + "遍，剩余" + leftTimes + "遍");
                }
            } else {
                // 注册失败
                mState = STATE_IDLE;
                showText("注册失败，请重新开始。");
            }
        }

        @Override
        public void onError(SpeechError error) {
            // 10121 gets a dedicated "model already exists" hint, and every other error shows the
            // SDK's plain description.
            if (error.getErrorCode() == 10121) {
                showTip("模型已存在，如需重新注册，请先删除");
            } else {
                showTip("onError Code：" + error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
        }

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 获取密码的监听器.
     */
    private SpeechListener mPwdListenter = new SpeechListener() {

        @Override
        public void onBufferReceived(byte[] buffer) {
            String result = new String(buffer);
            // The response is JSON whose "num_pwd" array is joined with "-". For example,
            // ["11","22"] becomes "11-22".
            if (mPwdType == PWD_TYPE_NUM){
                StringBuffer numberString = new StringBuffer();
                try {
                    JSONObject object = new JSONObject(result);
                    // Without "num_pwd" the handler returns early and leaves the loading indicator
                    // showing.
                    if(!object.has("num_pwd")){
                        return;
                    }

                    JSONArray pwdArray = object.optJSONArray("num_pwd");
                    numberString.append(pwdArray.get(0));
                    for (int i = 1; i < pwdArray.length(); i++) {
                        numberString.append("-" + pwdArray.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a JSONException this may be empty or partial, and onPswGeted then refuses
                // to start training.
                mNumPwd = numberString.toString();
                mNumPwdSegs = mNumPwd.split("-");
                mListener.cancelLoading();
                showText("您的密码：\n" + mNumPwd);
                onPswGeted();
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only a non-zero error code counts as failure. It clears loading and shows the code.
            if (null != error && error.getErrorCode() != 0) {
                mListener.cancelLoading();
                showTip("获取失败：" + error.getErrorCode());
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    /**
     * 声纹模型操作.
     */
    private SpeechListener mModelOperationListener = new SpeechListener() {
        @Override
        public void onBufferReceived(byte[] buffer) {
            String result = new String(buffer);
            try {
                JSONObject object = new JSONObject(result);
                // The reply names the command ("del" or "que") and a ret code. Only 0 and -1 show
                // a tip.
                String cmd = object.getString("cmd");
                int ret = object.getInt("ret");
                if ("del".equals(cmd)) {
                    if (ret == 0) {
                        showTip(context.getString(R.string.common_success));
                    } else if (ret == -1) {
                        showTip("删除失败，模型不存在");
                    }
                } else if ("que".equals(cmd)) {
                    if (ret == 0) {
                        showTip("模型存在");
                    } else if (ret == -1) {
                        showTip("模型不存在");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (null != error && error.getErrorCode() != 0) {
                showTip("操作失败：" + error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    /**
     * 声纹识别的监听器
     */
    private VerifierListener mVerifyListener = new VerifierListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onResult(VerifierResult result) {
            showText(result.source);
            // The state returns to idle before the outcome is checked, so a failed check falls to
            // the "not passed" text only for known codes. Unknown codes show nothing.
            mState = STATE_IDLE;
            if (result.ret == 0) {
                // 验证通过
                showText("验证通过");
                mListener.onSucess();
            } else {
                // 验证不通过
                dispatchErrResult(result.err);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // 10116 is shown in the listener text as "model does not exist, register first"; other
            // errors only toast.
            if (error.getErrorCode() == 10116) {
                showText("模型不存在，请先注册");
            } else {
                showTip("onError Code：" + error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
        }

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    // 声纹引擎返回的错误码
    private void dispatchErrResult(int errCode){
        // Each known engine code maps to a hint shown through onText. Unknown codes show
        // "verification failed" only while mState is STATE_VERFIY.
        switch (errCode){
            case 11602:
                showText("出现截幅");
                break;
            case 11603:
                showText("太多噪音");
                break;
            case 11606:
                showText("录音太短");
                break;
            case 11607:
                showText("训练失败，您所读的文本不一致");
                break;
            case 11604:
                showText("音量太低");
                break;
            case 11608:
                showText("音频长达不到自由说的要求");
                break;
            case 11601:
                showText("训练达到最大次数");
                break;
            case 11600:
                showText("内核异常");
                break;
            default:
                if (mState == STATE_VERFIY){
                    showText("验证不通过");
                }
        }
    }


    /**
     * 模型删除.
     */
    public void deleteModel() {
        performModelOperation("del", mModelOperationListener);
    }


    /**
     * 执行模型操作.
     */
    private void performModelOperation(String operation, SpeechListener listener) {
        mVerifier.setParameter("params", null);
        mVerifier.setParameter("pwdt", ""+mPwdType);

        // When no account was loaded or registered, the id falls back to the same "CRM"-prefixed
        // form that registration uses.
        if (TextUtils.isEmpty(mAuthId)) {
            mAuthId = "CRM" + CrmAppContext.getInstance().getLastAccount();
        }
        // The reply arrives in the given listener, which for deleteModel is
        // mModelOperationListener.
        mVerifier.sendRequest(operation, mAuthId, listener);
    }

    private Toast mToast;
    private void showTip(final String msg) {
        mToast.setText(msg);
        mToast.show();
    }

    private void showText(String msg) {
        mListener.onText(msg);
    }
    private void showResult(String msg){
        mListener.onResult(msg);
    }

}
