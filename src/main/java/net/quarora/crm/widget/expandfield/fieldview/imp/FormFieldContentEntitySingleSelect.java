/*
 * Shows a form field that holds one chosen entity as a name and an id, and lets the user pick it
 * from a separate list screen, from a picker of card values, or receive it from script or default
 * config. The constructor inflates and binds the layout, then applies label, hint, read-only,
 * required state, data source and default value in that order. Every value path ends in either
 * setValue(Object) with JSON text holding "name" and "id", or the private
 * setValue(CustomizeListItem) used for list results. The shared name and id fields are the only
 * stored value, and getValue, isEmpty and validation all read them. A script filter kept in
 * queryData is sent along to the list screen.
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

import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.expandfield.EntitySingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.util.UKEngineUtil.UKJSUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentEntitySingleSelect extends FormFieldContentBase implements View.OnClickListener {
    public static final int Type_EntitySelect = 0x12;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_clear)
    ImageView img_clear;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

    /**
     * Empty strings mean no selection; isEmpty looks only at id, while getValue needs both name
     * and id to be non-empty.
     */
    String id = "";
    String name = "";
    String sourceId;

    private String instId;

    public static final String Value_ID = "id";
    public static final String Value_Name = "name";
    private boolean vcardflag=false;

    public FormFieldContentEntitySingleSelect(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode formModel) {
        super(context, model, formModel);
        initView(context, model.getViewrules().getStyle());
    }

    /**
     * Style 0 and any unknown style use the first layout; only style 1 uses the second.
     */
    @Override
    protected void initView(Context context, int viewStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewStyle == 0) {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (viewStyle == 1) {
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            //默认为第一种样式
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }

        // Binding must run before any tv_ or img_ field is touched below, since those fields are
        // filled by this call.
        ButterKnife.bind(this);

        img_clear.setVisibility(View.GONE);

        // Clearing runs the linkage script and then raises the change event, the same pair the
        // list picker fires when its choice differs from the stored value.
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                // 执行JS 联动性配置
                doExpandJs();
                onFieldValueChangeEvent(model.getFieldname());

            }
        });

        // setHint must run before setIsReadOnly, because the read-only branch blanks the content
        // hint; setDefaultValue runs after it so the clear icon follows the read-only state.
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        setSourceId(model.getViewconfig().getDatasource());
        setDefaultValue(model.getViewconfig().getDefaultValue());
        setOnClickListener(this);
    }

    private void setDefaultValue(String defaultValue) {
        if (TextUtils.isEmpty(defaultValue)) {
            return;
        }

        setValue(defaultValue);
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

    /**
     * The read-only branch hides the clear icon, the arrow and the nav area, while the editable
     * branch shows only the nav area and the arrow, leaving the clear icon to setValue and
     * clearValue.
     */
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // 设为只读
        this.isReadOnly = isReadOnly;

        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            // 设为只读
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the field with the first card value only when nothing is shown yet, then marks the
     * field as card-backed so a click on the whole field is ignored and only the arrow opens a
     * picker of the given strings.
     */
    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if(vcardValue!=null&&vcardValue.size()>0){
            if(TextUtils.isEmpty(tv_content.getText())){
                setValue(getVCardValue(vcardValue.get(0)));
            }
            setVcardFlag(true);
            iv_trangle.setVisibility(VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setSingleContents(vcardValue)
                            .setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                            .setPickerType(2)
                            .setContext(getContext())
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String text, int position) {
                                    setValue(getVCardValue(vcardValue.get(position)));
                                }
                            });
                }
            });
        }
    }

    /**
     * 根据获取的字段值格式话为需要的json
     * @see Value_Name
     * @see Value_ID
     * @param value
     * @return
     */
    private Object getVCardValue(String value) {
        JSONObject jsonObject=new JSONObject();
        name=value;
        id= UUID.randomUUID().toString();
        try {
            jsonObject.put(Value_Name,name);
            jsonObject.put(Value_ID,id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Object getValue() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!name.isEmpty() && !id.isEmpty()) {
                jsonObject.put(Value_Name, name);
                jsonObject.put(Value_ID, id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            try {
                JSONObject object = new JSONObject(value.toString());
                name = object.getString(Value_Name);
                id = object.getString(Value_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Display depends on either part being set, so a value with a name but an empty id is
            // shown yet still counts as empty in isEmpty.
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(id)) {
                tv_content.setText(name);
                if (!isReadOnly) {
                    img_clear.setVisibility(VISIBLE);
                    iv_trangle.setVisibility(GONE);
                } else {
                    img_clear.setVisibility(GONE);
                    iv_trangle.setVisibility(GONE);
                }

            } else {
                clearValue();
            }
        }

        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    /**
     * Resets the stored value and, in editable mode, swaps the clear icon back to the arrow so the
     * user can pick again.
     */
    @Override
    public void clearValue() {
        id = "";
        name = "";
        tv_content.setText("");
        changeLabelColor(tv_label);

        if (!isReadOnly) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(id);
    }

    @Override
    public String fieldValidate() {
        String validateInfo = contentValidate();
        showValidDetail(tv_valid, validateInfo);
        return validateInfo;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean m_isRequired) {
        super.setFieldAllowEmpty(m_isRequired);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    /**
     * When the required check fails, the hint built in initView from the choose prompt and the
     * label is returned as the error text; an empty string means valid.
     */
    @Override
    public String contentValidate() {
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    private void setSourceId(ViewConfigModel.FieldDataSource dataSource) {
        if (dataSource != null) {
            this.sourceId = dataSource.getSourceId();
            this.instId = dataSource.getInstId();
        }
    }

    /**
     * Clicks are ignored in read-only mode, without a data source, or for card-backed fields;
     * otherwise the filter script is handed to the listener before the list screen opens.
     */
    @Override
    public void onClick(View v) {
        requestFocus();// 获取焦点
        if (isReadOnly) {
            return;
        }

        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        //vcard表单
        if (vcardflag) {
            return;
        }

        String jsProtocol = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(jsProtocol)) {
            jsValidListener.onJSValidListener(jsProtocol);
        }

        // The context must be an QuaroraBasicActivity, or this cast throws.
        final QuaroraBasicActivity basicActivity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(basicActivity, EntitySingleSelectActivity.class);
        intent.putExtra(EntitySingleSelectActivity.TAG_TITLE, getLabel());
        intent.putExtra(EntitySingleSelectActivity.TAG_SOURCEID, sourceId);
        intent.putExtra(EntitySingleSelectActivity.TAG_INSTID, instId);
        // The current script filter, if any, travels to the list screen so it can narrow the
        // entries.
        intent.putExtra(EntitySingleSelectActivity.TAG_QUERYDATA, queryData);
        intent.putExtra(EntitySingleSelectActivity.FIELDID, model.getFieldid()); // 传递字段编号
        // The result listener casts the returned extra to CustomizeListItem, so the private
        // overload below handles it rather than setValue(Object).
        basicActivity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                setValue((CustomizeListItem) data.getSerializableExtra(EntitySingleSelectActivity.ACTIVITYRESULT_DATA));
            }
        });
    }

    /**
     * The shown name comes from the item's "name" entry when no instance id is set, and from
     * "key1" otherwise.
     */
    private void setValue(CustomizeListItem item){
        String itemname = TextUtils.isEmpty(instId) ? item.getValue().get("name") : item.getValue().get("key1");
        // The change event and linkage script run only when the id or the name actually differ, so
        // re-picking the same item does not retrigger them.
        boolean isChange = !(id.equals(item.getItemId()) && name.equals(itemname));
        name = itemname;
        id = item.getItemId();
        tv_content.setText(name);
        img_clear.setVisibility(VISIBLE);
        iv_trangle.setVisibility(GONE);
        refreshViewAfterValueChanged();
        if (isChange) {
            onFieldValueChangeEvent(model.getFieldname());
            doExpandJs();// 执行JS 联动性配置
        }
    }

    @Override
    public void setValueByJS(Object value){
        String node=value.toString();
        JSONArray array;
        try {
            array=new JSONArray(node);
            if (array.length()>0){
                setValue(array.getJSONObject(0).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isVcardFlag() {
        return vcardflag;
    }

    public void setVcardFlag(boolean vcardflag) {
        this.vcardflag = vcardflag;
    }

    /**
     * Holds the JSON text of the script-assigned filter; empty means no filter.
     */
    private String queryData="";

    @Override
    public void designateDataSource(Object value) {
        // 设置新的数据源给元素
        if (value!=null && !value.toString().equals(queryData)){
            this.queryData=value.toString();
            // 通知元素数据源发生变化
            UKJSUtils.notifyDesignateDataSourceChange(getContext(), queryData, this.model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // 清空数据源
        if (!TextUtils.isEmpty(queryData)){
            JSDesignateNode.notifyClearFilter(getContext(), this.model.getFieldid());
            this.queryData="";
        }
    }

    @Override
    public JSONObject getDesignateDataSource() {
        try {
            return new JSONObject(this.queryData);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Re-validates only while an error message is already showing, so the message updates or
     * clears as the value changes without showing errors before a validation has run.
     */
    private void refreshViewAfterValueChanged(){
        changeLabelColor(tv_label);// 改变label 文字颜色
        if (tv_valid.getVisibility() == View.VISIBLE) {
            // 验证并显示错误信息
            fieldValidate();
        }
    }

    public String getQueryData() {
        return queryData;
    }

}
