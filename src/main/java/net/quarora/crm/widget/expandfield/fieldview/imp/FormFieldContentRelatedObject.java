/*
 * A free-text form field whose value lives in an EditText while editable and is mirrored into a
 * TextView for read-only display. Losing focus validates, recolours the label, hides the keyboard
 * and, when a listener is set, runs the expand script and the filter script. setVCardValue
 * supplies candidate strings: the first fills an empty field, and the arrow becomes a picker over
 * the full list. Fields whose opeatortype is 0 or 1 are hidden at construction.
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

public class FormFieldContentRelatedObject extends FormFieldContentBase {

    public static final int Type_RelatedObject = 0x1e;

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_text_edittext)
    EditText edt_content;
    @BindView(R.id.formfield_nav)
    ImageView iv_trangle;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    public FormFieldContentRelatedObject(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
        // Hidden views still keep their value, so getValue and validation still work on them.
        if(model.getOpeatortype() == 0 || model.getOpeatortype() == 1) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_related_object_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_related_object_style2, this);
        } else if(style == 2){
            inflater.inflate(R.layout.layout_formfield_related_object_style3, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_related_object_style1, this);
        }

        ButterKnife.bind(this);

        //内容输入框监听，改变label样式
        this.edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires on every edit, including setText from setValue and clearValue, so the
                // label colour always follows the content.
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //焦点离开进行验证，改变label样式
        this.edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    String validDetail = contentValidate();
                    showValidDetail(tv_valid, validDetail);
                    changeLabelColor(tv_label);
                    CoreCommonUtil.keyboardControl(getContext(),false, edt_content);
                    // The expand script and the filter script both run only when jsValidListener
                    // is set; the filter script also needs a non-empty filterjs.
                    if(jsValidListener != null){
                        doExpandJs();
                        String jsExpr = model.getExpandJS()==null?"":model.getExpandJS().getFilterjs();
                        if(!TextUtils.isEmpty(jsExpr))
                            jsValidListener.onJSValidListener(jsExpr);
                    }
                }
            }
        });

        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput)+model.getFieldlabel());

        // setIsReadOnly copies the EditText text into tv_content, which at construction is still
        // empty.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);

        setFieldMaxLength(model.getViewconfig().getMaxLength());

        setFieldAllowEmpty (model.getValidrules().getIsrequired() == 0);
    }

    @Override
    public void setLabel(final String label) {
        super.setLabel(label);
        if(TextUtils.isEmpty(label)) {
            this.tv_label.setText("");
        }else {
            this.tv_label.setText(label);
        }
    }

    /**
     * Read-only swaps the EditText for the TextView and copies the current text across so the
     * value survives. The arrow stays hidden in both modes until setVCardValue shows it.
     */
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        super.isReadOnly = isReadOnly;
        if(isReadOnly){
            this.edt_content.setVisibility(View.GONE);
            this.tv_content.setVisibility(View.VISIBLE);
            this.iv_trangle.setVisibility(View.GONE);

            changeLabelColor(tv_label);
            tv_content.setText(edt_content.getText().toString());
        }else{
            this.edt_content.setVisibility(View.VISIBLE);
            this.tv_content.setVisibility(View.GONE);
            this.iv_trangle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if(vcardValue!=null && vcardValue.size()>0){
            // && binds tighter than ||, so the check is the empty test on whichever view is
            // active. Example: read-only with tv_content "x" leaves the value alone.
            if(isReadOnly && TextUtils.isEmpty(this.tv_content.getText()) || !isReadOnly && TextUtils.isEmpty(this.edt_content.getText())){
                setValue(vcardValue.get(0));
            }
            // The arrow and picker are enabled even on a read-only field, and a pick writes both
            // views through setValue.
            iv_trangle.setVisibility(VISIBLE);
            this.iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder()
                            .setTitle(getContext().getString(R.string.common_pleasechoose)+getLabel())
                            .setContext(getContext())
                            .setPickerType(2)
                            .setSingleContents(vcardValue)
                            .build()
                            .showPickView(new PickerView.singleContent() {
                                @Override
                                public void data(String text, int position) {
                                    // position indexes the same list that was shown, so the picked
                                    // string is set directly.
                                    setValue(vcardValue.get(position));
                                }
                            });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Reads whichever view is active. setValue writes both, but typing changes only
        // edt_content until read-only is set again and copies it.
        return isReadOnly?tv_content.getText().toString():edt_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        String val = value == null ? "" : value.toString();
        edt_content.setText(val);
        tv_content.setText(val);
        changeLabelColor(tv_label);
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    /**
     * Replaces every existing filter on the EditText with this one. TextView filters also apply to
     * setText, so a longer value from setValue is cut in the EditText but not in tv_content.
     */
    public void setMaxLength(int length){
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    /**
     * The label is not recoloured here; clearing edt_content triggers the text watcher, which does
     * it.
     */
    @Override
    public void clearValue() {
        this.edt_content.setText("");
        this.tv_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        // Checks the EditText even when read-only, where getValue reads tv_content instead.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        String detail = contentValidate();
        showValidDetail(tv_valid,detail);
        if(validIsReadOnly()) return "";
        if(!validRequired()){
            return hint;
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
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        view_require.setVisibility(isRequired? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Read-only fields always pass; otherwise a required empty field returns the hint as its
        // message.
        if(validIsReadOnly()) return "";
        if(!validRequired()){
            return hint;
        }else{
            return "";
        }
    }


}
