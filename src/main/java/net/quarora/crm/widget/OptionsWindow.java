/*
 * Shows a list of option rows in a full-width popup dropped below an anchor view, over a
 * translucent dark backdrop, and reports user actions through two listener interfaces. The
 * constructor sizes and configures the window, then initView wires a recycler list to the inner
 * adapter. Callers fill the list with bindList and pick the row layout with setCurrentStyle.
 * Opening plays an enter animation on the content panel. dismiss plays an exit animation and
 * removes the window only when that animation ends, guarded by the isDismiss flag. Row delete
 * buttons report the item id through OnItemDeleteListener, while the clear-all text and clicks on
 * the root view go through OnOptionListener.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class OptionsWindow extends PopupWindow{

    private Context context;
    private ListViewEmptyLayout emptylayout;
    private XRecyclerView recyclerView;
    private OptionsListAdapter adapter;
    private OnOptionListener listener;
    private View window;
    private LinearLayout layout_content;
    private TextView tv_clear;
    /**
     * True from the first dismiss() call until the exit animation ends, so repeated dismiss calls
     * during the animation do nothing.
     */
    private boolean isDismiss = false;


    /**
     * Backing list handed to the adapter at construction; it starts empty until bindList supplies
     * rows.
     */
    private List<OptionListItem> list = new ArrayList<>();

    public OptionsWindow(Context context){
        this.context = context;
        window = LayoutInflater.from(context).inflate(R.layout.window_options, null);
        setContentView(window);
        setWidth(CoreScreenUtil.getScreenWidth(context));
        // The height leaves room above the window: screen height minus 95 dp minus the status bar.
        // For example, on a 1920 px screen where dip2px gives 285 px and the status bar is 72 px,
        // the window is 1920 - 285 - 72 = 1563 px tall.
        setHeight(CoreScreenUtil.getScreenHeight(context) - CoreScreenUtil.dip2px(context,95) - CoreScreenUtil.getStatusBarHeight(context));
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        update();
        // Black at alpha 153 of 255, about 60% opacity, dims whatever lies behind the window
        // content.
        setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
        initView();
        // Turning touch-modal mode off lets touches outside the popup's bounds reach the windows
        // behind it instead of being consumed by the popup.
        setPopupWindowTouchModal(this, false);
        setOutsideTouchable(true);
    }

    /**
     * Changes the row type for every position in the adapter. Nothing here redraws rows already on
     * screen, so the new style shows when rows are next bound, such as after bindList.
     */
    public void setCurrentStyle(int styleType){
        if(adapter != null){
            adapter.setCurrentStyle(styleType);
        }
    }

    private void initView() {
        emptylayout = (ListViewEmptyLayout) window.findViewById(R.id.emptyview);
        adapter = new OptionsListAdapter(context, list);
        recyclerView = (XRecyclerView) window.findViewById(R.id.window_options_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEmptyView(emptylayout);
        // Paging and pull-to-refresh are both switched off, so the list shows only what bindList
        // provides.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);

        layout_content = (LinearLayout) window.findViewById(R.id.layout_content);
        // A click on the root view notifies the listener first and then starts the animated
        // dismiss.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDismissCallBack();
                }
                dismiss();
            }
        });

        tv_clear = (TextView) window.findViewById(R.id.tv_clearall);
        // Clear-all notifies the listener, then empties the adapter's rows, and the window stays
        // open.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.OnItemDeleteAll();
                }
                if(adapter != null){
                    adapter.clearList();
                }
            }
        });
    }


    /**
     * Hands the new rows to the adapter's refreshList. The adapter is created in initView during
     * construction, so this works at any time after the constructor returns.
     */
    public void bindList(List<OptionListItem> list){
        adapter.refreshList(list);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The enter animation runs on the inner content panel, not the whole window, so the dimmed
        // backdrop appears at once while the panel animates.
        layout_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_in));
    }


    @Override
    public void dismiss() {
        // Returns at once while an exit animation is already running, so the animation is not
        // restarted.
        if(isDismiss){
            return;
        }
        isDismiss = true;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_out);
        layout_content.startAnimation(animation);
        dismiss();
        // The real removal happens in onAnimationEnd. There the flag is reset and PopupWindow's
        // own dismiss is called through super, which skips this override and so does not start
        // another animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismiss = false;
                OptionsWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Forwarded to the adapter, which calls it from each row's delete button with that row's item
     * id before removing the row.
     */
    public void setOnItemDeleteListener(OnItemDeleteListener listener){
        if(adapter != null){
            adapter.setOnItemDeleteListener(listener);
        }
    }

    public void setOnOptionListener(OnOptionListener listener){
        this.listener = listener;
    }

    /**
     * onDismissCallBack fires only when the root view is clicked, before the exit animation
     * starts; a direct dismiss() call does not fire it. OnItemDeleteAll fires when clear-all is
     * tapped, before the rows are cleared.
     */
    public interface OnOptionListener{
        void onDismissCallBack();
        void OnItemDeleteAll();
    }

    /**
     * Calls PopupWindow's non-public setTouchModal(boolean) by reflection. A null window returns
     * immediately. Any failure, such as the method not being present, is printed and swallowed, so
     * the window keeps its default touch behaviour.
     */
    public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if(null == popupWindow) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod(
                    "setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row shares one view type, the current style, so all rows use the same layout. Styles 1
     * and 2 show an icon, styles 2 and 4 show a second text line, and all four have a delete
     * button.
     */
    public class OptionsListAdapter extends BaseRecyclerViewMultiTypeAdapter<OptionListItem>{

        public static final int TYPE_STYLE1 = 0x01;
        public static final int TYPE_STYLE2 = 0x02;
        public static final int TYPE_STYLE3 = 0x03;
        public static final int TYPE_STYLE4 = 0x04;

        private OnItemDeleteListener listener;
        /**
         * Starts at style 1. Any value set through setCurrentStyle is returned as the type of
         * every position.
         */
        private int style_type = TYPE_STYLE1;

        public OptionsListAdapter(Context context, List<OptionListItem> list) {
            super(context, list);
            addItemType(TYPE_STYLE1, R.layout.item_options_list_style1);
            addItemType(TYPE_STYLE2, R.layout.item_options_list_style2);
            addItemType(TYPE_STYLE3, R.layout.item_options_list_style3);
            addItemType(TYPE_STYLE4, R.layout.item_options_list_style4);
        }

        @Override
        protected void bindView(BaseRecyclerViewHolder holder, final OptionListItem item, final int position) {
            // The holder's type comes from getItemMultiViewType, which returns style_type, and an
            // unrecognized value is bound like style 1.
            switch (holder.getItemViewType()){
                case TYPE_STYLE1:
                    handleItemForStyle1(holder, item, position);
                    break;
                case TYPE_STYLE2:
                    handleItemForStyle2(holder, item, position);
                    break;
                case TYPE_STYLE3:
                    handleItemForStyle3(holder, item, position);
                    break;
                case TYPE_STYLE4:
                    handleItemForStyle4(holder, item, position);
                    break;
                default:
                    handleItemForStyle1(holder, item, position);
                    break;
            }
        }

        @Override
        protected int getItemMultiViewType(int position) {
            return this.style_type;
        }

        public void setCurrentStyle(int styleType){
            this.style_type = styleType;
        }

        public void setOnItemDeleteListener(OnItemDeleteListener listener){
            this.listener = listener;
        }

        /**
         * Style 1 shows an icon and one text line. Delete reports the item id to the listener, if
         * any, then removes the row at the position captured when this row was bound. Missing or
         * empty "key1" text shows as an empty string.
         */
        private void handleItemForStyle1(BaseRecyclerViewHolder holder, final OptionListItem item, final int position){
            ImageView delete = (ImageView) holder.getView(R.id.item_option_delete);
            ImageView icon = (ImageView) holder.getView(R.id.item_option_icon);
            TextView key1 = (TextView) holder.getView(R.id.item_option_key1);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.OnItemDelete(item.getItemId());
                    }
                    remove(position);
                }
            });
            // The image source is read from the item's value map under the "headicon" key.
            QuaroraImageLoader.getInstance().displayImage(item.getValue().get("headicon"), icon);
            String key1_txt = item.getValue().get("key1");
            if(TextUtils.isEmpty(key1_txt)){
                key1_txt = "";
            }
            key1.setText(key1_txt);
        }

        /**
         * Style 2 works like style 1 with a second text line from "key2". Each key that is null or
         * empty shows as an empty string.
         */
        private void handleItemForStyle2(BaseRecyclerViewHolder holder, final OptionListItem item, final int position){
            ImageView delete = (ImageView) holder.getView(R.id.item_option_delete);
            ImageView icon = (ImageView) holder.getView(R.id.item_option_icon);
            TextView key1 = (TextView) holder.getView(R.id.item_option_key1);
            TextView key2 = (TextView) holder.getView(R.id.item_option_key2);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.OnItemDelete(item.getItemId());
                    }
                    remove(position);
                }
            });
            QuaroraImageLoader.getInstance().displayImage(item.getValue().get("headicon"), icon);
            String key1_txt = item.getValue().get("key1");
            if(TextUtils.isEmpty(key1_txt)){
                key1_txt = "";
            }
            key1.setText(key1_txt);
            String key2_txt = item.getValue().get("key2");
            if(TextUtils.isEmpty(key2_txt)){
                key2_txt = "";
            }
            key2.setText(key2_txt);
        }

        /**
         * Style 3 uses the same delete handling but has no icon and shows only the "key1" text.
         */
        private void handleItemForStyle3(BaseRecyclerViewHolder holder, final OptionListItem item, final int position){
            ImageView delete = (ImageView) holder.getView(R.id.item_option_delete);
            TextView key1 = (TextView) holder.getView(R.id.item_option_key1);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.OnItemDelete(item.getItemId());
                    }
                    remove(position);
                }
            });
            String key1_txt = item.getValue().get("key1");
            if(TextUtils.isEmpty(key1_txt)){
                key1_txt = "";
            }
            key1.setText(key1_txt);
        }

        /**
         * Style 4 has no icon and shows two text lines, from "key1" and "key2".
         */
        private void handleItemForStyle4(BaseRecyclerViewHolder holder, final OptionListItem item, final int position){
            ImageView delete = (ImageView) holder.getView(R.id.item_option_delete);
            TextView key1 = (TextView) holder.getView(R.id.item_option_key1);
            TextView key2 = (TextView) holder.getView(R.id.item_option_key2);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.OnItemDelete(item.getItemId());
                    }
                    remove(position);
                }
            });
            String key1_txt = item.getValue().get("key1");
            if(TextUtils.isEmpty(key1_txt)){
                key1_txt = "";
            }
            key1.setText(key1_txt);
            String key2_txt = item.getValue().get("key2");
            if(TextUtils.isEmpty(key2_txt)){
                key2_txt = "";
            }
            key2.setText(key2_txt);
        }

    }

    /**
     * Called with the id of each row removed through its delete button, before the row leaves the
     * list.
     */
    public interface OnItemDeleteListener{
        void OnItemDelete(String itemId);
    }
}
