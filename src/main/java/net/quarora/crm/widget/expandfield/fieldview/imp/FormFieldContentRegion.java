/*
 * Holds a single region picked from a tree, storing the region id as the field value and, after a
 * picker selection, the chosen tree node. A tap on an editable field runs the model's filter
 * script through jsValidListener. It then opens RegionTreeItemSingleSelectActivity with the
 * current node and the script-designated node list. The returned node goes through
 * setValue(TreeItemModel) and then doExpandJs. Values set from outside by id or by name go through
 * setValue(Object), which looks up the display name in EntityRegionDALEx. The designate* methods
 * collect node restrictions in jsDesignateNodeList, which is sent to the picker and read back as
 * JSON.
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
import net.quarora.crm.data.dalex.basedata.EntityRegionDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.customize.RegionTreeItemSingleSelectActivity;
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
 * Implements OnClickListener so the whole field is its own tap target; see onClick.
 */
public class FormFieldContentRegion extends FormFieldContentBase implements View.OnClickListener{

    public static final int Type_Region = 0x10;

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
     * Region id that getValue returns; isEmpty and validation read this, while the visible text
     * lives only in tv_content.
     */
    String regionid;
    /**
     * Tree node from the last picker selection, sent back to the picker as the preselected item;
     * it stays null when the value arrives through setValue(Object) or clearValue.
     */
    TreeItemModel region;

    //JS指定的节点配置
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<JSDesignateNode>();

    /**
     * Relies on the base constructor having stored model, since initView reads it for layout,
     * label, hint and rules.
     */
    public FormFieldContentRegion(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    /**
     * Style 1 inflates the second layout; 0 and any other value fall back to the first. Binding
     * must follow inflation, and setLabel, setIsReadOnly and setFieldAllowEmpty must follow
     * binding, because they touch the bound views.
     */
    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }

        ButterKnife.bind(this);

        setLabel(model.getFieldlabel());
        // This hint doubles as the error text contentValidate returns when a required field is
        // empty.
        setHint(getContext().getString(R.string.common_pleasechoose)+model.getFieldlabel());

        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        setFieldAllowEmpty (model.getValidrules().getIsrequired() == 0);

        this.setOnClickListener(this);

