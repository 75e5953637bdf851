/*
 * Renders a signed whole-number form field configured from a FieldDescriptModel, with an editable
 * box for input and a plain text view shown instead when the field is read-only. initView inflates
 * and binds the views, then applies label, hint, read-only state, length limit, required flag,
 * comma grouping and default value in that order, so grouping is already on when the default value
 * is written. While grouping is on, the text watcher and setValue insert thousands commas and
 * widen the length filter to fit them; validation and getValue strip them again. Losing focus
 * validates the text and forwards the field's filter script to jsValidListener.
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

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentInteger extends FormFieldContentBase {

    public static final int Type_TextInt = 6;

    /**
     * Set from the view config's separator value in setMoneyFormat; only 1 turns comma grouping
     * on.
     */
    private boolean isMoneyFormat = false;
    /**
     * The configured digit limit. The input filter may be raised above it to make room for commas,
     * but validMaxLength always compares comma-free text against this value.
     */
    private int maxLength = 0;

    public FormFieldContentInteger(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode){
        super(context,model,mode);
        initView(context,model.getViewrules().getStyle());
    }

    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 uses the first layout; every other style value, including 1, uses the second.
        if(style == 0){
            inflater.inflate(R.layout.layout_formfield_common_text_style1,this);
        }else if(style == 1){
            inflater.inflate(R.layout.layout_formfield_common_text_style2,this);
        }else{
            inflater.inflate(R.layout.layout_formfield_common_text_style2,this);
        }
        // Must run after inflation, because binding looks the views up inside this view's own
        // hierarchy.
        ButterKnife.bind(this);

        // Signed number input lets the user type a leading minus, so a lone "-" can appear;
        // getValue treats that as empty.
        edt_content.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Texts of three characters or fewer are left as typed, since they cannot need
                    // a comma.
                    if (!(isMoneyFormat && s.length() > 3)) {
                        //不修改
                    } else {
                        String cs = edt_content.getText()
                                .toString().trim().replaceAll(",", "");
                        // setText below fires this watcher again; the comparison with the
                        // formatted text ends that second pass instead of looping.
                        String text = CoreCommonUtil.addComma(cs);
                        if (!text.equals(s.toString())) {
                            // The length filter also applies to setText, so it is widened before
                            // the formatted text is written; otherwise the added commas would push
                            // the text past the limit and its tail would be cut. For example
                            // 1234567 becomes 1,234,567, nine characters against a limit of seven.
                            changeMaxLength(text);
                            edt_content.setText(text);
                            // Moves the cursor to the end, because replacing the text resets it.
                            edt_content.setSelection(edt_content.getText()
                                    .length());
                        }
                    }
                // The clear icon tracks the text: hidden when empty, shown otherwise unless the
                // field is read-only.
                if(TextUtils.isEmpty(edt_content.getText().toString())){
                    img_clear.setVisibility(GONE);
                }else{
                    if(!isReadOnly){
                        img_clear.setVisibility(VISIBLE);
                    }
                }
            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the box validates it, shows any message, hides the keyboard and, if a
                // listener is set, runs the expand script and passes on a non-empty filter script.
                if(!hasFocus){
                    String error = contentValidate();
                    showValidDetail(tv_valid,error);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(),false,edt_content);
                    if(jsValidListener != null) {
                        doExpandJs();
                        String js = "";
                        if(model.getExpandJS() != null){
                            js = model.getExpandJS().getFilterjs();
                        }
                        if (!TextUtils.isEmpty(js)) {
                            jsValidListener.onJSValidListener(js);
                        }
                    }
                    img_clear.setVisibility(GONE);
                }else{
                    // On focus gain the clear icon shows only when there is text to clear.
                    if(TextUtils.isEmpty(edt_content.getText().toString())){
                        img_clear.setVisibility(GONE);
                    }else{
                        img_clear.setVisibility(VISIBLE);
                    }
                }
            }
        });
        setLabel(model.getFieldlabel());
        setHint(this.getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // Stored before setFieldMaxLength and setValue, because changeMaxLength inside setValue
        // reads it.
        maxLength = model.getViewconfig().getMaxLength();
        setFieldMaxLength(maxLength);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // Set before setValue so the default value is grouped with commas.
        setMoneyFormat(model.getViewconfig().getSeparator());
        setValue(model.getViewconfig().getDefaultValue());
        // Hidden at start whatever the default value is; the watcher and focus listener show it
        // later.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the expand script after clearing, as the focus listener does on blur.
                clearValue();
                img_clear.setVisibility(GONE);
                doExpandJs();
            }
        });

    }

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
    @BindView(R.id.formfield_clear)
    ImageView img_clear;


    private void setMoneyFormat(int isMoneyFormat) {
        this.isMoneyFormat = isMoneyFormat == 1;
    }
    /**
     * Raises the filter limit by the number of characters that trimming and comma removal drop,
     * but only once the text reaches maxLength; shorter text leaves the filter as it is.
     */
    private void changeMaxLength(String text){
        if(text.length()>=maxLength){
            setFieldMaxLength(maxLength+(text.length()-text.trim().replaceAll(",","").length()));
        }
    }


    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)){
            tv_label.setText("");
        }else{
            tv_label.setText(label);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // Read-only mode hides the editor and clear icon and copies the editor's current text into
        // tv_content; both modes hide the picker arrow until setVCardValue shows it.
        this.isReadOnly = isReadOnly;
        if(isReadOnly){
            img_clear.setVisibility(GONE);
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(VISIBLE);
            iv_trangle.setVisibility(GONE);
            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        }else{
            edt_content.setVisibility(VISIBLE);
            tv_content.setVisibility(GONE);
            iv_trangle.setVisibility(GONE);
        }
    }


    @Override
    public Object getValue() {
        String str ;
        // Reads whichever view is visible in the current mode.
        if(isReadOnly){
            str = tv_content.getText().toString();
        }else{
            str = edt_content.getText().toString();
        }
        // Returns an empty String for no value and a Long otherwise, so callers receive one of two
        // types.
        if(TextUtils.isEmpty(str) || "-".equals(str.trim())){
            return "";
        }else {
            // Commas are removed before parsing, so "1,234" yields 1234; text beyond the long
            // range makes Long.valueOf throw NumberFormatException.
            return Long.valueOf(str.trim().replaceAll(",", ""));
        }
    }

    @Override
    public void setValue(Object strvalue) {
        // Null becomes an empty string. Grouping applies only with the money flag and more than
        // three characters, and existing commas are stripped before addComma regroups the digits.
        String str = strvalue == null?"":strvalue.toString();
        if (isMoneyFormat && str.length() > 3) {
            str = CoreCommonUtil.addComma(str.trim().replaceAll(",", ""));
        }
        // Called before setText for the same reason as in the watcher: the filter must already fit
        // the commas.
        changeMaxLength(str);
        // Both views receive the value so it shows in either mode.
        edt_content.setText(TextUtils.isEmpty(str)?"":str);
        tv_content.setText(TextUtils.isEmpty(str)?"":str);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        // Built from getValue, so the shown value has no commas, e.g. 1234 rather than 1,234, and
        // an empty field gives an empty string.
        return getValue()+"";
    }

    @Override
    public void clearValue() {
        edt_content.setText("");
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        // A non-empty list shows the arrow, which opens a single-choice picker; the picked entry
        // goes through setValue and is therefore grouped too.
        if (vcardValue != null&&vcardValue.size() > 0) {
            iv_trangle.setVisibility(VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setSingleContents(vcardValue)
                            .setTitle(getContext().getString(R.string.common_pleasechoose)+getLabel())
                            .setPickerType(2)
                            .setContext(getContext())
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String dataName, int dataIndx) {
                                    setValue(vcardValue.get(dataIndx));
                                }
                            });
                }
            });
        }
    }

    @Override
    public boolean isEmpty() {
            // Checks only the editor, which setValue and clearValue keep equal to the read-only
            // text.
            return TextUtils.isEmpty(edt_content.getText().toString());
    }

    public void setMaxLength(int maxLength){
        // Replaces all of the editor's input filters with this one length filter.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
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
        view_require.setVisibility((isRequired)?VISIBLE:GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // The required check runs first; its message is the hint with an integer marker appended.
        if(!validRequired()) return this.hint+"(整数)";
        if(!validMaxLength()) return model.getFieldlabel()+"最长"+maxLength+"个字符";
        return "";
    }

    private boolean validMaxLength() {
        String val = (isReadOnly)?tv_content.getText().toString():edt_content.getText().toString();
        // Commas are stripped before counting, so 1,234,567 counts as seven characters and passes
        // a limit of 7; a minus sign still counts.
        return val.trim().replaceAll(",","").length() <=maxLength;
    }

    @Override
    public String fieldValidate() {
        // Same check as on blur, but this entry point also shows the message under the field.
        String ret = contentValidate();
        showValidDetail(tv_valid,ret);
        return ret;
    }
}
