/*
 * A form field that lets the user pick several options and stores them as a comma-separated list
 * of option ids. The constructor loads the options from the field's data source into shared maps:
 * all options, the ones offered by default, an optional limit set, and an exclusion set. setValue
 * resolves ids against the full map, fills the selection map and renders the text. A click opens
 * FormFieldMultiSelectActivity with the offered options and the current selection, and the ids
 * that come back go through setValue again. The designate methods narrow or exclude options by id
 * or by text, and clearFilter undoes both.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.ui.expandfield.FormFieldMultiSelectActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentMultiSelect extends FormFieldContentBase implements View.OnClickListener {

    public final static int Type_MultiSelect = 0x04;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;


    /**
     * initView runs after super() returns, so the map fields below are already set up by their
     * initializers when setOptions fills them.
     */
    public FormFieldContentMultiSelect(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, fieldDescriptModel, mode);
        initView(context, this.model.getViewrules().getStyle());
    }

    /**
     * Every option from the data source, keyed by id string, including dictionary entries whose
     * recstatus is not 1, so stored ids for those still resolve in setValue.
     */
    private Map<String, SingleOptionItem> alloptions = new LinkedHashMap<String, SingleOptionItem>();
    /**
     * Options offered in the picker by default; only recstatus 1 entries for a local dictionary
     * source.
     */
    private Map<String, SingleOptionItem> canselectoptions = new LinkedHashMap<String, SingleOptionItem>(); //可选项
    /**
     * When non-empty, replaces canselectoptions as the set offered in onClick.
     */
    private Map<String, SingleOptionItem> limitOptions = new LinkedHashMap<String, SingleOptionItem>(); // 指定可选项
    /**
     * Removed from whatever set is offered; setCannotSelectOptions adds to it, and only
     * clearFilter empties it.
     */
    private Map<String, SingleOptionItem> cannotSelectOptions = new LinkedHashMap<String, SingleOptionItem>();//不可选项
    /**
     * Current selection, keyed by id in the order the ids were given; getValue and isEmpty read
     * it.
     */
    private Map<String, SingleOptionItem> selectoptions = new LinkedHashMap<String, SingleOptionItem>();

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any style other than 1, including 0, uses the style1 layout.
        if (style == 0) {
            mInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (style == 1) {
            mInflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            mInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }

        // Binding must follow inflation, because the bound views are children of the layout just
        // inflated.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        // Read-only only when isreadonly is exactly 1; the field may be left empty only when
        // isrequired is exactly 0.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        setOnClickListener(this);
        setOptions(model.getViewconfig().getDatasource());
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else {
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only hides the navigation arrow and its container and blanks the hint, so an empty
        // read-only field shows nothing.
        if (isReadOnly) {
            tv_content.setHint("");
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            changeLabelColor(tv_label);
        } else {
            iv_trangle.setVisibility(View.VISIBLE);
            layout_nav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getValue() {
        StringBuffer value = new StringBuffer();
        List<SingleOptionItem> options = new ArrayList<SingleOptionItem>();
        // Copies the selection in insertion order and joins the ids with commas, e.g. ids "3" then
        // "7" give "3,7"; an empty selection gives "".
        for (SingleOptionItem o : selectoptions.values()) {
            options.add(o);
        }
        for (int i = 0; i < options.size(); i++) {
            value.append(options.get(i).getId());
            if (i != selectoptions.size() - 1)
                value.append(",");
        }

        return value.toString();
    }

    /**
     * 环境中设置值
     *
     * @param value
     */
    @Override
    public void setShowValue(String value) {
        // Only the shown text changes here; selectoptions is untouched, so getValue still reports
        // the earlier ids.
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return showValue;
    }

    /**
     * 设置字段的值，传入以逗号分隔的选项Id
     */
    @Override
    public void setValue(Object value) {
        String _value = "";
        if (value == null) {
            _value = "";
        } else {
            _value = value.toString();
        }

        // Null and empty both clear the field; otherwise the previous selection is replaced, not
        // merged.
        if (!TextUtils.isEmpty(_value)) {
            selectoptions.clear();
            String[] ids = _value.split(",");
            for (String entityid : ids) {
                // Ids missing from alloptions are dropped silently, e.g. "3,99" with only "3"
                // known selects just "3"; a repeated id keeps one entry.
                SingleOptionItem temp = alloptions.get(entityid);
                if (temp != null) {
                    selectoptions.put(entityid, temp);
                }
            }

            setFieldValue(selectoptions);
        } else {
            clearValue();
        }
    }

    public void setFieldValue(Map<String, SingleOptionItem> map) {
        String showValue = "";
        List<String> options = new ArrayList<String>();
        for (SingleOptionItem o : map.values()) {
            options.add(o.getText());
        }

        // An empty map, e.g. when no id resolved, blanks the text and returns before showValue is
        // stored and the view is refreshed.
        if (options.size() == 0) {
            tv_content.setText("");
            return;
        }

        // Read-only lists every text, e.g. "A,B,C"; editable shows the first text and the count,
        // e.g. "A等3个选项", or the lone text when only one is selected.
        if (isReadOnly) {
            showValue = TextUtils.join(",", options);
        } else {
            if (options != null && options.size() > 1) {
                showValue = String.format("%s等%d个选项", options.get(0), options.size());
            } else {
                showValue = options.get(0);
            }
        }

        tv_content.setText(showValue);
        super.showValue = showValue;
        refreshViewAfterValueChanged();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Resets the selection, the text and showValue together so getValue, isEmpty and
        // getShowValue agree; the arrow is shown again only when editable.
        selectoptions.clear();
        tv_content.setText("");
        super.showValue = "";
        changeLabelColor(tv_label);
        if (!isReadOnly)
            iv_trangle.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isEmpty() {
        if (selectoptions.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String fieldValidate() {
        String validMsg = contentValidate();
        showValidDetail(tv_valid, validMsg);
        return validMsg;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean canEmpty) {
        super.setFieldAllowEmpty(canEmpty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // The hint doubles as the error message; an empty string means the content is valid.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        // Focus is taken even for read-only fields, before the early return.
        requestFocus();
        if (isReadOnly) return;

        String change = "";

        // The filter script, if any, is handed to the listener before the picker opens.
        if (model.getExpandJS() == null) {
            change = "";
        } else {
            change = model.getExpandJS().getFilterjs();
        }

        if (jsValidListener != null && !TextUtils.isEmpty(change)) {
            jsValidListener.onJSValidListener(change);
        }

        // A HashMap, so the insertion order of the source maps is not carried into the picker's
        // options.
        Map<String, SingleOptionItem> options = new HashMap<String, SingleOptionItem>();
        // A non-empty limit set replaces the default options; an empty one falls back to
        // canselectoptions.
        if (limitOptions.size() > 0) {
            options.putAll(limitOptions);
        } else {
            options.putAll(canselectoptions);
        }
        //去掉不可选项
        for (Iterator<Map.Entry<String, SingleOptionItem>> it=options.entrySet().iterator();it.hasNext();){
            Map.Entry<String, SingleOptionItem> item = it.next();
            if (cannotSelectOptions.keySet().contains(item.getKey()))
                it.remove();
        }

        Intent intent = new Intent(getContext(), FormFieldMultiSelectActivity.class);
        intent.putExtra(FormFieldMultiSelectActivity.Title, getLabel());
        intent.putExtra("Options", new SerializableParams(options));
        intent.putExtra("selected", new SerializableParams(selectoptions));
        intent.putExtra(FormFieldMultiSelectActivity.Fieldname, getLabel());

        ((QuaroraBasicActivity) getContext()).startActivityForListener(intent,
                new OnActivityResultListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Intent intent) {
                        // Only the keys of the returned selection are used; setValue resolves them
                        // again against alloptions.
                        Map<String, SingleOptionItem> selectoptions = (Map<String, SingleOptionItem>) (((SerializableParams) intent.getSerializableExtra("selected")).get());
                        List<String> options = new ArrayList<String>();

                        for (String key : selectoptions.keySet()) {
                            options.add(key);
                        }
                        setValue(TextUtils.join(",", options));

                        // The expand script runs after the new value is applied.
                        String expand = "";
                        if (model.getExpandJS() == null) {
                            expand = "";
                        } else {
                            expand = model.getExpandJS().getExpandjs();
                        }

                        if (jsValidListener != null && !TextUtils.isEmpty(expand)) {
                            jsValidListener.onJSValidListener(expand);
                        }
                    }
                });
    }

    private void setOptions(ViewConfigModel.FieldDataSource fieldDataSource) {
        // Only these two maps are reset; limitOptions, cannotSelectOptions and the selection are
        // kept.
        canselectoptions.clear();
        alloptions.clear();

        if (fieldDataSource != null) {
            if ("reportfilter".equals(fieldDataSource.getSourceKey())) {
                // A "reportfilter" source lists its options in sourceId; each part is used for
                // both text arguments and keyed by its index, e.g. "High,Low" gives keys "0" and
                // "1".
                String[] sources = fieldDataSource.getSourceId().split(",");
                for (int i = 0; i < sources.length; i++) {
                    alloptions.put(String.valueOf(i), new SingleOptionItem(sources[i], sources[i], String.valueOf(i)));
                    canselectoptions.put(String.valueOf(i), new SingleOptionItem(sources[i], sources[i], String.valueOf(i)));
                }
            } else {
                String type = fieldDataSource.getType();
                String id = fieldDataSource.getSourceId();
                if (ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
                    // A non-numeric source id makes Integer.valueOf throw NumberFormatException;
                    // types other than local leave both maps empty.
                    List<EntityDataDicDALEx> _dics = EntityDataDicDALEx.get().queryById(Integer.valueOf(id));
                    for (EntityDataDicDALEx dic : _dics) {
                        alloptions.put(String.valueOf(dic.getDataid()), new SingleOptionItem(dic.getDataval(), dic.getDataval(), String.valueOf(dic.getDataid())));
                        if (dic.getRecstatus() == 1) {
                            canselectoptions.put(String.valueOf(dic.getDataid()), new SingleOptionItem(dic.getDataval(), dic.getDataval(), String.valueOf(dic.getDataid())));
                        }
                    }
                }
            }
        }


    }

    /**
     * Returns the live map, so callers that change it change the options offered.
     */
    public Map<String, SingleOptionItem> getOptions() {
        return canselectoptions;
    }

    public void setLimitOptions(Map<String, SingleOptionItem> options) {
        limitOptions.clear();
        limitOptions.putAll(options);

        // Fills the option maps only when the data source produced none, so ids in the limit set
        // can still be resolved by setValue.
        if (alloptions.size() == 0) alloptions.putAll(options);


        if (canselectoptions.size() == 0) canselectoptions.putAll(options);
    }

    public void setCannotSelectOptions(Map<String, SingleOptionItem> options) {
        this.cannotSelectOptions.putAll(options);
    }

    @Override
    public void clearFilter() {
        limitOptions.clear();
        cannotSelectOptions.clear();
    }

    @Override
    public boolean setValueByName(Object names) {
        // Names are matched against the text of offered options only, and the ids follow the
        // option order, e.g. names "B,A" with A (id 1) and B (id 2) give "1,2".
        String[] options = names.toString().split(",");
        List<String> exists = new ArrayList<>();
        for (SingleOptionItem item : getOptions().values()) {
            for (String option : options) {
                if (option.equals(item.getText())) {
                    exists.add(item.getId());
                }
            }
        }
        String value = TextUtils.join(",", exists);
        String oldValue = getValue() == null ? "" : getValue();
        // Returns true only when the resolved ids differ from the current value; if no name
        // matches, a non-empty field is cleared.
        if (!oldValue.equals(value)) {
            setValue(value);
            return true;
        }
        return false;
    }

    @Override
    public void designateDataSource(Object value) {
        // Null or empty input is ignored, so the limit cannot be cleared here; clearFilter does
        // that.
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;
        List<String> ids = Arrays.asList(value.toString().split(","));
        Map<String, SingleOptionItem> _opitons = getOptions();
        Iterator<Map.Entry<String, SingleOptionItem>> it = _opitons.entrySet().iterator();
        Map<String, SingleOptionItem> filteroptions = new LinkedHashMap<String, SingleOptionItem>();
        while (it.hasNext()) {
            Map.Entry<String, SingleOptionItem> entry = it.next();
            SingleOptionItem _op = entry.getValue();
            // Ids are matched against the offered options only; if none match, the limit set
            // becomes empty and onClick falls back to all offered options.
            if (ids.contains(_op.getId())) {
                filteroptions.put(_op.getId(), _op);
            }
        }
        setLimitOptions(filteroptions);
    }

    @Override
    public void designateFilterDataSource(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;
        List<String> ids = Arrays.asList(value.toString().split(","));
        Map<String, SingleOptionItem> _opitons = getOptions();
        Iterator<Map.Entry<String, SingleOptionItem>> it = _opitons.entrySet().iterator();
        Map<String, SingleOptionItem> filteroptions = new LinkedHashMap<String, SingleOptionItem>();
        while (it.hasNext()) {
            Map.Entry<String, SingleOptionItem> entry = it.next();
            SingleOptionItem _op = entry.getValue();
            if (ids.contains(_op.getId())) {
                filteroptions.put(_op.getId(), _op);
            }
        }
        // Adds to the excluded set instead of replacing it.
        setCannotSelectOptions(filteroptions);
    }

    @Override
    public void designateDataSourceByName(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;
        List<String> titles = Arrays.asList(value.toString().split(","));
        Map<String, SingleOptionItem> _opitons = getOptions();
        Iterator<Map.Entry<String, SingleOptionItem>> it = _opitons.entrySet().iterator();
        Map<String, SingleOptionItem> filteroptions = new LinkedHashMap<String, SingleOptionItem>();
        while (it.hasNext()) {
            Map.Entry<String, SingleOptionItem> entry = it.next();
            SingleOptionItem _op = entry.getValue();
            // Same as designateDataSource but matches option text instead of id.
            if (titles.contains(_op.getText())) {
                filteroptions.put(_op.getId(), _op);
            }
        }
        setLimitOptions(filteroptions);
    }

    @Override
    public void designateFilterDataSourceByName(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;
        List<String> titles = Arrays.asList(value.toString().split(","));
        Map<String, SingleOptionItem> _opitons = getOptions();
        Iterator<Map.Entry<String, SingleOptionItem>> it = _opitons.entrySet().iterator();
        Map<String, SingleOptionItem> filteroptions = new LinkedHashMap<String, SingleOptionItem>();
        while (it.hasNext()) {
            Map.Entry<String, SingleOptionItem> entry = it.next();
            SingleOptionItem _op = entry.getValue();
            if (titles.contains(_op.getText())) {
                filteroptions.put(_op.getId(), _op);
            }
        }
        // Exclusions by text also accumulate until clearFilter.
        setCannotSelectOptions(filteroptions);
    }

    @Override
    public JSONArray getDesignateDataSelect() {
        // Emits each limit option as {"key": id, "value": option} in limit-set order; on a
        // JSONException the entries built so far are returned.
        JSONArray jsonArray = new JSONArray();
        try {
            Iterator<Map.Entry<String, SingleOptionItem>> it = limitOptions.entrySet().iterator();
            while (it.hasNext()) {
                JSONObject json = new JSONObject();
                Map.Entry<String, SingleOptionItem> entry = it.next();
                SingleOptionItem op = null;
                op = entry.getValue();
                json.put("key", op.getId()+"");//以下为字段值
                json.put("value", op.getOption());
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public JSONArray getDesignateFilterDataSource() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Same shape as getDesignateDataSelect, built from the excluded options.
            Iterator<Map.Entry<String, SingleOptionItem>> it = cannotSelectOptions.entrySet().iterator();
            while (it.hasNext()) {
                JSONObject json = new JSONObject();
                Map.Entry<String, SingleOptionItem> entry = it.next();
                SingleOptionItem op = null;
                op = entry.getValue();
                json.put("key", op.getId() + "");//以下为字段值
                json.put("value", op.getOption());
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Re-validates only when an error is already shown, so a choice clears an earlier error
        // without showing one on untouched fields.
        if (tv_valid.getVisibility() == View.VISIBLE)
            fieldValidate();
    }
}
