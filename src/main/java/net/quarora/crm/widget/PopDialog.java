/*
 * Builds and shows a dialog made of an icon area, a main content view and up to three text
 * buttons, all taken from one inflated layout. Builder methods only record texts, icon resources
 * and listeners. create() inflates the frame, fills the icon, button and content panels in that
 * order, applies the cancel settings and widens the window to the screen. Each button and icon
 * calls its listener, if any, with a which-code and then dismisses the dialog. show() is create()
 * followed by showing the result.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import net.quarora.crm.R;

public class PopDialog extends Dialog {


    public PopDialog(Context context, int theme) {
        super(context, theme);
    }

    public PopDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Despite the parameter names, the values are not scales. Each is truncated to an int and
     * passed directly as the window width and height in pixels, or as a LayoutParams constant such
     * as -1 for MATCH_PARENT.
     */
    public void setLayout(double widthScale, double heightScale) {
        this.getWindow().setLayout((int) widthScale, (int) heightScale);
    }


    public static class Builder {

        /**
         * These codes equal the DialogInterface constants BUTTON_POSITIVE, BUTTON_NEGATIVE and
         * BUTTON_NEUTRAL (-1, -2, -3), so listeners can compare against those.
         */
        private static final int BTN_CONFIRM = -1;
        private static final int BTN_CANCEL = -2;
        private static final int BTN_NEUTRAL = -3;

        protected Context mContext;
        /**
         * Assigned in create(). The click handlers read this field when clicked and pass it to the
         * listeners.
         */
        protected PopDialog mDialog;
        /**
         * Defaults to true, so a touch outside the dialog cancels it unless
         * setCanceledOnTouchOutside(false) is called.
         */
        protected boolean mCanceledOnTouchOutside = true;

        /**
         * A null or empty text hides the matching button in create().
         */
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence mNeutralText;


        private DialogInterface.OnClickListener mPositiveButtonListener;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private DialogInterface.OnClickListener mNeutralButtonListener;
        private DialogInterface.OnClickListener mPositiveIconListener;
        private DialogInterface.OnClickListener mNegativeIconListener;


        private DialogInterface.OnCancelListener mCancelListener;
        private View mCustomView;

        private Button mPositiveButton;
        private Button mNegativeButton;
        private Button mNeutralButton;
        private Button mPositiveIcon;
        private Button mNegativeIcon;

        private LinearLayout mButtonPanel;
        private LinearLayout mContentPanel;
        private LinearLayout mPositiveIconLinearLayout;
        private LinearLayout mNegativeIconLinearLayout;
        /**
         * Zero means no icon: create() hides the icon's container layout instead of setting a
         * background.
         */
        private int resIdForPositiveIcon = 0;
        private int resIdForNegativeIcon = 0;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMainContentView(int resId) {
            // The view is inflated right away with no parent, so the root's own layout_*
            // attributes are not applied when it is later added to the content panel. Calling this
            // again replaces the earlier view.
            mCustomView = LayoutInflater.from(mContext).inflate(resId, null);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean flag) {
            mCanceledOnTouchOutside = flag;
            return this;
        }


        /**
         * The int overloads resolve the text now through getText. A missing context or failed
         * lookup leaves the text null, which hides this button.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = getText(mContext, textId);
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            mNeutralText = getText(mContext, textId);
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = getText(mContext, textId);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * The resource becomes the icon button's background, and passing 0 hides the icon area.
         */
        public Builder setPositiveIcon(int BackgroudResId, DialogInterface.OnClickListener listener) {
            resIdForPositiveIcon = BackgroudResId;
            mPositiveIconListener = listener;
            return this;
        }

        public Builder setNegativeIcon(int BackgroudResId, DialogInterface.OnClickListener listener) {
            resIdForNegativeIcon = BackgroudResId;
            mNegativeIconListener = listener;
            return this;
        }


        public PopDialog create() {
            // Each call builds a new dialog with the PopDialog style and inflates a fresh frame,
            // so the panel and button fields point at the newest layout.
            mDialog = new PopDialog(mContext, R.style.PopDialog);

            View layout = LayoutInflater.from(mContext).inflate(R.layout.activity_help_dialog, null);
            // The content view must be set before the setup steps, which find their views inside
            // this layout.
            mDialog.setContentView(layout);
            setupIconPanel(layout);
            setupButtonPanel(layout);
            setupContentPanel(layout);


            // Without a listener, the dialog's default cancel handling is left in place.
            if (mCancelListener != null) {
                mDialog.setOnCancelListener(mCancelListener);
            }

            setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

            // Only the width is changed here; the height keeps whatever the style and layout give
            // it.
            setupWindowParams();
            return mDialog;
        }

        /**
         * 窗口宽度设为屏幕宽度

         */
        private void setupWindowParams(){
            // Uses the default display's full width in pixels. On a 1080 px wide screen, for
            // example, the dialog's width attribute becomes 1080.
            double screenWidth = mDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
            layoutParams.width = (int) (screenWidth);
            mDialog.getWindow().setAttributes(layoutParams);
        }


        /**
         * 内容区域

         */
        private void setupContentPanel(View parentView) {
            // Any children the layout declares in this panel are removed before the custom view
            // from setMainContentView is added.
            mContentPanel = (LinearLayout)parentView.findViewById(R.id.contentLayout);
            mContentPanel.removeAllViews();
            mContentPanel.addView(mCustomView);
        }

        /**
         * 按钮面板

         */
        private void setupButtonPanel(View parentView) {
            mButtonPanel = (LinearLayout)parentView.findViewById(R.id.buttonLayout);

            // Bitmask of visible buttons: positive adds 1, negative 2 and neutral 4. For example,
            // setting positive and neutral gives 5. If the mask stays 0, the whole button panel is
            // hidden below.
            int whichAllButtons = 0;
            mPositiveButton = (Button) parentView.findViewById(R.id.btn_positive);
            mNegativeButton = (Button) parentView.findViewById(R.id.btn_negative);
            mNeutralButton = (Button) parentView.findViewById(R.id.btn_neutral);

           /* ----PositiveButton----*/
            if (!TextUtils.isEmpty(mPositiveText)) {
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setText(mPositiveText);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The listener runs before dismiss, so it still sees the dialog showing.
                        // The dialog closes whether or not a listener was given.
                        if (mPositiveButtonListener != null) mPositiveButtonListener.onClick(
                                mDialog, BTN_CONFIRM);
                        mDialog.dismiss();
                    }
                });
                whichAllButtons += 1;
            } else {
                mPositiveButton.setVisibility(View.GONE);
            }

            /*----------NegativeButton-----------*/
            if (!TextUtils.isEmpty(mNegativeText)) {
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setText(mNegativeText);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Same order for the negative button, which reports BTN_CANCEL (-2).
                        if (mNegativeButtonListener != null) mNegativeButtonListener.onClick(
                                mDialog, BTN_CANCEL);
                        mDialog.dismiss();
                    }
                });
                whichAllButtons += 2;
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }

            /*-----------NeutralButton----------*/
            if (!TextUtils.isEmpty(mNeutralText)) {
                mNeutralButton.setVisibility(View.VISIBLE);
                mNeutralButton.setText(mNeutralText);
                mNeutralButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Same order for the neutral button, which reports BTN_NEUTRAL (-3).
                        if (mNeutralButtonListener != null) mNeutralButtonListener.onClick(
                                mDialog, BTN_NEUTRAL);
                        mDialog.dismiss();
                    }
                });
                whichAllButtons += 4;
            } else {
                mNeutralButton.setVisibility(View.GONE);
            }


            /*------判断是不是三个按钮都为空，都为空的话隐藏ButtonPanel-----------*/
            if ((whichAllButtons & 1) == 0 && (whichAllButtons & 2) == 0 && (whichAllButtons & 4) == 0) {
                mButtonPanel.setVisibility(View.GONE);
            }

        }

        /**
         * 图标面板

         */
        private void setupIconPanel(View parentView) {

            mPositiveIconLinearLayout = (LinearLayout) parentView.findViewById(R.id.linearlayout_positive);
            mNegativeIconLinearLayout = (LinearLayout) parentView.findViewById(R.id.linearlayout_negative);
            mPositiveIcon = (Button) parentView.findViewById(R.id.icon_positive);
            mNegativeIcon = (Button) parentView.findViewById(R.id.icon_negative);
            // The icon buttons are null-checked, so a frame layout without them is tolerated. When
            // present, each is made visible and, if it has a resource id, gets that background and
            // a click handler.
            if (mPositiveIcon != null) {
                mPositiveIcon.setVisibility(View.VISIBLE);
                if (resIdForPositiveIcon != 0) {
                    mPositiveIcon.setBackgroundResource(resIdForPositiveIcon);
                    mPositiveIcon.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Icons reuse the positive and negative codes, so a listener set for
                            // both an icon and a button receives the same which value from either.
                            if (mPositiveIconListener != null) mPositiveIconListener.onClick(
                                    mDialog, BTN_CONFIRM);
                            mDialog.dismiss();
                        }
                    });
                } else {
                    // With no resource, the whole container layout is hidden, not just the button.
                    mPositiveIconLinearLayout.setVisibility(View.GONE);
                }
            }

            if (mNegativeIcon != null) {
                mNegativeIcon.setVisibility(View.VISIBLE);
                if (resIdForNegativeIcon != 0) {
                    mNegativeIcon.setBackgroundResource(resIdForNegativeIcon);
                    mNegativeIcon.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (mNegativeIconListener != null) mNegativeIconListener.onClick(
                                    mDialog, BTN_CANCEL);
                            mDialog.dismiss();
                        }
                    });
                } else {
                    mNegativeIconLinearLayout.setVisibility(View.GONE);
                }
            }
        }

        public PopDialog show() {
            // Always builds a fresh dialog through create() before showing it, so settings changed
            // on the builder since an earlier call take effect.
            mDialog = create();
            mDialog.show();
            return mDialog;
        }

        /**
         * Resolves a string resource. It returns null when the context is null, or logs the
         * message and returns null when the lookup throws, for example for an unknown id. Either
         * way the matching button stays hidden.
         */
        private CharSequence getText(Context cxt, int textId) {
            if (cxt == null) {
                return null;
            }
            try {
                return cxt.getText(textId);
            } catch (Exception e) {
                Log.e("test", "getText exception: " + e.getMessage());
                return null;
            }
        }
    }
}
