/*
 * Bottom list picker. showWindow opens dialog_select through DialogWindowFullScreen and fills its
 * RecyclerView with the given ItemBean list through SelectWindowAdapter. A row tap dismisses the
 * dialog and passes that item to the TransferListener. Tapping id_ln_dis dismisses the dialog with
 * no callback.
 */
package net.quarora.crm.widget.dialog.select;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.dialog.DialogWindowFullScreen;

public class SelectWindow {

    public static SelectWindow create() {
        return new SelectWindow();
    }

    public void showWindow(Context mContext, final List<ItemBean> list, final TransferListener listener) {
        DialogWindowFullScreen.create().showWindow(mContext, R.layout.dialog_select, new DialogWindowFullScreen.DialogListener() {
            @Override
            public void listenerCallBack(View view, final Dialog dialog) {
                RecyclerView rvSelect = (RecyclerView) view.findViewById(R.id.id_select_rv);
                LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.id_ln_dis);
                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing this way never calls the listener.
                        dialog.dismiss();
                    }
                });

                final SelectWindowAdapter mAdapter = new SelectWindowAdapter(R.layout.item_select_dialog, list);
                rvSelect.setLayoutManager(new LinearLayoutManager(CrmAppContext.getContext()));
                rvSelect.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The dialog closes first. The item is then read from the adapter's data
                        // at the tapped position.
                        dialog.dismiss();
                        // With a null listener, a tap only closes the dialog.
                        if (listener != null) {
                            listener.CallBack(mAdapter.getData().get(position));
                        }
                    }
                });
            }
        });
    }


    public interface TransferListener {
        void CallBack(ItemBean bean);
    }


    /**
     * content is the text shown in a row. type is not displayed and comes back to the caller with
     * the chosen item. The setters return this so calls can be chained, as in new
     * ItemBean().setType(1).setContent(text).
     */
    public static class ItemBean {

        private int type;
        private String content;

        public int getType() {
            return type;
        }

        public ItemBean setType(int type) {
            this.type = type;
            return this;
        }

        public String getContent() {
            return content;
        }

        public ItemBean setContent(String content) {
            this.content = content;
            return this;
        }
    }

}
