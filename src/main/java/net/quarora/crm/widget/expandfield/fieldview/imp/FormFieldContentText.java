/*
 * Shows a plain text form field as an editable box or read-only text, keeping both views in sync,
 * with optional scanning and QR display. The constructor picks one of three layouts by style,
 * binds views and listeners, then applies label, hint, read-only state, the model's length limit,
 * the required flag, the default value and finally the scanner setting. If scanner is 1, an
 * editable field gets a scan button that writes the scanned text back, and a read-only field with
 * a value gets a QR icon that opens a screen showing that value. Values from setVCardValue can be
 * chosen in a picker, as in the telephone field.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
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

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.zxing.activity.CaptureActivity;
import com.quarora.widgetlib.zxing.activity.QRCodeActivity;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentText extends FormFieldContentBase {
    public final static int Type_Text = 1;
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_scanner)
    ImageView iv_scanner;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;

    public FormFieldContentText(Context context, FieldDescriptModel _model, FormFieldLabelContainer.Mode mode) {
        super(context, _model, mode);
        initView(context, _model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Styles 0, 1 and 2 map to style1, style2 and style3, and any other value falls back to
        // style1.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_common_text_style2, this);
        } else if (style == 2) {
            inflater.inflate(R.layout.layout_formfield_common_text_style3, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        }
        ButterKnife.bind(this);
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
        edt_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation, keyboard hiding and the script hook run only when focus is lost.
                if (!hasFocus) {
                    String result = contentValidate();
                    showValidDetail(tv_valid, result);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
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
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // Read-only state must be set before setValue and setScanner, because both of them branch
        // on isReadOnly.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // The limit comes from the model; a value of 0 would block all typed input.
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setValue(model.getViewconfig().getDefaultValue());

        // Runs last. With the scanner on in an editable field, it clears the value set just
        // above, so such a field starts empty.
        setScanner(model.getViewconfig().getScanner());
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
        isReadOnly = readOnly;
        if (readOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            // The arrow stays hidden in both modes until setVCardValue finds candidates.
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            // Copies the editor's text into the display view so that getValue keeps returning the
            // same text after the switch.
            tv_content.setText(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if (vcardValue != null && vcardValue.size() > 0) {
            // A candidate fills the field only when the view shown in the current mode is empty.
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
                                    // The picked position indexes the same list the picker showed.
                                    setValue(vcardValue.get(position));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setValue(Object object) {
        String text = object == null ? "" : object.toString();
        if (isReadOnly){
            // The QR icon is decided from the incoming text before the views change, so a
            // read-only field with an empty value hides it.
            displayQRCode(text);
        }
        edt_content.setText(text);
        tv_content.setText(text);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int maxLength) {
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
    }

    @Override
    public boolean isEmpty() {
        // Checks the editor even in read-only mode; the setters write both views, so the result
        // matches the shown text.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        String result = contentValidate();
        showValidDetail(tv_valid, result);
        if (validIsReadOnly()) {
            return "";
        } else if (!validRequired()) {
            // A failed required check returns the hint as the error message; otherwise the result
            // is an empty string.
            return hint;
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
        // The marker shows only when isRequired is set after the superclass has handled the flag.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (validIsReadOnly()) {
            return "";
        }
        // Read-only fields pass before this check; a failed required check returns the hint text.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    private void setScanner(int scanner) {
        // Only 1 enables scanning, and only when editable. It hides the arrow and clears any value.
        if (scanner == 1 && !isReadOnly) {
            iv_trangle.setVisibility(GONE);
            iv_scanner.setVisibility(VISIBLE);
            iv_scanner.setImageResource(R.drawable.img_icon_scanner);
            clearValue();
            iv_scanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to QuaroraBasicActivity, so a field hosted by any other
                    // context throws ClassCastException when tapped.
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    ((QuaroraBasicActivity) getContext()).startActivityForListener(intent, new OnActivityResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            // The scan comes back in the "result" extra; an empty result leaves
                            // the current value unchanged.
                            String result = data.getExtras().getString("result");
                            iv_scanner.setVisibility(VISIBLE);
                            if (!TextUtils.isEmpty(result)) {
                                setValue(result);
                            }
                        }
                    });
                }
            });
        } else if (!isReadOnly) {
            iv_scanner.setVisibility(GONE);
        }
    }

    private void displayQRCode(final String value){
        // For example, with scanner 1, read-only and value "A123", a tap opens the QR screen with
        // "A123" as the string and the label as the title; any other case hides the icon.
        if (model.getViewconfig().getScanner() == 1 && isReadOnly && !TextUtils.isEmpty(value)){
            iv_scanner.setVisibility(VISIBLE);
            iv_scanner.setImageResource(R.drawable.img_icon_qrcode);
            iv_scanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra(QRCodeActivity.QRSTRING, value);
                    intent.putExtra(QRCodeActivity.TITLE, getLabel());
                    getContext().startActivity(intent);
                }
            });
        }else{
            iv_scanner.setVisibility(GONE);
        }
    }
}
