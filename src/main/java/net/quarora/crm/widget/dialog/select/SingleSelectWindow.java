/*
 * Shows a single-choice alert dialog over a string array with the first item preselected. Taps
 * record the chosen index in selectPosition. The positive button reports that item and its index
 * to the listener, and the negative button reports cancel.
 */
package net.quarora.crm.widget.dialog.select;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;

public class SingleSelectWindow {

    /**
     * This field lives on the instance, so a reused window keeps the last choice until
     * showSingleAlertDialog resets it.
     */
    private int selectPosition = 0;

    public static SingleSelectWindow create() {
        return new SingleSelectWindow();
    }

    public void showSingleAlertDialog(Context mContext, final String[] items, final CallBackListener mListener) {
        // The reset matches the checked index 0 passed to setSingleChoiceItems below.
        selectPosition = 0;
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(mContext);
        singleChoiceDialog.setTitle("选择");
        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(items, selectPosition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(items[which]);
                // A tap only records the index. Nothing is reported until the positive button.
                selectPosition = which;
            }
        });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null){
                            // If the user confirms without tapping, selectPosition is still 0 and
                            // items[0] is returned. An empty items array makes this lookup throw.
                            mListener.select(items[selectPosition],selectPosition);
                        }
                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null){
                    // Cancel passes no item, and selectPosition is left as it was.
                    mListener.cancel();
                }
                dialog.dismiss();
            }
        });


        if (singleChoiceDialog != null){
            singleChoiceDialog.create();
            singleChoiceDialog.show();
        }
    }


    public interface CallBackListener{
        void select(String content,int position);
        void cancel();
    }



}
