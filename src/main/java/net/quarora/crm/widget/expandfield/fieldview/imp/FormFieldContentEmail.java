/*
 * An email text form field with an editable EditText and a read-only TextView copy, only one of
 * them visible at a time. initView inflates a layout by style and binds the views. It then sets up
 * validation on focus loss and label recoloring on each keystroke, and applies the label, hint,
 * read-only flag, max length, required flag and regex from the model. On focus loss the field is
 * checked against the required and regex rules, the result is shown, and the keyboard is hidden.
 * If a script listener is set, doExpandJs and the filter script then run. setVCardValue lets the
 * arrow icon pick among supplied addresses.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentEmail extends FormFieldContentBase{

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    public static final int Type_Email = 0x0b;

    public FormFieldContentEmail(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects style2; every other style, including 0, uses style1.
        switch (style){
            case 1:
                inflater.inflate(R.layout.layout_formfield_common_text_style2, this);
                break;
            default:
                inflater.inflate(R.layout.layout_formfield_common_text_style1, this);
        }
        ButterKnife.bind(this);
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on focus loss, so the user is not flagged while still typing.
                if (!hasFocus){
                    String contentValidate=contentValidate();
                    showValidDetail(tv_valid,contentValidate);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(),false,edt_content);
                    // Here doExpandJs depends on jsValidListener being set, unlike the plain
                    // validation above it.
                    if(jsValidListener!=null) {
                        doExpandJs();
                        String filterjs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
                        if(!TextUtils.isEmpty(filterjs))
                            jsValidListener.onJSValidListener(filterjs);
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
        setHint(getContext().getString(R.string.common_pleaseinput)+model.getFieldlabel());
        setIsReadOnly(this.model.getViewrules().getIsreadonly()==1);
        // The max length is applied as the EditText's only InputFilter, replacing any earlier
        // filters.
        setFieldMaxLength(this.model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(this.model.getValidrules().getIsrequired()==0);
        setFieldRegex(this.model.getViewconfig().getRegExp());
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (TextUtils.isEmpty(label)) {
            tv_label.setText("");
        } else tv_label.setText(label);
        changeLabelColor(tv_label);
    }

    @Override
    public void setVCardValue(final List<String> vCardInfo) {
        super.setVCardValue(vCardInfo);
        // Only the first address is filled in, and only when the visible view is empty; for
        // example, a read-only field already showing a@b keeps it.
        if(vCardInfo!=null&&vCardInfo.size()>0){
            if(isReadOnly && TextUtils.isEmpty(tv_content.getText())
                    ||!isReadOnly && TextUtils.isEmpty(edt_content.getText())) {
                setValue(vCardInfo.get(0));
            }
            // The arrow is shown and made clickable even for a read-only field, so the picker can
            // still overwrite its value.
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder().setSingleContents(vCardInfo).setTitle(getContext().getString(R.string.common_pleasechoose)+getLabel())
                            .setPickerType(2)
                            .setContext(getContext()).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String con,int position) {
                            // The value is taken by position from vCardInfo rather than from the
                            // returned text.
                            setValue(vCardInfo.get(position));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setHint(String hintText) {
        super.setHint(hintText);
        edt_content.setHint(hintText);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // Going read-only copies the typed text into tv_content. Going editable makes the arrow
        // INVISIBLE, not GONE, so it keeps its space.
        this.isReadOnly=isReadOnly;
        if(isReadOnly){
            edt_content.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        }else{
            edt_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getValue() {
        // Reads whichever view is currently shown.
        return isReadOnly?tv_content.getText().toString():edt_content.getText().toString();
    }

    @Override
    public void setValue(Object object) {
        String value="";
        if(object!=null)
            value=object.toString();
        // Both views get the value so they stay in step when read-only is toggled.
        edt_content.setText(value);
        tv_content.setText(value);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        // Checks the EditText only, which still works in read-only mode because setValue writes
        // both views.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int nLength) {
        super.setFieldMaxLength(nLength);
        setMaxLength(nLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean bAllow) {
        super.setFieldAllowEmpty(bAllow);
        view_require.setVisibility(isRequired?View.VISIBLE:View.GONE);
        return this;
    }

    @Override
    public String fieldValidate() {
        // The displayed message and the returned one come from the same checks, run twice.
        String contentValidate=contentValidate();
        showValidDetail(tv_valid,contentValidate);
        if(validIsReadOnly()) return "";
        if(!validRequired()) return hint;
        if(validNotRequiredAndEmpty()) return "";
        if(!validRegex()) return "请输入正确的邮箱";
        return "";
    }

    @Override
    public String contentValidate() {

        // The order matters: read-only passes, an empty required field fails with the hint, an
        // empty optional field passes, and only then is the regex tried. For example, a blank
        // optional field gives "", and a non-matching "abc" gives the format message.
        if(validIsReadOnly()) return "";
        if(!validRequired()) return hint;
        if(validNotRequiredAndEmpty()) return "";
        if(!validRegex()) return "请输入正确的邮箱";
        return "";
    }

    private boolean validRegex(){
        // find accepts any matching substring, so an unanchored pattern such as \w+@\w+ accepts "x
        // a@b y".
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(edt_content.getText().toString());
        return matcher.find();
    }

    private void setMaxLength(int maxLength){
        // LengthFilter stops input beyond maxLength characters.
        InputFilter.LengthFilter filter=new InputFilter.LengthFilter(maxLength);
        edt_content.setFilters(new InputFilter[]{filter});
    }
}
