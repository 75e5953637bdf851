/*
 * A form field that holds one date, picked with a DatePickerPopWin wheel and stored internally in
 * "yyyy-MM-dd HH:mm:ss" form. setValue appends midnight to the incoming date and formats it twice:
 * into value for storage, and with the configured display format into the shown text. getValue
 * reduces the stored string back to "yyyy-MM-dd". A click notifies the JS listener of any filter
 * script and opens the picker on the stored date or today. A pick then calls setValue, the
 * optional OnDatePickedListener and the expand script.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.wheelview.popwindow.DatePickerPopWin;

import java.util.Date;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentDate extends FormFieldContentBase implements View.OnClickListener {
    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_content)
    TextView tv_content;
    @BindView(R.id.formfield_cal)
    ImageView iv_calendar;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;
    @BindView(R.id.formfield_clear)
    ImageView img_clear;
    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;
    /**
     * Display format used when the view config gives none.
     */
    private final static String VALUEFORMAT = "yyyy-MM-dd";
    public static final int Type_Date = 8;
    /**
     * Stored date in "yyyy-MM-dd HH:mm:ss" form, or null after clearValue. text holds the same
     * date in mFormat.
     */
    private String value;
    private String text;
    private String mFormat = VALUEFORMAT;

    public FormFieldContentDate(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode fieldmode) {
        super(context, model, fieldmode);
        // The super constructor must set this.model before initView reads the style from it.
        initView(context,this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context,int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 1 selects the second layout. Style 0 and any other value use the first.
        if(style == 0){
            inflater.inflate(R.layout.layout_formfield_datetime_style1,this);
        }else if(style == 1){
            inflater.inflate(R.layout.layout_formfield_datetime_style2,this);
        }else{//无样式
            inflater.inflate(R.layout.layout_formfield_datetime_style1,this);
        }

        ButterKnife.bind(this);
        setOnClickListener(this);

        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearValue();
                img_clear.setVisibility(View.GONE);
                iv_calendar.setVisibility(View.VISIBLE);
                changeLabelColor(tv_label);
                doExpandJs();
            }
        });
        // Read-only and the format are set before the default, so the first setValue picks the
        // right icons and display format.
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose)+model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        setFormat(model.getViewconfig().getFormat());
        String defvalue = model.getViewconfig().getDefaultValue();
        // "now" becomes the current time from CoreTimeUtils. Any other non-null default goes to
        // setValue, which ignores an empty string.
        if (defvalue != null) {
            if (defvalue.equals("now")) {
                value = CoreTimeUtils.getNowTime();
            } else {
                value = defvalue;
            }
            setValue(value);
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
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isallowempty) {
        super.setFieldAllowEmpty(isallowempty);
        view_require.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void setShowValue(String value) {
    }
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;

        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_calendar.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        }else{
            layout_nav.setVisibility(VISIBLE);
            iv_calendar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getValue() {
        return CoreTimeUtils.dateToFormat("yyyy-MM-dd", value);
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        String values = value == null ? "" : value.toString();
        if (!TextUtils.isEmpty(values)) {
            this.value = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value + " 00:00:00");
            text = CoreTimeUtils.dateToFormat(getFormat(), this.value);
            tv_content.setText(text);

            if (!isReadOnly) {
                img_clear.setVisibility(View.VISIBLE);
                iv_calendar.setVisibility(View.GONE);
            }else{
                img_clear.setVisibility(View.GONE);
                iv_calendar.setVisibility(View.GONE);
            }
        }

        refreshViewAfterValueChanged();

    }

    @Override
    public void clearValue() {
        value = null;
        text = null;
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(tv_content.getText().toString());
    }

    @Override
    public String contentValidate() {
        if (!validRequired())
            return hint;
        return "";
    }

    @Override
    public String fieldValidate() {
        String content = contentValidate();
        showValidDetail(tv_valid, content);
        return content;
    }

    @Override
    public void onClick(View v) {
        requestFocus();
        if (isReadOnly) {
            return;
        }

        if (null != jsValidListener && !TextUtils.isEmpty(model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs())) {
            jsValidListener.onJSValidListener(model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs());
        }

        // 日期选择控件
        String date = "";
        int focusYear;
        Date initDate = null;
        // The picker is centred on the stored date, or on now when none is set. Its years span 100
        // either side, so a focus year Y allows Y-100 through Y+100.
        if(!TextUtils.isEmpty(value)){
            date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss",value);
            focusYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy",value));
        }else{
            initDate = new Date();
            date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss",initDate);
            focusYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy",initDate));
        }


        DatePickerPopWin datePicker = new DatePickerPopWin.Builder(getContext(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(String year, String month, String day, String dateDesc) {
                // The picked parts are joined as year-month-day so setValue can append the time.
                setValue(year + "-" + month + "-" + day);
                if (datePickedListener != null) {
                    datePickedListener.onDatePickCompleted(year, month, day);
                }
                doExpandJs();
            }
        }).format(getFormat()).minYear(focusYear-100).maxYear(focusYear+100).dateChose(date).title(getContext().getString(R.string.common_pleasechoose)+model.getFieldlabel()).build();
        datePicker.showPopWin((Activity)getContext());
    }

    private void setFormat(String format) {
        // An empty format keeps the "yyyy-MM-dd" default.
        if (TextUtils.isEmpty(format)) {

        } else {
            mFormat = format;
        }
    }

    private String getFormat() {

        return mFormat;
    }

    /**
     * Optional listener that receives the picked year, month and day after setValue has run.
     */
    private OnDatePickedListener datePickedListener;

    public void setOnDatePickedListener(OnDatePickedListener datePickedListener) {
        this.datePickedListener = datePickedListener;
    }

    public interface OnDatePickedListener {
        public void onDatePickCompleted(String year, String month, String day);
    }

    private void refreshViewAfterValueChanged() {
        // Revalidates only when a message is already visible, so a new date can update or hide an
        // error without showing a new one.
        changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == View.VISIBLE) {
            fieldValidate();
        }
    }
}
