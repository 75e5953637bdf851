/*
 * A form field for a date-time value that the user picks from a wheel popup. The constructor
 * inflates a layout chosen by style and binds the views. `initView` then applies the label, hint,
 * read-only flag, required flag and display format from the model, and a default of "now" seeds
 * the current time. Two strings are kept: `value` in the fixed `yyyy-MM-dd HH:mm:ss` storage form,
 * and `text` in the configured display format shown in `tv_content`. A tap on an editable field
 * runs the filter script and opens the picker, whose result goes through `setValue` and then the
 * expand script.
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

import com.quarora.widgetlib.wheelview.popwindow.DateTimePickerPopWin;

import java.util.Date;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentDateTime extends FormFieldContentBase implements View.OnClickListener {

    public static final int Type_DateTime = 9;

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
     * Storage form of the picked time. It is null until `setValue` stores a non-empty input or
     * `clearValue` runs, and `clearValue` sets it to "", not null.
     */
    private String value;
    /**
     * Display form of the same time, written to `tv_content`.
     */
    private String text;

    /**
     * `initView` needs the model that `super` stores, so it must run after the super call.
     */
    public FormFieldContentDateTime(Context context, FieldDescriptModel mode, FormFieldLabelContainer.Mode labelmode) {
        super(context, mode, labelmode);
        initView(context, this.model.getViewrules().getStyle());
    }

    //显示用的日期格式
    private String mFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * A null or empty format is ignored and the default display format stays. The field
     * initializer for `mFormat` runs before the constructor body, so the call from `initView` is
     * not overwritten.
     */
    private void setFormat(String format) {
        if (!TextUtils.isEmpty(format)) {
            this.mFormat = format;
        }
    }

    private String getFormat() {
        return mFormat;
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Style 0 and any unknown style use the style1 layout; only style 1 uses style2.
        if (style == 0) {
            inflater.inflate(R.layout.layout_formfield_datetime_style1, this);
        } else if (style == 1) {
            inflater.inflate(R.layout.layout_formfield_datetime_style2, this);
        } else
            inflater.inflate(R.layout.layout_formfield_datetime_style1, this);
        // Binding must follow inflation, because the ids are looked up among the children just
        // inflated.
        ButterKnife.bind(this);
        // The whole row is the tap target for opening the picker.
        setOnClickListener(this);

        // The clear icon stays hidden until `setValue` stores a non-empty value.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing swaps the clear icon back to the calendar icon and runs the expand
                // script, so dependent fields can react to the empty value.
                clearValue();
                img_clear.setVisibility(View.GONE);
                iv_calendar.setVisibility(VISIBLE);
                changeLabelColor(tv_label);
                doExpandJs();
            }
        });
        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleasechoose) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        // `isrequired` of 0 means empty is allowed; any other value shows the required marker.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
        // The format must be set before the default value below, so that `text` uses the
        // configured pattern.
        setFormat(model.getViewconfig().getFormat());
        String defaultValue = model.getViewconfig().getDefaultValue();
        // Only the literal default "now" is honoured; any other default leaves the field empty.
        if (defaultValue != null && defaultValue.equals("now")) {
            value = CoreTimeUtils.getNowTime();
            setValue(value);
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
    public void setHint(String hint) {
        super.setHint(hint);
        tv_content.setHint(hint);
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        // `isRequired` is updated by the super call just above.
        view_require.setVisibility(isRequired ? VISIBLE : GONE);
        return this;
    }

    @Override
    public String getShowValue() {
        // Returns the displayed text, not the stored value, and "" when nothing is shown.
        return TextUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public void setShowValue(String str) {

    }

    @Override
    public void setIsReadOnly(boolean readonly) {
        // Read-only hides every icon and the nav area and blanks the hint. Switching back to
        // editable shows the nav area and calendar but leaves the clear icon as it was.
        this.isReadOnly = readonly;
        if (readonly) {
            img_clear.setVisibility(View.GONE);
            iv_calendar.setVisibility(GONE);
            layout_nav.setVisibility(View.GONE);
            tv_content.setHint("");
            changeLabelColor(tv_label);
        } else {
            layout_nav.setVisibility(View.VISIBLE);
            iv_calendar.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        String str = "";
        if (value != null)
            str = value.toString();
        // An empty or null input changes neither string nor the displayed text; only the label
        // colour and the visible validation are refreshed.
        if (!TextUtils.isEmpty(str)) {
            // The same input yields two forms: the fixed storage pattern here, and the configured
            // display pattern below. For example, a display format of `yyyy-MM-dd` shows only the
            // date part while `value` keeps the full time.
            this.value = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value.toString());
            this.text = CoreTimeUtils.dateToFormat(getFormat(), value.toString());
            tv_content.setText(text);
            // In editable mode the clear icon replaces the calendar icon while a value is present.
            if (!isReadOnly) {
                img_clear.setVisibility(View.VISIBLE);
                iv_calendar.setVisibility(View.GONE);
            } else {
                img_clear.setVisibility(GONE);
                iv_calendar.setVisibility(GONE);
            }
        }
        refreshViewAfterValueChanged();
    }

    @Override
    public void clearValue() {
        // Empty strings, not null, so `onClick` falls back to the current time.
        value = "";
        text = "";
        tv_content.setText("");
        changeLabelColor(tv_label);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the displayed text, which `setValue` and `clearValue` keep in
        // step with `value`.
        return TextUtils.isEmpty(tv_content.getText().toString());
    }

    @Override
    public String contentValidate() {
        // When `validRequired` fails, the hint text doubles as the error message.
        if (!validRequired()) {
            return hint;
        }
        return "";
    }

    @Override
    public String fieldValidate() {
        String message = contentValidate();
        showValidDetail(tv_valid, message);
        return message;
    }

    @Override
    public void onClick(View view) {
        // Focus is taken even for a read-only field before returning.
        requestFocus();
        if (isReadOnly) return;
        // The filter script runs only when a listener is set and the model has a non-empty
        // `filterjs`.
        if (jsValidListener != null) {
            String validJsStr = "";
            if (model.getExpandJS() == null) {
                validJsStr = "";
            } else {
                validJsStr = model.getExpandJS().getFilterjs();
            }
            if (!TextUtils.isEmpty(validJsStr))
                jsValidListener.onJSValidListener(validJsStr);
        }

        String initDateTime = null;
        int initialYear;

        // The picker opens on the stored value, or on the current time when none is stored.
        // `initialYear` is parsed from a four-digit `yyyy` string.
        if (!TextUtils.isEmpty(value)) {
            initDateTime = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", value);
            initialYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy", value));
        } else {
            Date date = new Date();
            initDateTime = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", date);
            initialYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy", date));
        }

        DateTimePickerPopWin.Builder builder = new DateTimePickerPopWin.Builder(getContext(), new DateTimePickerPopWin.OnDateTimePickedListener() {
            @Override
            public void onDateTimePickCompleted(String year, String month, String day, String h, String m, String d, String detail) {
                // The picker's parts are joined into the storage shape; the `d` argument lands in
                // the seconds slot. `setValue` then reformats the result for display.
                setValue(year + "-" + month + "-" + day + " " + h + ":" + m + ":" + d);
                doExpandJs();
            }
        });
        // The year range is 100 years either side of the initial year; an initial year Y allows
        // Y−100 to Y+100.
        DateTimePickerPopWin dateTimePickerPopWin = builder.minYear(initialYear - 100).maxYear(initialYear + 100).dateChose(initDateTime).build();
        // The cast requires the field's context to be an Activity; any other context throws
        // `ClassCastException`.
        dateTimePickerPopWin.showPopWin((Activity) getContext());
    }

    /**
     * Revalidates only when an error is already showing, so a message is never shown before the
     * first explicit validation.
     */
    private void refreshViewAfterValueChanged() {
        this.changeLabelColor(tv_label);
        if (tv_valid.getVisibility() == View.VISIBLE) {
            fieldValidate();
        }
    }
}
