/*
 * Shows a titled address row with a dot icon on the title and a location icon on the address.
 * setAddress shows or hides the address and stores province, city and address as one
 * semicolon-joined string. Tapping the address hands that string to QuaroraMapService.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.location_map.QuaroraMapService;

import net.quarora.crm.R;

public class ViewStubDynamicAdress extends LinearLayout implements View.OnClickListener {
    @BindView(R.id.tv_item_name) TextView tv_title;
    @BindView(R.id.item_customerdynamic_location) TextView tv_address;
    private String locationInfo;

    public ViewStubDynamicAdress(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Fills the parent's width and wraps its content height when no other params are given
        // later.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.viewstub_dynamic_item_address_layout, this);
        ButterKnife.bind(this);
        tv_address.setOnClickListener(this);
        //标题左图标
        Drawable drawable = getResources().getDrawable(R.drawable.notify_gray_dot);
        // setCompoundDrawables does not size the drawable itself, so the bounds are set to its
        // minimum size first, or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(drawable, null, null, null); //设置左图标
        //位置
        Drawable draw_location = getResources().getDrawable((R.drawable.img_message_location));
        draw_location.setBounds(0, 0, draw_location.getMinimumWidth(), draw_location
                .getMinimumHeight());
        tv_address.setCompoundDrawables(draw_location, null, null, null);
    }

    public void setTitle(String text) {
        tv_title.setText(text);
    }

    /**
     * The address must not be null. An empty address hides the address view and leaves
     * locationInfo unchanged. For example, province "P", city "C" and address "A" store "P;C;A".
     */
    public void setAddress(String province, String city, String address) {
        if (!address.isEmpty()) {
            tv_address.setVisibility(VISIBLE);
            tv_address.setText(address);
            locationInfo = province + ";" + city + ";" + address;
        } else {
            tv_address.setVisibility(GONE);
        }
    }


    /**
     * locationInfo is null until setAddress receives a non-empty address.
     */
    @Override
    public void onClick(View v) {
        QuaroraMapService.showAddress(getContext(), locationInfo);
    }
}
