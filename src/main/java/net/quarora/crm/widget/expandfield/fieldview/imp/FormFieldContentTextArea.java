/*
 * Shows one multi-line text field of a form, built from a field description model. The constructor
 * inflates a layout chosen by style, binds the views and wires listeners, then applies the label,
 * hint, read-only flag, length limit, required marker and default value from the model. The text
 * lives in two views: an editor used while editable and a plain text view used while read-only.
 * setValue and clearValue write both views so switching mode keeps them in step, and getValue
 * reads whichever one is shown. Validation runs when the editor loses focus and again through
 * fieldValidate, and its message is shown under the field.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 多行文本字段
 */
public class FormFieldContentTextArea extends FormFieldContentBase {

    public final static int Type_TextArea = 5;

    @BindView(R.id.formfield_label_required)
    TextView view_require;

    @BindView(R.id.formfield_label_textview)
    TextView tv_label;

    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;

    @BindView(R.id.formfield_text_content)
    TextView tv_content;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    public FormFieldContentTextArea(Context context, FieldDescriptModel m, FormFieldLabelContainer.Mode mode) {
        super(context, m, mode);
        // initView runs here because every other method touches the bound views, and those stay
        // null until initView has inflated the layout and bound them.
        initView(context, m.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 2 selects the style3 layout; 0, 1 and any other value all use the style2 layout.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_textarea_style2, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_textarea_style2, this);
        } else if (style == 2) {
            inflater.inflate(R.layout.layout_formfield_textarea_style3, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_textarea_style2, this);
        }

        // Binding must follow the inflate call, since views are looked up by id in the hierarchy
        // just added to this view.
        ButterKnife.bind(this);

        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recolours the label on every keystroke so it tracks the current text.
                FormFieldContentTextArea.this.changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the editor triggers per-field validation: the message is shown or
                // cleared, the label is recoloured and keyboardControl is called with false for
                // this editor.
                if (!hasFocus) {
                    String errorTips = contentValidate();
                    showValidDetail(tv_valid, errorTips);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);

                    // The expand script runs first, then the model's filter script, if non-empty,
                    // goes to the listener; with no listener neither happens.
                    if (jsValidListener != null) {
                        doExpandJs();
                        String js = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
                        if (!TextUtils.isEmpty(js)) {
                            jsValidListener.onJSValidListener(js);
                        }
                    }
                }
            }
        });

        //ViewRule
        setLabel(model.getFieldlabel());
        // The hint doubles as the required-field error message returned by contentValidate; a null
        // label leaves only the prompt text.
        setHint(getContext().getString(R.string.common_pleaseinput) + (model.getFieldlabel() == null ? "" : model.getFieldlabel()));
        // When read-only, this copies the current editor text into both views; the default value
        // set last then replaces it.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        //ViewConfig
        setFieldMaxLength(model.getViewconfig().getMaxLength());

        //ValidRule
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // Applied after the length limit, so the filter cuts a longer default: a limit of 5 and a
        // default of "abcdefg" leave "abcde".
        setValue(model.getViewconfig().getDefaultValue());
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
        // The nav icon is hidden here, and only setVCardValue makes it visible again.
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            setValue(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        // A null or empty list changes nothing. Otherwise the first entry is filled in only when
        // the shown view is empty, so existing text is kept. The icon then opens a single-choice
        // picker over the same list, and the chosen index selects the value.
        if (vcardValue != null && vcardValue.size() > 0) {
            if (isReadOnly && TextUtils.isEmpty(tv_content.getText())) {
                setValue(vcardValue.get(0));
            } else if (!isReadOnly && TextUtils.isEmpty(edt_content.getText())) {
                setValue(vcardValue.get(0));
            }

            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                            .setSingleContents(vcardValue)
                            .setContext(getContext())
                            .setPickerType(2)
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String datas, int poi) {
                                    setValue(vcardValue.get(poi));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Typing changes only the editor, so while editable the editor is the source; the
        // read-only view holds whatever setValue last wrote.
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setValue(Object o) {
        // Null becomes an empty string, and both views get the same text so a later mode switch
        // still shows it.
        String value = o == null ? "" : o.toString();
        edt_content.setText(value);
        tv_content.setText(value);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int max) {
        // Replaces every input filter on the editor with this one; the filter also applies to
        // setText, so setValue truncates too, and a max of 0 rejects all text.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max);
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Reads the editor even when read-only, and after setValue the editor holds the same text
        // as the shown view.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String contentValidate() {
        // Read-only fields never fail. Otherwise a failed required check returns the hint as the
        // message, and success returns an empty string.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public String fieldValidate() {
        // Also displays the result in the validation text view; the returned message follows the
        // same two checks as contentValidate.
        String errorTips = contentValidate();
        showValidDetail(tv_valid, errorTips);
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int fieldMaxLength) {
        // Stores the limit in the base and applies it to the editor, returning this so limit
        // setters can be chained.
        super.setFieldMaxLength(fieldMaxLength);
        setMaxLength(fieldMaxLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

}
