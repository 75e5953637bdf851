/*
 * Shows a read-only notice in a form: a label, tip text and an optional text colour, all taken
 * from the model. The field is always read-only and reports its tip text as its value. It never
 * counts as empty and never returns a validation message.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentTextNotice extends FormFieldContentBase {

    public final static int Type_TextNotice = 2;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;

    @BindView(R.id.formfield_text_content)
    TextView tv_content;

    public FormFieldContentTextNotice(Context context, FieldDescriptModel m, FormFieldLabelContainer.Mode mode) {
        super(context, m, mode);
        initView(context, m.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects the style2 layout; every other value uses style1.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_textnotice_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_textnotice_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_textnotice_style1, this);
        }

        ButterKnife.bind(this);

        //ViewRule
        setLabel(model.getFieldlabel());
        // Always read-only, whatever the model's view rules say.
        setIsReadOnly(true);

        setTextColor(model.getViewconfig().getTipColor());
        setTips(model.getViewconfig().getTipContent());
    }

    private void setTips(String content) {
        tv_content.setText(content);
    }

    private void setTextColor(String colorValue) {
        // An empty or null colour returns early; parseColor reads the first character, so an empty
        // string would throw an exception that the catch below does not handle. Accepted forms
        // include "#RRGGBB" and "#AARRGGBB".
        if (TextUtils.isEmpty(colorValue))
            return;
        try {
            tv_content.setTextColor(Color.parseColor(colorValue));
        } catch (IllegalArgumentException e) {
            // Keep the layout's default text colour.
        }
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
        // Only records the flag, since there is no editable view to swap.
        this.isReadOnly = isReadOnly;
    }

    @Override
    public String getValue() {
        return tv_content.getText().toString();
    }

    @Override
    public void setValue(Object o) {

    }

    @Override
    public String getShowValue() {
        // getText never returns null here, so this yields the same text as getValue.
        return TextUtils.isEmpty(getValue()) ? "" : getValue();
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
    }

    @Override
    public void clearValue() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String contentValidate() {
        return "";
    }

    @Override
    public String fieldValidate() {
        return "";
    }
}
