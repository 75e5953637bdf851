/*
 * Form field that pairs a checkbox with a text box: ticking the box shows the text box, and
 * unticking hides it. The typed text counts as the field's value only while the box is ticked.
 * initView inflates the layout, binds the views and then configures label, hint and required flag
 * from the inherited field model. Edits refresh the label colour. Losing focus runs validation,
 * shows its message under the field and hides the keyboard.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 选择+编辑框
 */

public class FormFieldContentCheckEditText extends FormFieldContentBase {
    /**
     * Numeric type tag for this checkbox-plus-text field kind.
     */
    public static final int Type_CheckEditText = 994;

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.item_contact_cb)
    CheckBox item_cb;

    public FormFieldContentCheckEditText(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        // initView must run after super() so the inherited model is available; the layout style is
        // read from the model's view rules.
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style==0){
            inflater.inflate(R.layout.layout_formfield_common_checkedittext_style3, this);
        }else {
            inflater.inflate(R.layout.layout_formfield_common_checkedittext_style3, this);
        }
        // Binding must follow inflation, because the @BindView lookups search the children just
        // inflated into this container.
        ButterKnife.bind(this);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every keystroke so the label colour tracks whether the box holds text.
                changeLabelColor(tv_label);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves, not while typing, so error text is not
                // refreshed on each character.
                if (!hasFocus) {
                    String validDetail = contentValidate();
                    showValidDetail(tv_valid, validDetail);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                }
            }
        });
        item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unticking only hides the box; its text stays, but getValue and isEmpty ignore it
                // while unticked.
                if (b)
                    edt_content.setVisibility(VISIBLE);
                else
                    edt_content.setVisibility(GONE);
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput));
        // An isrequired value of 0 means the field may be empty; any other value marks it required
        // and shows the required marker.
        setFieldAllowEmpty(model.getValidrules().getIsrequired()==0);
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
    public void setIsReadOnly(boolean isreadonly) {
        // Read-only disables both the text box and the checkbox, so the user cannot change either
        // the text or the tick state.
        this.isReadOnly = isreadonly;
        edt_content.setEnabled(!isreadonly);
        item_cb.setEnabled(!isreadonly);
        if (isReadOnly) {
            // Blanking the hint stops a read-only field from showing the input prompt.
            edt_content.setHint("");
            /**set lable颜色**/
            changeLabelColor(tv_label);
        }
    }

    @Override
    public String getValue() {
        // Example: ticked with text "abc" gives "abc"; unticked gives "" whatever the text box
        // holds.
        if (item_cb.isChecked())
            return edt_content.getText().toString();
        else
            return "";
    }
    @Override
    public void setValue(Object obj) {
        // setValue does not tick the checkbox, so a value loaded while unticked still reads back
        // as "" until setChecked(true) is called.
        edt_content.setText(obj == null ? "" : obj.toString());
        changeLabelColor(tv_label);
    }
    public void setChecked(boolean flag){
        item_cb.setChecked(flag);
    }
    @Override
    public String getShowValue() {
        return getValue();
    }
    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }
    @Override
    public void clearValue() {
        // Only the text is cleared; the checkbox keeps its current tick state.
        edt_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        if (item_cb.isChecked())
            return TextUtils.isEmpty(edt_content.getText().toString());
        else
            return true;
    }


    @Override
    public String fieldValidate() {
        // Returns the hint as the error text when the required check fails, and "" when the field
        // is read-only or passes; the message is also shown under the field.
        String validDetail = contentValidate();
        showValidDetail(tv_valid, validDetail);
        if (validIsReadOnly())
            return "";
        if (!validRequired())
            return hint;

        return "";
    }


    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is updated by the superclass call, so the marker is set only after it.
        view_require.setVisibility(this.isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Same rule as fieldValidate but without updating the on-screen message.
        if (validIsReadOnly())
            return "";
        if (!validRequired())
            return hint;

        return "";
    }
}
