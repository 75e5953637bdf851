/*
 * A form field that lets the user pick several entities from a configured data source and shows
 * them as one summary line. The selection lives in the selecteds map, keyed by item id in
 * insertion order. That map is filled by setValue, by setValueByJS (which reshapes its JSON array
 * into setValue's format), by the vCard picker, and by the result of the picker screen that
 * onClick opens. getValue reads the same map back out as one JSON object of comma-joined names and
 * ids, while setFieldValue only renders names and re-runs validation. A query string set through
 * designateDataSource and cleared by clearFilter is sent to the picker screen each time it opens.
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
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.expandfield.EntityMultiSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.util.UKEngineUtil.UKJSUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentEntityMultiSelect extends FormFieldContentBase implements View.OnClickListener {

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
     * Key names matching those used inside the JSON objects that getValue builds and setValue
     * reads.
     */
    public static final String Value_ID = "id";
    public static final String Value_Name = "name";
    /**
     * The actual field value, item id to item, iterated in insertion order, so getValue joins ids
     * and names in the order they were added; isEmpty checks only this map.
     */
    private Map<String, CustomizeListItem> selecteds = new LinkedHashMap<>();
    /**
     * Display names last passed to setFieldValue; it holds the caller's list itself, not a copy.
     */
    private List<String> selectedName = new ArrayList<>();

    /**
     * Passed unchanged to the picker screen as its selection-limit extra.
     */
    private static final int MAXSELECTED = 0;
    /**
     * sourceId and instId come from the view config's data source; with no sourceId onClick opens
     * nothing, and a non-empty instId makes picker results display their "key1" value instead of
     * "name".
     */
    String sourceId;
    private String instId;
    /**
     * Filter query pushed in by designateDataSource and sent to the picker screen; it starts
     * empty, so clearFilter has nothing to clear until a query is set.
     */
    private String queryData = "";
    /**
     * Set once vCard values arrive; after that, taps on the row are ignored and only the arrow
     * icon opens the vCard choices.
     */
    private boolean vcardflag = false;

    public FormFieldContentEntityMultiSelect(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 uses the second layout; 0 and any other value fall back to the first.
        if (style == 0) {
            li.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (style == 1) {
            li.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else
            li.inflate(R.layout.layout_formfield_common_select_style1, this);
        // Binding has to happen before the setters below, since each of them writes to a bound
        // view.
        ButterKnife.bind(this);

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // The field counts as required whenever isrequired is anything other than 0.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setSourceId(model.getViewconfig().getDatasource());
        setOnClickListener(this);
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
    public void setIsReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
        if (isReadOnly) {
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            // Read-only fields hide the arrow and nav area and drop the hint, so an empty value
            // shows blank.
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            iv_trangle.setVisibility(View.VISIBLE);
            layout_nav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object getValue() {
        JSONObject jsonobj = new JSONObject();
        try {

            List<String> selectedId = new ArrayList<>();
            List<String> selectedName = new ArrayList<>();

            // Built from the map, not from the selectedName field, which this local list shadows.
            Collection<CustomizeListItem> items = selecteds.values();
            for (CustomizeListItem item : items) {
                selectedId.add(item.getItemId());
                selectedName.add(item.getValue().get("name"));
            }

            // With no selection the result is an empty JSON object; items 7 → Acme and 9 → Beta
            // give {"name":"Acme,Beta","id":"7,9"}.
            if (!selectedId.isEmpty()) {
                jsonobj.put("name", selectedName.size() == 0 ? "" : TextUtils.join(",", selectedName)); //设置显示内容，通常是实体名称
                jsonobj.put("id", selectedId.size() == 0 ? "" : TextUtils.join(",", selectedId)); //设置唯一编号，通常是实体ID
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            /**{name:"",id:""}
             * **/
            try {
                JSONObject obj = new JSONObject(value.toString());
                // getString throws when either key is absent; the exception is caught below and
                // the current value stays unchanged.
                String names = obj.getString("name");
                String ids = obj.getString("id");

                // An empty id string or name string clears the field rather than storing a blank
                // item.
                if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(names)) {
                    clearValue();
                } else {
                    // Ids and names are paired by position, so the name list must have at least as
                    // many entries as the id list; ids "7,9" with names "Acme,Beta" give item 7
                    // named Acme and item 9 named Beta.
                    String[] sids = TextUtils.split(ids, ",");
                    String[] snames = TextUtils.split(names, ",");

                    List<String> nameList = new ArrayList<>();

                    selecteds.clear();

                    for (int i = 0; i < sids.length; i++) {
                        CustomizeListItem item = new CustomizeListItem();
                        item.setItemId(sids[i]);
                        // The name goes under both keys that onClick's result handling reads,
                        // "key1" and "name".
                        item.setValue("key1", snames[i]);
                        item.setValue("name", snames[i]);
                        nameList.add(snames[i]);
                        // A repeated id overwrites its earlier map entry while its name still goes
                        // into nameList, so the display can list more names than the map holds.
                        selecteds.put(sids[i], item);
                    }
                    setFieldValue(nameList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if (vcardValue != null && vcardValue.size() > 0) {
            // The first vCard value is applied only when the field shows no text, so an existing
            // value is kept.
            if (TextUtils.isEmpty(tv_content.getText())) {
                setValue(getVCardValue(vcardValue.get(0)));
            }
            setVcardFlag(true);
            iv_trangle.setVisibility(View.VISIBLE);
            // This listener is separate from the row's onClick, which returns early once the vCard
            // flag is set, so only the arrow opens the vCard choices.
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickerView.builder()
                            .setSingleContents(vcardValue)
                            .setTitle("请选择" + getLabel())
                            .setPickerType(2)
                            .setContext(getContext())
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String s, int position) {
                                    // The chosen position indexes back into vcardValue, and that
                                    // string becomes a one-item selection.
                                    setValue(getVCardValue(vcardValue.get(position)));
                                }
                            });
                }
            });
        }
    }


    /**
     * Wraps a plain vCard string in setValue's name/id shape; the id is a random UUID, so picking
     * the same string twice yields two different ids.
     */
    private Object getVCardValue(String name) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("name", name); //设置显示内容
            jsonobj.put("id", UUID.randomUUID().toString()); //虚拟的id属性
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    public boolean isVcardFlag() {
        return vcardflag;
    }

    public void setVcardFlag(boolean vcardflag) {
        this.vcardflag = vcardflag;
    }

    @Override
    public String getShowValue() {
        return showValue;
    }


    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Empties both the map and the display, then shows the arrow again unless the field is
        // read-only, since setIsReadOnly hid it.
        selecteds.clear();
        selectedName = new ArrayList<>();
        showValue = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
        if (!isReadOnly) {
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        // Checks the map, so the field counts as empty only when no item is stored, whatever the
        // label shows.
        return selecteds.size() == 0;
    }

    @Override
    public String fieldValidate() {
        String retString = contentValidate();
        showValidDetail(tv_valid, retString);
        return retString;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired, as updated by the base call, decides whether the required marker shows.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // When the required check fails, the current hint doubles as the error message.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        // Focus is requested even for read-only fields, before any early return.
        requestFocus();
        if (isReadOnly)
            return;

        // Taps do nothing in vCard mode or when no data source id is configured.
        if (isVcardFlag()) {
            return;
        }

        if (TextUtils.isEmpty(sourceId)) {
            return;
        }

        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        // The filter script goes to the listener before the picker opens, and only when both a
        // listener and a non-empty script exist.
        if (jsValidListener != null && !TextUtils.isEmpty(filterjs)) {
            jsValidListener.onJSValidListener(filterjs);
        }

        Intent intent = new Intent(getContext(), EntityMultiSelectActivity.class);
        intent.putExtra(EntityMultiSelectActivity.TAG_TITLE, getLabel());
        intent.putExtra(EntityMultiSelectActivity.Tag_Selected, new SerializableParams(selecteds));
        intent.putExtra(EntityMultiSelectActivity.Tag_Selectmax, MAXSELECTED);
        intent.putExtra(EntityMultiSelectActivity.TAG_SOURCEID, sourceId);
        intent.putExtra(EntityMultiSelectActivity.TAG_INSTID, instId);
        intent.putExtra(EntityMultiSelectActivity.TAG_QUERYDATA, queryData);
        intent.putExtra(EntityMultiSelectActivity.FIELDID, model.getFieldid());
        ((QuaroraBasicActivity)getContext()).startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams params = (SerializableParams) data.getSerializableExtra(EntityMultiSelectActivity.ACTIVITYRESULT_DATA);
                Map<String, CustomizeListItem> mapvalue = (Map<String, CustomizeListItem>) params.get();

                List<String> selectnames = new ArrayList<>();
                // The returned map replaces the whole selection rather than merging with it.
                selecteds.clear();
                selecteds.putAll(mapvalue);

                Set<Map.Entry<String, CustomizeListItem>> entries = mapvalue.entrySet();
                for (Map.Entry<String, CustomizeListItem> entry : entries) {
                    CustomizeListItem item = entry.getValue();
                    // With no instId each label comes from the item's "name" value, otherwise from
                    // "key1".
                    if (TextUtils.isEmpty(instId)) {
                        selectnames.add(item.getValue().get("name"));
                    } else {
                        selectnames.add(item.getValue().get("key1"));
                    }
                }
                setFieldValue(selectnames);

                // doExpandJs runs only after both the map and the display have been updated.
                doExpandJs();
            }
        });
    }

    private void setSourceId(ViewConfigModel.FieldDataSource datasource) {
        // A null data source leaves sourceId null, which stops onClick from opening the picker.
        if (datasource != null) {
            this.sourceId = datasource.getSourceId();
            this.instId = datasource.getInstId();
        }
    }

    /**
     * Only updates the display and showValue; callers have to fill selecteds themselves first.
     */
    public void setFieldValue(List<String> selectedName) {
        this.selectedName = selectedName;
        // An empty list clears the text and showValue but leaves the map untouched.
        if (this.selectedName.size() == 0) {
            tv_content.setText("");
            showValue = "";
            refreshViewAfterValueChanged();
            return;
        }
        String selectContent = "";
        // Read-only shows every name comma-joined, while an editable field shows the first name
        // plus a count once there are two or more; ["Acme","Beta","Core"] gives "Acme,Beta,Core"
        // read-only and "Acme等3个选项" when editable.
        if (isReadOnly) {
            selectContent = TextUtils.join(",", this.selectedName);
        } else if (this.selectedName.size() > 1) {
            selectContent = String.format("%s等%d个选项", this.selectedName.get(0), this.selectedName.size());
        } else {
            selectContent = this.selectedName.get(0);
        }
        tv_content.setText(selectContent);
        showValue = selectContent;
        refreshViewAfterValueChanged();
    }

    /**
     * js设置参数
     * [{id:"",name:""}]
     */
    @Override
    public void setValueByJS(Object value) {
        // For example, [{"id":"7","name":"Acme"},{"id":"9","name":"Beta"}] becomes
        // {"id":"7,9","name":"Acme,Beta"} before reaching setValue; an empty array produces empty
        // strings, so setValue clears the field.
        String value_s = value.toString();
        try {
            JSONObject kvs = new JSONObject();
            JSONArray array = new JSONArray(value_s);
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsobj = array.getJSONObject(i);
                ids.add(jsobj.getString("id"));
                names.add(jsobj.getString("name"));
            }

            kvs.put("id", TextUtils.join(",", ids));
            kvs.put("name", TextUtils.join(",", names));
            setValue(kvs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void designateDataSource(Object value) {
        // Only a non-null query that differs from the stored one is kept and announced, so
        // repeating the same filter sends no notification.
        if (value != null && !value.toString().equals(queryData)) {
            queryData = value.toString();
            UKJSUtils.notifyDesignateDataSourceChange(getContext(), queryData, model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // Notifies only when a filter is actually set, then resets the query to empty.
        if (!TextUtils.isEmpty(queryData)) {
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
            queryData = "";
        }
    }

    @Override
    public JSONObject getDesignateDataSource() {
        // Stays null when queryData does not parse as a JSON object.
        JSONObject queryjson = null;
        try {
            queryjson = new JSONObject(queryData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryjson;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Re-validates only while an error is already visible, so a new value can clear or update
        // that error without flagging fields that were never validated.
        if (tv_valid.getVisibility() == VISIBLE) {
            fieldValidate();
        }
    }

    public String getQueryData() {
        return queryData;
    }
}
