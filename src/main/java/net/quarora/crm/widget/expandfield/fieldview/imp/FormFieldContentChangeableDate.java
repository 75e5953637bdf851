/*
 * Form field view that lets the user pick a date or a date-time from a popup wheel picker and
 * shows the result in a text view. The constructor inflates one of two layouts by style and binds
 * the child views. It then applies the label, hint, read-only, required and format settings from
 * the field model, and can seed the current time. A tap opens the picker that matches fieldType.
 * The picker's callback goes through setValue, notifies the optional OnDatePickedListener and then
 * runs the expand script. The stored value keeps the full seconds pattern while the text view
 * holds the display form, so getValue and isEmpty read different state.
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
import com.quarora.widgetlib.wheelview.popwindow.DateTimePickerPopWin;

import java.util.Date;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentChangeableDate extends FormFieldContentBase implements View.OnClickListener {

    public static final int Type_ChangeableDate = 0x3e0;

    @BindView(R.id.layout_nav)
    LinearLayout layout_nav;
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

    /**
     * Pattern passed to the date-only picker. A non-empty viewconfig format in initView replaces
     * it, and so does the type's pattern in setFieldType; whichever runs last wins.
     */
    private String mFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Chooses the picker and the display form. It starts as date-time and only setFieldType
     * changes it, so a value seeded during construction is always shown in date-time form.
     */
    private DateFieldType fieldType = DateFieldType.DateTimeType;
    /**
     * Stored value, normalised to yyyy-MM-dd HH:mm:ss; it is null until first set and empty after
     * clearValue.
     */
    private String value;
    /**
     * Display string that setValue last wrote to tv_content.
     */
    private String text;

    /**
     * Each constant carries the pattern used by getChangeableValue, and by setFieldType for
     * mFormat.
     */
    public enum DateFieldType {

        DateType("yyyy-MM-dd"), DateTimeType("yyyy-MM-dd HH:mm:ss");
        private String format;

        DateFieldType(String s) {
            this.format = s;
        }

        public String getFormat() {
            return format;
        }

    }

    /**
     * Called after a pick, where date is getValue() in the full seconds pattern. For a date-only
     * pick the hour, minute and second arguments are "0".
     */
    public interface OnDatePickedListener {
        void onDatePickCompleted(String date, String year, String month, String day, String hour, String minute, String second);
    }

    private OnDatePickedListener datePickedListener;

    public FormFieldContentChangeableDate(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        // Style 0 and any unknown style use the first layout, and style 1 uses the second. Binding
        // must follow inflation because the bound views exist only after it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_datetime_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_datetime_style2, this);
        } else {
            inflater.inflate(R.layout.layout_formfield_datetime_style1, this);
        }
        ButterKnife.bind(this);

        // A click anywhere on the row opens the picker through onClick.
        setOnClickListener(this);

        img_clear.setVisibility(View.GONE);// 默认不显示
        // The clear button empties the value and swaps back to the calendar icon. clearValue by
        // itself leaves both icons unchanged, so the swap is done here before the expand script
        // runs.
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearValue();
                img_clear.setVisibility(View.GONE);
                iv_calendar.setVisibility(View.VISIBLE);
                changeLabelColor(tv_label);

                doExpandJs();
            }
        });

        // Order matters here. setHint runs before setIsReadOnly, which blanks the hint for
        // read-only fields. setIsReadOnly also runs before the optional setValue, so setValue sees
        // the read-only flag when it chooses icons.
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);// 配置时为只读
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);// 配置时若必填不为空
        setFormat(model.getViewconfig().getFormat());
        String type=model.getViewconfig().getDefaultValue();
        // A default of "now" seeds the current time; any other default is ignored.
        if(type!=null&& type.equals("now"))
        {
            value= CoreTimeUtils.getNowTime();
            setValue(value);
        }
    }

    /* setter */

    /**
     * @param labelString 标签文本
     * @description 设置标签文本
     */
    @Override
    public void setLabel(String labelString) {
        super.setLabel(labelString);
        if (TextUtils.isEmpty(labelString))
            tv_label.setText("");
        else
            tv_label.setText(labelString);

    }

    /**
     * set Hint
     */
    @Override
    public void setHint(String hintText) {
        super.setHint(hintText);
        tv_content.setHint(hintText);// 提示只在这里
    }

    /**
     * @param allowEmpty 是否允许为空
     * @description 设置是否允许为空
     */
    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // isRequired is set by the base call just above, so the required marker must be toggled
        // after it.
        if (isRequired)
            view_require.setVisibility(View.VISIBLE);
        else
            view_require.setVisibility(View.GONE);
        return this;
    }


    /**
     * @param value 表格中值
     * @description 设置表格中值
     */
    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
        tv_content.setText(value);
    }

    @Override
    public String getShowValue() {
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    /**
     * @param isReadOnly 是否只读
     * @description 设置是否只读
     */
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // Read-only hides the clear icon, the calendar icon and the nav layout, and drops the
        // hint. The editable branch shows nav and calendar but neither restores a hint nor
        // re-checks the clear icon.
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            img_clear.setVisibility(View.GONE);
            iv_calendar.setVisibility(View.GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");// 只读不显示任何提示
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_calendar.setVisibility(View.VISIBLE);
        }
    }

    // 返回 yyyy-MM-dd HH:mm:ss 格式的值
    @Override
    public String getValue() {
        // Always reformats to the full seconds pattern whatever fieldType is. getChangeableValue
        // uses the type's own pattern instead, for example yyyy-MM-dd for DateType.
        return CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss",value);
    }
    public String getChangeableValue() {
        return CoreTimeUtils.dateToFormat(fieldType.getFormat(),value);
    }

    /***
     * 根据fieldType不同，显示的时间格式也不同
     */
    @Override
    public void setValue(Object object) {
        // Null or empty input only refreshes the label colour and returns, so the stored value and
        // text stay as they were; clearValue is what empties the field.
        String mValue=object == null ? "" : object.toString();
        if (TextUtils.isEmpty(mValue)) {
            changeLabelColor(tv_label);
            return;
        }

        value = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss",mValue);

        // Example: DateType with "2021-03-05 00:00:00" shows "2021-03-05", a space and the
        // dateToEEEE result for that date. DateTimeType with "2021-03-05 14:30:15" shows
        // "2021-03-05 14:30"; the seconds are dropped only from the display.
        if (fieldType==DateFieldType.DateType)
        {
            text= CoreTimeUtils.dateToFormat(fieldType.getFormat(),mValue);
            text=text+" "+CoreTimeUtils.dateToEEEE(text,getContext());

        }
        else
        {
            text= CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm",mValue);
        }

        tv_content.setText(text);
        // An editable field with a value shows the clear icon in place of the calendar, while
        // read-only hides both.
        if (!isReadOnly) {
            img_clear.setVisibility(View.VISIBLE);
            iv_calendar.setVisibility(View.GONE);
        } else {
            img_clear.setVisibility(View.GONE);
            iv_calendar.setVisibility(View.GONE);
        }
        changeLabelColor(tv_label);
    }

    @Override
    public void clearValue() {
        // Only value, text and the displayed text are reset; icon visibility is left to the
        // caller.
        value = "";
        text = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    /**
     * @return 若为空，返回true，否则返回false
     * @description 返回是否为空
     */
    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the displayed text, not from value.
        return TextUtils.isEmpty(tv_content.getText().toString());
    }

    /**
     * @return 若不满足验证规则，返回错误信息，否则返回空字符串""
     * @descrption 验证值是否符合字段的验证规则， 不用更改ui 只返回验证信息
     */
    @Override
    public String contentValidate() {
        // When the required check fails, the base class's hint field is returned as the error
        // message; otherwise the result is an empty string.
        if (!validRequired())
            return hint;

        return "";
    }

    /**
     * @descrption 验证值是否符合字段的验证规则 并显示验证信息
     */
    @Override
    public String fieldValidate() {
        // Runs the same check as contentValidate, then shows the message in tv_valid.
        String msg = contentValidate();
        showValidDetail(tv_valid, msg);
        return msg;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Focus is taken even for read-only fields, since it happens before the read-only return.
        requestFocus(); // 获取焦点

        if (isReadOnly)
            return;

        // The filter script goes to jsValidListener only when a listener is set and the model
        // carries a non-empty filterjs.
        if (this.jsValidListener != null) {
            String filterJs="";
            if (model.getExpandJS() == null) {
                filterJs = "";
            } else {
                filterJs = model.getExpandJS().getFilterjs();
            }

            if (!TextUtils.isEmpty(filterJs)) {
                jsValidListener.onJSValidListener(filterJs);
            }
        }
        String date;
        int beforeYear;
        // The picker opens on the stored value or, when none is set, on the current time. Its year
        // range spans 100 years either side of that year, so a stored 2020 date gives 1920 to
        // 2120.
        if (!TextUtils.isEmpty(value)) {
            date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value);
            beforeYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy", value));
        } else {
            Date myDate=new Date();
            date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss",myDate);
            beforeYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy", myDate));
        }
        // DateType uses the date picker, passing mFormat and a titled popup. DateTimeType and any
        // other case use the date-time picker with no format or title.
        switch (fieldType) {
            case DateType:
                // Both popups cast getContext() to Activity, so this view must live in an Activity
                // context.
                new DatePickerPopWin.Builder(getContext(), new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(String year, String month, String day, String dateDesc) {
                        // Date picks are stored as midnight, so value keeps the full seconds
                        // pattern.
                        setValue(year+"-"+month+"-"+day+" 00:00:00");
                        if (datePickedListener != null)
                            datePickedListener.onDatePickCompleted(getValue(), year, month, day, "0", "0", "0");
                        // 选取后调expandjs
                        doExpandJs();
                    }
                }).format(getFormat()).minYear(beforeYear - 100).maxYear(beforeYear + 100)
                        .dateChose(date).title(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel()).build()
                        .showPopWin((Activity) getContext());
                break;
            case DateTimeType:
            default:
                new DateTimePickerPopWin.Builder(getContext(), new DateTimePickerPopWin.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePickCompleted(String year, String month, String day, String hour, String minute, String second, String dateTimeDesc) {
                        // setValue runs before the listener, so getValue() already reflects the
                        // pick.
                        setValue(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                        if (datePickedListener != null)
                            datePickedListener.onDatePickCompleted(getValue(), year, month, day, hour, minute, second);
                        // 选取后调expandjs
                        doExpandJs();
                    }
                }).minYear(beforeYear - 100).maxYear(beforeYear + 100)
                        .dateChose(date).build()
                        .showPopWin((Activity) getContext());
                break;
        }
    }

    /**
     * A null or empty format keeps the current pattern.
     */
    private void setFormat(String format) {
        if (!TextUtils.isEmpty(format)) {
            mFormat = format;
        }
    }

    private String getFormat() {
        return mFormat;
    }

    /**
     * Also overwrites mFormat, replacing any format taken from viewconfig. It does not reformat a
     * value that is already displayed.
     */
    public void setFieldType(DateFieldType fieldType) {
        this.fieldType = fieldType;
        this.mFormat = fieldType.getFormat();
    }

    public DateFieldType getFieldType() {
        return fieldType;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.datePickedListener = listener;
    }
}
