/*
 * Shows a tree-selection form field that allows one choice. Tapping the row opens
 * TreeItemSingleSelectActivity through the host activity's listener-based result call, and the
 * returned TreeItemModel becomes the field's value. The selected model is the only value state:
 * getValue reports its node id, while tv_content shows its node name. Picking or clearing a value
 * recolors the label and runs doExpandJs, and a pick also re-validates when an error line is
 * visible. The constructor runs initView, which binds the views, before any setter touches them.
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

import net.quarora.crm.R;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 描述：建立树形结构，单选
 */
public class FormFieldContentTreeSingle extends FormFieldContentBase implements View.OnClickListener {
    public static final int Type_EntityTreeSingle = 0x1b;

    @BindView(R.id.formfield_label_required) TextView view_require;
    @BindView(R.id.formfield_label_textview) TextView tv_label;
    @BindView(R.id.formfield_text_content) TextView tv_content;
    @BindView(R.id.formfield_nav) ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail) TextView tv_valid;
    @BindView(R.id.formfield_clear) ImageView img_clear;
    @BindView(R.id.layout_nav) LinearLayout layout_nav;

    /**
     * Current pick; null means no value, which isEmpty and getValue both treat as empty.
     */
    TreeItemModel selected;

    public FormFieldContentTreeSingle(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 and any unknown style use the style1 layout, and only 1 picks style2; both
        // layouts must contain every id bound below, or binding throws.
        if(type == 0){
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }else if(type == 1){
            inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
        }else {
            inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
        }
        // Binding has to follow the inflate, because the views it looks up live in the freshly
        // inflated layout.
        ButterKnife.bind(this);
        //label
        setLabel(model.getFieldlabel());
        // The hint is the "please choose" text followed by the label, and contentValidate returns
        // it as the error message when a required value is missing.
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        //是否可编辑
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        //是否必填
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        setOnClickListener(this);

        // The clear button starts hidden and appears only once setValue(TreeItemModel) receives a
        // non-null pick.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearValue resets only the model, the text and the label color, so the click
                // hides the button itself and then runs doExpandJs so dependent scripts see the
                // empty value.
                clearValue();
                img_clear.setVisibility(View.GONE);
                doExpandJs();
            }
        });
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)){
            tv_label.setText("");
        }else
            tv_label.setText(label);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only hides the clear button, arrow and nav area; the editable branch shows only the
        // nav area and arrow, so the clear button waits for the next pick.
        if(isReadOnly){
            img_clear.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
            layout_nav.setVisibility(GONE);
        }else {
            layout_nav.setVisibility(VISIBLE);
            iv_trangle.setVisibility(VISIBLE);
        }
    }


    @Override
    public String getValue() {
        // Returns the picked node's id, or "" when nothing is picked.
        return selected==null?"":selected.getNodeId();
    }

    @Override
    public void setValue(Object o) {
        if(selected != null) tv_content.setText(selected.getNodeName());
        refreshViewAfterValueChanged();
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString())?"":tv_content.getText().toString();
    }

    /**
     * Stores the pick; a non-null node puts its name in tv_content and shows the clear button
     * before the label and validation refresh.
     */
    public void setValue(TreeItemModel selected) {
        this.selected = selected;
        if(this.selected!=null){
            img_clear.setVisibility(VISIBLE);
            tv_content.setText(this.selected.getNodeName());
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
        this.selected = null;
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public String fieldValidate() {
        String result = contentValidate();
        showValidDetail(tv_valid, result);
        return result;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allow) {
        super.setFieldAllowEmpty(allow);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Fails only when validRequired is false and then returns the hint as the message; ""
        // means valid.
        if(!validRequired())return hint;
        return "";
    }

    @Override
    public void onClick(View v) {
        // Focus is requested before the read-only check, so a tap on a locked field still takes
        // focus.
        requestFocus();
        if(isReadOnly) return;

        // A missing ExpandJS counts as no script, and the filter script goes to jsValidListener
        // only when a listener is set and the script is non-empty, before the picker opens.
        String filterJs = model.getExpandJS()==null? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener!=null && !TextUtils.isEmpty(filterJs)){
            jsValidListener.onJSValidListener(filterJs);
        }
        // The host context must be an QuaroraBasicActivity, or this cast throws.
        final QuaroraBasicActivity context = (QuaroraBasicActivity) getContext();
        Intent intent = new Intent(context, TreeItemSingleSelectActivity.class);
        // The label is passed as the picker's field name and the entity type is left empty.
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, label);
        intent.putExtra(TreeItemSingleSelectActivity.EntityType, "");
        context.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent result) {
                // The result's serializable extra is cast to TreeItemModel; doExpandJs runs after
                // setValue, so scripts see the new pick.
                setValue((TreeItemModel) result.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED));
                doExpandJs();
            }
        });
    }

    private void refreshViewAfterValueChanged(){
        changeLabelColor(tv_label);
        // Re-validates only while an error line is visible, so a message already on screen is
        // refreshed after the value changes.
        if(tv_valid.getVisibility()== VISIBLE)fieldValidate();
    }
}
