/*
 * Shows one text form field that is either editable in an EditText or read-only in a TextView,
 * configured from a field description model. The constructor inflates a layout by style, binds its
 * views, adds listeners, and then applies label, hint, read-only mode, max length, required flag
 * and default value from the model. Editing recolours the label; losing focus runs
 * contentValidate() and shows its message. getValue() reads whichever view the current mode shows,
 * and setValue() and setShowValue() keep both views filled.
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

public class FormFieldContentSystemText extends FormFieldContentBase {
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    /**
     * initView is called from here with the model's view style; it also reads the inherited model
     * field for label, rules and default value.
     */
    public FormFieldContentSystemText(Context context, FieldDescriptModel descriptModel, FormFieldLabelContainer.Mode mode) {
        super(context, descriptModel, mode);
        initView(context, descriptModel.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects the second layout; 0 and every other value fall back to the first.
        if (style == 0)
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        else if (style == 1)
            inflater.inflate(R.layout.layout_formfield_common_text_style2, this);
        else
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        // Binding must follow inflation, since the views are found among the inflated children;
        // the listener setup below needs them non-null.
        ButterKnife.bind(this);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, so the label colour follows the content while typing.
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss triggers validation, so the error text updates when the user
                // leaves the field, not on each keystroke.
                if (!hasFocus) {
                    String validResult = contentValidate();
                    showValidDetail(tv_valid, validResult);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                }
            }
        });
        // Order matters: read-only mode is set before the default value so setValue knows whether
        // to fill tv_content, and the length filter is set first so the default value is cut to
        // it, e.g. max 5 turns "abcdefg" into "abcde".
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setValue(model.getViewconfig().getDefaultValue());
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        tv_label.setText(TextUtils.isEmpty(label) ? "" : label);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // In read-only mode the TextView takes over and copies the editor's current text; in
        // editable mode the arrow becomes INVISIBLE, keeping its layout space, rather than GONE.
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            iv_trangle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vCardValue) {
        super.setVCardValue(vCardValue);
        // With a null or empty list the arrow and its click handler are left as they were.
        if (vCardValue != null && vCardValue.size() > 0) {
            iv_trangle.setVisibility(VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel()).setContext(getContext()).setPickerType(2).setSingleContents(vCardValue).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String selected, int index) {
                            // The picker reports a position, which is mapped back into the same
                            // list to choose the value.
                            setValue(vCardValue.get(index));
                        }
                    });
                }
            });
        }

    }

    @Override
    public String getValue() {
        // Read-only fields report the displayed TextView text, which may be a show value rather
        // than the last value set.
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setShowValue(String showValue) {
        super.setShowValue(showValue);
        tv_content.setText(TextUtils.isEmpty(showValue) ? "" : showValue);
        edt_content.setText(TextUtils.isEmpty(showValue) ? "" : showValue);
    }

    @Override
    public String getShowValue() {
        return showValue;
    }

    @Override
    public void setValue(Object value) {
        String str = value == null ? "" : value.toString();
        // In read-only mode an existing show value keeps priority on screen: with showValue
        // "Alice", setValue("42") leaves tv_content showing "Alice" while the editor holds "42",
        // and getValue() returns "Alice".
        if (isReadOnly && TextUtils.isEmpty(showValue)) {
            tv_content.setText(TextUtils.isEmpty(str) ? "" : str);
        }
        edt_content.setText(TextUtils.isEmpty(str) ? "" : str);
        changeLabelColor(tv_label);
    }

    public void setMaxLength(int maxLength) {
        // setFilters replaces the whole filter array, so this length filter becomes the only one
        // on the editor.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);
        edt_content.setFilters(new InputFilter[]{maxLengthFilter});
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
    }

    @Override
    public boolean isEmpty() {
        // Checks the editor only, so in read-only mode this reflects the editor's text, not what
        // tv_content shows.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        // The message is shown before the read-only check, so a read-only field clears its error
        // text and passes.
        String validResult = contentValidate();
        showValidDetail(tv_valid, validResult);
        if (validIsReadOnly()) {
            return "";
        }

        if (!validRequired()) {
            // The hint, "please input" plus the label, doubles as the error message returned to
            // the caller.
            return hint;
        }

        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);
        setMaxLength(maxLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        // isRequired is read after the base call, so the marker shows whatever state that call
        // left.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Read-only fields always pass; otherwise the only rule checked here is the required one.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }
        return "";
    }
}
