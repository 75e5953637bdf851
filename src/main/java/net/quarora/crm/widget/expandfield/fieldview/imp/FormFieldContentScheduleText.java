/*
 * A form field for schedule text. It uses an editable EditText when writable and a plain TextView
 * when read-only. setValue always writes the same string to both views, and getValue reads
 * whichever one isReadOnly selects. initView inflates the layout and binds the views before
 * anything touches them. It then attaches the keystroke and focus listeners and applies the
 * model's label, hint, read-only flag, max length and required flag, with the default value last.
 * setVCardValue adds an optional picker of candidate strings behind the triangle icon.
 * refreshColorDot colours the label dot with the same palette the schedule-type field uses.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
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
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class FormFieldContentScheduleText extends FormFieldContentBase {

    public static final int Type_ScheduleText = 898;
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
    @BindView(R.id.formfield_label_dot)
    TextView view_labelcolordot;


    public FormFieldContentScheduleText(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode fieldMode) {
        super(context, model, fieldMode);

        // With a null model nothing is inflated or bound, so every view field stays null.
        if (model != null) {
            initView(context, model.getViewrules().getStyle());
        }
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_common_scheduletext_style1, this);
        // Binding has to follow inflation because the views are looked up by id inside the
        // hierarchy just added to this view; the listeners below dereference edt_content.
        ButterKnife.bind(this);

        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label colour is recomputed on every keystroke, so it tracks the current
                // content.
                changeLabelColor(tv_label);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_content.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Work happens only when focus is lost: the label colour is refreshed, the
                // keyboard is hidden, and then, if a JS listener exists, the expand script runs
                // before the filter script is passed on.
                if (!hasFocus) {
                    changeLabelColor(tv_label);

                    CoreCommonUtil.keyboardControl(getContext(), false, edt_content);
                    if (jsValidListener != null) {

                        doExpandJs();
                        // A missing expand-JS config counts as an empty script, so the listener is
                        // not called.
                        String filterJS = model.getExpandJS()==null?"":model.getExpandJS().getFilterjs();
                        if(!TextUtils.isEmpty(filterJS))
                            jsValidListener.onJSValidListener(filterJS);
                    }
                }
            }
        });

        setLabel(model.getFieldlabel());
        // The hint is the localized "please input" prefix followed by the field label.
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        // Only an isreadonly value of 1 makes the field read-only; every other value leaves it
        // editable.
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());
        // An isrequired value of 0 allows an empty field; any other value makes it required.
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        // The default value goes through setValue after the mode is chosen, so it lands in both
        // views and the label colour is updated.
        setValue(model.getViewconfig().getDefaultValue());

    }


    public void refreshColorDot(SingleOptionItem selected) {

        if (selected != null) {

            // mutate() gives this view its own drawable state, so setting the colour does not
            // recolour other views that share the background. With 7 colours, id 1 gives
            // (1+6)%7=0, id 7 gives 6 and id 8 wraps to 0. Adding length-1 instead of subtracting
            // 1 turns id 0 into index 6 rather than -1. A non-numeric id makes Integer.valueOf
            // throw NumberFormatException.
            GradientDrawable drawable = (GradientDrawable) view_labelcolordot.getBackground().mutate();
            // ids start at 1, so id 1 maps to the first color
            int color = ContextCompat.getColor(getContext(), FormFieldContentScheduleType.COLOR_ARRAY[(Integer.valueOf(selected.getId()) + FormFieldContentScheduleType.COLOR_ARRAY.length - 1) % FormFieldContentScheduleType.COLOR_ARRAY.length]);
            drawable.setColor(color);
            view_labelcolordot.setVisibility(View.VISIBLE);

        } else {

            // A null selection hides the dot; the other branch shows it and sets its colour.
            view_labelcolordot.setVisibility(View.GONE);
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
    public void setIsReadOnly(boolean readOnly) {
        isReadOnly = readOnly;

        // The triangle is hidden in both branches; only setVCardValue shows it again.
        if (isReadOnly) {
            edt_content.setVisibility(GONE);
            tv_content.setVisibility(View.VISIBLE);
            iv_trangle.setVisibility(View.GONE);

            changeLabelColor(tv_label);

            // The current edit text is copied across so the value stays visible after switching to
            // read-only.
            tv_content.setText(edt_content.getText().toString());
        } else {

            edt_content.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
            iv_trangle.setVisibility(View.GONE);
        }
    }


    /**
     * The first candidate fills the field only when the view for the current mode is empty, so a
     * value already entered is kept.
     */
    public void setVCardValue(final List<String> vcardValue) {
        super.setVCardValue(vcardValue);


        if (vcardValue != null && vcardValue.size() > 0) {

            if ((isReadOnly && TextUtils.isEmpty(tv_content.getText()))
                    || (!isReadOnly && TextUtils.isEmpty(edt_content.getText())))
                setValue(vcardValue.get(0));

            // The picker icon appears only when at least one candidate exists.
            iv_trangle.setVisibility(View.VISIBLE);
            iv_trangle.setOnClickListener(new OnClickListener() {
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
                                public void data(String values, int position) {

                                    // The chosen entry is looked up by position in vcardValue; the
                                    // string the picker passes back is not used.
                                    setValue(vcardValue.get(position));
                                }
                            });


                }
            });
        }
    }

    @Override
    public String getValue() {
        // The value comes from the view that matches the mode; setValue keeps both views in step.
        return isReadOnly ? tv_content.getText().toString() : edt_content.getText().toString();
    }

    @Override
    public void setValue(Object value) {

        // A null value becomes an empty string; any other object is stored through toString().
        String valueStr = value == null ? "" : value.toString();
        edt_content.setText(valueStr);

        tv_content.setText(valueStr);


        changeLabelColor(tv_label);
    }


    @Override
    public String getShowValue() {
        return getValue();
    }

    public void setMaxLength(int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        // This replaces every existing input filter on the editor with the single length filter.
        edt_content.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        edt_content.setHint(hint);
    }

    @Override
    public void clearValue() {
        // Unlike setValue, clearing does not refresh the label colour.
        edt_content.setText("");
        tv_content.setText("");
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the editor alone, even in read-only mode.
        return TextUtils.isEmpty(edt_content.getText().toString());
    }

    @Override
    public String fieldValidate() {

        // The result of contentValidate is discarded and the same checks are repeated. An empty
        // string means valid, and the hint doubles as the error text for a required field.
        contentValidate();
        if (validIsReadOnly())
            return "";
        if (!validRequired())
            return hint;
        return "";
    }


    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);
        // The limit is stored in the base class and also applied as an input filter; returning
        // this allows chained calls.
        setMaxLength(maxLength);
        return this;
    }

    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);
        return this;
    }

    @Override
    public String contentValidate() {

        if (validIsReadOnly())
            return "";

        if (!validRequired())
            return hint;

        return "";
    }
}
