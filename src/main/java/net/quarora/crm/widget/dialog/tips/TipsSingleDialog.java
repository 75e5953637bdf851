/*
 * Shows a centered popup with one button, sized like the two-button tips dialog: screen width
 * minus 80dp, with height wrapping its content. create builds the instance, and showDiaglog
 * displays the message and wires the single confirm area.
 */
package net.quarora.crm.widget.dialog.tips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import net.quarora.crm.R;

import razerdp.basepopup.BasePopupWindow;

public class TipsSingleDialog extends BasePopupWindow {

    public interface CallBackListener {
        void positive();
    }


    private TipsSingleDialog(Context context, int width, int height) {
        super(context, width, height);
    }

    public static TipsSingleDialog create(Context context) {
        int width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(80);

        return new TipsSingleDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_sigle_tips);
    }

    public void showDiaglog(String tipsText, final CallBackListener backListener) {
        setPopupGravity(Gravity.CENTER);
        // Touches outside the popup neither dismiss it nor pass through to the screen, so tapping
        // elsewhere does not close it.
        setOutSideDismiss(false);
        setOutSideTouchable(false);
        showPopupWindow();
        TextView tvTips = findViewById(R.id.id_tv_tips);
        LinearLayout sureLayout = findViewById(R.id.id_sure);
        tvTips.setText(tipsText);
        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and notifies afterwards, so the callback runs with the popup
                // already closing. With a null listener the tap only closes the popup.
                dismiss();
                if (backListener != null) {
                    backListener.positive();
                }
            }
        });
    }

}
