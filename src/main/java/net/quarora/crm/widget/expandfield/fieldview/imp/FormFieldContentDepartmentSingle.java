/*
 * A single-department picker form field: it shows the chosen department's name, keeps the
 * department id as its value, and opens a tree selection screen when tapped. initView inflates a
 * layout by style, binds the views, then applies the label, hint, read-only flag, required flag
 * and any JSON default from the field model, in that order. A tap launches
 * DepartmentTreeItemSingleSelectActivity with the limit id, label, field id and the node-path
 * constraints gathered so far, unless the field is read-only or the limit id equals
 * EntityDeptDALEx.Forbidden. The picked node id goes to setValue and then doExpandJs. The
 * designate and clearFilter methods build and reset jsDesignateNodeList, which the getDesignate
 * methods export as JSON.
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
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.customize.DepartmentTreeItemSingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;

/**
 * The view is its own click listener, registered at the end of initView, so a tap anywhere on the
 * row opens the picker.
 */
public class FormFieldContentDepartmentSingle extends FormFieldContentBase implements View.OnClickListener {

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
     * The value that getValue returns. It is null until the first setValue or clearValue, and ""
     * after a clear; isEmpty treats both the same.
     */
    String departmentid;
    /**
     * Node-path constraints added by the designate methods, with repeats skipped through
     * isNodeCofigRepeat. The list is passed to the picker on each tap and emptied by clearFilter.
     */
    private List<JSDesignateNode> jsDesignateNodeList;
    /**
     * Sent to the picker as Tag_LimitID; when it equals EntityDeptDALEx.Forbidden, onClick returns
     * before opening anything.
     */
    String limitDepartmentid;

    public static final int Type_Department = 0x11;

