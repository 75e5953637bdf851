/*
 * Holds the state and behaviour shared by form field views: the field model, display mode,
 * read-only and required flags, hint, label and the script listener. Subclasses inflate their
 * layout in initView and supply contentValidate, isEmpty and the value methods; the base combines
 * these into required checks and label colouring. It also handles script-driven changes to
 * visibility, read-only state and requirement. Scripts reach the form through a JSValidListener,
 * and value-change events go to a relation bus once one is registered. The table, data-source and
 * node methods here are empty defaults that return "", null or zero.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelation.FieldRelationBus;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FormFieldContentBase extends LinearLayout implements IFormField {

    //回调接口
    protected OnValidCallBackListener onValidCallBackListener;
    //是否只读
    protected boolean isReadOnly = false;
    //是否必填
    protected boolean isRequired = false;
    //最小长度
    protected int length_min = 0;
    //最大长度
    protected int length_max = 999;
    //提示文本
    protected String hint = "";
    //正则表达式
    protected String regex = "";
    //label标签
    protected String label = "";
    //显示值
    protected String showValue = "";

    protected FieldDescriptModel model;

    protected JSValidListener jsValidListener;

    protected FormFieldLabelContainer.Mode fieldmode;
    private FieldRelationBus fieldRelationBus;

    /**
     * Only stores the model and mode; subclasses call initView after this returns, since the model
     * is not set before then.
     */
    public FormFieldContentBase(Context context, FieldDescriptModel _model, FormFieldLabelContainer.Mode _fieldmode) {
        super(context);
        this.model = _model;
        this.fieldmode = _fieldmode;
    }

    @Override
    public void setHint(String _hint) {
        hint = _hint;
    }

    public boolean isRequired() {
        return isRequired;
    }

    protected boolean isShowValueEmpty(){
        return TextUtils.isEmpty(showValue);
    }

    protected boolean isInfoMode(){
        return fieldmode == FormFieldLabelContainer.Mode.INFO;
    }

    @Override
    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    @Override
    public void setLabel(String _label) {
        label = _label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setOnValidCallBackListener(OnValidCallBackListener onValidCallBackListener) {
        this.onValidCallBackListener = onValidCallBackListener;
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        this.length_max = maxLength;
        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        // The flag is stored inverted: allowing empty means not required.
        isRequired = !isAllowEmpty;
        return this;
    }

    @Override
    public IFormFieldLimit setFieldMinLength(int minLength) {
        this.length_min = minLength;
        return this;
    }

    @Override
    public IFormFieldLimit setFieldRegex(String regex) {
        this.regex = regex;
        return this;
    }

    /**
     * 为只读状态
     */
    public boolean validIsReadOnly() {
        if (this.isReadOnly) {
            return true;
        }
        return false;
    }

    /**
     * 必填项校验
     */
    public boolean validRequired() {
        // Fails only when the field is required and isEmpty reports true; an optional field always
        // passes.
        if (this.isRequired()) {
            if (this.isEmpty())
                return false;
        }
        return true;
    }

    public boolean validNotRequiredAndEmpty() {
        if (!this.isRequired() && this.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * label颜色
     */
    protected void changeLabelColor(TextView label) {
        // Read-only labels always get gray_font_3, the same colour as a filled field; editable
        // labels use gray_font_2 when empty.
        if (this.isReadOnly) {
            disableLabelColor(label);
            return;
        }

        if (this.isEmpty()) {
            label.setTextColor(getResources().getColor(R.color.gray_font_2));
        } else {
            label.setTextColor(getResources().getColor(R.color.gray_font_3));
        }
    }

    private void disableLabelColor(TextView disabled_label) {
        disabled_label.setTextColor(getResources().getColor(R.color.gray_font_3));
    }

    /**
     * 校验不通过颜色
     * 提示内容
     */
    protected void showValidDetail(TextView valid_detail, String validCause) {
        // An empty cause hides the message view, and a visible message view is what subclasses
        // check before revalidating.
        valid_detail.setVisibility(TextUtils.isEmpty(validCause) ? GONE : VISIBLE);
        valid_detail.setText(TextUtils.isEmpty(validCause) ? "" : validCause);
    }

    public FieldDescriptModel getModel() {
        return model;
    }

    @Override
    public void setJSValidListener(JSValidListener jsValidListener) {
        this.jsValidListener = jsValidListener;
    }

    public interface OnValidCallBackListener {
        /**
         * @param validCause 校验不通过原因
         * @param validPass  true校验通过，false不通过，defaultResult，长度正则等校验
         */
        void onValidResult(String validCause, boolean validPass);
    }

    public interface JSValidListener {
        /**
         * 执行校验
         *
         * @param script
         */
        void onJSValidListener(String script);

        /**
         * 执行校验并回调事件
         *
         * @param script
         * @param callBack
         */
        void onJSValidListenerCallBack(String script, JsCallBack callBack);
    }

    public interface JsCallBack {
        void callback();
    }

    @Override
    public void setValueByJS(Object object) {
        // Passes the string form on to setValue, which parses it, then validates and shows the
        // result.
        setValue(object.toString());
        fieldValidate();
    }

    @Override
    public Object getValueByJS() {
        return getValue();
    }

    @Override
    public boolean setValueByName(Object object) {
        // Ignores the value and reports success.
        return true;
    }

    @Override
    public boolean setVisibleByJs(Boolean visble) {
        // Fields with control type 30 and operator type 0 or 1, or with the vocation-visible flag
        // at 0, refuse script visibility changes and return false. Otherwise the result equals the
        // requested visibility.
        if (((model.getControltype() == 30) && (model.getOpeatortype() == 0 || model.getOpeatortype() == 1))) {
            return false;
        }
        if (model.getViewrules().getIsVocationVisible() == 0) {
            return false;
        }
        if (visble) {
            super.setVisibility(View.VISIBLE);
            return true;
        } else {
            super.setVisibility(View.GONE);
            return false;
        }

    }

    @Override
    public void setIsreadonlyByJs(boolean isReadOnly) {
        // Applies only when the model allows script read-only changes and the flag actually
        // differs. The new flag is written back to the model, so repeating the same request does
        // nothing.
        if (model.getViewrules().getIsReadOnlyByJsValid()) {
            if (model.getViewrules().getIsreadonly() != (isReadOnly ? 1 : 0)) {
                setIsReadOnly(isReadOnly);
                model.getViewrules().updateIsReadOnlyByJS(isReadOnly ? 1 : 0);
            }
        }
    }

    @Override
    public void setRequiredByJs(boolean isRequired) {
        // Only fields not required by their own rules, and outside INFO mode, can be toggled.
        // Lifting the requirement reruns validation, so a stale required error is cleared.
        if (model.getValidrules().getIsrequired() == 0 && !isInfoMode()) {
            setFieldAllowEmpty(!isRequired);
            if (!isRequired) {
                fieldValidate();
            }
        }
    }

    @Override
    public void doExpandJs() {
        String expandJs = model.getExpandJS() == null ? "" : model.getExpandJS().getExpandjs();
        // Both script methods need a listener and non-empty script text; otherwise they do
        // nothing.
        if (jsValidListener != null && !TextUtils.isEmpty(expandJs)) {
            jsValidListener.onJSValidListener(expandJs);
        }
    }

    @Override
    public void doFilterJs() {
        String filterJs = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(filterJs)) {
            jsValidListener.onJSValidListener(filterJs);
        }
    }

    @Override
    public void onFieldValueChangeEvent(String twid) {
        // Events are dropped until onRegister supplies a bus.
        if(fieldRelationBus != null){
            fieldRelationBus.onFieldStatusChangedEvent(twid);
        }
    }

    @Override
    public void onRegister(FieldRelationBus fieldRelationBus) {
        this.fieldRelationBus = fieldRelationBus;
    }

    @Override
    public void alert(Object object) {
    }

    /**
     * Subclasses inflate and bind their views here; the address field passes the model's view
     * style as the type.
     */
    protected abstract void initView(Context context, int type);

    /**
     * Returns "" when the content is valid, otherwise the message to show.
     */
    protected abstract String contentValidate();

    public JSONArray getDesignateDataSelect() {
        return null;
    }

    @Override
    public void clearFilter() {

    }

    @Override
    public void setVCardValue(List<String> vcardValue) {

    }

    public JSONObject getDesignateDataSource() {
        return null;
    }

    ;

    @Override
    public void designateDataSource(Object data) {

    }

    @Override
    public void designateDataSourceByName(Object object) {
    }

    ;

    @Override
    public void designateFilterDataSource(Object data) {

    }

    @Override
    public void designateFilterDataSourceByName(Object object) {
    }

    ;

    public JSONArray getDesignateFilterDataSource() {
        return null;
    }

    ;

    public JSONArray getDesignateNode() {
        return null;
    }

    ;

    @Override
    public void designateNode(String nodeName, Boolean visble) {
    }

    ;

    @Override
    public void designateNodes(String nodesNames, Boolean visble) {
    }

    ;

    @Override
    public void designateFilterNodes(String nodeName) {
    }

    ;

    public JSONArray getDesignateFilterNodes() {
        return null;
    }

    ;

    @Override
    public String getRowValue(int index) {
        return "";
    }

    @Override
    public void setRowValue(int index, Object object) {

    }

    @Override
    public int getTableRows() {
        return 0;
    }

    @Override
    public Object[] getTableHeader(int index) {
        return null;
    }
}
