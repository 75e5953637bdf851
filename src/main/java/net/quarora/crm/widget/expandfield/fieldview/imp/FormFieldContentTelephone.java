/*
 * Shows a telephone form field as an editable box or, when read-only, as text with a call icon,
 * and keeps both views holding the same text. The constructor inflates a layout chosen by style,
 * binds the views, adds focus and text listeners, then applies label, hint, read-only state, a
 * fixed length limit, the required flag and the default value from the model, in that order. When
 * the field loses focus it validates, shows the message, hides the keyboard and, if a JS listener
 * is set, passes on the model's filter script. Candidate values from setVCardValue can be chosen
 * in a picker.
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
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentTelephone extends FormFieldContentBase {
    public final static int Type_Telephone = 12;

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_img_telephone)
    ImageView img_telephone;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    public FormFieldContentTelephone(Context context, FieldDescriptModel _model, FormFieldLabelContainer.Mode mode) {
        super(context, _model, mode);
        initView(context, _model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 and any unknown style use style1, and style 1 uses style2.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_telephone_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_telephone_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_telephone_style1, this);
        }
        // Binding must follow inflation because the bound ids exist only in the inflated layout,
        // and a missing required view makes the binding throw.
        ButterKnife.bind(this);
        edt_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // All of this runs only when focus is lost, not when it is gained.
                if (!hasFocus) {
                    String result = contentValidate();
                    showValidDetail(tv_valid, result);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    if (jsValidListener != null) {
                        doExpandJs();
                        // A null expand-JS object becomes an empty script, so nothing is forwarded
                        // to the listener.
                        String js = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
                        if (!TextUtils.isEmpty(js)) {
                            jsValidListener.onJSValidListener(js);
                        }
                    }
                }
            }
        });

        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // Read-only state is set before setValue, because setValue uses isReadOnly to decide
        // whether the call icon shows.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // The length limit is fixed at 20 here and is not read from the model.
        setFieldMaxLength(20);
        // An isrequired value of 0 means empty is allowed; any other value makes the field
        // required and shows the marker.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setValue(model.getViewconfig().getDefaultValue());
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
    public void setIsReadOnly(boolean readOnly) {
        // Switching to read-only copies the editor's text into the display view, so getValue,
        // which then reads tv_content, still returns the same text.
        isReadOnly = readOnly;
        if (readOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            // The icon is made visible here even for empty text; a later setValue hides it when
            // the value is empty.
            img_telephone.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            img_telephone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every non-digit is stripped before dialing, e.g. "+1 (555) 010-2000" becomes
                    // "15550102000".
                    String val = getValue()
                            .replaceAll("[^0-9]", "").trim();
                    PhoneCallUtils.usePhoneCall(getContext(), val, true);
                }
            });
            tv_content.setText(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            img_telephone.setVisibility(GONE);
            // INVISIBLE keeps the arrow's space in the layout, while GONE in read-only mode
            // removes it.
            iv_trangle.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        // The first candidate fills the field only when the currently shown view is empty, so an
        // existing value is kept; the arrow then opens a picker whose chosen index maps back into
        // the list.
        if (vcardValue != null && vcardValue.size() > 0) {
            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText()))
                    || (!isReadOnly && TextUtils.isEmpty(edt_content.getText()))) {
                setValue(vcardValue.get(0));
            }
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel()).setContext(getContext())
                            .setPickerType(2).setSingleContents(vcardValue).build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String content, int position) {
                                    setValue(vcardValue.get(position));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Reads whichever view the current mode shows.
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setValue(Object object) {
        // Null becomes an empty string, and both views are written so that switching mode later
        // keeps the value.
        String text = object == null ? "" : object.toString();
        edt_content.setText(text);
        tv_content.setText(text);
        changeLabelColor(tv_label);
        // The call icon is shown only for a read-only non-empty value. Every other call hides
        // it.
        if (isReadOnly && !TextUtils.isEmpty(text)) {
            img_telephone.setVisibility(VISIBLE);
        } else {
            img_telephone.setVisibility(GONE);
        }
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int maxLength) {
        // Replaces every input filter on the editor with this single length filter.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
        edt_content.setFilters(new InputFilter[]{filter});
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
        // Checks the editor in both modes; setValue and clearValue write both views, so this
        // matches the shown text.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        // The message is displayed under the field before the returned result is worked out.
        String result = contentValidate();
        showValidDetail(tv_valid, result);
        if (validIsReadOnly()) {
            return "";
        } else if (!validRequired()) {
            // When the required check fails, the hint text is returned as the error message; every
            // other path returns an empty string.
            return hint;
        } else if (validNotRequiredAndEmpty()) {
            return "";
        }

        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int rules) {
        super.setFieldMaxLength(rules);
        setMaxLength(rules);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean rules) {
        super.setFieldAllowEmpty(rules);
        // The required marker follows isRequired as it stands after the superclass has handled the
        // flag.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Read-only fields always pass, before any required check is made.
        if (validIsReadOnly()) {
            return "";
        }
        if (!validRequired()) {
            return hint;
        }
        if (validNotRequiredAndEmpty()) {
            return "";
        }
        return "";
    }
}
