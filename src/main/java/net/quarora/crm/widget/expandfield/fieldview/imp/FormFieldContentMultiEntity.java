/*
 * Shows a form field where the user picks records from one or more configured data sources and
 * displays a one-line summary of the picks. The selection is kept in allSelectedMap, grouped by
 * source id and then by item id. setMultiDataSource fills the source config before any value is
 * drawn, because drawing looks up each source's entity name there. A tap opens
 * EntityMultiDataSourceActivity with the config and current selection; its result replaces the
 * map, redraws the summary and runs the expand JS. setValue and getValue convert between the map
 * and a JSON object holding comma-joined ids and names.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.expandfield.EntityMultiDataSourceActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.util.UKEngineUtil.UKJSUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体多级可编辑，支持单选和多选
 */
public class FormFieldContentMultiEntity extends FormFieldContentBase implements View.OnClickListener{

    public final static int Type_MultiEntitySingleSelect = 32;               //  多实体单选

    public final static String VALUE_DATASOURCEVALUE = "dataSourceValue" ;   //数据源id->name
    public final static String VALUE_SOURCEID = "sourceId" ;    //数据源id
    public final static String VALUE_ENTITYID = "entityId" ;   //实体id
    public final static String VALUE_SOURCENAME = "sourceName" ;    //数据源名称
    public final static String VALUE_ID = "id" ;
    public final static String VALUE_NAME = "name" ;

    /**
     * Keyed by source id, with entries kept in config order. getValue and setValue(Map) look
     * entries up here using the outer keys of allSelectedMap.
     */
    Map<String, ViewConfigModel.MultiDataSourceModel> multiDataSourceModelMap = new LinkedHashMap<String, ViewConfigModel.MultiDataSourceModel>() ;// 按数据源id保存的多数据源配置

    /**
     * Outer key is the source id and inner key is the item id. setValue(Object) rebuilds the inner
     * maps as HashMaps, so the order of items within one source is not kept. A picker result
     * replaces this reference outright.
     */
    Map<String, Map<String, CustomizeListItem>> allSelectedMap = new LinkedHashMap<String, Map<String, CustomizeListItem>>();// 按数据源id分组的选中项



    @BindView(R.id.formfield_label_required)
    TextView view_require;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label ;

    @BindView(R.id.formfield_text_content)
    TextView tv_content ;

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle ;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid ;

    @BindView(R.id.formfield_clear)
    ImageView img_clear ;

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav ;

    String  entityId = "";

