/*
 * A single-choice form field for one product series node, which the user picks from a tree screen.
 * The pick is held in selected: its node id is the field value, and its name is shown in
 * tv_content. A value can arrive from the tree screen's result, from a script through
 * setValueByJS, or through setValue, which may look up the name with a background request.
 * Node-path rules sent by scripts build up in jsDesignateNodeList and are handed to the tree
 * screen on each click. Each value change calls refreshViewAfterValueChanged, which recolours the
 * label and revalidates only while an error text is showing.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.HashMap;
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
 * 产品系列单选
 */
public class FormFieldContentProductSeriesSingle extends FormFieldContentBase implements View.OnClickListener {

    /**
     * ButterKnife.bind in initView fills these view fields; they are package-private because the
     * binding class in the same package assigns them directly.
     */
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
     * Node-path rules from the designate methods, each added once, as isNodeCofigRepeat rejects
     * duplicates; clearFilter empties the list, and onClick sends it to the tree screen as
     * NODEPATH_CONFIGLIST.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();
    /**
     * Keys read from the first JSON object that setValueByJS receives.
     */
    public static final String VALUE_NAME = "name";
    public static final String VALUE_ID = "id";
    public static final int Type_EntityProductSeries = 29;

    /**
     * The current selection; null means empty, so getValue returns "" and isEmpty returns true.
     */
    TreeStructureListItem selected;

