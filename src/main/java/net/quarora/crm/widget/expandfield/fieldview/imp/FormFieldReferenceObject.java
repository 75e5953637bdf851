/*
 * Shows a text form field that holds its value in an EditText when editable and in a TextView when
 * read-only, switching their visibility by the read-only flag. initView forces read-only on, then
 * applies the max length and required flag and loads the config default through setValue. When
 * setVCardValue gets a non-empty list, the arrow opens a single-column picker whose choice goes
 * back through setValue. Validation runs when the edit box loses focus and through fieldValidate,
 * and both return "" while validIsReadOnly holds.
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

public class FormFieldReferenceObject extends FormFieldContentBase {
    public static final int Type_ReferenceObject = 0x1f;

    @BindView(R.id.formfield_label_required) TextView view_require;
    @BindView(R.id.formfield_label_textview) TextView tv_label;
    @BindView(R.id.formfield_text_edittext) EditText edt_content;
    @BindView(R.id.formfield_text_content) TextView tv_content;
    @BindView(R.id.formfield_valid_detail) TextView tv_valid;
    @BindView(R.id.formfield_nav) ImageView iv_trangle;

    public FormFieldReferenceObject(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(type == 0){
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        }else if(type == 1){
            inflater.inflate(R.layout.layout_formfield_common_text_style2, this);
        }else {
            inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        }
        ButterKnife.bind(this);
        // Each edit recolors the label, including text set by setValue and clearValue.
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable edt) {}
        });

        // On losing focus the field validates, shows any message, recolors the label and calls
        // keyboardControl with false.
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String result = contentValidate();
                    showValidDetail(tv_valid, result);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                }
            }
        });

        //label
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        //是否可编辑
        setIsReadOnly(true);
        //内容长度
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        //是否必填
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        //设置默认值
        setValue(model.getViewconfig().getDefaultValue());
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
        if(isReadOnly){
            // Switching to read-only shows tv_content and copies the current edit text into it so
            // the value stays visible.
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        }else {
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            // In editable mode the arrow is INVISIBLE rather than GONE, so it keeps its space in
            // the row.
            iv_trangle.setVisibility(View.INVISIBLE);
        }

	}

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        // Only a non-null, non-empty list enables the picker; otherwise the arrow keeps its
        // current visibility and listener.
        if (vcardValue!=null && vcardValue.size()>0){
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose)+getLabel())
                            .setSingleContents(vcardValue)
                            .setContext(getContext())
                            .setPickerType(2)
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String data, int position) {
                                    // The chosen position indexes the original list, and that
                                    // entry is applied through setValue.
                                    setValue(vcardValue.get(position));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // In read-only mode the value is the shown text, otherwise the edit text.
        return isReadOnly?tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setShowValue(String showValue) {
        super.setShowValue(showValue);
        edt_content.setText(showValue);
        tv_content.setText(showValue);
        changeLabelColor(tv_label);
    }

    @Override
    public void setValue(Object o) {
        String string = o==null? "" : o.toString();
        // tv_content is overwritten only when read-only, no showValue is set and o is non-null;
        // for example, after setShowValue("Acme"), setValue("42") puts "42" only in the edit box,
        // so getValue still returns "Acme".
        if(isReadOnly && TextUtils.isEmpty(showValue) && o!=null) tv_content.setText(string);
        edt_content.setText(string);
        changeLabelColor(tv_label);
    }

    public void setMaxLength(int maxlength){
        // setFilters replaces any earlier filters, so only the latest max length applies to the
        // edit box.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxlength);
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // The label is not recolored here directly; the text watcher does it when the edit text
        // changes.
        edt_content.setText("");
        tv_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the edit text, which setValue fills in both modes.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        // The message shown comes from contentValidate, and the return value repeats the same
        // rules: "" when read-only, the hint when required and empty.
        String result = contentValidate();
        showValidDetail(tv_valid, result);
        if(validIsReadOnly())return "";
        if(!validRequired())return hint;
        return "";
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);
        setMaxLength(maxLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allow) {
        super.setFieldAllowEmpty(allow);
        // isRequired is set by the super call from allow, so the marker follows it.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        //只读无需判断
        if(validIsReadOnly())return "";
        // A required, empty, editable field returns the "please input" hint plus label as its
        // message.
        if(!validRequired())return hint;
        return "";
    }

    @Override
    public String getShowValue() {
        return "";
    }

}