    public FormFieldContentDepartmentSingle(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        jsDesignateNodeList = new ArrayList<>();
        // The style comes from the model's view rules, which the super constructor has already
        // stored in this.model.
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 and any unknown style both get the style1 layout; only style 1 selects style2.
        switch (style) {
            case 0:
                inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
                break;
            case 1:
                inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
                break;
            default:
                inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Binding must follow inflation, because the @BindView fields are found among the inflated
        // children and every call below uses them.
        ButterKnife.bind(this);
        // The clear icon starts hidden; setValue shows it once an id is set on an editable field.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                // doExpandJs runs after the clear so dependent scripts see the empty value.
                doExpandJs();
            }
        });
        setLabel(this.model.getFieldlabel());
        // This hint doubles as the error text that contentValidate returns for an empty required
        // field.
        setHint(getContext().getString(R.string.common_pleasechoose) + this.model.getFieldlabel());
        setIsReadOnly(this.model.getViewrules().getIsreadonly() == 1);
        // An isrequired of 0 allows empty; any other value makes the field required.
        setFieldAllowEmpty(this.model.getValidrules().getIsrequired() == 0);
        // The default is applied after setIsReadOnly, so setValue sees the final read-only flag
        // when it decides whether to show the clear icon.
        setDefultValue(model.getViewconfig().getDefaultValue());
        setOnClickListener(this);
    }

    /**
     * Expects a JSON array of objects with an "id" key and uses only the first element; for
     * example [{"id":"d1"},{"id":"d2"}] selects d1. Malformed JSON, an empty array or a missing id
     * raises JSONException, which is printed and ignored, leaving the field unset.
     */
    private void setDefultValue(String defv) {
        if (TextUtils.isEmpty(defv)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(defv);
            setValue(array.getJSONObject(0).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else tv_label.setText(label);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getValue() {
        return departmentid;
    }

    @Override
    public void setShowValue(String showValue) {
        // This changes only the displayed text; departmentid is left alone, so getValue and
        // getShowValue can disagree afterward.
        super.setShowValue(showValue);
        tv_content.setText(TextUtils.isEmpty(showValue) ? "" : showValue);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object object) {
        // A null argument becomes "", so departmentid is never null after this call.
        String id = "";
        if (object != null)
            id = object.toString();
        departmentid = id;
        if (!TextUtils.isEmpty(departmentid)) {
            // The name comes from the local department table; an unknown id keeps the id set but
            // shows blank text.
            EntityDeptDALEx dal = EntityDeptDALEx.get().findById(departmentid);
            if (isReadOnly)
                img_clear.setVisibility(View.GONE);
            else img_clear.setVisibility(View.VISIBLE);
            // The arrow is hidden whenever a value is set, whether or not the field is read-only.
            iv_trangle.setVisibility(View.GONE);
            tv_content.setText(dal != null ? dal.getDeptname() : "");
        } else {
            clearValue();
        }
        // Recolors the label, and re-validates only if an error message is already visible.
        refreshViewAfterValueChanged();
    }

    @Override
    public void setHint(String hintText) {
        super.setHint(hintText);
        tv_content.setHint(hintText);
    }

    @Override
    public void clearValue() {
        departmentid = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
        // In read-only mode the icons are left as setIsReadOnly set them.
        if (!isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(departmentid);
    }

    @Override
    public String fieldValidate() {
        // Shows the message in tv_valid and returns it; contentValidate computes the same message
        // without touching the UI.
        String validMsg = contentValidate();
        showValidDetail(tv_valid, validMsg);
        return validMsg;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean bAllow) {
        super.setFieldAllowEmpty(bAllow);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // The only check is the required one, and the error text is the hint.
        if (!validRequired()) return hint;
        return "";
    }

    @Override
    public void onClick(View v) {
        //校验
        this.requestFocus();    //为了标签执行 focuschange ,执行js验证
        if (isReadOnly) {
            return;
        }
        if (EntityDeptDALEx.Forbidden.equals(limitDepartmentid)) {
            return;
        }
        // A null ExpandJS counts as no script; the filter script runs before the picker starts.
        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(filterjs)) {
            jsValidListener.onJSValidListener(filterjs);
        }
        // The hosting context must be a QuaroraBasicActivity; any other context throws
        // ClassCastException here.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, DepartmentTreeItemSingleSelectActivity.class);
        intent.putExtra(DepartmentTreeItemSingleSelectActivity.Tag_LimitID, limitDepartmentid);
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, getLabel());
        // The node list is wrapped in SerializableParams so it can travel as an intent extra.
        intent.putExtra(TreeItemSingleSelectActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeItemSingleSelectActivity.FIELDID, model.getFieldid());
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                TreeItemModel selected = (TreeItemModel) data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED);
                // A null selection keeps the current value, but doExpandJs still runs.
                if (selected != null) setValue(selected.getNodeId());
                doExpandJs();
            }
        });
    }


    @Override
    public boolean setValueByName(Object object) {
        // Resolves a name or path string through queryValidPath and uses only the first match's
        // last node id. It returns true only when that changes the value; for example, with
        // current value d1 and a first match ending in d1, it returns false and skips setValue. An
        // empty string yields no matches and returns false.
        List<NodePathsModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(object.toString())) {
            list.addAll(EntityDeptDALEx.get().queryValidPath(object.toString(), false));
        }
        if (list.size() == 0)
            return false;
        String value = list.get(0).getLastNodeId();
        String oldValue = getValue() == null ? "" : getValue();
        if (!oldValue.equals(value)) {
            setValue(list.get(0).getLastNodeId());
            return true;
        }
        return false;
    }

    @Override
    public void designateNodes(String orgpath, Boolean includeSub) {
        if (TextUtils.isEmpty(orgpath)) {
            return;
        }
        JSDesignateNode designateNodes = new JSDesignateNode(orgpath, includeSub, JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNodes)) {
            jsDesignateNodeList.add(designateNodes);
            JSDesignateNode.notifyNodePathChange(getContext(), designateNodes, model.getFieldid());
        }
    }

    @Override
    public void designateNode(String orgpath, Boolean includeSub) {
        if (TextUtils.isEmpty(orgpath)) {
            return;
        }
        JSDesignateNode designateNode = new JSDesignateNode(orgpath, includeSub, JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode)) {
            jsDesignateNodeList.add(designateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());
        }
    }

    @Override
    public void designateFilterNodes(String orgpath) {
        if (TextUtils.isEmpty(orgpath)) {
            return;
        }
        // Filter nodes are always stored with includeSub false.
        JSDesignateNode filterNode = new JSDesignateNode(orgpath, false, JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, filterNode)) {
            jsDesignateNodeList.add(filterNode);
            JSDesignateNode.notifyNodePathChange(getContext(), filterNode, model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // Listeners are notified only if there was something to clear; the list is emptied either
        // way.
        if (jsDesignateNodeList.size() > 0)
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
        jsDesignateNodeList.clear();
    }

    @Override
    public JSONArray getDesignateNode() {

        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode nodeModel : jsDesignateNodeList) {
                if (nodeModel.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("nodepath", nodeModel.getNodePath());
                    jsonObject.put("includeSubNode", nodeModel.isIncludeSubNode());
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

        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode nodeModel : jsDesignateNodeList) {
                if (nodeModel.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("nodepath", nodeModel.getNodePath());

                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Re-validating only while tv_valid is visible refreshes an existing error without showing
        // a new one for an untouched field.
        if (tv_valid.getVisibility() == View.VISIBLE) {
            fieldValidate();
        }
    }
}
