/*
 * Renders a free-text form field paired with a type chooser whose colour dot marks the chosen
 * option, configured from a FieldDescriptModel. initView builds a fixed list of three options,
 * selects the last one, then lets setValue pick another when the value equals an option id.
 * Tapping the chooser starts SingleOptionSettingActivity and takes the returned option from the
 * result intent. Text is edited in an EditText or, when read-only, shown in a TextView; validation
 * checks only the required rule, while length is limited by an input filter.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.ui.schedule.SingleOptionSettingActivity;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentLabelText extends FormFieldContentBase {

    public static final int Type_LabelText = 991;

    /**
     * Current option: set to the last option in initView before any value is applied, then
     * replaced by the chooser result or by an id match in setValue.
     */
    private OptionItemModel selectedOption;


    public FormFieldContentLabelText(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode){
        super(context,model,mode);
        initView(context,model.getViewrules().getStyle());
    }

    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(style == 0){
            inflater.inflate(R.layout.layout_formfield_common_labeltext_style1,this);
        }
        ButterKnife.bind(this);

        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label colour is refreshed on every edit.
                changeLabelColor(tv_label);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Blur validates, shows the message, hides the keyboard and, with a listener set,
                // runs the expand script and forwards a non-empty filter script.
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
                }
            }
        });
        button_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the options and current selection so the chooser can mark it; the result
                // intent's "tag_selectedoption" extra becomes the new selection, and the button
                // text and dot follow it.
                SingleOptionSettingActivity.startActivity(
                        getContext(), optionList, selectedOption,
                        getContext().getString(R.string.alert_choicetype), "选择类型，便于您区分和统计日程",
                        "", new OnActivityResultListener() {
                            @Override
                            public void onResult(Intent intent) {
                                selectedOption = (OptionItemModel) intent.getSerializableExtra("tag_selectedoption");
                                button_label.setText(selectedOption.getOption());
                                refreshColorDot();
                            }
                        });
            }
        });
        setLabel(model.getFieldlabel());
        setHint(this.getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // Must precede the next two lines: optionList is null until filled here, and setValue
        // loops over it.
        initOptionValues();
        // Defaults to the third option, so a value matching no id keeps that choice.
        selectedOption = optionList.get(optionList.size()-1);
        setValue(model.getViewconfig().getDefaultValue());
        // Runs even when setValue matched no id, so the default option's colour is still applied.
        refreshColorDot();
    }

    @BindView(R.id.formfield_labelchoose)
    TextView button_label;
    @BindView(R.id.formfield_label_dot)
    TextView view_labelcolordot;


    /**
     * Filled by initOptionValues; the chooser and setValue both read it.
     */
    private List<OptionItemModel> optionList;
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


    private void refreshColorDot() {
            // A non-zero colour resource recolours the dot; mutate gives this view its own
            // drawable state so other views sharing the background keep their colour. A zero id
            // hides the dot.
            if (selectedOption.getColorid() != 0) {
                GradientDrawable drawable = (GradientDrawable) view_labelcolordot.getBackground().mutate();
                drawable.setColor(getContext().getResources().getColor(selectedOption.getColorid()));
            }else{
                view_labelcolordot.setVisibility(GONE);
            }
    }

    private void initOptionValues() {
        // Appends on every call, so a second call would leave six options; initView calls it once.
        if(optionList == null){
            optionList = new ArrayList<OptionItemModel>();
        }
        optionList.add(new OptionItemModel("1", "会议", "会议", R.color.orange));
        optionList.add(new OptionItemModel("2", "拜访客户", "拜访客户", R.color.blue_crm4));
        optionList.add(new OptionItemModel("3", "其他", "其他", R.color.purple));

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
        // Read-only mode swaps the editor for a text view holding a copy of the current text; the
        // arrow stays hidden in both modes until setVCardValue shows it.
        this.isReadOnly = isReadOnly;
        if(isReadOnly){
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
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);
        if (vcardValue != null && vcardValue.size() > 0) {
            // Prefills with the first entry only when the visible view is empty, so an existing
            // value is kept.
            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText()))
                    || (!isReadOnly && TextUtils.isEmpty(edt_content.getText()))) {
                setValue(vcardValue.get(0));
            }
            iv_trangle.setVisibility(VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerView.builder().setTitle(getContext().getString(R.string.common_pleasechoose)+getLabel())
                            .setContext(getContext()).setPickerType(2)
                            .setSingleContents(vcardValue).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String dataName, int dataIndx) {
                            // The picked entry goes through setValue, which may also change the
                            // selected option.
                            setValue(vcardValue.get(dataIndx));
                        }
                    });
                }
            });
        }
    }

    @Override
    public String getValue() {
        // Returns the raw text of the visible view, with no parsing.
        return (isReadOnly)?tv_content.getText().toString():edt_content.getText().toString();
    }

    @Override
    public void setValue(Object strvalue) {
        String str = (strvalue == null)? "" :strvalue.toString();
        edt_content.setText(str);
        tv_content.setText(str);
        changeLabelColor(tv_label);
        // Matches the value against option ids, e.g. "2" selects the second option and its colour;
        // when nothing matches, the selection is unchanged.
        for(OptionItemModel option : optionList){
            if(str.equals(option.getId())){
                selectedOption = option;
                refreshColorDot();
            }
        }
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int maxLength){
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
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
    }

    @Override
    public boolean isEmpty() {
        // Checks the editor only, which setValue and clearValue keep in step with the read-only
        // text.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {
        String ret = contentValidate();
        showValidDetail(tv_valid,ret);
        // After showing the message, returns the same result contentValidate gives.
        if(validIsReadOnly()){
            return "";
        }else if(!validRequired()){
            return this.hint;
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
        view_require.setVisibility((isRequired)?VISIBLE:GONE);
        return this;
    }

    @Override
    public String contentValidate() {
        // Read-only fields always pass; otherwise only the required rule is checked, with the hint
        // as its message.
        if (validIsReadOnly()) return "";
        if (!validRequired()) return this.hint;
        return "";
    }
}
