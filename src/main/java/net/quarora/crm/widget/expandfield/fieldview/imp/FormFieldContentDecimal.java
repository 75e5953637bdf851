/*
 * A decimal-number form field with an `EditText` for input and a `TextView` mirror shown when
 * read-only. A text watcher enforces the number of digits after the point (`maxendlength`) and the
 * overall length (`length_max`). When the model's separator is 1 it also inserts thousand commas,
 * widening the length filter by the comma count. Losing focus validates the field, hides the
 * keyboard and runs the expand and filter scripts. `getValue` strips commas and parses a `Double`,
 * while `setValue` passes input through `decimal2Str` and adds commas when enabled. An optional
 * vCard list adds a picker arrow that feeds `setValue`.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import java.math.BigDecimal;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

/**
 * 小数
 */
public class FormFieldContentDecimal extends FormFieldContentBase {

    public static final int Type_TextDecimal = 7;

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
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;

    @BindView(R.id.formfield_clear)
    ImageView img_clear;

    /**
     * The last comma-free text that was formatted. `afterTextChanged` compares against it, so its
     * own `setText`, which re-enters the watcher, does not format again.
     */
    private String Last_EditText_Value = "";
    /**
     * Allows 5 decimal places until `setMaxendlength` applies the model's `decimalsLength`.
     */
    private int maxendlength = 5;
    /**
     * The configured limit on characters, not counting commas.
     */
    private int maxLength = 0;
    private boolean isMoneyFormat = false;

