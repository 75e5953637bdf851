/*
 * A popup anchored to the bottom of the screen lists CustomizeListItem entries in a RecyclerView.
 * Tapping a row hands that item to a FormFieldMulCallBack and closes the popup, and the cancel row
 * closes it with no choice made. Callers build it with create(context, width, height) and then
 * call showWindow. showWindow displays the popup, looks up its views, and wires the list and click
 * handlers. The content comes from the layout that onCreateContentView inflates.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp.multiplewindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarora.widgetlib.xrecyclerview.SimpleRecyclerView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

import razerdp.basepopup.BasePopupWindow;

public class FormFieldMulWindow extends BasePopupWindow {

    public FormFieldMulWindow(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.window_form_multi_detail);
    }

    public static FormFieldMulWindow create(Context context, int width, int height) {
        return new FormFieldMulWindow(context, width, height);
    }

    public void showWindow(final List<CustomizeListItem> list, final FormFieldMulCallBack mulCallBack) {
        //在底部显示
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setOutSideTouchable(true);
        // The popup is shown first, and its child views are looked up and filled after that within
        // the same call.
        showPopupWindow();
        RecyclerView rv = (RecyclerView) findViewById(R.id.id_rv);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.id_ln_cancel);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter wraps the caller's list, so a position in the click handler indexes that
        // same list.
        final FormFieldMulWindowAdapter formAdapter = new FormFieldMulWindowAdapter(R.layout.item_text, list);
        rv.setLayoutManager(new LinearLayoutManager(CrmAppContext.getContext()));
        rv.setAdapter(formAdapter);
        rv.addItemDecoration(new SimpleRecyclerView.DivItemDecoration(getContext(), 1, true));
        formAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With a null callback a tap does nothing, and the popup stays open until the user
                // taps outside it or the cancel row.
                if (mulCallBack != null) {
                    mulCallBack.onClick(formAdapter.getData().get(position));
                    dismiss();
                }
            }
        });
    }

    /**
     * Receives the item the user tapped, just before the popup is dismissed.
     */
    public interface FormFieldMulCallBack {
        void onClick(CustomizeListItem customizeListItem);
    }

}
