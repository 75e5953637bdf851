/*
 * A form field for picking several departments, whose selection is kept as a map from node id to
 * TreeItemModel. Values come in as comma-separated id strings through setValue, a JSON default, or
 * a picker activity's result. setValue looks the ids up in the department data to get names, and
 * setFieldValue turns those names into display text. getValue joins the map's keys back into an id
 * string. The designate and filter methods collect node-path rules in a list that is passed to the
 * picker when it opens.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.customize.DepartmentTreeItemMultiSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.ui.TreeItemMultiSelectActivity;

/**
 * ButterKnife.bind in initView fills the view fields below, so nothing may touch them before that
 * call.
 */
public class FormFieldContentDepartmentMulti extends FormFieldContentBase implements View.OnClickListener {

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

    @BindView(R.id.formfield_clear)
    ImageView img_clear;

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

    /**
     * Node-path rules from the designate and filter methods; the list goes to the picker so it can
     * apply them.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    String departmentid;
    String limitDepartmentid;

    public static final int Type_Department = 17;

    /**
     * A LinkedHashMap keeps insertion order, which fixes the id order returned by getValue; it is
     * also passed to the picker as the current selection.
     */
    private Map<String, TreeItemModel> selected = new LinkedHashMap<>();

    /**
     * initView runs here, after super, so it reads the model the base constructor stored.
     */
    public FormFieldContentDepartmentMulti(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int styleId) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 picks the second layout; 0 and any unknown style use the first.
        switch (styleId) {
            case 0:
                layoutInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
                break;
            case 1:
                layoutInflater.inflate(R.layout.layout_formfield_common_select_style2, this);
                break;
            default:
                layoutInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
                break;
        }
        // Binding has to come after inflation so the ids exist, and before the setters below
        // because they write to the bound views.
        ButterKnife.bind(this);
        img_clear.setVisibility(GONE);
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormFieldContentDepartmentMulti.this.clearValue();
                doExpandJs();
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());

        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setDefultValue(model.getViewconfig().getDefaultValue());
        setOnClickListener(this);
    }

    /**
     * Expects a JSON array of objects, each with an "id". If one object lacks "id", getString
     * throws, the catch logs the error, and no default value is applied.
     */
    private void setDefultValue(String dvalue)
    {
        if(TextUtils.isEmpty(dvalue))
            return;
        try {
            JSONArray jsonArray = new JSONArray(dvalue);
            String ids = "";
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ids += jsonObject.getString("id")+",";
            }
            this.setValue(ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setLabel(String str) {
        super.setLabel(str);
        if (TextUtils.isEmpty(str))
            tv_label.setText("");
        else
            tv_label.setText(str);
    }

    @Override
    public void setIsReadOnly(boolean bool) {
        isReadOnly = bool;
        if (bool) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
            layout_nav.setVisibility(GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(VISIBLE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    /**
     * Joins the node ids of the selection in map order, e.g. ids 7 then 9 give "7,9"; an empty
     * selection gives "".
     */
    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        List<TreeItemModel> itemModels = new ArrayList<>();
        for(TreeItemModel item : selected.values())
        {
            itemModels.add(item);
        }
        for (int i = 0; i < itemModels.size(); i++) {
            sb.append(itemModels.get(i).getNodeId());
            if (i != selected.size() - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public void setShowValue(String showValue) {
        super.setShowValue(showValue);
        tv_content.setText(TextUtils.isEmpty(showValue) ? "" : showValue);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return showValue;
    }

    /**
     * A null or empty value clears the field. Otherwise the current selection is replaced by the
     * departments the ids resolve to.
     */
    @Override
    public void setValue(Object value) {
        String newValue;
        if (null != value)
            newValue = value.toString();
        else
            newValue = "";
        if(!TextUtils.isEmpty(newValue))
        {
            selected.clear();
            String[] ids = TextUtils.split(newValue, ",");
            for (int i = 0; i < ids.length; i++) {
                // Each id is quoted for the query, so "7,9" becomes "'7','9'"; ids that match no
                // department are left out of the new selection.
                ids[i] = "'" + ids[i] + "'";
            }
            List<EntityDeptDALEx> depts = EntityDeptDALEx.get().queryByAllIds(TextUtils.join(",", ids));
            for(EntityDeptDALEx dept : depts)
            {
                TreeItemModel item = new TreeItemModel(dept.getDeptid());
                item.setNodeName(dept.getDeptname());
                selected.put(item.getNodeId(),item);
            }
            setFieldValue(selected);
        } else {
            clearValue();
        }
    }

    @Override
    public void setHint(String str) {
        super.setHint(str);
        tv_content.setHint(str);
    }

    /**
     * Resets the stored ids, text and selection together, so isEmpty and getValue agree with the
     * blank display afterwards.
     */
    @Override
    public void clearValue() {
        departmentid = "";
        tv_content.setText("");
        showValue = "";
        selected.clear();
        changeLabelColor(tv_label);
        if (!isReadOnly) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    /**
     * Emptiness is judged by the selection map, not by the text shown.
     */
    @Override
    public boolean isEmpty() {
        return selected.size()==0;
    }

    /**
     * Shows the message in tv_valid and returns it; "" means the field is valid.
     */
    @Override
    public String fieldValidate() {
        String validMessage = contentValidate();
        showValidDetail(tv_valid, validMessage);
        return validMessage;
    }

    /**
     * After super runs, the star's visibility follows the base class's isRequired field.
     */
    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isRequired) {
        super.setFieldAllowEmpty(isRequired);
        view_require.setVisibility(this.isRequired ? VISIBLE : GONE);
        return this;
    }

    /**
     * When the required check fails, the hint text doubles as the error message.
     */
    @Override
    public String contentValidate() {
        if (!validRequired())
            return hint;
        return "";
    }

    @Override
    public void onClick(View v) {
        // Focus moves before the read-only check, so a read-only field still takes focus on tap.
        this.requestFocus();
        if (isReadOnly)
            return;
        if(EntityDeptDALEx.Forbidden.equals(limitDepartmentid))
            return;
        String parentJsid = model.getExpandJS()==null ? "" : model.getExpandJS().getFilterjs();
        // The filter script runs before the picker opens, and only if a listener exists and a
        // script is set.
        if (jsValidListener != null && !TextUtils.isEmpty(parentJsid))
            jsValidListener.onJSValidListener(parentJsid);
        // getContext() must be a QuaroraBasicActivity, otherwise this cast throws.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity,DepartmentTreeItemMultiSelectActivity.class);
        intent.putExtra("Tag_FieldName", label);
        intent.putExtra(DepartmentTreeItemMultiSelectActivity.Tag_LimitID, limitDepartmentid);
        intent.putExtra(TreeItemMultiSelectActivity.NODEPATH_CONFIGLIST,new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeItemMultiSelectActivity.FIELDID,model.getFieldid());
        intent.putExtra("Tag_Selected",new SerializableParams(selected));
        // The picker returns its whole selection. Its keys are joined and sent through setValue,
        // so names come from the department data again, and the expand script runs afterwards.
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams sp = (SerializableParams)data.getSerializableExtra("Tag_Selected");
                Map<String,TreeItemModel> selectedtmp = (Map<String,TreeItemModel>)sp.get();
                List<String> selectIds = new ArrayList<>();
                for(String id : selectedtmp.keySet())
                {
                    selectIds.add(id);
                }
                setValue(TextUtils.join(",",selectIds));
                doExpandJs();
            }
        });
    }


    /**
     * An empty map only blanks the text; showValue and the label refresh are left unchanged.
     */
    public void setFieldValue(Map<String,TreeItemModel> value) {
        List<String> names = new ArrayList<>();
        for(TreeItemModel item : value.values())
        {
            names.add(item.getNodeName());
        }
        if(names.size()==0)
        {
            tv_content.setText("");
            return;
        }
        final String showValue;
        // Read-only fields list every name, e.g. "Sales,HR,Ops". Editable fields show the first
        // name and the count, e.g. "Sales等3个选项"; a single name is shown as it is.
        if(isReadOnly)
        {
            showValue = TextUtils.join(",",names);
        } else {
            if (names.size() > 1) {
                showValue = String.format("%s等%d个选项", names.get(0), names.size());
            } else {
                showValue = names.get(0);
            }
        }
        tv_content.setText(showValue);
        this.showValue = showValue;
        refreshViewAfterValueChanged();
    }

    /**
     * value must be non-null. Names resolve to department paths, and each path's last node id is
     * used. The method returns true only when the resulting id string differs from getValue, and
     * the comparison is order-sensitive, so "9,7" counts as a change from "7,9".
     */
    @Override
    public boolean setValueByName(Object value) {
        List<NodePathsModel> models = new ArrayList<>();
        if(!TextUtils.isEmpty(value.toString()))
        {
            models.addAll(EntityDeptDALEx.get().queryValidPath(value.toString(), false));
        }
        if (models.size() == 0)
            return false;
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < models.size(); i++) {
            sb.append(models.get(i).getLastNodeId());
            if (i != models.size() - 1) {
                sb.append(",");
            }
        }
        String fieldValue = getValue() == null ? "" : getValue();
        if (!fieldValue.equals(sb.toString())) {
            setValue(sb.toString());
            return true;
        } else
            return false;
    }

    @Deprecated
    @Override
    public void designateNodes(String nodepath, Boolean includeSubNode) {
        // Empty paths are ignored, and a rule that isNodeCofigRepeat reports as already present is
        // not added or announced a second time.
        if (TextUtils.isEmpty(nodepath))
            return;
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, includeSubNode,JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode))
            return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());
    }

    @Override
    public void designateNode(String nodepath, Boolean includeSubNode) {
        if (TextUtils.isEmpty(nodepath))
            return;
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, includeSubNode, JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode))
            return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());
    }

    @Override
    public void designateFilterNodes(String nodepath) {
        if (TextUtils.isEmpty(nodepath))
            return;
        // Filter rules always store includeSubNode as false.
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, false, JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode))
            return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());
    }

    /**
     * Listeners are told only if rules existed; the list is emptied in every case.
     */
    @Override
    public void clearFilter() {
        if (jsDesignateNodeList.size() > 0)
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
        jsDesignateNodeList.clear();
    }

    @Override
    public JSONArray getDesignateNode() {
        // Lists only rules added through designateNode, as {"nodepath":p,"includeSubNode":b};
        // rules from designateNodes and filter rules are left out.
        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode designateNode : jsDesignateNodeList) {
                if (designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath", designateNode.getNodePath());
                    jsonObject.put("includeSubNode", designateNode.isIncludeSubNode());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public JSONArray getDesignateFilterNodes() {
        // Lists only filter rules, each as {"nodepath":p}.
        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode designateNode : jsDesignateNodeList) {
                if (designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath", designateNode.getNodePath());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Revalidates only while an error is on screen, so a fixed value clears its message without
     * showing errors on fields that were never checked.
     */
    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        //重新校验
        if (tv_valid.getVisibility() == VISIBLE)
            fieldValidate();
    }
}