        // The clear icon starts hidden; setValue shows it once a non-empty value is set.
        this.img_clear.setVisibility(GONE);
        this.img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearValue does not touch the icons, so they are swapped here; the expand script
                // is then rerun just as it is after a picker selection.
                clearValue();
                img_clear.setVisibility(GONE);
                iv_trangle.setVisibility(VISIBLE);
                doExpandJs();
            }
        });
    }

    @Override
    public void setLabel(final String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)) {
            this.tv_label.setText("");
        }else {
            this.tv_label.setText(label);
        }
    }

    /**
     * Read-only hides the clear icon, arrow, nav area and hint. Turning it off shows the nav area
     * and arrow but never the clear icon, so a later setValue is what restores the icons for a
     * present value.
     */
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        super.isReadOnly = isReadOnly;
        if(isReadOnly){
            this.img_clear.setVisibility(GONE);
            this.iv_trangle.setVisibility(GONE);
            this.layout_nav.setVisibility(GONE);
            this.tv_content.setHint("");

            changeLabelColor(tv_label);
        }else{
            this.layout_nav.setVisibility(VISIBLE);
            this.iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getValue() {
        return this.regionid;
    }

    @Override
    public void setShowValue(String showValue) {
        super.setShowValue(showValue);
        this.tv_content.setText(TextUtils.isEmpty(showValue)?"":showValue);
    }

    /**
     * Returns the displayed text, which is a region name, not the id.
     */
    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(this.tv_content.getText().toString())?"":this.tv_content.getText().toString();
    }

    /**
     * Takes a region id, and null becomes "". The name is looked up locally; an unknown id keeps
     * the id but shows blank text. A stored region node for a different id is dropped, and the
     * clear/arrow icons follow the value unless the field is read-only.
     */
    @Override
    public void setValue(Object value) {
        // Example: setValue(null) gives regionid "", blank text, and, when editable, the clear
        // icon hidden and the arrow shown.
        String val = value == null ? "" : value.toString();
        this.regionid = val;
        // Drops a stale picker node so onClick will not preselect it. Example: the node holds id
        // "A" and setValue("B") is called, so region becomes null. Passing "A" again keeps the
        // node.
        if(this.region != null && !val.equals(this.region.getNodeId())){
            this.region = null;
        }
        // Icons are left alone when read-only because setIsReadOnly already hid them.
        if(!isReadOnly){
            boolean hasValue = !TextUtils.isEmpty(val);
            this.img_clear.setVisibility(hasValue ? VISIBLE : GONE);
            this.iv_trangle.setVisibility(hasValue ? GONE : VISIBLE);
        }
        if(!TextUtils.isEmpty(this.regionid)){
            // An id not found locally keeps regionid set but shows blank text, so isEmpty still
            // reports false.
            EntityRegionDALEx entityRegionDALEx = (EntityRegionDALEx) EntityRegionDALEx.get().findById(this.regionid);
            this.tv_content.setText(entityRegionDALEx != null ? entityRegionDALEx.getFullname() : "");
        }else{
            this.tv_content.setText("");
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // The icons are not reset here; the clear-icon handler does that itself.
        this.regionid = "";
        this.region = null;
        this.tv_content.setText("");

        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(regionid);
    }

    @Override
    public String fieldValidate() {
        // Shows the message from contentValidate in tv_valid and returns it; "" means valid.
        String detail = contentValidate();
        showValidDetail(tv_valid,detail);
        return detail;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        // isRequired is set by the super call from isAllowEmpty, so the required marker follows
        // it.
        view_require.setVisibility(isRequired? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if(!validRequired()){
            return hint;
        }else{
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Focus is taken before the read-only check, so tapping a read-only field still moves
        // focus to it.
        this.requestFocus();
        if(isReadOnly) return;
        // The filter script runs before the picker opens, and only when the model has expandJS
        // with a non-empty filterjs and a listener is set.
        String jsExpr = model.getExpandJS()==null?"":model.getExpandJS().getFilterjs();
        if(jsValidListener != null && !TextUtils.isEmpty(jsExpr)){
            jsValidListener.onJSValidListener(jsExpr);
        }
        // The cast assumes the host context is a QuaroraBasicActivity, whose
        // startActivityForListener delivers the picker result to the listener below.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, RegionTreeItemSingleSelectActivity.class);
        intent.putExtra(RegionTreeItemSingleSelectActivity.REGIONID, 100000);
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, model.getFieldlabel());
        intent.putExtra(TreeItemSingleSelectActivity.SELECTED, region);
        // The designate list is wrapped in SerializableParams so it can travel as an intent extra.
        intent.putExtra(TreeItemSingleSelectActivity.NODEPATH_CONFIGLIST,new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeItemSingleSelectActivity.FIELDID,model.getFieldid());
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The local model here shadows the field model and is the node returned by the
                // picker.
                TreeItemModel model = (TreeItemModel) data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED);
                setValue(model);
                doExpandJs();
            }
        });
    }

    /**
     * Takes the node as given and shows its show name with no database lookup. Unlike
     * setValue(Object), it sets the icons even when the field is read-only.
     */
    public void setValue(TreeItemModel treeItemModel){
        this.region = treeItemModel;
        this.regionid = treeItemModel.getNodeId();
        if(!TextUtils.isEmpty(this.regionid)){
            this.tv_content.setText(this.region.getShowName());
            this.img_clear.setVisibility(VISIBLE);
            this.iv_trangle.setVisibility(GONE);
        }else{
            this.img_clear.setVisibility(GONE);
            this.iv_trangle.setVisibility(VISIBLE);
            this.tv_content.setText("");
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public boolean setValueByName(Object valueName) {
        List<NodePathsModel> listSelectedRegionObjs = new ArrayList<NodePathsModel>();
        if(!TextUtils.isEmpty(valueName.toString())){
            listSelectedRegionObjs.addAll(EntityRegionDALEx.get().queryValidPath(valueName.toString(),false));
        }

        if(listSelectedRegionObjs.size() != 0){
            String valueId = listSelectedRegionObjs.get(0).getLastNodeId();
            String nowValueId = getValue()==null?"":getValue();
            if(!nowValueId.equals(valueId)){
                setValue(valueId);
                return true;
            }
        }
        return false;
    }

    @Override
    public void designateNodes(String nodePath,Boolean isIncludeSubNode) {
        if(TextUtils.isEmpty(nodePath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodePath,isIncludeSubNode,JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if(!JSDesignateNode.isNodeCofigRepeat(this.jsDesignateNodeList,designateNode)){
            this.jsDesignateNodeList.add(designateNode);
            JSDesignateNode.notifyNodePathChange(this.getContext(),designateNode, model.getFieldid());
        }
    }

    @Override
    public void designateNode(String nodePath,Boolean isIncludeSubNode) {
        if(TextUtils.isEmpty(nodePath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodePath,isIncludeSubNode,JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if(!JSDesignateNode.isNodeCofigRepeat(this.jsDesignateNodeList,designateNode)){
            this.jsDesignateNodeList.add(designateNode);
            JSDesignateNode.notifyNodePathChange(this.getContext(),designateNode, model.getFieldid());
        }
    }

    @Override
    public void designateFilterNodes(String nodePath) {
        if(TextUtils.isEmpty(nodePath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodePath,false,JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if(!JSDesignateNode.isNodeCofigRepeat(this.jsDesignateNodeList,designateNode)){
            this.jsDesignateNodeList.add(designateNode);
            JSDesignateNode.notifyNodePathChange(this.getContext(),designateNode, model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // A clear notice is sent only when something was designated; the list is emptied either
        // way.
        if(jsDesignateNodeList.size()>0){
            JSDesignateNode.notifyClearFilter(this.getContext(),model.getFieldid());
        }
        this.jsDesignateNodeList.clear();
    }

    @Override
    public JSONArray getDesignateNode() {
        JSONArray jsonArray = new JSONArray();
        try {
            for(JSDesignateNode designateNode :jsDesignateNodeList){
                if(designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath",designateNode.getNodePath());
                    jsonObject.put("includeSubNode",designateNode.isIncludeSubNode());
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
        // Only DESIGNATEFILTERNODES entries are returned, each with its nodepath alone.
        JSONArray jsonArray = new JSONArray();
        try {
            for(JSDesignateNode designateNode :jsDesignateNodeList){
                if(designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath",designateNode.getNodePath());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Validation reruns only while tv_valid is visible, so a message already shown follows the new
     * value without a first message appearing early.
     */
    private void refreshViewAfterValueChanged(){
        changeLabelColor(tv_label);
        if(tv_valid.getVisibility() == VISIBLE) {
            fieldValidate();
        }
    }

}
