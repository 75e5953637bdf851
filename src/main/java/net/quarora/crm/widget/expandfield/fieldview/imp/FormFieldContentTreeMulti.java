/*
 * Lets a form field hold several nodes picked from a tree. Clicking the field opens a multi-select
 * screen with the current selection, and the map that screen returns replaces the selection. The
 * selection lives in an insertion-ordered map, and its node names drive the summary text, which
 * shows one name or the first name with a count. Emptiness follows the map's size, and read-only
 * mode hides the nav icon and stops clicks before the picker opens. After each selection the
 * model's expand script runs.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import net.quarora.crm.ui.customize.ProductSeriesTreeItemMultiSelectActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 树形结构多选
 */
public class FormFieldContentTreeMulti extends FormFieldContentBase implements View.OnClickListener {

    public final static int Type_EntityTreeMulti = 21;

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

    /**
     * putAll keeps the returned order, so the map handed back to the picker lists entries in the
     * order they were last returned.
     */
    private Map<String, TreeItemModel> selected = new LinkedHashMap<>();

    /**
     * Names from the last returned selection, in the result map's iteration order; the first one
     * leads the summary text.
     */
    private List<String> selectedName = new ArrayList<>();

    public FormFieldContentTreeMulti(Context context, FieldDescriptModel m, FormFieldLabelContainer.Mode mode) {
        super(context, m, mode);
        initView(context, m.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects the style2 select layout; every other value uses style1.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }

        ButterKnife.bind(this);

        //ViewRule
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        //ValidRule
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        // The whole field is the click target, not only the content text or icon.
        this.setOnClickListener(this);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label))
            tv_label.setText("");
        else
            tv_label.setText(label);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            iv_trangle.setVisibility(GONE);
        } else {
            iv_trangle.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getValue() {
        return selected.size() > 0 ? "" : "";
    }

    @Override
    public void setValue(Object o) {
        changeLabelColor(tv_label);
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        selected.clear();
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no selected nodes, whatever the content text shows.
        return selected.size() == 0;
    }

    @Override
    public String contentValidate() {
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public String fieldValidate() {
        // Shows the message under the field and returns the same message.
        String errorTips = contentValidate();
        showValidDetail(tv_valid, errorTips);
        return errorTips;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Focus is taken even for read-only fields, before the early return.
        requestFocus();
        if (isReadOnly)
            return;
        String js = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        // The filter script is sent before the picker opens, and only when a listener is set and
        // the script is non-empty.
        if (jsValidListener != null && !TextUtils.isEmpty(js)) {
            jsValidListener.onJSValidListener(js);
        }

        // The view's context must be a QuaroraBasicActivity, or this cast throws ClassCastException.
        QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context, ProductSeriesTreeItemMultiSelectActivity.class);
        intent.putExtra("Tag_FieldName", label);
        intent.putExtra("Tag_EntityType", "");
        intent.putExtra("Tag_Limit", 3);
        // The current map is wrapped so the picker starts from the existing selection.
        intent.putExtra("Tag_Selected", new SerializableParams(selected));
        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams params = (SerializableParams) data.getSerializableExtra("Tag_Selected");
                Map<String, TreeItemModel> selectedResult = (Map<String, TreeItemModel>) params.get();
                List<String> selectedNames = new ArrayList<String>();
                // Clearing first drops nodes the user deselected, so the result replaces the
                // selection wholesale; the names are then collected in the result map's order for
                // display.
                selected.clear();
                selected.putAll(selectedResult);
                for (Map.Entry<String, TreeItemModel> entry : selectedResult.entrySet()) {
                    selectedNames.add(entry.getValue().getNodeName());
                }
                setFieldValue(selectedNames);
                doExpandJs();
            }
        });
    }

    public void setFieldValue(List<String> name) {
        selectedName = name;
        // An empty list clears the text, and a single name is shown as it is. For more than one,
        // the text is the first name followed by the total count: ["A","B","C"] gives "A等3个选项".
        if (selectedName.size() == 0)
            tv_content.setText("");
        else {
            String showName = selectedName.get(0);
            if (selectedName.size() > 1)
                showName = String.format("%s等%d个选项", selectedName.get(0), selectedName.size());
            tv_content.setText(showName);
        }
    }

    @Override
    public String getShowValue() {
        return "";
    }
}
