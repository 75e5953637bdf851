/*
 * Input constraints for a form field. The length, empty and regex setters return the limit object,
 * so calls can be chained.
 */
package net.quarora.crm.widget.expandfield.fieldview;

public interface IFormFieldLimit {

    IFormFieldLimit setFieldMaxLength(int length);

    IFormFieldLimit setFieldMinLength(int length);

    IFormFieldLimit setFieldAllowEmpty(boolean allown);

    IFormFieldLimit setFieldRegex(String regex);

    void setIsReadOnly(boolean isReadOnly);
}
