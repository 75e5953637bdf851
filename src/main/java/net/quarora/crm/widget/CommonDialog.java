/*
 * Builds a configurable dialog from activity_dialog_common. Callers chain Builder setters to
 * record a title, message, custom content view, up to three text buttons, two icon buttons and
 * cancel behaviour, then call create or show. create inflates a new layout and applies the
 * recorded values in a fixed order: icon panel, button panel, content panel, cancel settings, then
 * a window width equal to the screen width. Every button or icon click first gives its listener
 * the dialog and a DialogInterface button constant, then dismisses the dialog. The dialog class
 * adds only its constructors and a setLayout helper that truncates sizes to int.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class CommonDialog extends Dialog {

    /**
     * Uses the platform default theme; the Builder instead passes the PopDialog style through the
     * two-argument constructor.
     */
    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The casts truncate fractions, so 300.7 becomes 300. The constants MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) pass through unchanged.
     */
    public void setLayout(double width, double height) {
        getWindow().setLayout((int) width, (int) height);
    }

    // CommonDialog setup
    public static class Builder {

        /**
         * Inflated without a parent, so it can be attached under the message later. The same view
         * object is reused by every dialog this builder creates.
         */
        private View mCustomView;
        private CharSequence mTitleText;
        private CharSequence mMessageText;

        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence mNeutralText;

        private OnClickListener mPositiveButtonListener;
        private OnClickListener mNegativeButtonListener;
        private OnClickListener mNeutralButtonListener;

        private OnClickListener mPositiveIconListener;
        private OnClickListener mNegativeIconListener;

        private OnCancelListener mCancelListener;

        private Button mPositiveIcon;
        private Button mNegativeIcon;

        private LinearLayout mPositiveIconLinearLayout;
        private LinearLayout mNegativeIconLinearLayout;

        /**
         * A value of 0 means no icon, and setupIconPanel then hides that icon's container.
         */
        private int resIdForPositiveIcon = 0;
        private int resIdForNegativeIcon = 0;

        /**
         * Assigned on each create and returned by create and show. The click handlers pass this
         * field to their listeners.
         */
        protected CommonDialog mDialog;
        private TextView mMessageTextView;
        private TextView mTitleTextView;

        private Button mPositiveButton;
        private Button mNegativeButton;
        private Button mNeutralButton;

        private LinearLayout mContentPanel;
        private LinearLayout mButtonPanel;

        protected Context mContext;
        /**
         * The default is true, so touching outside cancels the dialog unless the caller turns it
         * off.
         */
        protected boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }


        /**
         * Inflates right away with mContext, so the builder's context must be usable at this
         * point, not just at create.
         */
        public Builder setMainContentView(int layoutId) {
            mCustomView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setTitle(String titleText) {
            mTitleText = titleText;
            return this;
        }

        public Builder setMessage(String msgText ) {
            mMessageText = msgText;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener cancelListener) {
            mCancelListener = cancelListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean setCanceledOnTouchOutside) {
            mCanceledOnTouchOutside = setCanceledOnTouchOutside;
            return this;
        }

        /**
         * The int overloads look up a string resource through getText. A failed lookup yields
         * null, which leaves that button hidden, because TextUtils.isEmpty treats null as empty.
         */
        public Builder setPositiveButton(int text, OnClickListener listener) {
            mPositiveText = getText(mContext, text);
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int text, OnClickListener listener) {
            mNeutralText = getText(mContext, text);
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, OnClickListener listener) {
            mNeutralText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, OnClickListener listener) {
            mNegativeText = getText(mContext, text);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            mNegativeText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * The resource is applied as the icon's background drawable. Passing 0 has the same effect
         * as never calling this method.
         */
        public Builder setPositiveIcon(int resId, OnClickListener listener) {
            resIdForPositiveIcon = resId;
            mPositiveIconListener = listener;
            return this;
        }

        public Builder setNegativeIcon(int resId, OnClickListener listener) {
            resIdForNegativeIcon = resId;
            mNegativeIconListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog with the PopDialog style and a freshly inflated layout.
         * Builder values changed between calls therefore apply to the next dialog only.
         */
        public CommonDialog create() {
            mDialog = new CommonDialog(mContext, R.style.PopDialog);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_common, null);
            mDialog.setContentView(layout);

            setupIconPanel(layout);
            setupButtonPanel(layout);
            setupContentPanel(layout);

            if (mCancelListener != null) {
                mDialog.setOnCancelListener(mCancelListener);
            }
            
            setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // Applied on every create from the builder flag, which defaults to true.
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // Runs after setContentView, so the window and its attributes already exist. Only the
            // width is overridden, and the height stays as the window had it.
            setupWindowParams();

            return mDialog;
        }

        private void setupWindowParams() {
            WindowManager wm = mDialog.getWindow().getWindowManager();
            Display d = wm.getDefaultDisplay(); // 屏幕宽度

          // Raw pixel width of the default display. A 1080-pixel-wide screen gives lp.width 1080.
          double screenWidth = d.getWidth();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = (int) screenWidth;
            mDialog.getWindow().setAttributes(lp);
        }

        /**
         * Title and message replace the layout's text only when set. Otherwise the layout's own
         * text stays.
         */
        private void setupContentPanel(View layout) {
            mMessageTextView = (TextView) layout.findViewById(R.id.tv_message);
            mTitleTextView = (TextView) layout.findViewById(R.id.tv_title);

            if (null != mTitleText) {
                mTitleTextView.setText(mTitleText);
            }
            
            if(null != mMessageText){
            	mMessageTextView.setText(mMessageText);
            }

            // The custom content goes under the message; a view shown by an earlier dialog of this
            // builder is taken out of that one first.
            if (null != mCustomView) {
                // A view still attached to an earlier dialog's panel has to be detached, because a
                // view can have only one parent at a time.
                if (mCustomView.getParent() != null) {
                    ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
                }
                // The message TextView's parent must be a LinearLayout. Example: if the message is
                // child 1, the custom view is inserted at index 2, and later children shift down
                // by one.
                mContentPanel = (LinearLayout) mMessageTextView.getParent();
                mContentPanel.addView(mCustomView, mContentPanel.indexOfChild(mMessageTextView) + 1);
            }
        }

        /**
         * A button is shown only when its text is non-empty. Its listener is optional, but the
         * click always dismisses the dialog.
         */
        private void setupButtonPanel(View layout) {
            mButtonPanel = (LinearLayout) layout.findViewById(R.id.buttonLayout);
            mPositiveButton = (Button) layout.findViewById(R.id.btn_positive);
            mNegativeButton = (Button) layout.findViewById(R.id.btn_negative);
            mNeutralButton = (Button) layout.findViewById(R.id.btn_neutral);

            boolean positiveButtonValid = false;
            boolean negativeButtonValid = false;
            boolean neutralButtonValid = false;

            if (!TextUtils.isEmpty(mPositiveText)) {
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setText(mPositiveText);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mPositiveButtonListener) {
                            // The listener runs before dismiss, so it can still read the dialog's
                            // views.
                            mPositiveButtonListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        mDialog.dismiss();
                    }
                });

                positiveButtonValid = true;
            } else {
                mPositiveButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mNegativeText)) {
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setText(mNegativeText);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mNegativeButtonListener) {
                            mNegativeButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        mDialog.dismiss();
                    }
                });

                negativeButtonValid = true;
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mNeutralText)) {
                mNeutralButton.setVisibility(View.VISIBLE);
                mNeutralButton.setText(mNeutralText);
                mNeutralButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mNeutralButtonListener) {
                            mNeutralButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        mDialog.dismiss();
                    }
                });

                neutralButtonValid = true;
            } else {
                mNeutralButton.setVisibility(View.GONE);
            }

            // If all three texts are blank, the whole button row collapses.
            if (!negativeButtonValid && !positiveButtonValid && !neutralButtonValid) {
                mButtonPanel.setVisibility(View.GONE);
            }
        }

        /**
         * Each icon is handled only if the layout contains it. With a resource id, the icon gets
         * that background and a click handler that calls the listener and then dismisses. With 0,
         * its container is hidden. Icons report BUTTON_POSITIVE and BUTTON_NEGATIVE, the same
         * constants as the text buttons.
         */
        private void setupIconPanel(View layout) {

            mPositiveIconLinearLayout = (LinearLayout) layout.findViewById(R.id.linearlayout_positive);
            mNegativeIconLinearLayout = (LinearLayout) layout.findViewById(R.id.linearlayout_negative);
            mPositiveIcon = (Button) layout.findViewById(R.id.icon_positive);
            mNegativeIcon = (Button) layout.findViewById(R.id.icon_negative);


            if (null != mPositiveIcon) {
                mPositiveIcon.setVisibility(View.VISIBLE);

                if (resIdForPositiveIcon != 0) {
                    mPositiveIcon.setBackgroundResource(resIdForPositiveIcon);

                    mPositiveIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (null != mPositiveIconListener) {
                                mPositiveIconListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            mDialog.dismiss();
                        }
                    });
                } else {
                    // Hiding the container also hides the icon, even though the icon itself was
                    // set VISIBLE above.
                    mPositiveIconLinearLayout.setVisibility(View.GONE);
                }
            }

            if (null != mNegativeIcon) {
                mNegativeIcon.setVisibility(View.VISIBLE);

                if (resIdForNegativeIcon != 0) {
                    mNegativeIcon.setBackgroundResource(resIdForNegativeIcon);

                    mNegativeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (null != mNegativeIconListener) {
                                mNegativeIconListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            mDialog.dismiss();
                        }
                    });
                } else {
                    mNegativeIconLinearLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Replaces mDialog with a new dialog on every call and shows it at once.
         */
        public CommonDialog show() {
            mDialog = create();
            mDialog.show();

            return mDialog;
        }

        /**
         * Returns null when the context is null, or when the lookup throws, such as
         * Resources.NotFoundException for an unknown id. The message is logged under the tag
         * "test", and the null leaves the matching button hidden.
         */
        private CharSequence getText(Context context, int resId) {
            if (context == null) {
                return null;
            }

            try {
                return context.getText(resId);
            } catch (Exception ex) {
                Log.e("test", "getText exception: " + ex.getMessage());
            }

            return null;
        }
    }

}
