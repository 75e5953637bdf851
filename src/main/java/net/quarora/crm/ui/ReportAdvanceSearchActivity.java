/*
 * Builds a report filter form from the description ReportActivity passes, restores earlier values
 * and returns the user's choices as a result. refreshFieldLayout turns the "ctrls" list under the
 * first filter's "filterextinfo" into FieldDescriptModels and adds them to the container. A field
 * whose tip content holds a relatectrlindex depends on the field at that index. Choosing an option
 * in that single-select field runs switchChildModel, which reshapes the dependent field from the
 * option list and rebuilds the form while keeping entered values. submit turns JSON values into
 * strings and finishes with result code 10001.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.model.reportfilter.ReportFieldDesModel;
import net.quarora.crm.data.model.reportfilter.ReportFilterSerializableHashTable;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdvanceSearchActivity extends BasicSherlockActivity {
    /**
     * Extra keys: TAG_DESC carries the filter description, TAG_SAVEDDATA the earlier values and
     * TAG_RESULTDATA the returned values.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_DESC = "fieldDescripts";
    public static final String TAG_RESULTDATA = "result_data";
    public static final String TAG_SAVEDDATA = "saved_data";
    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    protected List<FieldDescriptModel> fieldDescripts = new ArrayList<FieldDescriptModel>();
    private ReportFilterSerializableHashTable desTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        refreshFieldLayout();
    }

    /**
     * Raw ctrls list from the description; switchChildModel reads a controlling field's combodata
     * from it using relatectrlindex.
     */
    private ArrayList filterItems = new ArrayList();

    private void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        desTable = (ReportFilterSerializableHashTable) getIntent().getSerializableExtra(TAG_DESC);
        ReportFilterSerializableHashTable savedData = (ReportFilterSerializableHashTable) getIntent().getSerializableExtra(TAG_SAVEDDATA);
        // When no earlier values are passed, beforeValue stays an empty map, which skips the
        // restore step in refreshFieldLayout.
        if(savedData!=null) beforeValue = savedData.getTable();
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE))
                .setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
    }

    /**
     * Walks table, then "filter"[0], then "filterextinfo", then "ctrls". Any missing level returns
     * early and leaves fieldDescripts unchanged, while an empty ctrls list clears it.
     */
    private void initFieldDescripts(ReportFilterSerializableHashTable table) {
        ReportFieldDesModel reportFieldDesModel = new ReportFieldDesModel();
        Hashtable<String, Object> hashtable = table.getTable();
        if (hashtable == null) return;
        ArrayList filter = (ArrayList) hashtable.get("filter");
        if (filter == null || filter.size() <= 0) return;
        LinkedHashMap o = (LinkedHashMap) filter.get(0);
        if (o == null) return;
        LinkedHashMap filterextinfo = (LinkedHashMap) o.get("filterextinfo");
        if (filterextinfo == null) return;
        filterItems = (ArrayList) filterextinfo.get("ctrls");
        this.fieldDescripts.clear();
        if (filterItems == null || filterItems.size() == 0) return;
        this.fieldDescripts = reportFieldDesModel.trans2DesModel(filterItems);
    }

    /**
     * 刷新字段布局
     */
    private void refreshFieldLayout() {

        initFieldDescripts(desTable);

        if (fieldDescripts != null) {

            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            for (int i = 0; i < fieldDescripts.size(); i++) {
                FieldDescriptModel fieldDescriptModel = fieldDescripts.get(i);
                String tipContent = fieldDescriptModel.getViewconfig().getTipContent();
                if(!TextUtils.isEmpty(tipContent)){
                    try {
                        JSONObject jsonObject = new JSONObject(tipContent);
                        // Tip content such as {"relatectrlindex":2} records field 2's name as a
                        // controlling field and attaches value listeners; a negative index means
                        // no dependency.
                        int relatectrlindex = jsonObject.getInt("relatectrlindex");
                        if(relatectrlindex>=0){
                            fieldNames.add(fieldDescripts.get(relatectrlindex).getFieldname());
                            setListener();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For each controlling single-select field, its saved value, a 1-based option number
            // held as a string, first reshapes the dependent fields; then all saved values are
            // written back.
            if(beforeValue.size()>0) {
                for (String fieldName : fieldNames) {
                    if (formFieldContainer.getField(fieldName) instanceof FormFieldContentSingleSelect) {
                        String s = (String) beforeValue.get(fieldName);
                        switchChildModel(Integer.parseInt(s));
                    }
                }
                formFieldContainer.setFieldValue(beforeValue);
            }

        }

    }

    /**
     * Values from the previous filter run, keyed by field name; empty when none were passed.
     */
    private Map<String,Object> beforeValue = new LinkedHashMap<>();

    /**
     * Makes each controlling single-select field reshape its dependents whenever its value is set,
     * parsing the option id as the 1-based option number.
     */
    private void setListener() {
        for(String fieldName : fieldNames) {
            if (formFieldContainer.getField(fieldName) instanceof FormFieldContentSingleSelect) {
                FormFieldContentSingleSelect formFieldContentSingleSelect = (FormFieldContentSingleSelect) formFieldContainer.getField(fieldName);
                formFieldContentSingleSelect.setOnSetValueListener(new FormFieldContentSingleSelect.OnSetValueListener() {
                    @Override
                    public boolean onSetValue(SingleOptionItem value) {
                        switchChildModel(Integer.parseInt(value.getId()));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 使用索引去首先查到表单中的对应索引，再用jsonobject去映射数据结构
     * @param selectedColumn 选中项的序号，从1开始
     */
    private void switchChildModel(int selectedColumn) {
        // Current values are captured before the container is rebuilt and written back afterwards,
        // so the user's entries survive the change.
        Map<String, Object> allFieldValue = formFieldContainer.getAllFieldValue();
        for(int i=0;i<fieldDescripts.size();i++) {
            FieldDescriptModel fieldDescriptModel = fieldDescripts.get(i);
            String tipContent = fieldDescriptModel.getViewconfig().getTipContent();
            if(!TextUtils.isEmpty(tipContent)){
                try {
                    JSONObject jsonObject = new JSONObject(tipContent);
                    int relatectrlindex = jsonObject.getInt("relatectrlindex");
                    if(relatectrlindex>=0){
                        FieldDescriptModel fieldDescriptModel2 = fieldDescripts.get(i);
                        fieldDescriptModel2.getViewconfig().setDefaultValue("");
                        //联动的表单
                        LinkedHashMap<String, Object> filterItem = (LinkedHashMap<String, Object>) filterItems.get(relatectrlindex);
                        LinkedHashMap<String,Object> combodata = (LinkedHashMap<String, Object>) filterItem.get("combodata");
                        ArrayList<LinkedHashMap<String,String>> datalist = (ArrayList<LinkedHashMap<String, String>>) combodata.get("datalist");
                        // selectedColumn is 1-based, so option 2 reads datalist[1]. That entry's
                        // dvalue with every 按 removed becomes the label; multiselect "true" sets
                        // multiple to 1, else 0; dkey "1" selects control type 17, anything else
                        // 25.
                        LinkedHashMap<String, String> stringStringLinkedHashMap = datalist.get(selectedColumn - 1);
                        fieldDescriptModel2.setFieldlabel(stringStringLinkedHashMap.get("dvalue").replace("按",""));
                        if("true".equals(stringStringLinkedHashMap.get("multiselect"))){
                            fieldDescriptModel2.getViewconfig().setMultiple(1);
                        }else{
                            fieldDescriptModel2.getViewconfig().setMultiple(0);
                        }
                        if("1".equals(stringStringLinkedHashMap.get("dkey"))){
                            fieldDescriptModel2.setControltype(17);
                        }else{
                            fieldDescriptModel2.setControltype(25);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole form is rebuilt from the edited descriptions, and the listeners are attached
        // again to the rebuilt fields.
        formFieldContainer.removeAllViews();
        formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
        formFieldContainer.setFieldValue(allFieldValue);
        setListener();

    }

    /**
     * Names of the fields that control others, collected in refreshFieldLayout; a name appears
     * once for each field that points at it.
     */
    private List<String> fieldNames = new ArrayList<>();



    @Override
    protected boolean submit() {
        // JSON objects and arrays are stored as their text, so {"id":"7"} travels as a string, and
        // ReportActivity later pulls out "7".
        Map<String, Object> allFieldValue = formFieldContainer.getAllFieldValue();
        Hashtable<String,Object> resultTable = new Hashtable<>();
        ReportFilterSerializableHashTable rest = new ReportFilterSerializableHashTable();
        for(Map.Entry<String,Object> entry : allFieldValue.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value instanceof JSONObject || value instanceof JSONArray){
                resultTable.put(key,value.toString());
            }else{
                resultTable.put(key,value);
            }
        }

        rest.setTable(resultTable);

        Intent it = new Intent();
        it.putExtra(TAG_RESULTDATA, rest);
        // Result code 10001 is what ReportActivity.onActivityResult checks for.
        ReportAdvanceSearchActivity.this.setResult(10001, it);
        finish();
        return true;
    }
}
