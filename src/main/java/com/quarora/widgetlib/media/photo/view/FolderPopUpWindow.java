/*
 * Full-screen popup that shows an adapter-backed list over a half-transparent dark backdrop. A
 * strip above the list dismisses the popup when tapped, and an empty view below it takes the
 * height given to setMargin. Item taps go from the ListView to this class and then to the listener
 * set with setOnItemClickListener. The popup does not dismiss itself on an item tap, so that
 * listener has to do it if wanted.
 */
package com.quarora.widgetlib.media.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 图片文件夹列表的弹出窗：盖在页面上，列表在底部栏之上（setMargin 给出底部栏高度）
 */
public class FolderPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final ListView listView;
    private final View marginView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0x80 makes the backdrop about half-opaque black, dimming the page beneath.
        root.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        View space = new View(context);
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Weight 1 against the list's weight 2: after the bottom view takes its fixed height, this
        // tap-to-dismiss strip gets one third of the remaining height and the list gets two
        // thirds.
        root.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
        marginView = new View(context);
        // Starts at height 0 with no weight, so it takes no room until setMargin gives it a pixel
        // height; that keeps the list above a bottom bar of that height.
        root.addView(marginView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable, outside-touchable and given a non-null background drawable, the usual
        // PopupWindow setup for letting back presses and outside touches dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 底部留出的高度（像素）
     */
    public void setMargin(int margin) {
        // The params exist because the constructor added the view with them; they must be set
        // again for the new height to trigger a layout.
        ViewGroup.LayoutParams lp = marginView.getLayoutParams();
        lp.height = margin;
        marginView.setLayoutParams(lp);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, item taps are ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
