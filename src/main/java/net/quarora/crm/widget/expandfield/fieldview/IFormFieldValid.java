/*
 * Validation hooks: a field returns a validation string and reports whether it is empty.
 */
package net.quarora.crm.widget.expandfield.fieldview;

public interface IFormFieldValid {
    String fieldValidate();
    boolean isEmpty();
}
