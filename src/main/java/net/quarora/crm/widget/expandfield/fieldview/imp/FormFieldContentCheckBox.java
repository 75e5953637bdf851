/*
 * Form field view showing an on/off checkbox with a description text that follows its state,
 * storing the value as "1" or "0". The constructor inflates a single layout and applies the label,
 * read-only and required settings from the model. It sets the initial state from the configured
 * default and only then attaches the change listener. Every later change, whether from a tap or
 * from setValue, updates the description. When the field is editable, a change also runs the
 * filter script, reports 1 or 0 to the OnOptionSelectedListener and runs the expand script.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentCheckBox extends FormFieldContentBase {

    public static final int Type_CheckBox = 0x21;
    /**
     * Only a parsed value equal to SWITCH_STATUS_OFF turns the switch off; any other integer turns
     * it on.
     */
    public static final int SWITCH_STATUS_OFF = 0;
    public static final int SWITCH_STATUS_ON = 1;

    @BindView(R.id.formfield_label_required)
    TextView view_require;
    @BindView(R.id.formfield_label_textview)
    TextView tv_label;
    @BindView(R.id.formfield_text_discription)
    TextView tv_discription;
    @BindView(R.id.formfield_switch)
    CheckBox checkbox_switch;
    @BindView(R.id.formfield_valid_detail)
    TextView tv_valid;

    /**
     * Optional listener that receives 1 when checked and 0 when unchecked; its return value is
     * ignored here.
     */
    protected OnOptionSelectedListener onOptionSelectedListener;

    public FormFieldContentCheckBox(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, this.model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_formfield_common_checkbox_style1, this);
        ButterKnife.bind(this);

        setLabel(model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);// 配置时为只读
        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);// 配置时若必填不为空
        // The initial state is set before the change listener is attached, so applying the default
        // fires no scripts and no selection callback.
        checkbox_switch.setChecked(false);
        setValue(model.getViewconfig().getDefaultValue());
        changeLabelColor(tv_label);

        // 增加选项事件监听
        checkbox_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FormFieldContentCheckBox.this.requestFocus();// 获取焦点
                // The description follows the state even for read-only fields. The return below
                // skips only the scripts and the callback.
                tv_discription.setText(isChecked
                        ? model.getViewconfig().getSwitchInfo().getOnDescription()
                        : model.getViewconfig().getSwitchInfo().getOffDescription());
                if (isReadOnly) {
                    return;
                }
                // 过滤
                FormFieldContentCheckBox.this.doFilterJs();

                // 为0和1的值
                if (onOptionSelectedListener != null) {
                    onOptionSelectedListener.onSelected(isChecked ? 1 : 0);
                }

                // expandJs
                FormFieldContentCheckBox.this.doExpandJs();
            }

        });
    }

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
     * @param isReadOnly 是否只读
     */
    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (isReadOnly) {
            // Read-only only blocks taps; setValue can still change the state.
            checkbox_switch.setClickable(false);
            changeLabelColor(tv_label);
        } else {
            checkbox_switch.setClickable(true);
        }
    }

    /**
     * @return 选中返回"1"，否则返回"0"
     */
    @Override
    public String getValue() {
        // Reads the checkbox state directly, so clearValue does not affect the result.
        return checkbox_switch.isChecked() ? "1" : "0";
    }

    /**
     * UI值 对于checkbox是空的
     */
    @Override
    public String getShowValue() {
        return "";// checkbox没有show值
    }

    /**
     * @param value 表格中值
     * @description 设置表格中值
     */
    @Override
    public void setShowValue(String value) {
        super.setShowValue(value);
    }

    /**
     * @param object value
     */
    @Override
    public void setValue(Object object) {
        // Null or empty means off, and a non-numeric string makes Integer.valueOf throw
        // NumberFormatException. For example, "0" gives off while "1" or "2" gives on. Once the
        // listener is attached, a change of state made here fires it just as a tap would.
        String value = object == null ? "" : object.toString();
        if (!TextUtils.isEmpty(value)) {
            if (Integer.valueOf(value) == SWITCH_STATUS_OFF) {
                checkbox_switch.setChecked(false);
                tv_discription.setText(model.getViewconfig().getSwitchInfo().getOffDescription());
            } else {
                checkbox_switch.setChecked(true);
                tv_discription.setText(model.getViewconfig().getSwitchInfo().getOnDescription());
            }
        } else {
            checkbox_switch.setChecked(false);
            tv_discription.setText(model.getViewconfig().getSwitchInfo().getOffDescription());
        }

    }

    @Override
    public void clearValue() {
        // Only the description is blanked; the checked state, and therefore getValue, stay
        // unchanged.
        tv_discription.setText("");
        changeLabelColor(tv_label);
    }

    /**
     * @return 始终返回false
     */
    @Override
    public boolean isEmpty() {
        // Always false, so emptiness never depends on the checked state.
        return false;// checkbox没有空值
    }

    /**
     * @return 若满足验证规则返回""，否则返回错误信息
     * @descrption 验证值是否符合字段的验证规则，并显示验证信息
     */
    @Override
    public String fieldValidate() {
        String msg = contentValidate();
        showValidDetail(tv_valid, msg);
        return msg;
    }

    /**
     * @description 设置是否允许为空
     */
    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean allowEmpty) {
        super.setFieldAllowEmpty(allowEmpty);
        if (isRequired)
            view_require.setVisibility(View.VISIBLE);
        else
            view_require.setVisibility(View.GONE);
        return this;
    }

    /**
     * @descrption 验证值是否符合字段的验证规则， 不用更改ui
     */
    @Override
    public String contentValidate() {
        // Returns the base class's hint field on failure; this class never sets a hint itself.
        if (!validRequired())// 必填规则
            return hint;

        return "";
    }

    public void setOnOptionSelectedListener(
            OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }

    /**
     * The boolean that onSelected returns is not used by the caller in this class.
     */
    public static interface OnOptionSelectedListener {
        /**
         * @param key 选中为1，否则为0
         */
        public boolean onSelected(int key);
    }
}
