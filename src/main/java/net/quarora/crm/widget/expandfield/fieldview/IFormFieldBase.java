/*
 * Basic contract of a form field: the raw value, the label, the hint, the display text, and
 * clearing.
 */
package net.quarora.crm.widget.expandfield.fieldview;

public interface IFormFieldBase {

    Object getValue();	//获取输入的值

    String getLabel();	//获取字段真实的Label

    void setValue(Object value);//设置值

    void setHint(String value);

    void setLabel(String value);

    void setShowValue(String value);

    String getShowValue();

    void clearValue();
}
