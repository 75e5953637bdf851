// Stands in for razerdp.basepopup.BasePopupWindow 2.x: a popup over the whole activity with a dimmed mask and the
// content placed by setPopupGravity; a touch on the mask dismisses it (setOutSideDismiss) and, with
// setOutSideTouchable, also reaches the screen below.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Plays no show or dismiss animation and offers no dismiss listener, both of which the library's
 * popup has.
 */
public abstract class BasePopupWindow {
    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private final View mContentView;
    private final FrameLayout mMask;
    private final PopupWindow mPopupWindow;
    private int mGravity = Gravity.CENTER;
    private boolean mOutSideDismiss = true;
    private boolean mOutSideTouchable = false;

    public BasePopupWindow(Context context) {
        this(context, 0, 0);
    }

    /** A width or height of 0 takes the content layout's own. */
    public BasePopupWindow(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mContentView = onCreateContentView();
        mContentView.setClickable(true);
        mMask = new FrameLayout(context);
        mMask.setBackgroundColor(0x8f000000);
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOutSideDismiss) {
                    dismiss();
                }
            }
        });
        mMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = getActivity();
                if (mOutSideTouchable && activity != null) {
                    activity.getWindow().getDecorView().dispatchTouchEvent(event);
                }
                return false;
            }
        });
        mPopupWindow = new PopupWindow(mMask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public abstract View onCreateContentView();

    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        mOutSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setOutSideTouchable(boolean touchable) {
        mOutSideTouchable = touchable;
        return this;
    }

    /** Shows the popup over the activity (once its window is there); if it shows already, moves the content to the gravity. */
    public void showPopupWindow() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup.LayoutParams own = mContentView.getLayoutParams();
        int width = mWidth != 0 ? mWidth : own != null ? own.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mHeight != 0 ? mHeight : own != null ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mContentView.getParent() == null) {
            mMask.addView(mContentView);
        }
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(width, height, mGravity));
        if (mPopupWindow.isShowing()) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            decor.post(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow();
                }
            });
            return;
        }
        mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    private Activity getActivity() {
        Context c = mContext;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) (c instanceof Activity ? c : null);
    }
}
