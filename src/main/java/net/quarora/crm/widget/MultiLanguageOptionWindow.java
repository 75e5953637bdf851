/*
 * A full-screen popup lists language and value pairs over a dimmed backdrop. Tapping a row sends
 * it to the optional listener, then dismisses the popup. Tapping the backdrop also dismisses it.
 * Dismissing plays a slide-out animation on the content panel first, and the real close runs when
 * that animation ends; the isDismiss flag blocks repeated calls meanwhile. Callers fill the list
 * with refreshData and read it back with getValues.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.LanguageTypeDALEx;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class MultiLanguageOptionWindow extends PopupWindow {

    private Context context;
    /**
     * Root of the inflated layout; it fills the popup and acts as the tappable backdrop.
     */
    private View window;
    /**
     * The panel that slides in and out; only this view is animated, not the whole window.
     */
    private LinearLayout layout_content;
    private ListViewEmptyLayout emptylayout;
    private CustomizeXRecyclerView recyclerView;
    private LanguageAdapter adapter;
    private List<LanguageFieldModel> dataList;

    /**
     * True from the start of the out-animation until it ends, so further dismiss calls in between
     * do nothing.
     */
    private boolean isDismiss = false;

    private OnOptionSelectedListener onOptionSelectedListener;

    public MultiLanguageOptionWindow(Context context) {
        this.context = context;
        window = LayoutInflater.from(context).inflate(R.layout.window_multilanguage, null);
        setContentView(window);
        // Both dimensions MATCH_PARENT make the popup cover the screen, so the semi-transparent
        // background dims everything behind it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        update();
        // Alpha 153 of 255 gives black at about 60% opacity.
        setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
        initView();
        // setTouchModal is not public on PopupWindow, so it is reached by reflection; if that
        // fails the error is printed and the default stays.
        setPopupWindowTouchModal(this, false);
        setOutsideTouchable(true);
    }

    private void initView() {
        layout_content = (LinearLayout) window.findViewById(R.id.layout_content);
        emptylayout = (ListViewEmptyLayout) window.findViewById(R.id.emptyview);
        recyclerView = (CustomizeXRecyclerView) window.findViewById(R.id.window_options_list);
        // The empty layout shows while the adapter has no rows. Pull-refresh and load-more are off
        // because the whole list comes from refreshData.
        recyclerView.setEmptyView(emptylayout);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        dataList = new ArrayList<>();
        adapter = new LanguageAdapter(context, R.layout.item_languagecontent, dataList);
        recyclerView.setAdapter(adapter);
        // Rows set their own click listeners, so only taps outside the rows reach this one.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        layout_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_in));
    }

    @Override
    public void dismiss() {
        if (isDismiss) return;
        isDismiss = true;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_out);
        layout_content.startAnimation(animation);
        dismiss();
        // super.dismiss runs only in onAnimationEnd, so the panel stays visible while it slides
        // out. The flag is reset there so the popup can be dismissed again after it is shown
        // again.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismiss = false;
                MultiLanguageOptionWindow.super.dismiss();
            }
        });
    }

    private void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null == popupWindow) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever list the adapter holds, including values set through refreshData.
     */
    public List<LanguageFieldModel> getValues() {
        return adapter.getData();
    }

    public void refreshData(List<LanguageFieldModel> datas) {
        adapter.refreshList(datas);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(LanguageFieldModel lmodel);
    }

    /**
     * Pairs a language type with the text entered for that language; the adapter shows the type's
     * display name beside the value.
     */
    public static class LanguageFieldModel {
        LanguageTypeDALEx typeDALEx;
        String value;

        public LanguageFieldModel(LanguageTypeDALEx typeDALEx, String value) {
            this.typeDALEx = typeDALEx;
            this.value = value;
        }

        public LanguageTypeDALEx getTypeDALEx() {
            return typeDALEx;
        }

        public void setTypeDALEx(LanguageTypeDALEx typeDALEx) {
            this.typeDALEx = typeDALEx;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    class LanguageAdapter extends BaseRecyclerViewAdapter<LanguageFieldModel> {

        LanguageAdapter(Context context, int layoutId, List<LanguageFieldModel> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder viewHolder, final LanguageFieldModel item, int position) {
            TextView language_type = (TextView) viewHolder.getView(R.id.language_type);
            TextView language_content = (TextView) viewHolder.getView(R.id.language_content);
            // getDispaly is the display text of the language type.
            language_type.setText(item.getTypeDALEx().getDispaly());
            language_content.setText(item.getValue());
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOptionSelectedListener != null) {
                        onOptionSelectedListener.onOptionSelected(item);
                    }
                    dismiss();
                }
            });
        }
    }

}