    public FormFieldContentMultiEntity(Context context, FieldDescriptModel descriptModel, FormFieldLabelContainer.Mode labelMode) {
        super(context, descriptModel, labelMode);
        // initView reads model, so it runs only after the base constructor has finished.
        initView(context, descriptModel.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 gets the second layout; 0 and every other value fall back to the first.
        if(style == 0){
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }else if(style == 1){
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        }else{
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Binding must come before any use of the view fields below, which are null until then.
        ButterKnife.bind(this);
        img_clear.setVisibility(View.GONE);
        // Clearing runs doExpandJs, just as a picker result does, so both ways of changing the
        // value trigger the same JS.
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                img_clear.setVisibility(View.GONE);
                doExpandJs();
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());

        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // This has to happen before setDefaultValue, because drawing the default value looks up
        // the entity name in multiDataSourceModelMap.
        setMultiDataSource(model.getViewconfig().getDatasource().getConfig());

        setDefaultValue(model.getViewconfig().getDefaultValue());                       //设置默认值
        setOnClickListener(this);
    }

    private void setDefaultValue(String dValue) {
        // An empty default leaves the field blank and does not call clearValue.
        if(TextUtils.isEmpty(dValue))
            return ;
        else
            setValue(dValue);
    }

    public void setLabel(String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)) tv_label.setText("");
        else tv_label.setText(label);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        super.isReadOnly = isReadOnly ;
        // Read-only hides the clear button, the arrow and the nav area, and removes the hint so an
        // empty field shows nothing.
        if(isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        }else{
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one object per selected source, {entityId, sourceId, dataSourceValue:{id, name}}, but
     * returns only the first. For example, source "s1" holding items 7 "Acme" and 9 "Beta" yields
     * id "7,9" and name "Acme,Beta", in inner-map order. With no selection it returns an empty
     * JSONObject.
     */
    public Object getValue() {
        JSONArray jsonArray = new JSONArray() ;
        try {
            for (String key : allSelectedMap.keySet()) {
                ViewConfigModel.MultiDataSourceModel dataSourceModel = multiDataSourceModelMap.get(key);
                List<String> values = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                JSONObject jsonValue = new JSONObject();
                // entityId comes from the source config, not from the value that was set.
                jsonValue.put(VALUE_ENTITYID, dataSourceModel.getEntityId());
                jsonValue.put(VALUE_SOURCEID,dataSourceModel.getSourceId());
                for (CustomizeListItem item : allSelectedMap.get(key).values()) {
                    names.add(item.getValue().get(VALUE_NAME));
                    values.add(item.getItemId());
                }
                JSONObject dataSourceValue = new JSONObject();
                dataSourceValue.put(VALUE_ID, TextUtils.join(",", values));
                dataSourceValue.put(VALUE_NAME,TextUtils.join(",", names));
                jsonValue.put(VALUE_DATASOURCEVALUE,dataSourceValue);
                jsonArray.put(jsonValue);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and any objects already added still go to the return
            // step.
            e.printStackTrace();
        }
        if (jsonArray.length() == 0) {
            return new JSONObject();
        } else {
            try {
                return jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
    }

    @Override
    public void setValue(Object value) {
        if(value != null){
            try {
                // Parsing happens before the clear, so a malformed string throws here and leaves
                // the previous selection in place.
                JSONObject jsonValue = new JSONObject(value.toString());
                allSelectedMap.clear();
                CustomizeListItem selectedItem = null ;
                jsonValue.optString(VALUE_ENTITYID);
                String sourceId = jsonValue.optString(VALUE_SOURCEID);
                JSONObject dataSourceValue = jsonValue.optJSONObject(VALUE_DATASOURCEVALUE);
                // A value with no dataSourceValue object clears the field entirely.
                if (dataSourceValue == null) {
                    clearValue();
                    return;
                }
                String id = dataSourceValue.optString(VALUE_ID);
                String name = dataSourceValue.optString(VALUE_NAME);
                // Ids and names are paired by position, and extra entries on the longer side are
                // dropped. For example, "1,2,3" with "A,B" gives items 1→A and 2→B. An empty id
                // string splits into a single empty element.
                String[] array_id = id.split(",");
                String[] array_name = name.split(",");
                for (int x = 0 ; x < Math.min(array_id.length,array_name.length) ; x++) {
                    selectedItem = new CustomizeListItem();
                    selectedItem.setItemId(array_id[x]);
                    // The name is stored under both "key1" and VALUE_NAME. getValue and the
                    // summary read only VALUE_NAME.
                    selectedItem.setValue("key1", array_name[x]);
                    selectedItem.setValue(VALUE_NAME, array_name[x]);
                    if (allSelectedMap.containsKey(sourceId)) {
                        allSelectedMap.get(sourceId).put(array_id[x],selectedItem);
                    } else {
                        Map<String,CustomizeListItem> map = new HashMap<String,CustomizeListItem>() ;
                        map.put(array_id[x],selectedItem);
                        allSelectedMap.put(sourceId,map) ;             //包装数据结构
                    }
                }
                // Passing the map selects the private setValue(Map) overload, which draws the
                // summary.
                setValue(allSelectedMap);              //回显选中项
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    public void clearValue() {
        tv_content.setText("");
        allSelectedMap.clear();
        img_clear.setVisibility(View.GONE);
        // The arrow comes back only for editable fields, matching setIsReadOnly.
        if (!isReadOnly) iv_trangle.setVisibility(View.VISIBLE);
        changeLabelColor(tv_label);
    }

    public boolean isEmpty() {
        // Emptiness is judged by the displayed text, not by allSelectedMap.
        return TextUtils.isEmpty(tv_content.getText().toString());
    }

    public String fieldValidate() {
        String result = contentValidate();
        showValidDetail(tv_valid, result);
        return result;
    }

    public IFormFieldLimit setFieldAllowEmpty(boolean fieldAllowEmpty) {
        super.setFieldAllowEmpty(fieldAllowEmpty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE) ;
        return this;
    }

    public String contentValidate() {
        // When validRequired() fails, the hint text doubles as the error message; otherwise the
        // empty string means valid.
        if (!validRequired())  return hint;
        return "";
    }

    private void setMultiDataSource(List<ViewConfigModel.MultiDataSourceModel> models) {
        if(models != null){
            // A null list leaves the map empty. A duplicate source id replaces the earlier config
            // but keeps its original position.
            for (ViewConfigModel.MultiDataSourceModel dsm : models) {
                multiDataSourceModelMap.put(dsm.getSourceId(), dsm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Focus is taken even when the field is read-only or blocked by flag.
        this.requestFocus();
        if (isReadOnly) return;
        if(flag) return;
        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        // The filter JS goes to the listener before the picker opens, and only when both are
        // present.
        if(jsValidListener != null && !TextUtils.isEmpty(filterjs)){
            jsValidListener.onJSValidListener(filterjs);
        }
        // The hosting context must be an QuaroraBasicActivity, otherwise this cast throws.
        QuaroraBasicActivity basicActivity = (QuaroraBasicActivity)getContext() ;
        Intent intent = new Intent(basicActivity, EntityMultiDataSourceActivity.class);
        intent.putExtra(EntityMultiDataSourceActivity.TAG_TITLE, getLabel());
        intent.putExtra(EntityMultiDataSourceActivity.TAG_DATASOURCE_MODELS, (Serializable) multiDataSourceModelMap);                     //传递配置的数据源
        intent.putExtra(EntityMultiDataSourceActivity.Tag_Selected, new SerializableParams(allSelectedMap));
        // Only 0 means single select; any other value enables multi-select.
        if (model.getViewconfig().getMultiple() == 0) {
            intent.putExtra(EntityMultiDataSourceActivity.Tag_IsMultiSelect, false);       //是否多选
        } else {
            intent.putExtra(EntityMultiDataSourceActivity.Tag_IsMultiSelect, true);
        }
        basicActivity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams selectedData = (SerializableParams) data.getSerializableExtra(EntityMultiDataSourceActivity.ACTIVITYRESULT_DATA);
                allSelectedMap = (Map<String,Map<String,CustomizeListItem>>) selectedData.get();
                setValue(allSelectedMap);
                doExpandJs();
            }
        });
    }

    /**
     * A null or empty map returns without touching the display, so a cleared selection must go
     * through clearValue.
     */
    private void setValue(Map<String, Map<String, CustomizeListItem>> allMap) {
        if(allMap == null || allMap.size() == 0){
            return ;
        }
        boolean moreSelection = false;
        // moreSelection is false only when there is exactly one source holding at most one item.
        // Two sources with one item each count as more.
        if(!(allMap.size() == 1 && allMap.values().iterator().next().size() <= 1))
            moreSelection = true;
        int selectedNumber = 0;
        for(Map<String,CustomizeListItem> map :allMap.values()){
            selectedNumber += map.values().size();
        }
        // The summary uses the first item of the first source in iteration order. For example, one
        // source with three items shows "EntityName-Acme等3个选项".
        String sourceId = allMap.keySet().iterator().next();
        CustomizeListItem first = allMap.get(sourceId).values().iterator().next();
        String content = String.format("%s-%s",multiDataSourceModelMap.get(sourceId).getEntityName(),first.getValue().get(VALUE_NAME));
        if(moreSelection){
            content += "等" + selectedNumber + "个选项";
        }
        tv_content.setText(content);
        // Once a value is shown, the clear button replaces the arrow.
        img_clear.setVisibility(View.VISIBLE);
        iv_trangle.setVisibility(View.GONE);
        refreshViewAfterValueChanged();
    }

    @Override
    public void setValueByJS(Object objvalue) {
        // Expects a JSON array and applies only its first object; an empty array changes nothing.
        String value = objvalue.toString();
        try {
            JSONArray jsonArray = new JSONArray(value);
            if(jsonArray.length() > 0){
                setValue(jsonArray.getJSONObject(0).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, taps return before the picker opens. Only setFlag changes it.
     */
    private boolean flag = false;
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    /**
     * Holds the last designated data-source string so that repeated identical values send no
     * notification.
     */
    private String queryData = "";
    @Override
    public void designateDataSource(Object value) {
        if(value != null && !TextUtils.isEmpty(value.toString()) && !value.toString().equals(queryData)) {
            queryData = value.toString();
            UKJSUtils.notifyDesignateDataSourceChange(getContext(), queryData, model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // Notifies only when a filter is set, then resets queryData so the next designation counts
        // as a change.
        if(!TextUtils.isEmpty(queryData)){
            JSDesignateNode.notifyClearFilter(getContext(),model.getFieldid());
            queryData = "";
        }
    }

    /**
     * Returns null whenever queryData does not parse as a JSON object.
     */
    public JSONObject getDesignateDataSource(){
        JSONObject result = null;
        try {
            result = new JSONObject(queryData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Re-validates only when an error is already showing, so a fixed value hides the error but
        // an untouched field shows no error of its own.
        if(tv_valid.getVisibility() == View.VISIBLE) fieldValidate();
    }
}
