/*
 * Shows a centered confirm popup with a message, a cancel area and a confirm area. Callers get an
 * instance from create, the only path to the private constructor, and then call one of the
 * showDiaglog overloads. Each call shows the popup, fills the message and rebinds both click
 * listeners, so a reused instance reports to the most recent listener. Either click notifies the
 * listener, if there is one, and then dismisses the popup.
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

public class TipsDialog extends BasePopupWindow {

    public interface CallBackListener {
        void cancel();

        void positive();
    }


    /**
     * Private, so the width always comes from create.
     */
    private TipsDialog(Context context, int width, int height) {
        super(context, width, height);
    }

    public static TipsDialog create(Context context) {
        // Leaves 80dp of horizontal space in total. For example, on a 1080px-wide screen at
        // density 3, 80dp is 240px, so the popup is 840px wide, and with centered gravity about
        // 120px is left on each side.
        int width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(80);

        return new TipsDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_tips);
    }

    /**
     * Views are looked up after showPopupWindow. This overload leaves the confirm label unchanged,
     * so it keeps whatever text it last had.
     */
    public void showDiaglog(String tipsText, final CallBackListener backListener) {
        setPopupGravity(Gravity.CENTER);
        showPopupWindow();
        TextView tvTips = findViewById(R.id.id_tv_tips);
        TextView tvSure = findViewById(R.id.id_tv_sure);
        LinearLayout cancelLayout = findViewById(R.id.id_cancel);
        LinearLayout sureLayout = findViewById(R.id.id_sure);
        tvTips.setText(tipsText);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.cancel();
                }
                dismiss();
            }
        });

        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.positive();
                }
                dismiss();
            }
        });
    }


    public void showDiaglog(String tipsText,String sureText, final CallBackListener backListener) {
        setPopupGravity(Gravity.CENTER);
        showPopupWindow();
        TextView tvTips = findViewById(R.id.id_tv_tips);
        TextView tvSure = findViewById(R.id.id_tv_sure);
        // A null or empty label falls back to a fixed default confirm text, so a label from an
        // earlier call does not linger.
        if(sureText!=null &&!sureText.equals("")){
            tvSure.setText(sureText);
        }else{
            tvSure.setText("确定");
        }
        LinearLayout cancelLayout = findViewById(R.id.id_cancel);
        LinearLayout sureLayout = findViewById(R.id.id_sure);
        tvTips.setText(tipsText);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.cancel();
                }
                dismiss();
            }
        });

        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.positive();
                }
                dismiss();
            }
        });
    }


}
