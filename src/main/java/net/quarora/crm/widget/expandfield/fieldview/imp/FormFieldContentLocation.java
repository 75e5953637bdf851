/*
 * A form field view that finds the device's position and address and holds them as a
 * lat/lon/address JSON value. The constructor inflates one of two layouts by view style and binds
 * the views. When the field is editable, it also starts a location request whose callbacks drive
 * the shared state: locationLat, locationLon and submitAddress fill in step by step, the progress
 * bar and arrow swap, and taps are blocked while a scan runs. When the scan ends, the result is
 * validated and reported to onValidCallBackListener. getValue and setValue convert the same state
 * to and from JSON, and isEmpty treats missing or "0.0" coordinates or a blank address as no
 * value.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.location_map.QuaroraLocationService;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.location_map.location.OnLocationResultListener;
import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentLocation extends FormFieldContentBase implements View.OnClickListener {
    public static final int Type_Location = 14;
    public static final String Lat="lat", Lon="lon", Address = "address";
    @BindView(R.id.formfield_label_required) TextView view_require;
    @BindView(R.id.formfield_label_textview) TextView tv_label;
    @BindView(R.id.formfield_text_content) TextView tv_content;
    @BindView(R.id.formfield_nav) ImageView iv_trangle;
    @BindView(R.id.formfield_progressbar) ProgressBar progressBar;
    @BindView(R.id.formfield_label_content) View layout_location;
    @BindView(R.id.formfield_valid_detail) TextView tv_valid;


    /**
     * Coordinates are kept as strings: "0.0" marks a failed or unparsable location and "" means
     * none, and isEmpty treats both as empty.
     */
    private String submitAddress = "", locationLat = "", locationLon = "", locationExtraData = "";
    private OnLocationResultListener onLocationResultListener;
    private OnClickListener layoutLocationListener;

    public FormFieldContentLocation(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode layoutMode) {
        super(context, fieldDescriptModel, layoutMode);
        // initView reads this.model, so it can only run after the superclass constructor has
        // stored the field description.
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int viewStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style other than 1, including 0, gets the style1 layout; only style 1 gets style2.
        if(viewStyle != 1)
            inflater.inflate(R.layout.layout_formfield_location_style1, this);
        else
            inflater.inflate(R.layout.layout_formfield_location_style2, this);
        // Binding must come before the setters below, which all touch the bound views.
        ButterKnife.bind(this);
        // initListener must run before the location request below, otherwise
        // onLocationResultListener would still be null when passed.
        initListener();
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.alert_pleaselocation));
        // Passes true when isrequired is 0; setFieldAllowEmpty then shows the required marker from
        // the isRequired flag the superclass sets.
        setFieldAllowEmpty(0==model.getValidrules().getIsrequired());
        setIsReadOnly(1 == model.getViewrules().getIsreadonly());
        tv_content.setOnClickListener(this);
        iv_trangle.setOnClickListener(this);


        // Only editable fields locate automatically on creation; read-only ones show whatever
        // setValue later supplies.
        if(!isReadOnly) {
            QuaroraLocationService.getInstance().doBaiduAndAmapLocation(getContext(), onLocationResultListener);
        }
    }

    private void initListener() {
        onLocationResultListener = new OnLocationResultListener() {
            // Latitude and longitude are remembered across callbacks so onAddressResult can write
            // them again alongside the address; onLocationStart resets them to 0.
            private double latitude, longitude;

            @Override
            public void onLocationStart() {
                Log.i("test", "开始定位");
                setLocation(getContext().getString(R.string.clockin_locating)+"...", true);
                latitude = 0; longitude = 0;
                submitAddress = "";
                setViewClickable(false);
            }

            @Override
            public void onLocationResult(LocationInfo locationInfo) {
                // A fix without an address still leaves submitAddress blank, so isEmpty stays true
                // until onAddressResult arrives.
                setLocation("正在获取地址...", true);
                Log.i("test", "正在获取地址");
                latitude = locationInfo.getLatitude();
                longitude = locationInfo.getLongitude();
                submitAddress = "";
                locationLat = latitude+"";
                locationLon = longitude+"";
                setViewClickable(false);
            }

            @Override
            public void onLocationFailed() {
                Log.i("test", "定位失败");
                setLocation(CrmAppContext.getContext().getString(R.string.alert_locatefailed), false);
                submitAddress = "";
                // Storing "0.0" rather than "" still makes isEmpty true and sends the read-only
                // click to the text-address branch.
                locationLat = "0.0";
                locationLon = "0.0";
                // Taps are re-enabled so the user can retry after a failure.
                setViewClickable(true);
            }

            @Override
            public void onAddressResult(String address) {
                setLocation(address, false);
                submitAddress = address;
                locationLat = latitude + "";
                locationLon = longitude + "";
            }

            @Override
            public void onLocationEnviromentMonitorListener(LocationEnviromentMonitorType locationEnviromentMonitorType, String monitorDescription) {
                // Only the description is kept, and getValue sends it under "extradata".
                locationExtraData = monitorDescription;
            }

            @Override
            public void onLocationScan(boolean isScan) {
                // The scan flag, not the individual results, decides whether taps are accepted, so
                // clicks stay blocked until the scan ends.
                if(isScan) {
                    progressBar.setVisibility(View.VISIBLE);
                    iv_trangle.setVisibility(View.GONE);
                    setViewClickable(false);
                } else {
                    Log.i("test", "onLocationScan false");
                    // Validation runs once the scan finishes, so the callback sees the final
                    // lat/lon/address state.
                    locationResultValidate();
                    progressBar.setVisibility(View.GONE);
                    iv_trangle.setVisibility(View.VISIBLE);
                    setViewClickable(true);
                }
            }
        };

        layoutLocationListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                QuaroraLocationService.getInstance().doBaiduAndAmapLocation(getContext(), new QuaroraLocationOption(CrmAppContext.getInstance().getQuaroraLocationMode(), 2000), 6000, onLocationResultListener);
            }
        };
    }

    /**
     * Blocks or allows both tap targets together; both route to onClick.
     */
    private void setViewClickable(boolean isClickable){
        tv_content.setClickable(isClickable);
        iv_trangle.setClickable(isClickable);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)){
            tv_label.setText("");
        }else {
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly){
        // Read-only clears the hint and leaves the arrow as the layout set it; editable makes the
        // arrow visible as a tap cue.
        this.isReadOnly = isReadOnly;
        if(isReadOnly){
            changeLabelColor(tv_label);
            tv_content.setHint("");
        } else {
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return JSON object with the keys "lat", "lon", "address" and "extradata"
     */
    @Override
    public Object getValue() {
        // The stored strings go in as they are; for example, a failed location yields lat "0.0",
        // lon "0.0" and an empty address.
        JSONObject value = new JSONObject();
        try {
            value.put(Lat, locationLat);
            value.put(Lon, locationLon);
            value.put(Address, submitAddress);
            value.put("extradata", locationExtraData);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value)?"":value);
    }

    @Override
    public String getShowValue() {
        // Shows only the resolved address, never the loading or failure text that tv_content may
        // hold.
        return TextUtils.isEmpty(submitAddress)?"":submitAddress;
    }

    /**
     * 数据格式见【getValue】方法注释
     * @param value
     */
    @Override
    public void setValue(Object value) {
        if(value!=null) {
            try {
                // value.toString() must be JSON object text with address, lon and lat keys;
                // getString throws when any of them is missing.
                JSONObject jsonObject = new JSONObject(value.toString());
                submitAddress = jsonObject.getString(Address);
                locationLon = jsonObject.getString(Lon);
                locationLat = jsonObject.getString(Lat);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the coordinates become "0.0", so isEmpty is true; submitAddress
                // keeps whatever it held before or had just been read.
                locationLon = "0.0";
                locationLat = "0.0";
            }
            tv_content.setText(submitAddress);
        }else {
            tv_content.setText("");
        }
        changeLabelColor(tv_label);
    }

    @Override
    public void clearValue() {
        submitAddress = "";
        locationLat = "";
        locationLon = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Example: lat "31.2" and lon "121.4" with address "" is still empty, because a point
        // without a resolved address does not count.
        return TextUtils.isEmpty(locationLat)||TextUtils.isEmpty(locationLon)
                ||"0.0".equals(locationLat)||"0.0".equals(locationLon)||TextUtils.isEmpty(submitAddress);
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isRequired) {
        super.setFieldAllowEmpty(isRequired);
        view_require.setVisibility(this.isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Returns the hint text as the error message when validRequired fails; an empty string
        // means the field is valid.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public String fieldValidate() {
        String hint = contentValidate();
        // Unlike contentValidate, this also shows the message in tv_valid.
        showValidDetail(tv_valid, hint);
        return hint;
    }

    private void setLocation(String content, boolean isLoading){
        tv_content.setText(content);
        changeLabelColor(tv_label);
        // While loading, the spinner replaces the arrow; otherwise an empty text hides the arrow
        // but keeps its space through INVISIBLE.
        if(isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(content)) {
                progressBar.setVisibility(View.GONE);
                iv_trangle.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                iv_trangle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void locationResultValidate() {
        String hint = contentValidate();
        // Without a registered listener the result is not reported and the label colour is not
        // refreshed here.
        if(this.onValidCallBackListener!=null){
            onValidCallBackListener.onValidResult(hint, isEmpty());
            changeLabelColor(tv_label);
        }
    }

    @Override
    public void onClick(View v) {
        // Editable fields re-run location. Read-only ones open the map by coordinates when both
        // are set and not "0.0", or else by the displayed text.
        if(!isReadOnly) {
            QuaroraLocationService.getInstance().doBaiduAndAmapLocation(getContext(), new QuaroraLocationOption(CrmAppContext.getInstance().getQuaroraLocationMode(), 2000), 6000, onLocationResultListener);
        }else if(!TextUtils.isEmpty(locationLat)&&!TextUtils.isEmpty(locationLon)
                &&!"0.0".equals(locationLat)&&!"0.0".equals(locationLon)){
            // Double.valueOf is reached only after the empty and "0.0" checks, and it expects the
            // strings to be numeric.
            QuaroraMapService.showAddress(getContext(), new LocationInfo(Double.valueOf(locationLat), Double.valueOf(locationLon), submitAddress));
        } else {
            QuaroraMapService.showAddress(getContext(), tv_content.getText().toString());
        }
    }
}
