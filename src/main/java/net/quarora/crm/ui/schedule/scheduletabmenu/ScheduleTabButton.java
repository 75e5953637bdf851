/*
 * Renders one tab-menu button as an icon above a text label, inflated from
 * layout_scheduletabmenu_button. initView() has to run before either refreshView overload, because
 * only initView() assigns mIcon and mText. The string overload resolves the icon through
 * EntityIconDALEx and the image loader. Detaching the view calls back into the model that built
 * it.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;

public class ScheduleTabButton extends LinearLayout {
    ImageView mIcon;
    TextView mText;
    ScheduleTabButtonModel model;

    public ScheduleTabButton(Context context, ScheduleTabButtonModel model) {
        super(context);
        this.model = model;
    }


    public void initView(){
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setWeightSum(1);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_scheduletabmenu_button,this);

        mIcon = (ImageView)findViewById(R.id.tab_button_icon);
        mText = (TextView)findViewById(R.id.tab_button_text);

    }
    public void refreshView(Drawable icon, String text, View.OnClickListener onclick){
        mIcon.setImageDrawable(icon);
        mText.setText(text);
        setOnClickListener(onclick);
    }
    public void refreshView(String icon,String text,View.OnClickListener onclick){

        // An id found in EntityIconDALEx is shown from that record's icon path under the HEADIMG
        // scheme. Any other id is requested from the file service, with the id passed as fileid.
        if (EntityIconDALEx.get().isExist(icon)){
            EntityIconDALEx entityIcon  = (EntityIconDALEx) EntityIconDALEx.get().findById(icon);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIcon.getIconpath()), mIcon);
        }else {
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid="+icon, mIcon);
        }
        mText.setText(text);
        setOnClickListener(onclick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The model may be null, and then detaching does nothing beyond the default.
        if(model != null){
            model.onDetachedFromWindow();
        }
    }
}