    public FormFieldContentDecimal(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode labelmode) {
        super(context, model, labelmode);
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 1)
            inflater.inflate(R.layout.layout_formfield_common_text_style2, this);
        else
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        ButterKnife.bind(this);
        edt_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edt_content.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text and caret taken before each edit, used to roll back edits that
            // break a limit.
            String beforeContent = "";
            int beforeSelection = 0;

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                beforeContent = sequence.toString();
                beforeSelection = edt_content.getSelectionStart();
                // The stored caret is one left of the caret before the edit; −1 means the caret
                // was at the start, and the rollback then skips `setSelection`.
                beforeSelection = beforeSelection - 1;
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                //判断小数点后面的位数是否大于maxendlength
                if (sequence.toString().contains(".") == true) {
                    // Counts the digits after the point: for "12.345", length 6 minus 1 minus
                    // index 2 gives 3.
                    int n = sequence.length() - 1 - sequence.toString().indexOf(".");
                    if (n > maxendlength) {
                        // Rolling back calls `setText` again, which re-enters this watcher with
                        // the old text that already passed the checks.
                        edt_content.setText(beforeContent);
                        if (beforeSelection != -1)
                            edt_content.setSelection(beforeSelection);

                        return;
                    } else {
                        // With a point present, the point itself is not counted against
                        // `length_max`.
                        if (sequence.length() - 1 > length_max) {
                            edt_content.setText(beforeContent);
                            if (beforeSelection != -1)
                                edt_content.setSelection(beforeSelection);

                        }
                    }
                } else {
                    // Without a point, every character counts against `length_max`.
                    if (sequence.length() > length_max) {
                        edt_content.setText(beforeContent);
                        edt_content.setSelection(beforeSelection);
                    }
                }

                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isMoneyFormat) {
                    // Commas are stripped before comparing, so only a real change of digits
                    // triggers reformatting.
                    String temp = edt_content.getText().toString().trim().replaceAll(",", "");
                    if (!Last_EditText_Value.equals(temp)) {
                        Last_EditText_Value = temp;
                        String strDecimal = CoreCommonUtil.addComma(temp);// 添加逗号
                        // The filter is widened before `setText`, so the comma-padded string is
                        // not truncated by the `LengthFilter`.
                        changeMaxLength(strDecimal);//根据不同的内容设置maxlength
                        edt_content.setText(strDecimal);
                        // After reformatting, the caret is moved to the end of the text.
                        edt_content.setSelection(edt_content.getText().length());
                    }
                }
                // The clear icon shows only for non-empty text in an editable field.
                if (TextUtils.isEmpty(edt_content.getText().toString())) {
                    img_clear.setVisibility(View.GONE);
                } else {
                    if (!isReadOnly)
                        img_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On blur, the field validates, recolours the label, hides the keyboard and runs
                // the scripts.
                if (!hasFocus) {
                    String message = contentValidate();
                    showValidDetail(tv_valid, message);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    if (jsValidListener != null) {
                        // Here the expand script runs only when a listener is set, unlike the
                        // clear button, which always calls `doExpandJs`.
                        doExpandJs();
                        String validJsStr = "";
                        if (model.getExpandJS() == null) {
                            validJsStr = "";
                        } else {
                            validJsStr = model.getExpandJS().getFilterjs();
                        }
                        if (!TextUtils.isEmpty(validJsStr))
                            jsValidListener.onJSValidListener(validJsStr);
                    }
                    // The clear icon is hidden on blur and shown again on focus when there is
                    // text.
                    img_clear.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(edt_content.getText().toString())) {
                        img_clear.setVisibility(View.GONE);
                    } else {
                        img_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // Read-only is applied before the default value, so `tv_content` is filled by `setValue`
        // as well.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        maxLength =  model.getViewconfig().getMaxLength();
        setFieldMaxLength(maxLength);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // The decimal count is set before the default value, so the default is passed to
        // `decimal2Str` with the model's count.
        setMaxendlength(model.getViewconfig().getDecimalsLength());
        // Money format is enabled before the default value is set, so the default gets its commas.
        setMoneyFormat(model.getViewconfig().getSeparator());
        setValue(model.getViewconfig().getDefaultValue());
        // Hidden again because setting the default text can make `afterTextChanged` show the icon.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearValue();
                img_clear.setVisibility(View.GONE);
                doExpandJs();
            }
        });
    }

    private void setMoneyFormat(int type) {
        // Only a separator value of 1 enables comma grouping.
        isMoneyFormat = type == 1;
    }

    private void changeMaxLength(String text) {
        // Widens the limit only once the text reaches `maxLength`, adding the comma count. For
        // example, with `maxLength` 7, "1,234,567" is 9 characters long and 7 once stripped, so
        // the limit becomes 9.
        if (text.length() >= maxLength) {
            int numCom = text.length() - text.trim().replaceAll(",", "").length();
            setFieldMaxLength(maxLength + numCom);
        }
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
    public void setVCardValue(final List<String> vCardArray) {
        super.setVCardValue(vCardArray);
        // The picker arrow appears only for a non-empty list; the chosen entry goes through
        // `setValue`.
        if (vCardArray != null && vCardArray.size() > 0) {
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                            .setContext(getContext())
                            .setPickerType(2)
                            .setSingleContents(vCardArray).build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String content, int position) {
                                    setValue(vCardArray.get(position));

                                }
                            });
                }
            });
        }
    }

    @Override
    public void setIsReadOnly(boolean readonly) {
        this.isReadOnly = readonly;
        if (readonly) {
            img_clear.setVisibility(View.GONE);
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            // Copies the current input into the read-only view so the value stays visible.
            tv_content.setText(edt_content.getText().toString());
        } else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
        }
    }

    @Override
    public Object getValue() {
        // Reads whichever view is in use. The result is a `Double`, or "" when the text is empty
        // or does not parse after comma removal.
        String strValue = isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
        if (TextUtils.isEmpty(strValue))
            return "";
        else {
            try {
                // `trim` and comma removal let grouped text such as "1,234.5" parse to 1234.5.
                return Double.valueOf(strValue.trim().replaceAll(",", ""));
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }

    @Override
    public void setValue(Object value) {
        String str = "";
        if (value != null)
            str = value.toString();
        if (!TextUtils.isEmpty(str)) {
            // The value is run through `decimal2Str` with the current decimal count before
            // display.
            str = CoreCommonUtil.decimal2Str(str,maxendlength);
            if (isMoneyFormat) {
                // Existing commas are removed before regrouping, so already formatted input is not
                // grouped twice.
                str = CoreCommonUtil.addComma(str.trim().replaceAll(",", ""));
            }
            // Widening must precede `setText`, or the length filter would cut off the grouped
            // text.
            changeMaxLength(str);
            edt_content.setText(str);
            tv_content.setText(str);
        } else {
            edt_content.setText("");
            tv_content.setText("");
        }
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        Object value = getValue();
        // `toPlainString` avoids the exponent form of `Double.toString`; for example, 1.0E7 is
        // shown as "10000000".
        return value instanceof Double ? BigDecimal.valueOf((Double) value).toPlainString() : value + "";
    }

    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Checks the edit text even when read-only; `setValue` and `clearValue` write both views,
        // keeping them in step.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    //setMaxLength
    public void setMaxLength(int max) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max);
        // Replaces every existing input filter with this single length filter.
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int length) {
        // The base class records the limit and the edit text then enforces it.
        super.setFieldMaxLength(length);
        setMaxLength(length);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if (!validRequired()) {
            // The required-failure message embeds the current decimal count.
            String result = "\u8BF7\u8F93\u5165\u5C0F\u6570(\u5C0F\u6570\u70B9\u540E\u6700\u591A" + maxendlength + "\u4F4D)" ;
            return result;
        }
        if (!validMaxLength()) {
            // The length message uses the label and the comma-free `maxLength`.
            return model.getFieldlabel() + "\u6700\u957F" + maxLength + "\u4E2A\u5B57\u7B26";
        }
        return "";
    }

    @Override
    public String fieldValidate() {
        String message = contentValidate();
        showValidDetail(tv_valid, message);
        return message;
    }

    private boolean validMaxLength() {
        String str = isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
        // Commas are excluded, so grouped text is measured by its digits, sign and point only.
        str = str.trim().replaceAll(",", "");
        if (str.length() <= maxLength)
            return true;

        return false;
    }

    private void setMaxendlength(int maxendlength) {
        this.maxendlength = maxendlength;
    }
}
