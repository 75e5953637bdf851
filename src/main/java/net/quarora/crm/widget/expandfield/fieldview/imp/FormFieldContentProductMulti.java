/*
 * A form field that lets the user pick several products from a tree, keeping the picks in an
 * insertion-ordered map keyed by node id. Values arrive by three routes. setValue starts a
 * background lookup of product details for the given ids. onClick opens
 * ProductTreeStructureActivity and applies the map it returns. setValueByJS parses a JSON array.
 * Apart from setValueByJS with null content, each route ends in setFieldValue or clearValue, which
 * update the shown text and showValue. Node rules added by the designate methods are sent to the
 * tree screen on every click and reported by getDesignateNode and getDesignateFilterNodes.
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

/**
 * 产品多选
 * */
public class FormFieldContentProductMulti extends FormFieldContentBase implements View.OnClickListener {

    /**
     * Keys read from each object of the JSON array given to setValueByJS.
     */
    public static final String VALUE_ID = "id";
    public static final String VALUE_NAME = "name";

    /**
     * Kept so that a newer dealProductNames call, or detaching the view, can cancel a lookup still
     * running.
     */
    private SimpleTask productDetailTask;

    /**
     * The LinkedHashMap keeps insertion order, so getValue and the shown names follow the order
     * items were added. A repeated id replaces the earlier entry instead of adding a second one.
     */
    private Map<String, TreeStructureListItem> selected = new LinkedHashMap<>();
    // 先得到JS设置的指定结点，放在集合里
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;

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


    public FormFieldContentProductMulti(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        // Style 1 selects the style2 layout; 0 and any other value fall back to style1.
        int style = model.getViewrules().getStyle();
        initView(context, style);
    }

