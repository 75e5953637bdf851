/*
 * Runs a scanning screen: each decoded code, or one typed into the manual input box, goes to the
 * server through dealScanCodeResult, and the reply's actiontype decides whether the code goes back
 * to the caller, is shown in an options popup, or opens an add, detail or edit entity screen.
 * Popup buttons can close the screen, close the popup, or post the popup's form values plus the
 * current code to a service URL. Each of the two request kinds keeps one task, so a new request
 * cancels a running one of its kind, and onDestroy cancels both. One loading dialog shows progress
 * and, on errors, turns into a message whose confirmation restarts the camera preview.
 */
package net.quarora.crm.ui.qrcode;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.qrcode.QRCodeServiceUrlEntity;
import net.quarora.crm.data.entity.qrcode.QRcodeActionEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.qrcode.QRCodeButtonModel;
import net.quarora.crm.data.model.qrcode.QRCodeContentItemModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.qrcode.QRCodeOptionsWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码二维码
 * */
public class QuaroraScanActivity extends CaptureActivity{
    /**
     * Each field holds the latest request of its kind; an older one is cancelled only if it is
     * still RUNNING when a new one starts.
     */
    private SimpleTask qrActionTask,qrcodeServiceTask;
    /**
     * Created on first use inside doInBackground and reused by later requests.
     */
    private QRcodeActionEntity qRcodeActionEntity;
    private QRCodeServiceUrlEntity qrCodeServiceUrlEntity;
    /**
     * Created on the first actiontype 1 reply and reused after that; its dismiss listener restarts
     * scanning.
     */
    private QRCodeOptionsWindow qrCodeOptionsWindow;
    /**
     * 1 for one-dimensional codes and typed input, 2 for QR codes.
     */
    private int currentCodeType;
    /**
     * Holds the code from the latest decode or typed input. The service submit sends it with currentCodeType,
     * even if it changed while the popup was open.
     */
    private String currentCode;
    /**
     * Count of acknowledged successful service submits, shown in btnScanNum.
     */
    private int successNum;

    //button相关
    private int[] btnScanBackgrounds = {
            R.drawable.icon_scan_auto,R.drawable.icon_scan_auto_pressed,
            R.drawable.icon_scan_qrcode,R.drawable.icon_scan_qrcode_pressed,
            R.drawable.icon_scan_bar,R.drawable.icon_scan_bar_pressed
    };
    /**
     * Filled in onCreate because getString needs the activity; the same index picks a label here
     * and a mode in scanModes.
     */
    private String[] btnScanTexts = null;
    private int[] scanModes = { CaptureActivity.ALL_MODE, CaptureActivity.QRCODE_MODE, CaptureActivity.BARCODE_MODE};
    /**
     * Order is off, off pressed, on, on pressed; both touch-down and touch-up advance the index,
     * so a tap goes 0→1→2 (off to on) and the next tap 2→3→0.
     */
    private int[] btnLightBackgrounds = {
            R.drawable.icon_scan_light_off,R.drawable.icon_scan_light_off_pressed,
            R.drawable.icon_scan_light_on,R.drawable.icon_scan_light_on_pressed
    };
    /**
     * btnScanPostion always reaches 2 × textPosition after a tap, so the scan image, label and
     * mode stay in step.
     */
    private int btnScanPostion,btnLightPosition,textPosition;

    /**
     * Counts back key events while the loading dialog shows; the sixth one cancels the dialog.
     */
    private int countDestroyDialogKeycodeBack = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before buttonInit, which reads btnScanTexts[0] for the starting label.
        btnScanTexts = new String[]{
                QuaroraScanActivity.this.getString(R.string.scan_autocheck),
                QuaroraScanActivity.this.getString(R.string.scan_qrcodeonly),
                QuaroraScanActivity.this.getString(R.string.scan_barcodeonly)
        };

        rightButtonInit();

