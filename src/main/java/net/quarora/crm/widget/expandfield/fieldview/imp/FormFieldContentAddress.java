/*
 * Renders an address form field that the user either types or picks on a map, keeping the chosen
 * address with its latitude and longitude as strings. initView inflates one of two layouts, binds
 * the views and applies the model's label, hint, read-only and required rules. setIsReadOnly then
 * switches between two modes: an editable box whose arrow opens the map picker, or a plain text
 * view whose taps show the address on a map. Values travel as a JSON object with lat, lon and
 * address keys: setValue parses and normalises it, and getValue rebuilds it from the visible text.
 * Coordinates are reported only while that text still matches the address last set or picked;
 * otherwise both are "0.0".
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.location_map.location.LocationInfo;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentAddress extends FormFieldContentBase {
    public static final int Type_Address = 13;
    /**
     * JSON keys shared by setValue, getValue and the map-pick callback, so renaming one changes
     * the stored value format everywhere.
     */
    public static final String Lon = "lon";
    public static final String Lat = "lat";
    public static final String Address = "address";
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    private String address = "";
    /**
     * The text "0.0" marks an unknown coordinate; the read-only tap handlers then open the map by
     * address text alone.
     */
    private String lat = "0.0";
    private String lon = "0.0";
    /**
     * Last location that was set or picked. Its address is what getValue compares with the current
     * text to decide whether lat and lon still apply, and it is the starting point handed to the
     * map picker.
     */
    private LocationInfo lastLocationInfo = new LocationInfo(0,0,"");
    public FormFieldContentAddress(Context context, FieldDescriptModel _model, FormFieldLabelContainer.Mode _fieldmode) {
        super(context, _model, _fieldmode);
        // initView runs after super has stored the model, so the model is available here and every
        // bound view exists before any setter below touches it.
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A style of 1 selects the second layout and any other value the first; both layouts must
        // contain every id bound below, because each required lookup throws when one is missing.
        if (type != 1)
            inflater.inflate(R.layout.layout_formfield_address_style1, this);
        else
            inflater.inflate(R.layout.layout_formfield_address_style2, this);
        // Binding must come before the listeners and setters below, since all of them dereference
        // the bound views.
        ButterKnife.bind(this);
        //失去焦点触发事件
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On focus loss the field validates and shows the result first, then hands the
                    // expand script and any filter script to the listener.
                    String validresult = contentValidate();
                    showValidDetail(tv_valid, validresult);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    if (jsValidListener != null) {
                        //js表达式校验
                        doExpandJs();
                        //过滤js
                        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
                        if (!TextUtils.isEmpty(filterjs))
                            jsValidListener.onJSValidListener(filterjs);
                    }
                }
            }
        });
        edt_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is recoloured on every keystroke, so the empty and filled colours from
                // changeLabelColor follow the text as it is typed.
                changeLabelColor(tv_label);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // A read-only flag of 1 and a required flag other than 0 switch those modes on;
        // setIsReadOnly copies the editor text into the text view, so it must run after the views
        // are bound.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label))
            tv_label.setText("");
        else
            tv_label.setText(label);
    }

    @Override
    public void setHint(String _hint) {
        super.setHint(_hint);
        edt_content.setHint(_hint);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only mode shows the text view instead of the editor, and both the whole field and
        // the arrow open the map.
        if (this.isReadOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            changeLabelColor(tv_label);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到地址导航
                    if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon) ||"0.0".equals(lat) || "0.0".equals(lon)){
                        QuaroraMapService.showAddress(getContext(), tv_content.getText().toString());
                    }else{
                        QuaroraMapService.showAddress(getContext(), new LocationInfo(Double.valueOf(lat), Double.valueOf(lon), tv_content.getText().toString()));
                    }
                }
            });
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到地址导航
                    if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon) ||"0.0".equals(lat) || "0.0".equals(lon)){
                        QuaroraMapService.showAddress(getContext(), tv_content.getText().toString());
                    }else{
                        QuaroraMapService.showAddress(getContext(), new LocationInfo(Double.valueOf(lat), Double.valueOf(lon), tv_content.getText().toString()));
                    }
                }
            });
            // Carries the typed text over, so switching to read-only keeps the visible value.
            tv_content.setText(edt_content.getText().toString());
        } else {//编辑状态
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到地址选择
                    requestFocus();
                    // Seeds the picker with the current text and the last known coordinates.
                    lastLocationInfo.setAddr(edt_content.getText().toString());
                    // The context is cast to QuaroraBasicActivity, so this field only works inside
                    // such an activity.
                    QuaroraMapService.pick((QuaroraBasicActivity) getContext(), lastLocationInfo, new QuaroraMapService.OnMapResultListener() {
                        @Override
                        public void onLocationResult(LocationInfo result) {
                            // The picked position is stored and kept as the last location, so
                            // getValue reports these coordinates while the text equals the picked
                            // address. The result is then routed through setValue, which fills
                            // both views and revalidates.
                            lat = String.valueOf(result.getLatitude());
                            lon = String.valueOf(result.getLongitude());
                            address = String.valueOf(result.getAddr());
                            lastLocationInfo = result;
                            JSONObject object = new JSONObject();
                            try {
                                object.put(Lat,lat);
                                object.put(Lon,lon);
                                object.put(Address,address);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setValue(object);
                        }
                    });
                }
            });
        }
    }

    @Override
    public Object getValue() {
        // Reads the address from whichever view is showing. This overwrites the address field, so
        // getShowValue reflects the most recent of getValue, setValue or a map pick.
        if (isReadOnly) {
            address = tv_content.getText().toString();
        } else {
            address = edt_content.getText().toString();
        }
        JSONObject object = new JSONObject();
        try {
            // Example: after picking "A St" at 31.2/121.5, getValue returns those coordinates;
            // once the text is edited to "A St 2", it no longer equals the last location's address
            // and lat and lon come back as "0.0".
            if(lastLocationInfo.getAddr().equals(address)){
                object.put(Lat,lat);
                object.put(Lon,lon);
            }else{
                object.put(Lat,"0.0");
                object.put(Lon,"0.0");
            }
            object.put(Address,address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        // An empty or null value becomes "" in both views. address, lat and lon are not touched,
        // so getValue pairs this text with coordinates only if it equals the last location's
        // address.
        tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
        edt_content.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    @Override
    public String getShowValue() {
        // Returns the address field, which typing alone does not update; setValue, a map pick or
        // getValue refresh it.
        return TextUtils.isEmpty(address) ? "" : address;
    }

    @Override
    public void setValue(Object _model) {
        if (_model != null) {
            try {
                // Accepts a JSONObject or its string form, because the value is reparsed from
                // toString(). The keys are read in the order address, lon, lat; a missing key
                // throws at that point, and every key after it keeps its previous value.
                JSONObject jsonObject = new JSONObject(_model.toString());
                address = jsonObject.getString(Address);
                lon = jsonObject.getString(Lon);
                lat = jsonObject.getString(Lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try{
                // Each coordinate is re-formatted through Double, so "31" becomes "31.0", and text
                // that is not a number becomes the unknown marker "0.0".
                lon = "" + Double.valueOf(lon);
            }catch (NumberFormatException e){
                lon = "0.0";
            }

            try{
                lat = "" + Double.valueOf(lat);
            }catch (NumberFormatException e){
                lat = "0.0";
            }
            tv_content.setText(address);
            edt_content.setText(address);
            // The last location is updated in place, so getValue treats these coordinates as
            // belonging to this address.
            lastLocationInfo.setAddr(address);
            if(!TextUtils.isEmpty(lon)) {
                lastLocationInfo.setLongitude(Double.valueOf(lon));
            }
            if(!TextUtils.isEmpty(lat)) {
                lastLocationInfo.setLatitude(Double.valueOf(lat));
            }
        }
        // Runs even for a null value, so the label colour and any visible error are refreshed in
        // every case.
        refreshViewAfterValueChanged();
    }

    @Override
    public void clearValue() {
        // Only the two views are cleared; address, lat, lon and the last location keep their
        // values.
        edt_content.setText("");
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the editor text even in read-only mode; setValue and
        // setShowValue write both views so they agree.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        // The base call sets isRequired first, so the required marker shows the new rule.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String fieldValidate() {
        String validresult = contentValidate();
        showValidDetail(tv_valid, validresult);
        return validresult;
    }

    @Override
    public String contentValidate() {
        //只读，不校验
        if (validIsReadOnly()) {
            return "";
        }

        //必填项校验
        else if (!validRequired()) {
            // The error message is the hint that initView built from the input prompt and the
            // label.
            return hint;
        }

        //不必填，并且为空
        else if(validNotRequiredAndEmpty()){
            return "";
        }

        //校验通过
        return "";
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if (vcardValue != null && vcardValue.size() > 0) {
            // The first card value is filled in only if the visible view is empty. The arrow then
            // becomes a picker over all card values, replacing any map-pick listener set in edit
            // mode.
            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText())) || (!isReadOnly && TextUtils.isEmpty(edt_content.getText())))
                this.setShowValue(vcardValue.get(0));
            iv_trangle.setVisibility(VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel()).setPickerType(2).setContext(getContext()).setSingleContents(vcardValue).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String roleId, int location) {
                            // The callback's position indexes into vcardValue; setShowValue
                            // changes only the views, so lat and lon are left as they were.
                            setShowValue(vcardValue.get(location));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setValueByJS(Object v) {
        // Unlike the base version, this does not call fieldValidate; setValue revalidates only
        // when an error is already showing.
        setValue(v.toString());
    }

    private void refreshViewAfterValueChanged() {
        //改变label颜色
        changeLabelColor(tv_label);

        //重新校验
        if(tv_valid.getVisibility() == VISIBLE){
            fieldValidate();
        }
    }
}