    @Override
    protected void initView(Context context, int style) {

        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 0) {
            infalter.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (style == 1) {
            infalter.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            infalter.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Binding must follow inflation, because the bound views exist only once the layout is
        // inside this view, and the setters below use them.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // An isrequired of 0 allows empty; any other value makes the field required.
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
    public void setIsReadOnly(boolean bool) {
        // Read-only hides the clear icon, arrow and nav layout and drops the hint. Turning it off
        // shows the arrow and nav again but leaves the clear icon as it was.
        this.isReadOnly = bool;
        if (bool) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
            layout_nav.setVisibility(GONE);
            tv_content.setHint("");
        } else {
            layout_nav.setVisibility(VISIBLE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getValue() {
        // Joins node ids with commas in map order; ids a, b, c give "a,b,c", and an empty map
        // gives "". The list is a copy of the map values, so selected.size() equals list.size()
        // and no comma trails the last id.
        StringBuffer stringBuffer = new StringBuffer();
        List<TreeStructureListItem> list = new ArrayList<>();
        for (TreeStructureListItem item : selected.values()) {
            list.add(item);
        }
        for (int i = 0; i < list.size(); i++) {
            stringBuffer.append(list.get(i).getNodeId());
            if (i != selected.size() - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public void setShowValue(String text) {
        super.setShowValue(text);
        tv_content.setText(TextUtils.isEmpty(text) ? "" : text);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return showValue;
    }

    @Override
    public void setValue(Object value) {
        // Null and empty both clear the field; any other value's toString is sent as ids to the
        // lookup.
        String productNames = null == value ? "" : value.toString();
        if (!TextUtils.isEmpty(productNames))
            dealProductNames(productNames);
        else
            clearValue();
    }

    /**
     * A call made while an earlier lookup is still running cancels that lookup, so only the
     * latest ids are applied.
     */
    private void dealProductNames(final String productids) {
        // cancel(false) does not interrupt a request already in flight.
        if (null != productDetailTask && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(false);
        }
        productDetailTask = new SimpleTask() {
            private ProductDetailEntity productDetailEntity;

            @Override
            protected Object doInBackground(String... params) {
                // Kept as a field of the task so that onPostExecute can read its data list after
                // the request.
                productDetailEntity = new ProductDetailEntity();
                return productDetailEntity.request(productids, 0);
            }

            @Override
            protected void onPostExecute(Object object) {
                String result = object.toString();
                // The request returns "200" on success; any other text is treated as an error
                // message, shown as a toast after the field is cleared. getContext() must be an
                // QuaroraBasicActivity.
                if (!result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    clearValue();
                    ((QuaroraBasicActivity) getContext()).onToastErrorMsg(result);
                } else {
                    // A success with no data clears the field rather than keeping the old picks.
                    if (null == productDetailEntity.data || productDetailEntity.data.size() <= 0) {
                        clearValue();
                    } else {
                        // Old picks are replaced, not merged. Null details are skipped, and each
                        // detail becomes a tree item keyed by its product id.
                        selected.clear();
                        for (ProductDetailEntity.ProductDetail productDetail : productDetailEntity.data) {
                            if (null == productDetail) continue;
                            TreeStructureListItem treeStructureListItem = new TreeStructureListItem(productDetail.getProductId());
                            treeStructureListItem.setNodeName(productDetail.getProductname());
                            selected.put(treeStructureListItem.getNodeId(), treeStructureListItem);
                        }
                        setFieldValue(selected);
                    }
                }
            }
        };
        productDetailTask.startTask();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike the cancel in dealProductNames, this passes true and so asks to interrupt the
        // worker thread.
        if (null != productDetailTask && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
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
        // Resets the map, the text and showValue. Only when the field is editable does it hide the
        // clear icon and show the arrow again.
        selected.clear();
        tv_content.setText("");
        showValue = "";
        changeLabelColor(tv_label);
        if (!isReadOnly) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the map, not the displayed text.
        return selected.size() == 0;
    }

    @Override
    public String fieldValidate() {
        // The message is both shown in tv_valid and returned, and it is "" when valid.
        String errMessage = contentValidate();
        showValidDetail(tv_valid, errMessage);
        return errMessage;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // When the required check fails, the hint becomes the error, which for a label "产品" is
        // common_pleasechoose followed by "产品".
        boolean required = validRequired();
        if (!required) {
            return hint;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Focus is requested before the read-only check, so even a read-only field takes focus on
        // a tap.
        this.requestFocus();
        if (isReadOnly) {
            return;
        }
        // 处理触发JS动作
        String js = null == model.getExpandJS() ? "" : model.getExpandJS().getFilterjs();
        if (null != jsValidListener && !TextUtils.isEmpty(js)) {
            jsValidListener.onJSValidListener(js);
        }
        // The context must be a QuaroraBasicActivity, or this cast fails.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, ProductTreeStructureActivity.class);
        intent.putExtra(TreeStructureActivity.FIELDNAME, label);
        intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
        intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
        // Opens the tree in multi-select mode, passing the current picks and the JS node rules so
        // the tree can start from them.
        intent.putExtra(TreeStructureActivity.ISMULTI, true);
        intent.putExtra(TreeStructureActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeStructureActivity.FIELDID, model.getFieldid());
        intent.putExtra(TreeStructureActivity.Tag_Selected,new SerializableParams(selected));
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The returned map replaces the picks, and doExpandJs runs only after the new
                // value is applied.
                setReturnValue((Map<String, TreeStructureListItem>) ((SerializableParams) data.getSerializableExtra(TreeStructureActivity.Tag_Selected)).get());
                doExpandJs();
            }
        });
    }

    private void setReturnValue(Map<String, TreeStructureListItem> selected_new) {
        // A null or empty result clears the field. Otherwise the entries are copied into the
        // existing map, so selected stays the same instance.
        if (null == selected_new || selected_new.size() == 0) {
            clearValue();
            return;
        }
        selected.clear();
        selected.putAll(selected_new);
        setFieldValue(selected);
    }

    /**
     * The parameter shadows the field. When editable, names A, B, C show as "A等3个选项"; when
     * read-only, they show as "A,B,C". showValue is always the full comma join. An empty map
     * blanks only the text, leaving showValue unchanged and skipping the refresh.
     */
    public void setFieldValue(Map<String, TreeStructureListItem> selected) {
        List<String> stringList = new ArrayList<>();
        for (TreeStructureListItem item : selected.values()) {
            stringList.add(item.getNodeName());
        }
        if (stringList.size() == 0) {
            tv_content.setText("");
            return;
        }
        String show;
        if (isReadOnly) {
            show = TextUtils.join(",", stringList);
        } else {
            show = stringList.size() > 1 ?
                    String.format("%s等%d个选项", stringList.get(0), stringList.size())
                    :
                    stringList.get(0);
        }
        tv_content.setText(show);
        showValue = TextUtils.join(",", stringList);
        refreshViewAfterValueChanged();
    }

    /**
     * 指定多个结点
     */
    @Override
    public void designateNodes(String nodePath, Boolean isIncludeSubNode) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }
        // Empty paths are ignored. A rule that repeats one already in the list is neither added
        // nor announced; a new one is added and announced with this field's id.
        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, isIncludeSubNode, JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)){
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    /**
     * 指定某一个节点
     */
    @Override
    public void designateNode(String nodePath, Boolean isIncludeSubNode) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }
        // Same rule as designateNodes, but tagged as a single-node rule, the only kind
        // getDesignateNode reports.
        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, isIncludeSubNode, JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)){
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    /**
     * 过滤掉某些结点，过滤掉之后，剩下的节点就都显示出来
     * @param nodePath
     */
    @Override
    public void designateFilterNodes(String nodePath) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }
        // Filter rules carry no sub-node flag, so false is always stored.
        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, false, JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if(!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)){
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    /**
     * 清除指定节点的过滤条件
     */
    @Override
    public void clearFilter() {
        // The clear notice is sent only if rules exist, but the list is emptied either way.
        if (jsDesignateNodeList.size() > 0) {
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
        }
        jsDesignateNodeList.clear();
    }

    @Override
    public void setValueByJS(Object content) {
        // Null content skips parsing and only refreshes the view.
        if(content!=null){
            // JS所设置的格式是 ：[{"name":"","id":""}]
            selected.clear();
            try {
                JSONArray jsonArray = new JSONArray(content.toString());
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TreeStructureListItem treeStructureListItem = new TreeStructureListItem(jsonObject.getString(VALUE_ID));
                    treeStructureListItem.setNodeName(jsonObject.optString(VALUE_NAME));
                    selected.put(treeStructureListItem.getNodeId(), treeStructureListItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (selected.size() == 0) {
                clearValue();
            } else {
                setFieldValue(selected);
            }
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public JSONArray getDesignateNode() {
        // Reports only single-node rules, each with nodepath and includeSubNode. Rules from
        // designateNodes appear in neither this list nor the filter list.
        JSONArray jsonArray = new JSONArray();
        try {
            for(JSDesignateNode jsDesignateNode:jsDesignateNodeList){
                if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)){
                    JSONObject jobj = new JSONObject();
                    jobj.put("nodepath",jsDesignateNode.getNodePath());
                    jobj.put("includeSubNode",jsDesignateNode.isIncludeSubNode());
                    jsonArray.put(jobj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public JSONArray getDesignateFilterNodes() {
        // Reports only filter rules, each with just its nodepath.
        JSONArray jsonArray = new JSONArray();
        try {
            for(JSDesignateNode jsDesignateNode:jsDesignateNodeList){
                if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)){
                    JSONObject jobj = new JSONObject();
                    jobj.put("nodepath",jsDesignateNode.getNodePath());
                    jsonArray.put(jobj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Revalidates only when an error is already showing, so the message tracks value changes
     * without appearing early.
     */
    private void refreshViewAfterValueChanged(){
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == VISIBLE){
            fieldValidate();
        }
    }

    @Override
    public boolean setValueByName(Object value) {
        // Always false; this field cannot be set by name.
        return false;
    }
}