    /**
     * initView runs straight after the superclass constructor, so the bound views exist before any
     * setter touches them.
     */
    public FormFieldContentProductSeriesSingle(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, fieldDescriptModel, mode);
        initView(context, fieldDescriptModel.getViewrules().getStyle());
    }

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

        // Binding must come before the setters below, because each of them writes to bound views.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        // An isreadonly of 1 makes the field read-only; an isrequired of 0 allows an empty value,
        // and any other number makes it required.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // A click anywhere on the field opens the tree picker, and the clear icon stays hidden
        // until a value is set.
        setOnClickListener(this);
        img_clear.setVisibility(GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, doExpandJs runs, just as it does after a pick in onClick.
                clearValue();
                doExpandJs();
            }
        });
    }

    @Override
    public void setLabel(String label) {
        // A null or empty label is shown as empty text.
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
        if (isReadOnly) {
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
        return selected == null ? "" : selected.getNodeId();
    }

    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object object) {
        String value = object == null ? "" : object.toString();
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(tv_content.getText().toString())) {
                dealProductSeriesNames(value);
            } else {
                selected = new TreeStructureListItem(value);
                selected.setNodeName(tv_content.getText().toString());
                tv_content.setText(selected.getNodeName());
                if (!isReadOnly) {
                    img_clear.setVisibility(VISIBLE);
                    iv_trangle.setVisibility(GONE);
                } else {
                    img_clear.setVisibility(GONE);
                    iv_trangle.setVisibility(GONE);
                }
                refreshViewAfterValueChanged();
            }
        } else {
            clearValue();
        }
    }

    private void dealProductSeriesNames(String productseriesids) {
        // A call made while a request is still running cancels that request, so only the latest
        // id is applied.
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(false);
        }

        productDetailTask = new SimpleTask() {

            // Filled on the worker thread and read in onPostExecute on the UI thread, which is how
            // the parsed data reaches the result handler.
            private ProductDetailEntity productDetailEntity;

            @Override
            protected Object doInBackground(String... params) {
                productDetailEntity = new ProductDetailEntity();
                return productDetailEntity.request(productseriesids, 1);
            }

            @Override
            protected void onPostExecute(Object object) {
                // The request result string is compared with TAG_SUCCESS. Any other text clears
                // the field and is shown as an error toast, which needs the context to be a
                // QuaroraBasicActivity.
                String msg = object.toString();
                if (!msg.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    clearValue();
                    ((QuaroraBasicActivity) getContext()).onToastErrorMsg(msg);
                } else {
                    if (productDetailEntity.data != null && productDetailEntity.data.size() > 0) {
                        // Each entry overwrites selected, so when several are returned the last
                        // one is kept.
                        for (ProductDetailEntity.ProductDetail productDetail : productDetailEntity.data) {
                            selected = new TreeStructureListItem(productDetail.getProductsetid());
                            selected.setNodeName(productDetail.getProductsetname());
                        }

                        if (selected != null) {
                            tv_content.setText(selected.getNodeName());
                            if (!isReadOnly) {
                                img_clear.setVisibility(VISIBLE);
                                iv_trangle.setVisibility(GONE);
                            } else {
                                img_clear.setVisibility(GONE);
                                iv_trangle.setVisibility(GONE);
                            }
                        } else {
                            tv_content.setText("");
                        }

                        refreshViewAfterValueChanged();
                    } else {
                        clearValue();
                    }
                }
            }
        };
        productDetailTask.startTask();
    }

    /**
     * Shared by dealProductSeriesNames and onDetachedFromWindow, so either of them can find a
     * lookup that is still running and cancel it.
     */
    private SimpleTask productDetailTask;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(true);
        }
    }

    /**
     * Stores the item picked on the tree screen. Text and icons change only for a non-null item,
     * while the label refresh runs in either case.
     */
    public void setReturnValue(TreeStructureListItem selected) {
        this.selected = selected;
        if (this.selected != null) {
            tv_content.setText(this.selected.getNodeName());
            if (!isReadOnly) {
                img_clear.setVisibility(VISIBLE);
                iv_trangle.setVisibility(GONE);
            } else {
                img_clear.setVisibility(GONE);
                iv_trangle.setVisibility(GONE);
            }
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
        selected = null;
        tv_content.setText("");
        changeLabelColor(tv_label);

        if (!isReadOnly) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public String fieldValidate() {
        String error = contentValidate();
        showValidDetail(tv_valid, error);
        return error;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean fieldAllowEmpty) {
        super.setFieldAllowEmpty(fieldAllowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (validRequired()) {
            return "";
        } else {
            return hint;
        }
    }

    @Override
    public void onClick(View v) {
        // Focus is requested before the read-only check, so a read-only field still takes focus
        // but opens nothing.
        requestFocus();
        if (isReadOnly) {
            return;
        }

        // The field's filter script, if any, goes to the JS listener before the picker opens.
        String filterJS = "";
        if (model.getExpandJS() != null) {
            filterJS = model.getExpandJS().getFilterjs();
        }

        if (jsValidListener != null && !TextUtils.isEmpty(filterJS)) {
            jsValidListener.onJSValidListener(filterJS);
        }

        // The picker is set to single choice and parents only, with search off but the search icon
        // shown. Any current selection is preselected, keyed by its node id.
        QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, ProductTreeStructureActivity.class);
        intent.putExtra(TreeStructureActivity.FIELDNAME, label);
        intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
        intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
        intent.putExtra(TreeStructureActivity.ISMULTI, false);
        intent.putExtra(TreeStructureActivity.ISONLYPARENTDATA, true);

        if (selected != null) {
            Map<String, TreeStructureListItem> params = new HashMap<>();
            params.put(selected.getNodeId(), selected);
            intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(params));
        }

        intent.putExtra(TreeStructureActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeStructureActivity.FIELDID, model.getFieldid());

        Log.d("mytest", "---- jsnode size : " + jsDesignateNodeList.size());

        // On return, the first entry of the Tag_Selected map becomes the selection, and an empty
        // map keeps the old one. doExpandJs runs in both cases.
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams selectedParams = (SerializableParams) data
                        .getSerializableExtra("Tag_Selected");
                Map<String, TreeStructureListItem> selectedItems = (Map<String, TreeStructureListItem>) selectedParams.get();
                if (selectedItems != null && selectedItems.size() > 0) {
                    setReturnValue(selectedItems.values().iterator().next());
                }
                doExpandJs();
            }
        });
    }

    @Override
    public void designateNodes(String nodePath, Boolean includeSubNode) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }

        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, includeSubNode, JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)) {
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    @Override
    public void designateNode(String nodePath, Boolean includeSubNode) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }

        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, includeSubNode, JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)) {
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    @Override
    public void designateFilterNodes(String nodePath) {
        if (TextUtils.isEmpty(nodePath)) {
            return;
        }

        JSDesignateNode jsDesignateNode = new JSDesignateNode(nodePath, false, JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if (!JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, jsDesignateNode)) {
            jsDesignateNodeList.add(jsDesignateNode);
            JSDesignateNode.notifyNodePathChange(getContext(), jsDesignateNode, model.getFieldid());
        }
    }

    @Override
    public void clearFilter() {
        if (jsDesignateNodeList.size() > 0) {
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());
        }
        jsDesignateNodeList.clear();
    }

    @Override
    public void setValueByJS(Object jsValue) {
        if (jsValue != null) {
            String nodeName = "";
            String nodeId = "";
            try {
                JSONArray array = new JSONArray(jsValue.toString());
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    nodeName = obj.getString(VALUE_NAME);
                    nodeId = obj.getString(VALUE_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(nodeName) && !TextUtils.isEmpty(nodeId)) {
                if (selected == null) {
                    selected = new TreeStructureListItem(nodeId);
                }
                selected.setNodeId(nodeId);
                selected.setNodeName(nodeName);

                tv_content.setText(nodeName);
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
    public JSONArray getDesignateNode() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode node : jsDesignateNodeList) {
                if (node.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
                    JSONObject obj = new JSONObject();
                    obj.put("nodepath", node.getNodePath());
                    obj.put("includeSubNode", node.isIncludeSubNode());
                    jsonArray.put(obj);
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
            for (JSDesignateNode node : jsDesignateNodeList) {
                if (node.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
                    JSONObject obj = new JSONObject();
                    obj.put("nodepath", node.getNodePath());
                    jsonArray.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Revalidation happens only while tv_valid is visible. A shown error therefore clears once it
     * is fixed, but no error appears before an explicit fieldValidate.
     */
    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == VISIBLE) {//如果校验提示框显示才进行内容校验
            fieldValidate();
        }
    }

    @Override
    public boolean setValueByName(Object jsValue) {
        return false;
    }
}
