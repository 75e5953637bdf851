/*
 * A form field that holds one selected product node, set by picking it in a product tree screen,
 * by a script passing JSON, or by resolving an id to a name with a background request. The chosen
 * item lives in selected, and its node id is the field's value; tv_content holds the shown text.
 * The setters then update the clear and arrow icons and call refreshViewAfterValueChanged. Script
 * calls collect node path rules in jsDesignateNodeList. That list is sent to the tree screen on
 * each click and can be read back as JSON.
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
 * 描述：表单产品树
 */
public class FormFieldContentProductSingle extends FormFieldContentBase implements View.OnClickListener {
    public static final String VALUE_ID = "id";
    public static final String VALUE_NAME = "name";

    public static final int Type_EntityProduct = 28;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    /**
     * The current choice; null means empty, which isEmpty and getValue both rely on.
     */
    TreeStructureListItem selected;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_clear)
    ImageView img_clear;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;
    /**
     * Node path rules added by script calls. Entries already present are not added again, and
     * clearFilter empties the list.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    /**
     * initView reads the model field rather than the parameter, so it depends on the superclass
     * constructor having stored the model.
     */
    public FormFieldContentProductSingle(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode labelPos) {
        super(context, model, labelPos);
        initView(context, model.getViewrules().getStyle());

    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 picks the second layout; style 0 and any other value use the first.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_select_style1,
                    this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_common_select_style1,
                    this);
        }
        // Binding has to follow inflation, because the bound views exist only once the layout has
        // been added. The setters called below all use those views.
        ButterKnife.bind(this);
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        // Read-only when isreadonly is 1, and required whenever isrequired is anything but 0.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setOnClickListener(this);
        img_clear.setVisibility(GONE);
        // Clearing is followed by doExpandJs, the same call made after a pick in onClick.
        img_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearValue();
                doExpandJs();
            }
        });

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
        // Read-only hides both icons and the nav area and drops the hint. Switching back shows the
        // arrow but not the clear icon or the hint, whatever the value.
        if (isReadOnly) {
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
            layout_nav.setVisibility(GONE);
            tv_content.setHint("");
        } else {
            layout_nav.setVisibility(VISIBLE);
            iv_trangle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getValue() {
        // Returns an empty string, not null, when nothing is selected.
        return selected == null ? "" : selected.getNodeId();
    }

    @Override
    public void setShowValue(String showValue) {
        super.setShowValue(showValue);
        tv_content.setText(TextUtils.isEmpty(showValue) ? "" : showValue);
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // If the field already shows text, that text is taken as the name of the given id with no
        // lookup. Otherwise the id is resolved by a server request: setValue("P1") on an empty
        // field starts dealProductNames("P1"), and the name appears only when the response
        // arrives.
        String productIds = value == null ? "" : value.toString();
        if (TextUtils.isEmpty(productIds)) {
            clearValue();
            return;
        }
        if (TextUtils.isEmpty(tv_content.getText().toString())) {
            dealProductNames(productIds);
        } else {
            TreeStructureListItem productListItem = new TreeStructureListItem(productIds);
            productListItem.setNodeName(tv_content.getText().toString());
            selected = productListItem;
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
    }

    private SimpleTask productDetailTask;

    /**
     * 按产品id请求产品名称并显示
     *
     * @param productids
     */
    private void dealProductNames(final String productids) {
        // A call made while a lookup is running cancels that lookup, so only the latest id is
        // applied.
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(false);
        }
        // The task keeps its own entity, so onPostExecute can read the data that doInBackground
        // filled in.
        productDetailTask = new SimpleTask() {
            private ProductDetailEntity productDetailEntity;

            @Override
            protected Object doInBackground(String... params) {
                productDetailEntity = new ProductDetailEntity();
                return productDetailEntity.request(productids, 0);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Only a response code of "200" counts as success. Any other code clears the field
                // and is shown as a toast, which needs the context to be an QuaroraBasicActivity.
                String code = o.toString();
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    if (productDetailEntity.data != null && productDetailEntity.data.size() > 0) {
                        // When several details come back, the last non-null one wins, since each
                        // pass replaces selected.
                        for (ProductDetailEntity.ProductDetail productDetail : productDetailEntity.data) {
                            if (productDetail != null) {
                                selected = new TreeStructureListItem(productDetail.getProductId());
                                selected.setNodeName(productDetail.getProductname());
                            }
                        }
                        // selected is not reset before the loop, so if every entry is null, an
                        // earlier selection stays and its name is shown again.
                        if (selected != null) {
                            tv_content.setText(selected.getNodeName());
                            if (!isReadOnly) {
                                img_clear.setVisibility(VISIBLE);
                                iv_trangle.setVisibility(View.GONE);
                            } else {
                                img_clear.setVisibility(GONE);
                                iv_trangle.setVisibility(View.GONE);
                            }
                        } else {
                            tv_content.setText("");
                        }
                        refreshViewAfterValueChanged();
                    } else {
                        // An empty data list clears the field as a failure does, but with no
                        // toast.
                        clearValue();
                    }

                } else {
                    clearValue();
                    ((QuaroraBasicActivity) getContext()).onToastErrorMsg(code);
                }
            }
        };
        productDetailTask.startTask();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a lookup that ends
        // after detach does not touch these views.
        if (productDetailTask != null && productDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            productDetailTask.cancel(true);
        }
    }

    /**
     * Takes the item chosen in the tree screen. With isCodeing set to 1, the product set code is
     * shown instead of the node name, while getValue still returns the node id. A null item only
     * nulls selected and refreshes, leaving the text and icons as they were.
     */
    public void setReturnValue(TreeStructureListItem item) {
        this.selected = item;
        if (selected != null) {
            if (getModel().getViewconfig().getIsCodeing() == 1) {
                tv_content.setText(selected.getProductsetcode());
            } else {
                tv_content.setText(selected.getNodeName());
            }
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
        // Clearing only recolours the label; unlike the setters, it does not re-run validation.
        changeLabelColor(tv_label);
        // In read-only mode the icons stay hidden, as setIsReadOnly left them.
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
        String errMsg = contentValidate();
        showValidDetail(tv_valid, errMsg);
        return errMsg;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is updated by the superclass call above, so the marker follows the new rule.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // A required field left empty fails with its hint as the message, that is, the "please
        // choose" string followed by the label.
        if (validRequired() == false) return hint;
        return "";
    }

    @Override
    public void onClick(View view) {
        // Focus is taken even for a read-only field, before the read-only check returns.
        this.requestFocus();
        if (isReadOnly) return;

        // The filter script is handed to the listener before jsDesignateNodeList is put into the
        // intent below.
        String fieldexp = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(fieldexp)) {
            jsValidListener.onJSValidListener(fieldexp);
        }
        // The cast requires the context to be a QuaroraBasicActivity, which starts the screen and
        // delivers its result to the listener.
        final QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(activity, ProductTreeStructureActivity.class);
        intent.putExtra(TreeStructureActivity.FIELDNAME, label);
        intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
        intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
        intent.putExtra(TreeStructureActivity.ISMULTI, false);
        // The current pick is sent keyed by its node id.
        if (selected != null) {
            Map<String, TreeStructureListItem> selectedMap = new HashMap<>();
            selectedMap.put(selected.getNodeId(), selected);
            intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(selectedMap));
        }
        intent.putExtra(TreeStructureActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
        intent.putExtra(TreeStructureActivity.FIELDID, model.getFieldid());
        Log.d("mytest", "---- jsnode size : " + jsDesignateNodeList.size());
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // With ISMULTI false, a single item is expected, and the first value of the map is
                // used. The expand script runs even when nothing was returned.
                SerializableParams params = (SerializableParams) data.getSerializableExtra(TreeStructureActivity.Tag_Selected);
                final Map<String, TreeStructureListItem> selected = (Map<String, TreeStructureListItem>) params.get();
                if (selected != null && selected.size() > 0) {
                    setReturnValue(selected.values().iterator().next());
                }
                doExpandJs();
            }
        });

    }

    @Override
    public void designateNodes(String nodepath, Boolean includesubnode) {
        if (TextUtils.isEmpty(nodepath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, includesubnode, JSDesignateNode.JSNODETYPE_DESIGNATENODES);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode)) return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());

    }

    @Override
    public void designateNode(String nodepath, Boolean includesubnode) {
        if (TextUtils.isEmpty(nodepath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, includesubnode, JSDesignateNode.JSNODETYPE_DESIGNATENODE);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode)) return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());

    }

    @Override
    public void designateFilterNodes(String nodepath) {
        if (TextUtils.isEmpty(nodepath)) return;
        JSDesignateNode designateNode = new JSDesignateNode(nodepath, false, JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES);
        if (JSDesignateNode.isNodeCofigRepeat(jsDesignateNodeList, designateNode)) return;
        jsDesignateNodeList.add(designateNode);
        JSDesignateNode.notifyNodePathChange(getContext(), designateNode, model.getFieldid());
    }

    @Override
    public void clearFilter() {
        // The clear notice is sent only when rules exist, so clearing an empty list is silent.
        if (jsDesignateNodeList.size() > 0) {
            JSDesignateNode.notifyClearFilter(getContext(), model.getFieldid());

        }
        jsDesignateNodeList.clear();
    }

    @Override
    public boolean setValueByName(Object value) {
        // Setting by name is not supported here, and callers always get false.
        return false;
    }

    @Override
    public void setValueByJS(Object value) {

        if (value != null) {
            String name = "";
            String id = "";
            try {
                JSONArray valueArr = new JSONArray(value.toString());
                if (valueArr.length() > 0) {
                    JSONObject unitJson = valueArr.getJSONObject(0);
                    name = unitJson.getString(VALUE_NAME);
                    id = unitJson.getString(VALUE_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                clearValue();
            } else {
                // An existing selected item is updated in place rather than replaced.
                if (selected == null) {
                    selected = new TreeStructureListItem(id);
                }
                selected.setNodeId(id);
                selected.setNodeName(name);
                tv_content.setText(name);
                if (!isReadOnly) {
                    img_clear.setVisibility(VISIBLE);
                    iv_trangle.setVisibility(GONE);
                } else {
                    img_clear.setVisibility(GONE);
                    iv_trangle.setVisibility(GONE);
                }
            }

        }

        // Runs for a null value too.
        refreshViewAfterValueChanged();
    }

    @Override
    public JSONArray getDesignateNode() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (JSDesignateNode designateNode : jsDesignateNodeList) {
                if (designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
                    JSONObject object = new JSONObject();
                    object.put("nodepath", designateNode.getNodePath());
                    object.put("includeSubNode", designateNode.isIncludeSubNode());
                    jsonArray.put(object);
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
            for (JSDesignateNode designateNode : jsDesignateNodeList) {
                if (designateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
                    JSONObject object = new JSONObject();
                    object.put("nodepath", designateNode.getNodePath());
                    jsonArray.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Validation is re-run only when an error line is already showing, so a fresh field shows no
     * error until fieldValidate is called.
     */
    private void refreshViewAfterValueChanged() {
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == VISIBLE) {
            fieldValidate();
        }
    }
}
