/*
 * A multi-select form field for product series that keeps the chosen tree nodes in an
 * insertion-ordered map keyed by node id, shows their names, and returns their ids as a comma
 * list. A selection arrives in one of three ways: setValue looks the ids up in the background,
 * onClick opens a tree picker and takes its result, and setValueByJS parses a JSON array. Each of
 * these ends in setFieldValue or clearValue, which keep the displayed text and showValue in step
 * with the map. The designate methods collect node-path rules in jsDesignateNodeList; the picker
 * receives that list, and the getDesignate methods report it back.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import net.quarora.crm.data.entity.tree.ProductDetailEntity;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.treestructure.ProductTreeStructureActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.ui.treestructure.TreeStructureActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class FormFieldContentProductSeriesMulti extends FormFieldContentBase implements View.OnClickListener {

    /**
     * The current selection, keyed by node id. Its iteration order sets both the id order in
     * getValue and the name order in setFieldValue.
     */
    private Map<String, TreeStructureListItem> selected = new LinkedHashMap<String, TreeStructureListItem>();

    public final static String VALUE_ID = "id";
    public final static String VALUE_NAME = "name";

    /**
     * initView reads model, so model must already be set when the base constructor returns.
     */
    public FormFieldContentProductSeriesMulti(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode labelMode) {
        super(context, model,labelMode);
        initView(context, model.getViewrules().getStyle());
    }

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

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 picks the second layout; style 0 and any other value fall back to the first.
        if(style==0){
            layoutInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }else if(style==1){
            layoutInflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        }else{
            layoutInflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Binding has to follow inflation because the bound views come from the inflated layout,
        // and the setters below use them.
        ButterKnife.bind(this);

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        // Only isreadonly == 1 makes the field read-only, and only isrequired == 0 allows it to be
        // empty, so any other value makes it required.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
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
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // The read-only branch hides the clear icon, arrow and nav area and blanks the hint; the
        // editable branch shows the nav area and arrow again but leaves the clear icon as it is.
        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getValue() {
        // Joins node ids in selection order, so ids a, b and c give "a,b,c", and an empty
        // selection gives "".
        StringBuilder productSeriesIDs = new StringBuilder();
        List<TreeStructureListItem> data = new ArrayList<>(selected.values());
        for (int i = 0; i < data.size(); i++) {
            TreeStructureListItem treeStructureListItem = data.get(i);
            productSeriesIDs.append(treeStructureListItem.getNodeId());
            if(i != selected.size() -1){
                productSeriesIDs.append(",");
            }
        }
        return productSeriesIDs.toString();
    }

    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return showValue;
    }

    @Override
    public void setValue(Object o) {
        // A null or empty value clears the field; anything else is passed to the lookup as the id
        // string.
        String value = o == null ? "" : o.toString();
        if(!TextUtils.isEmpty(value)){
            dealProductSeriesNames(value);
        }else{
            clearValue();
        }
    }

    private SimpleTask productDetailTask;
    /**
     * Looks up the series for the given ids and replaces the selection with the result, so the
     * names are known before anything is shown.
     */
    private void dealProductSeriesNames(final String productseriesids) {
        // A new value cancels a lookup that is still running, so only the latest value is applied.
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(false);
        }
        productDetailTask = new SimpleTask() {
            private ProductDetailEntity productDetailEntity;
            @Override
            protected Object doInBackground(String... params) {
                // The entity is kept in a field so that onPostExecute can read the data that
                // request filled in.
                productDetailEntity = new ProductDetailEntity();
                return productDetailEntity.request(productseriesids, 1);
            }
            @Override
            protected void onPostExecute(Object o) {
                String result = o.toString();
                // Only a result of "200" counts as success. Any other result clears the field and
                // is shown as a toast, which needs the context to be an QuaroraBasicActivity.
                if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    // A successful lookup that returns no items clears the field instead of
                    // leaving the old selection.
                    if(productDetailEntity.data != null && productDetailEntity.data.size() > 0){
                        // The selection is replaced, not merged. A repeated product set id keeps
                        // its first position and takes the last name.
                        selected.clear();
                        for (ProductDetailEntity.ProductDetail productDetail : productDetailEntity.data) {
                            TreeStructureListItem listItem = new TreeStructureListItem(productDetail.getProductsetid());
                            listItem.setNodeName(productDetail.getProductsetname());
                            selected.put(listItem.getNodeId(), listItem);
                        }
                        setFieldValue(selected);
                    }else{
                        clearValue();
                    }
                } else {
                    clearValue();
                    ((QuaroraBasicActivity)getContext()).onToastErrorMsg(result);
                }
            }
        };
        productDetailTask.startTask();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike the cancel in dealProductSeriesNames, this one passes true, so a lookup still
        // running when the view leaves the window is interrupted.
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(true);
        }
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Unlike refreshViewAfterValueChanged, this only updates the label colour and does not
        // rerun validation.
        selected.clear();
        showValue = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the selection map, not from the displayed text.
        return selected.size() == 0;
    }

    @Override
    public String fieldValidate() {
        // An empty message means the field is valid; whatever comes back is also shown in
        // tv_valid.
        String msg = contentValidate();
        showValidDetail(tv_valid, msg);
        return msg;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is updated by the super call, so the required marker is set only after it.
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // The hint doubles as the error message, for example the "please choose" text followed by
        // the label.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Focus is requested before the read-only check, so a read-only field still takes focus
        // but opens nothing.
        requestFocus();
        if (isReadOnly){
            return;
        }
        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        // The filter script runs before the picker opens, so its designate calls can add to
        // jsDesignateNodeList in time to be sent below.
        if(jsValidListener!=null && !TextUtils.isEmpty(filterjs)){
            jsValidListener.onJSValidListener(filterjs);
        }

        // The context must be a QuaroraBasicActivity, because the result arrives through its
        // listener mechanism.
        QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context,ProductTreeStructureActivity.class);
        intent.putExtra(TreeStructureActivity.FIELDNAME, label);
        intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
        intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
        // The picker is set up for multiple selection, parent data only, and search turned off
        // while its icon stays visible.
        intent.putExtra(TreeStructureActivity.ISMULTI, true);
        intent.putExtra(TreeStructureActivity.ISONLYPARENTDATA, true);
        intent.putExtra(TreeStructureActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeStructureActivity.FIELDID, model.getFieldid());
        // The current selection is sent so the picker opens with it already checked.
        intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(selected));

        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams serializableParams = (SerializableParams) data.getSerializableExtra(TreeStructureActivity.Tag_Selected);
                // The returned map replaces the selection before the expand script runs, so the
                // script sees the new value.
                setReturnValue((Map<String, TreeStructureListItem>) serializableParams.get());
                doExpandJs();
            }
        });
    }

    private void setReturnValue(Map<String, TreeStructureListItem> productseries) {
        // A null or empty result from the picker clears the field.
        if(productseries!=null && productseries.size()!=0){
            selected.clear();
            selected.putAll(productseries);
            setFieldValue(selected);

        }else{
            clearValue();
        }
    }

    /**
     * Builds the name list in selection order. With no names it blanks only the text, leaving
     * showValue and the selection as they were.
     */
    public void setFieldValue(Map<String, TreeStructureListItem> productseries) {
        List<String> names = new ArrayList<>();
        for (TreeStructureListItem listItem : productseries.values()) {
            names.add(listItem.getNodeName());
        }
        if(names.size()==0){
            tv_content.setText("");
            return;
        }

        // Editable fields show a short summary when several items are selected
        String showValue = isReadOnly ? TextUtils.join(",", names) : ((names.size() > 1) ? String.format("%s等%d个选项", names.get(0), names.size()) : names.get(0));
        // Take names A, B and C: an editable field displays A followed by the count 3, and a
        // read-only field displays "A,B,C".
        tv_content.setText(showValue);
        // The stored showValue is always the full comma-joined list, whatever the display shows.
        this.showValue = TextUtils.join(",",names);
        refreshViewAfterValueChanged();
    }

    /**
     * Node-path rules set by script; each is added only if isNodeCofigRepeat reports no equal
     * rule, and each addition is announced with this field's id.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    @Override
    public void designateNodes(String nodepath, Boolean includeSubnode) {
        // An empty path is ignored, so no rule is stored or announced.
        if(TextUtils.isEmpty(nodepath))
            return;
        JSDesignateNode data = new JSDesignateNode(nodepath, includeSubnode,JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList,data)){
            jsDesignateNodeList.add(data);
            JSDesignateNode.notifyNodePathChange(getContext(),data,model.getFieldid());
        }
    }

    @Override
    public void designateNode(String nodepath, Boolean includeSubnode) {
        if(TextUtils.isEmpty(nodepath))
            return;
        JSDesignateNode data = new JSDesignateNode(nodepath, includeSubnode,JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList,data)){
            jsDesignateNodeList.add(data);
            JSDesignateNode.notifyNodePathChange(getContext(),data,model.getFieldid());
        }
    }

    @Override
    public void designateFilterNodes(String nodepath) {
        if(TextUtils.isEmpty(nodepath))
            return;
        // Filter rules never include subnodes, so includeSubnode is fixed at false here.
        JSDesignateNode data = new JSDesignateNode(nodepath, false,JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList,data)){
            jsDesignateNodeList.add(data);
            JSDesignateNode.notifyNodePathChange(getContext(),data,model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        // The clear notice is sent only when there were rules to clear.
        if(jsDesignateNodeList.size() > 0){
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
        }
        jsDesignateNodeList.clear();
    }

    @Override
    public void setValueByJS(Object value) {
        // A null value leaves the selection as it was but still refreshes the label and
        // validation.
        if(value!=null){
            selected.clear();
            try {
                JSONArray jsonArray = new JSONArray(value.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing id throws and ends the loop, while a missing name becomes an empty
                    // string. Items added before a parse error stay selected, so
                    // '[{"id":"7","name":"X"}]' selects one node, 7, named X.
                    TreeStructureListItem listItem = new TreeStructureListItem(jsonObject.getString(VALUE_ID));
                    listItem.setNodeName(jsonObject.optString(VALUE_NAME));
                    selected.put(listItem.getNodeId(), listItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(selected.size() == 0){
                clearValue();
            }else{
                setFieldValue(selected);
            }
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public boolean setValueByName(Object value) {
        // Setting by name is not supported here, so it returns false and changes nothing.
        return false;
    }

    @Override
    public JSONArray getDesignateNode() {
        JSONArray array = new JSONArray();
        try {
            for (JSDesignateNode data : jsDesignateNodeList) {
                // Only rules from designateNode are reported here, with their include-subnode
                // flag; rules from designateNodes are left out.
                if(data.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath", data.getNodePath());
                    jsonObject.put("includeSubNode", data.isIncludeSubNode());
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public JSONArray getDesignateFilterNodes() {
        JSONArray array = new JSONArray();
        try {
            for (JSDesignateNode data : jsDesignateNodeList) {
                // Filter rules are reported with their path only, as they carry no subnode flag.
                if(data.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("nodepath", data.getNodePath());
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        // Validation reruns only while an error is showing, so a shown error updates or clears as
        // the value changes, and a hidden one stays hidden.
        if (tv_valid.getVisibility() == View.VISIBLE) {
            fieldValidate();
        }
    }
}
