/*
 * Builds and shows a one-column wheel of strings using the PickerView library's
 * OptionsPickerBuilder with a custom layout. Confirm makes the library report the selected index,
 * which is mapped back to its string in stringList and passed with the index to
 * ContentDataListener; cancel only dismisses. The picker must be built, then given its data
 * through setPicker, then shown. Afterwards the dialog window is stretched to full width at the
 * bottom and given a slide animation.
 */
package com.quarora.widgetlib.pickViews.realization;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quarora.widgetlib.R;

import java.util.List;

public class SingleContentPicker {
    /**
     * A field so the confirm and cancel handlers can reach the picker. It is set as soon as build
     * returns, before either can be clicked.
     */
    private OptionsPickerView<String> pvCustomOptions;

    public SingleContentPicker() {

    }

    public static SingleContentPicker create() {
        return new SingleContentPicker();
    }

    public void initCustomOptionPicker(Context context, final String titles, final List<String> stringList, final ContentDataListener dataListener) {//条件选择器初始化

        //条件选择器
        pvCustomOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the list given to setPicker, which is this same stringList.
                // Picking the third entry gives position 2 and that entry's text; option2 and
                // options3 belong to unused columns.
                String tx = stringList.get(options1);
                dataListener.date(tx,options1);
            }
        })
                .setLayoutRes(R.layout.layout_wheelview_single_content, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.id_tv_confirm);
                        TextView tvCancel = v.findViewById(R.id.id_tv_cancel);
                        TextView tvTitle = v.findViewById(R.id.tv_title);
                        tvTitle.setText(titles);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData triggers onOptionsSelect with the current wheel
                                // index; cancel never calls it, so no result is delivered.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setOutSideCancelable(false)
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0F)//item行距
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setDividerColor(0xFF24AD9D)
                .isDialog(true)
                .build();

        // Data is set after build and before show; selection starts at index 0 and the wheel
        // doesn't wrap around.
        pvCustomOptions.setPicker(stringList);
        pvCustomOptions.show();

        // getDialog may be null; the layout changes are then skipped and the library's default
        // placement stays.
        Dialog mDialog = pvCustomOptions.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvCustomOptions.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//修改宽高
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画
                dialogWindow.setGravity(Gravity.BOTTOM); //改成Bottom,底部显示
            }
        }

    }



    public interface ContentDataListener {
        void date(String content, int position);
    }
}
