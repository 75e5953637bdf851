/*
 * Shows a modal SweetAlertDialog for callers that start this activity with an Intent built by
 * createConfirmData or createLoadingData. onCreate passes the Intent to parseData, which reads the
 * type extra and routes to confirm or loading. Any other type finishes the activity. Both paths
 * share the single dialog field, and loading also owns a CountDownTimer that recolours the
 * progress bar. onDestroy cancels the timer and dismisses the dialog so neither outlives the
 * activity.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import com.quarora.widgetlib.common.sweet.SweetAlertButton;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.common.sweet.SweetCallback;

import net.quarora.crm.R;

public class SystemDialogActivity extends Activity {

    public static final String Tag_Params = "Tag_Params";
    /**
     * These keys are private, so an Intent this activity can read has to come from
     * createConfirmData or createLoadingData.
     */
    private static final String Tag_Type = "Tag_Type";
    private static final String Tag_MSG = "Tag_MSG";
    private static final String Tag_MSG_CALLBACK = "Tag_MSG_CALLBACK";
    private static final String Tag_Btn_OK = "Tag_Btn_OK";
    private static final String Tag_Btn_CANCEL = "Tag_Btn_CANCEL";

    /**
     * These are the values stored under Tag_Type, and parseData compares the type against exactly
     * these two.
     */
    private static final int Type_Loading = 11;
    private static final int Type_Confirm = 12;

    private int i = -1;
    SweetAlertDialog dialog;
    private CountDownTimer timer;

    private boolean prohibitBreak = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()==null) finish();
        parseData(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer first stops onTick from touching the dialog after teardown, and
        // dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (timer != null) timer.cancel();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    public void parseData(Intent intent) {
        // A missing type extra yields 1, which matches neither constant, so such an Intent falls
        // through to finish().
        int type = intent.getIntExtra(Tag_Type, 1);
        if (type == Type_Loading) {
            loading(intent);
        } else if (type == Type_Confirm){
            confirm(intent);
        } else {
            finish();
        }
    }

    public static Intent createConfirmData(Context context, String msg, SweetAlertButton ok, SweetAlertButton cancel ) {
        Intent intent = new Intent(context,SystemDialogActivity.class);
        intent.putExtra(Tag_Type, Type_Confirm);
        intent.putExtra(Tag_MSG, msg);
        // Buttons travel as Serializable extras, matching the getSerializableExtra casts in
        // confirm, and either one may be null.
        intent.putExtra(Tag_Btn_OK, ok);
        intent.putExtra(Tag_Btn_CANCEL, cancel);
        return intent;
    }

    public static Intent createLoadingData(Context context, String msg, SweetCallback callback) {
        Intent intent = new Intent(context,SystemDialogActivity.class);
        intent.putExtra(Tag_Type, Type_Loading);
        intent.putExtra(Tag_MSG, msg);
        intent.putExtra(Tag_MSG_CALLBACK, callback);
        return intent;
    }

    private void confirm(Intent intent) {
        String msg = intent.getStringExtra(Tag_MSG);
        SweetAlertButton ok = (SweetAlertButton)intent.getSerializableExtra(Tag_Btn_OK);
        SweetAlertButton cancel = (SweetAlertButton)intent.getSerializableExtra(Tag_Btn_CANCEL);

        // The dialog is created and shown only on the first call, so a later call on the same
        // activity only replaces the title and buttons.
        if (dialog == null) {
            dialog = new SweetAlertDialog(this, 3);
            // setCancelable(false) stops back presses and outside taps from cancelling, so this
            // fires only when cancel() is called on the dialog, and it then closes the activity as
            // well.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            // Returning false leaves every key event to the dialog's normal handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            dialog.show();
        }
        dialog.setTitleText(msg);

        // With only a cancel button, its text and callback go on the confirm button, so one button
        // shows. With both null, no button text or listener is set at all.
        if (ok==null && cancel!=null) {
            dialog.setConfirmText(cancel.text);
            dialog.setConfirmClickListener(cancel.callback);
        } else if (ok!=null && cancel==null) {
            dialog.setConfirmText(ok.text);
            dialog.setConfirmClickListener(ok.callback);
        } else if (ok!=null && cancel!=null) {
            dialog.setConfirmText(ok.text);
            dialog.setConfirmClickListener(ok.callback);
            dialog.setCancelText(cancel.text);
            dialog.setCancelClickListener(cancel.callback);
        }

    }

    private void loading(Intent intent) {
        // No dialog is created for an activity that is already finishing.
        if (isFinishing()) return;
        String msg = intent.getStringExtra(Tag_MSG);

        // A dialog that is still showing is reused together with its running timer, while a
        // dismissed one is replaced and gets a new timer.
        if (dialog==null || !dialog.isShowing()) {
            dialog = new SweetAlertDialog(this, 5).setTitleText(msg);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            // The timer ticks every 800 ms over 5600 ms. The counter starts at -1 and is
            // incremented before the switch, so the first tick picks case 0, the next case 1, and
            // so on up to case 6. Any later tick matches no case and leaves the colour unchanged.
            timer = new CountDownTimer(5600,800) {
                int i = -1;
                @Override
                public void onTick(long millisUntilFinished) {
                    i++;
                    switch (i) {
                        case 0:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.blue_btn_bg_color));
                            break;
                        case 1:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.material_deep_teal_50));
                            break;
                        case 2:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.success_stroke_color));
                            break;
                        case 3:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.material_deep_teal_20));
                            break;
                        case 4:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.material_blue_grey_80));
                            break;
                        case 5:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.warning_stroke_color));
                            break;
                        case 6:
                            dialog.getProgressHelper().setBarColor(
                                    getResources().getColor(R.color.success_stroke_color));
                            break;
                    }
                }
                @Override
                public void onFinish() {
                    // Puts the tick counter back to its starting value.
                    i = -1;
                }
            }.start();
        }
    }
}
