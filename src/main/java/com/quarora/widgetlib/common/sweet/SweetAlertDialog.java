/*
 * A dialog built in code: an icon or a spinner, a title, content text and cancel and confirm
 * buttons, laid out in a white rounded column. changeAlertType decides what shows. Error, success
 * and warning get a colored icon character, the progress type shows the spinner and hides both
 * buttons, and other types show no icon. Title and content are hidden when their text is empty.
 * Button clicks go through onClick, which hands the dialog to the matching listener or else
 * dismisses it. The cancel button appears only after showCancelButton(true) or a non-null cancel
 * text, and never in progress mode.
 */
package com.quarora.widgetlib.common.sweet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 提示对话框：普通、错误、成功、警告、加载中五种样式，标题、内容、确定与取消按钮
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    /**
     * NORMAL_TYPE and CUSTOM_IMAGE_TYPE fall to the default branch of changeAlertType, which shows
     * no icon.
     */
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    /**
     * The current type. showCancelButton reads it so the cancel button stays hidden in progress
     * mode.
     */
    private int alertType;
    private TextView iconView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Remembered so that changeAlertType can bring the cancel button back when the dialog leaves
     * progress mode.
     */
    private boolean showCancel;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;
    /**
     * An inner-class instance, so it reaches this dialog's progressBar.
     */
    private final ProgressHelper progressHelper = new ProgressHelper();

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * 加载圈的颜色
     */
    public class ProgressHelper {
        public void setBarColor(int color) {
            // Tints the spinner's indeterminate drawable, which only shows in progress mode.
            progressBar.getIndeterminateDrawable().setTint(color);
        }
    }

    public SweetAlertDialog(Context context) {
        // Defaults to the normal type, which shows no icon.
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Must be requested before setContentView, which comes later in this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        // A white card with rounded corners. The window background is made transparent below, so
        // only this shape shows.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        root.setBackground(bg);

        iconView = new TextView(context);
        iconView.setTextSize(36);
        iconView.setGravity(Gravity.CENTER);
        root.addView(iconView);
        progressBar = new ProgressBar(context);
        root.addView(progressBar);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(10), 0, 0);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.GRAY);
        contentView.setGravity(Gravity.CENTER);
        // Hidden until setContentText receives non-empty text.
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, dp(16), 0, 0);
        // Cancel is added to the row before confirm.
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the dialog does not cancel it.
        setCanceledOnTouchOutside(false);
        // Runs last because it sets visibility on the views created above.
        changeAlertType(alertType);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. For example, 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getAlerType() {
        return alertType;
    }

    public SweetAlertDialog changeAlertType(int alertType) {
        this.alertType = alertType;
        boolean progress = alertType == PROGRESS_TYPE;
        // Every type sets spinner and button visibility, so switching type later resets them.
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        switch (alertType) {
            case ERROR_TYPE:
                iconView.setText("\u2716");
                iconView.setTextColor(Color.rgb(0xF2, 0x74, 0x74));
                break;
            case SUCCESS_TYPE:
                iconView.setText("\u2714");
                iconView.setTextColor(Color.rgb(0xA5, 0xDC, 0x86));
                break;
            case WARNING_TYPE:
                iconView.setText("!");
                iconView.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
                break;
            default:
                iconView.setText("");
        }
        // The icon view is hidden whenever the chosen type left it empty.
        iconView.setVisibility(TextUtils.isEmpty(iconView.getText()) ? View.GONE : View.VISIBLE);
        // 加载中不显示按钮
        confirmButton.setVisibility(progress ? View.GONE : View.VISIBLE);
        // Cancel shows only outside progress mode, and only when it was requested.
        cancelButton.setVisibility(!progress && showCancel ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public String getContentText() {
        return contentView.getText().toString();
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        // Checks the current type so cancel never shows during progress. changeAlertType checks
        // this flag again whenever the type changes.
        cancelButton.setVisibility(show && alertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        // Any non-null text also turns the cancel button on, including an empty string; null turns
        // it off.
        return showCancelButton(text != null);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        // The same as a plain dismiss.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any click that does not come from the confirm button is treated as cancel, since both
        // buttons use this dialog as their listener.
        OnSweetClickListener listener = v == confirmButton ? confirmClickListener : cancelClickListener;
        // 没有监听时按钮只关闭对话框
        if (listener != null) {
            // A listener that wants the dialog closed must call dismiss itself, as both callback
            // listener classes do.
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