        buttonInit();
    }

    private void rightButtonInit(){
        getDefaultNavigation().setRightButton(R.drawable.add_email_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation's right button only shows or hides the manual input area.
                if (manualInputLayout.getVisibility() == View.GONE){
                    manualInputLayout.setVisibility(View.VISIBLE);
                }else{
                    manualInputLayout.setVisibility(View.GONE);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = code_edittext.getText().toString();
                // Empty input sends nothing.
                if (TextUtils.isEmpty(code)) return;
                currentCode = code;
                // Typed codes are always sent as type 1, the same as one-dimensional scans.
                currentCodeType = 1;
                dealScanCodeResult(code,1);
            }
        });
     }

    private void buttonInit() {
        btnScanPostion = 0;
        btnLightPosition = 0;
        textPosition = 0;
        successNum = 0;
        btnLight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        btnLightPosition++;
                        // Wraps at the array length: 3 becomes 4, then 0.
                        btnLightPosition = btnLightPosition == btnLightBackgrounds.length ? 0 : btnLightPosition;
                        changeImageButtonBackground(btnLight,btnLightBackgrounds[btnLightPosition]);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        btnScan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down shows the pressed image of the current mode, e.g. 0 (auto) →
                        // 1 (auto pressed).
                        btnScanPostion++;
                        btnScanPostion = btnScanPostion == btnScanBackgrounds.length ? 0 : btnScanPostion;
                        changeImageButtonBackground(btnScan,btnScanBackgrounds[btnScanPostion]);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Touch-up moves to the next mode's normal image, e.g. 1 → 2 (QR only);
                        // after bar code only, 5 → 6 wraps to 0 (auto).
                        btnScanPostion++;
                        btnScanPostion = btnScanPostion == btnScanBackgrounds.length ? 0 : btnScanPostion;
                        changeImageButtonBackground(btnScan,btnScanBackgrounds[btnScanPostion]);

                        textPosition++;
                        textPosition = textPosition == btnScanTexts.length ? 0 : textPosition;
                        textviewScan.setText(btnScanTexts[textPosition]);

                        // textPosition 0, 1 and 2 select all formats, QR only and bar code only.
                        changeDecodeMode(scanModes[textPosition]);
                        break;
                }
                return false;
            }
        });

        // Draws the starting state: light off, auto mode, zero successes.
        changeImageButtonBackground(btnLight,btnLightBackgrounds[btnLightPosition]);
        changeImageButtonBackground(btnScan,btnScanBackgrounds[btnScanPostion]);
        textviewScan.setText(btnScanTexts[textPosition]);
        btnScanNum.setText(successNum+"");
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void changeImageButtonBackground(ImageButton btn,int backgroundResId){
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            btn.setBackground( ContextCompat.getDrawable(QuaroraScanActivity.this,backgroundResId));
        }else{
            btn.setBackgroundDrawable(ContextCompat.getDrawable(QuaroraScanActivity.this,backgroundResId));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only RUNNING tasks are cancelled; a pending or finished task is left alone.
        if(qrcodeServiceTask != null && qrcodeServiceTask.getStatus() == AsyncTask.Status.RUNNING){
            qrcodeServiceTask.cancel(true);
        }
        if(qrActionTask != null && qrActionTask.getStatus() == AsyncTask.Status.RUNNING){
            qrActionTask.cancel(true);
        }
    }

    @Override
    public void handleDecode(final Result rawResult, Bundle bundle) {
        // Resets the inherited inactivity timer and gives beep and vibration feedback for each
        // decode.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        String result = rawResult.getText();
        // Any format other than QR_CODE is sent as type 1.
        currentCodeType = 1;   //一维码
        if (rawResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
            currentCodeType = 2;
        }
        currentCode = result;  //保存扫描结果
        // While the popup is open, a new decode only replaces currentCode and currentCodeType; no
        // request is made, and a later service submit sends these values.
        if (qrCodeOptionsWindow != null && qrCodeOptionsWindow.isShowing()) return;
        dealScanCodeResult(currentCode,currentCodeType);
    }

    /**
     * Asks the server what to do with a code: shows loading, runs the request in the background,
     * then branches on error_code and on data.actiontype.
     */
    @SuppressLint("HandlerLeak")
    private void dealScanCodeResult(final String result,final int codetype) {
        // Cancels a still-running request so an older reply cannot act after a newer code is sent.
        if(qrActionTask != null && qrActionTask.getStatus() == AsyncTask.Status.RUNNING){
            qrActionTask.cancel(true);
        }
        qrActionTask = new SimpleTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading(getString(R.string.alert_loaddatanow));
            }

            @Override
            protected Object doInBackground(String... params) {
                if(qRcodeActionEntity == null)
                    qRcodeActionEntity = new QRcodeActionEntity();
                // The request result is turned into a JSON string with toString in onPostExecute.
                return qRcodeActionEntity.request(result, codetype);
            }

            @Override
            protected void onPostExecute(Object data) {
                String resultString = data.toString();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Code_Fail shows error_msg and restarts scanning once the message is
                    // acknowledged; session and out-of-date codes go to the shared re-login and
                    // expiry handling.
                    if (resultObj.getInt("error_code") == BaseResponseEntity.Code_Fail) {
                        String error_msg =  resultObj.optString("error_msg");
                        dismissLoadingWithRestartScan(error_msg, 1);
                    } else if (resultObj.getInt("error_code") == BaseResponseEntity.Code_Session) {
                        new SystemLogicHelper().runReLogin();
                    } else if (resultObj.getInt("error_code") == BaseResponseEntity.Code_OutOfDate) {
                        new SystemLogicHelper().runOutOfDate();
                    } else {
                        JSONObject jsonObject = resultObj.getJSONObject("data");
                        if(jsonObject != null){
                            // A missing actiontype reads as 0: the server has no action for
                            // the code, so it goes back to the caller as "result".
                            switch (jsonObject.optInt("actiontype")) {
                                case 0:
                                    // The caller gets the raw code under the "result" extra with
                                    // RESULT_OK.
                                    setResult(RESULT_OK, new Intent().putExtra("result", result));
                                    exitQuaroraScanActivity();
                                    break;
                                case 1:
                                    // The loading dialog is dismissed before the popup is created
                                    // or reused and filled.
                                    dismissLoading();
                                    initQRCodeOptionWindow();
                                    handleQRCodeSimpleMsgResult(jsonObject);
                                    break;
                                case 2:
                                    handleQRCodeEntityMsgResult(jsonObject);
                                    break;
                                default:
                                    // An unknown actiontype shows an error and restarts scanning.
                                    dismissLoadingWithRestartScan("数据返回出错", 1);
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks error_code or data, shows a failure
                    // message and restarts scanning.
                    dismissLoadingWithRestartScan(getString(R.string.alert_getdatafailed), 1);
                }
            }
        };
        qrActionTask.startTask();
    }

    private void dismissLoadingWithRestartScan(String msg,int alertType) {
        // While the loading dialog is showing, the restart runs from the callback, so scanning
        // stays paused until the message is acknowledged.
        if (dialog == null || !dialog.isShowing()) {
            // With no dialog showing, msg is not displayed and scanning restarts after 500 ms.
            restartPreviewAfterDelay(500L);   //重新扫描
            return;
        }
        dismissLoading(new OnDismissCallbackListener(msg,alertType){
            @Override
            public void onCallback() {
                super.onCallback();
                restartPreviewAfterDelay(500L);   //重新扫描
            }
        });
    }

    private void initQRCodeOptionWindow() {
        // Only the first call creates the popup, so the dismiss listener is attached once.
        if (qrCodeOptionsWindow != null) return;
        qrCodeOptionsWindow = new QRCodeOptionsWindow(this);
        qrCodeOptionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every popup dismissal, whether by button 2, after a successful submit or on
                // exit, restarts the preview after 500 ms.
                restartPreviewAfterDelay(500L);   //重新扫描
            }
        });
    }

    private void exitQuaroraScanActivity() {
        // Closing the popup first also runs its dismiss listener before finish.
        if (qrCodeOptionsWindow != null && qrCodeOptionsWindow.isShowing()) {
            qrCodeOptionsWindow.dismiss();
        }
        finish();
    }

    /**
     * 处理action==2,viewtype is (add detail edit)
     * */
    private void handleQRCodeEntityMsgResult(JSONObject jsonObject) {
        // viewtype 1 opens add, 2 detail, 3 edit; a missing viewtype reads as 0 and falls to the
        // error case.
        int viewtype = jsonObject.optInt("viewtype");
        try {
            // getString throws when a key is missing, which goes to the catch and shows an error.
            final String entityid = jsonObject.getString("entityid");
            final String typeid = jsonObject.getString("typeid");
            final String recid = jsonObject.getString("recid");

            // The entity must exist in the local store; its name builds the target screen's title
            // and its model type picks the detail screen.
            EntityDALEx entityDALEx = EntityDALEx.get().queryEntityById(entityid);
            if(TextUtils.isEmpty(entityid) || TextUtils.isEmpty(typeid)
                    || entityDALEx == null){
                dismissLoadingWithRestartScan("数据返回出错", 1);
                return;
            }

            // Detail and edit need a record id; add does not.
            if((viewtype == 3
                    || viewtype == 2)
                    && TextUtils.isEmpty(recid)){
                dismissLoadingWithRestartScan("数据返回出错", 1);
                return;
            }

            switch (viewtype){
                case 1:
                    JSONObject expandfields = jsonObject.optJSONObject("expandfields");
                    DynamicEntityBean dynamicEntityBean = null;
                    // expandfields is optional; when present it becomes a bean passed to the add
                    // screen.
                    if(expandfields != null){
                        dynamicEntityBean = new DynamicEntityBean(expandfields);
                    }
                    // Add only dismisses loading, so this screen stays open and the preview is not
                    // restarted here.
                    dismissLoading();
                    CustomizeAddActivity.startCustomizeAddActivityWithBeanData(this,entityid,typeid,
                            String.format(getString(R.string.common_addtitle), entityDALEx.getEntityname()),dynamicEntityBean,false);
                    break;
                case 2:
                    // finish does not stop this method, so the next screen still starts from this
                    // activity.
                    exitQuaroraScanActivity();
                    // Entities of single model type open the dynamic screen instead of the detail
                    // screen.
                    if(entityDALEx.getModeltype() != EntityDALEx.ModelType_Single){
                        CustomizeInfoActivity.startCustomizeInfoActivity(this,recid,entityid,
                                String.format(getString(R.string.common_detailtitle), entityDALEx.getEntityname()),typeid,true,true);
                    }else{
                        CustomizeDynamicActivity.startCustomizeDynamicActivity(QuaroraScanActivity.this,entityid,recid,entityDALEx.getEntityname());
                    }
                    break;
                case 3:
                    exitQuaroraScanActivity();
                    // The edit screen gets an empty string and null as its last two arguments.
                    CustomizeEditActivity.startCustomizeEditActivity(this,
                            String.format(getString(R.string.common_edittitle), entityDALEx.getEntityname()),
                            recid,typeid,entityid,"",null);
                    break;
                default:
                    dismissLoadingWithRestartScan("数据返回出错", 1);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingWithRestartScan("数据返回出错", 1);
        }
    }

    /**
     *处理action==1
     * */
    private void handleQRCodeSimpleMsgResult(final JSONObject jsonObject) {
        //解析数据
        JSONArray listArry = jsonObject.optJSONArray("detailsinfo");
        // optString gives an empty string when the title is missing.
        String title = jsonObject.optString("title");

        ArrayList<QRCodeContentItemModel> qrCodeContentItemModels = new ArrayList<QRCodeContentItemModel>();
        // A missing detailsinfo gives an empty list, and entries that are not objects are skipped.
        if(listArry != null){
            for(int i=0;i<listArry.length();i++){
                JSONObject dataJsonObject = listArry.optJSONObject(i);
                if(dataJsonObject != null){
                    qrCodeContentItemModels.add(new QRCodeContentItemModel(dataJsonObject));
                }
            }
        }

        //取button1、button2
        ArrayList<QRCodeButtonModel> btnDataModels = new ArrayList<QRCodeButtonModel>();
        // Up to two buttons, button1 before button2; a missing one is skipped, so the list can
        // have zero, one or two entries.
        JSONObject btn1JsonObject = jsonObject.optJSONObject("button1");
        if(btn1JsonObject != null){
            btnDataModels.add(new QRCodeButtonModel(btn1JsonObject));
        }
        JSONObject btn2JsonObject = jsonObject.optJSONObject("button2");
        if(btn2JsonObject != null){
            btnDataModels.add(new QRCodeButtonModel(btn2JsonObject));
        }
        
        //绑定数据显示弹窗
        qrCodeOptionsWindow.bindList(qrCodeContentItemModels);
        // Each button reports its function code and service URL to dealQRCodeButtonEvent.
        qrCodeOptionsWindow.bindButton(btnDataModels, new QRCodeOptionsWindow.QRCodeButtonOnClickListener() {
            @Override
            public void onClick(View button, int btnFun, String serviceurl) {
                dealQRCodeButtonEvent(button,btnFun,serviceurl);
            }
        });
        qrCodeOptionsWindow.setTitle(title);
        // Needs initQRCodeOptionWindow to have run first, as the actiontype 1 branch does; the
        // popup drops down from the navigation bar.
        qrCodeOptionsWindow.showAsDropDown(navigation, 0, 0);
    }

    /**
     * QRCodeButtonOnClick
     * */
    private void dealQRCodeButtonEvent(View button, int btnFun, String serviceurl) {
        // Function 1 closes the screen, 2 closes the popup (its dismiss listener restarts
        // scanning), 3 posts to serviceurl; any other code does nothing.
        switch (btnFun) {
            case 1:
                exitQuaroraScanActivity();
                break;
            case 2:
                if (qrCodeOptionsWindow.isShowing()) {
                    qrCodeOptionsWindow.dismiss();
                }
                break;
            case 3:
                dealQRCodeService(serviceurl);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the popup's form values to a service URL and, on success, closes the popup and adds
     * one to the success count once the message is confirmed.
     */
    @SuppressLint("HandlerLeak")
    private void dealQRCodeService(final String serviceurl) {
        // A running submit is cancelled so only the latest reply acts.
        if(qrcodeServiceTask != null && qrcodeServiceTask.getStatus() == AsyncTask.Status.RUNNING){
            qrcodeServiceTask.cancel(true);
        }
        qrcodeServiceTask = new SimpleTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading("数据处理中...");
            }

            @Override
            protected Object doInBackground(String... params) {
                if(qrCodeServiceUrlEntity == null)
                    qrCodeServiceUrlEntity = new QRCodeServiceUrlEntity();

                // The body is the popup's form values plus qrcode and codetype from the latest
                // decode or typed input.
                JSONObject requestParams = qrCodeOptionsWindow.getSubmitValues();
                // If adding qrcode or codetype throws, the error is only logged and the request is
                // still sent with the form values.
                try {
                    requestParams.put("qrcode",currentCode);
                    requestParams.put("codetype",currentCodeType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body goes as a JSON string with method "post".
                return qrCodeServiceUrlEntity.request(serviceurl,"post",requestParams.toString());
            }

            @Override
            protected void onPostExecute(Object data) {
                String resultString = data.toString();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    if (resultObj.getInt("error_code") == BaseResponseEntity.Code_Fail) {
                        // Failure shows error_msg as a toast and leaves the popup open.
                        onToastErrorMsg(resultObj.optString("error_msg"));
                    } else if (resultObj.getInt("error_code") == BaseResponseEntity.Code_Session) {
                        new SystemLogicHelper().runReLogin();
                    } else if (resultObj.getInt("error_code") == BaseResponseEntity.Code_OutOfDate) {
                        new SystemLogicHelper().runOutOfDate();
                    } else {
                        JSONObject jsonObject = resultObj.getJSONObject("data");
                        if(jsonObject != null){
                            int isSuccess = jsonObject.optInt("issuccess");
                            String msg = jsonObject.optString("message");
                            // A JSON null message comes back from optString as the text "null", so
                            // it is blanked here.
                            if(msg.equals("null")) msg = "";
                            // issuccess 1 means success; a missing value reads as 0 and counts as
                            // failure.
                            if(isSuccess == 1){
                                dismissLoading(new OnDismissCallbackListener(msg,2){
                                    @Override
                                    public void onCallback() {
                                        super.onCallback();
                                        // The count rises only if the popup is still open when the
                                        // message is confirmed, e.g. 3 becomes 4.
                                        if(qrCodeOptionsWindow.isShowing()){
                                            qrCodeOptionsWindow.dismiss();
                                            btnScanNum.setText((++successNum) + "");
                                        }
                                    }
                                });
                            }else{
                                // Failure shows the message as type 1 and keeps the popup so the
                                // user can try again.
                                dismissLoading(msg, 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onToastErrorMsg(getString(R.string.alert_getdatafailed));
                }
            }
        };
        qrcodeServiceTask.startTask();
    }

    @Override
    public void loading(String msg) {
        try {
            // Nothing is shown once the activity is finishing.
            if (isFinishing()) return;
            // A dialog already showing is reused and switched back to type 5, the same type a new
            // one gets.
            if (dialog != null && dialog.isShowing()) {
                if (dialog != null && dialog.isShowing()) {
                    // The back count restarts with each loading call, so each dialog gets six back
                    // key events.
                    countDestroyDialogKeycodeBack = 0;
                    dialog.setTitleText(msg).changeAlertType(5);
                    // Not cancelable, so a single back press does not close it; only the key
                    // listener below does.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                countDestroyDialogKeycodeBack ++;
                                // Every back key event, down or up, adds one; events 1 to 5 do
                                // nothing and the sixth cancels the dialog.
                                if(countDestroyDialogKeycodeBack == 6){
                                    QuaroraScanActivity.this.dialog.cancel();
                                }
                            }
                            return false;
                        }
                    });
                }
            } else {
                countDestroyDialogKeycodeBack = 0;
                dialog = new SweetAlertDialog(this, 5).setTitleText(msg);
                dialog.show();
                // Called after show, and the key listener is set again here because this is a new
                // dialog.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            countDestroyDialogKeycodeBack ++;
                            if(countDestroyDialogKeycodeBack == 6){
                                QuaroraScanActivity.this.dialog.cancel();
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while showing the dialog is only logged.
            e.printStackTrace();
        }
    }

    @Override
     public void dismissLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // The 1000 ms tick interval is longer than the 300 ms total, so the timer waits
                // 300 ms and then dismisses.
                new CountDownTimer(300, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Reads the dialog field when the timer ends, not when dismissLoading was
                        // called.
                        dialog.dismiss();

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg with the given alert type; the plain listener adds no follow-up action.
     */
    public void dismissLoading(String msg, int alertType) {
        dismissLoading(new OnDismissCallbackListener(msg, alertType));
    }

    /**
     * Does nothing when no dialog is showing, so the callback never runs;
     * dismissLoadingWithRestartScan checks for that before calling.
     */
    @Override
    public void dismissLoading(final OnDismissCallbackListener callback) {
        if (dialog != null && dialog.isShowing()) {
            // After 500 ms the loading dialog becomes a message dialog with only a confirm button
            // wired to callback.
            new CountDownTimer(500, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dialog.setTitleText(callback.msg).showCancelButton(false)
                            .setConfirmText(getString(R.string.common_confirm))
                            .setConfirmClickListener(callback).changeAlertType(callback.alertType);
                    // Replaces the loading key listener, so the back count no longer applies.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // Back runs the same callback as confirm; returning false leaves
                                // the key event unconsumed.
                                callback.onCallback();
                            }
                            return false;
                        }
                    });
                }
            }.start();
        }
    }
}
