/*
 * A vertical, centred LinearLayout that shows one tab icon above its label. initView must run
 * first, because it inflates the button layout into this view and binds mIcon and mText, and both
 * refreshView overloads write to those fields. One overload takes a ready Drawable; the other
 * resolves an icon id, preferring a locally stored icon over a remote fetch.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;

/**
 * TabMenu 按钮类
 */


public class TabButton extends LinearLayout{

    /**
     * Filled by ButterKnife.bind in initView; both are null before that call.
     */
    @BindView(R.id.tab_button_icon) RoundedImageView mIcon;
    @BindView(R.id.tab_button_text) TextView mText;

    public TabButton(Context context) {
        super(context);
    }

    public void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setWeightSum(1);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated children directly to this button, which
        // lets the bind call below find them.
        mInflater.inflate(R.layout.layout_tabmenu_button, this);
        ButterKnife.bind(this);
    }

    public void refreshView(Drawable icon, String text, OnClickListener ocl){
        mIcon.setImageDrawable(icon);
        mText.setText(text);
        // 如果没有设置点击监听，则按钮不响应点击
        setOnClickListener(ocl);
    }

    /**
     * The id is looked up in EntityIconDALEx first. When a local record exists, its icon path is
     * shown through the HEADIMG scheme; otherwise the image loader fetches the same id from the
     * file service.
     */
    public void refreshView(String iconurl, String text, OnClickListener ocl){


        if(EntityIconDALEx.get().isExist(iconurl)) {
            EntityIconDALEx entityIconEx = (EntityIconDALEx) EntityIconDALEx.get().findById(iconurl);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIconEx.getIconpath()), mIcon);
        }else{
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + iconurl, mIcon);
        }
        mText.setText(text);
        // 如果没有设置点击监听，则按钮不响应点击
        setOnClickListener(ocl);
    }
}
