/*
 * Implements a form field for a mobile phone number that inflates one of two layouts, binds its
 * child views, and switches between an editable EditText and a read-only TextView with call and
 * SMS icons. setValue strips whitespace and writes the text to both views, while getValue reads
 * whichever view matches the read-only flag. Validation runs when the editor loses focus and from
 * fieldValidate, checking the read-only, required, length and regex rules in a fixed order. vCard
 * candidates can fill an empty field and can later be picked from a list through the arrow icon.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentMobile extends FormFieldContentBase{

    public static final int Type_MobilPhone = 10;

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

    @BindView(R.id.formfield_img_message)
    ImageView img_message;

    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;


    /**
     * The style from the model's view rules selects the layout in initView, so the whole view is
     * built before the constructor returns.
     */
    public FormFieldContentMobile(Context context, final FieldDescriptModel fieldDescriptModel, final FormFieldLabelContainer.Mode mode) {
        super(context, fieldDescriptModel, mode);
        initView(context, fieldDescriptModel.getViewrules().getStyle());
    }


    @Override
    protected void initView(Context context , int type) {
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 and any unknown style use the first layout, and only style 1 picks the second;
        // for example, style 5 falls back to style1.
        if(type == 0){
            inflate.inflate(R.layout.layout_formfield_mobile_style1, this);
        }else if(type == 1){
            inflate.inflate(R.layout.layout_formfield_mobile_style2, this);
        }else{
            inflate.inflate(R.layout.layout_formfield_mobile_style1, this);
        }
        // Binding must follow inflation, because the bound views exist only once the layout is
        // attached to this view, and every later step touches them.
        ButterKnife.bind(this);

        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only on focus loss: the message is shown under the field, the
                // label color is refreshed and the keyboard is hidden.
                if(!hasFocus){
                    String validContent = contentValidate();
                    showValidDetail(tv_valid, validContent);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    // Expand-JS work runs only when a JS listener is registered, and the listener
                    // fires only when the model supplies a non-empty filter script; a null
                    // expand-JS object counts as empty.
                    if(jsValidListener != null){
                        doExpandJs();
                        final String js = model.getExpandJS() == null?"":model.getExpandJS().getFilterjs();
                        if(!TextUtils.isEmpty(js))
                            jsValidListener.onJSValidListener(js);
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
                // Refreshes the label color on every keystroke so that it tracks the current
                // content.
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // Read-only mode is applied before the default value, so setValue below already knows
        // whether to show the call and SMS icons.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // Both limits are 11, so a valid entry has exactly 11 characters: the filter blocks a 12th
        // and validLength rejects anything shorter.
        setFieldMaxLength(11);
        setFieldMinLength(11);
        // An isrequired of 0 allows empty input, and any other value makes the field required.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setFieldRegex(model.getViewconfig().getRegExp());
        setValue(model.getViewconfig().getDefaultValue());
    }


    @Override
    public void setLabel(String lable) {
        super.setLabel(lable);
        if(TextUtils.isEmpty(lable)){
            tv_label.setText("");
        }else{
            tv_label.setText(lable);
        }
    }


    @Override
    public void setIsReadOnly(boolean isReadonly) {
        isReadOnly = isReadonly;

        // Read-only mode shows the plain text with the SMS and call icons and hides the picker
        // arrow; editable mode hides the icons but keeps the arrow's space by using INVISIBLE.
        if(isReadonly == true){
            edt_content.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            img_message.setVisibility(View.VISIBLE);
            img_telephone.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);
            changeLabelColor(tv_label);
            img_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发短信
                    Uri uri = Uri.parse("smsto:"+ getValue().replaceAll("[^0-9]", "").trim());
                    // The URI above keeps only the digits of the displayed value, so "(012)
                    // 345-6789" becomes smsto:0123456789.
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    getContext().startActivity(it);
                }
            });
            img_telephone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拨打电话

                    final String number = getValue().replaceAll("[^0-9]", "").trim();
                    // Passes a digits-only number, built the same way as the SMS target.
                    PhoneCallUtils.usePhoneCall(getContext(), number, true);
                }
            });
            // Copies the text already typed into the read-only view, so the value survives the
            // switch.
            tv_content.setText(edt_content.getText().toString());
        }else{
            edt_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            img_message.setVisibility(View.GONE);
            img_telephone.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVCardValue(final List<String> alVCardValue) {
        super.setVCardValue(alVCardValue);
        // A non-empty vCard list fills the field only when the active view is empty, so an
        // existing value is kept; the first entry is used.
        if (alVCardValue != null && alVCardValue.size() > 0) {
            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText())) || (!isReadOnly && TextUtils.isEmpty(edt_content.getText()))) {
                setValue(alVCardValue.get(0));
            }
            // The arrow opens a single-choice picker over the same list, and the chosen position
            // indexes back into it to set the value.
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setTitle(getContext().getString(R.string.common_pleasechoose) + getLabel())
                            .setContext(getContext())
                            .setPickerType(2)
                            .setSingleContents(alVCardValue)
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String date, int position) {
                                    setValue(alVCardValue.get(position));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Reads from the view that matches the mode; both views hold the same text after setValue,
        // but typed edits reach only the EditText.
        return isReadOnly? tv_content.getText().toString():edt_content.getText().toString();
    }

    @Override
    public void setValue(Object o) {
        // Null becomes an empty string, and every whitespace character is removed, so " 138 0000 "
        // becomes "1380000".
        String keyword = o==null?"":o.toString();
        keyword=keyword.replaceAll("\\s*",""); //移除空格
        edt_content.setText(keyword);
        tv_content.setText(keyword);
        /** 只读情况下，若无号码，图标隐藏
         */
        if(!isReadOnly || TextUtils.isEmpty(keyword)){
            img_telephone.setVisibility(View.GONE);
            img_message.setVisibility(View.GONE);
        }else {
            img_telephone.setVisibility(View.VISIBLE);
            img_message.setVisibility(View.VISIBLE);
        }
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    /**
     * Replaces all input filters on the editor with a single length cap.
     */
    public void setMaxLength(int max){
        InputFilter filter = new InputFilter.LengthFilter(max);
        edt_content.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void setHint(String text) {
        super.setHint(text);
        edt_content.setHint(text);
    }

    @Override
    public void clearValue() {
        // Clears both views directly and leaves the icons' visibility as it was.
        edt_content.setText("");
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Checks only the editable view, so in read-only mode it reflects whatever was last
        // written to the EditText.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        // Shows the same message as contentValidate but returns a label-prefixed copy. The order
        // matters: a read-only field or an allowed empty value passes before length and regex are
        // checked.
        String validContent = contentValidate();
        showValidDetail(tv_valid, validContent);
        if(validIsReadOnly()){
            return "";
        }else if(!validRequired()){
            return hint;
        }else if(validNotRequiredAndEmpty()){
            return "";
        }else if(!validLength()){
            // With a minimum of 11, a 9-digit entry fails here before the regex is tried.
            return getLabel() + "手机号码为"+length_min+ "位";
        }else if(!validRegex()){
            return getLabel() + "请输入正确的手机号码";
        }else{
            return "";
        }
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);
        setMaxLength(maxLength);
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // The required marker follows the base class's isRequired flag once the super call has
        // updated it.
        view_require.setVisibility(isRequired?VISIBLE:GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        if(validIsReadOnly()){
            return "";
        }else if(!validRequired()){
            return hint;
        }else if(validNotRequiredAndEmpty()){
            return "";
        }else if(!validLength()){
            return "手机号码为"+length_min+ "位";
        }else if(!validRegex()){
            return "请输入正确的手机号码";
        }else{
            return "";
        }
    }

    private boolean validLength(){
        // Only the lower bound is checked, because the length filter already caps the upper end.
        return edt_content.getText().length() >= length_min;
    }

    private boolean validRegex(){
        // Compiles the regex on every call and requires the whole text to match, not just part of
        // it.
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(edt_content.getText().toString());
        return m.matches();
    }
}
