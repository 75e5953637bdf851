/*
 * Lets a form field take a list of strings as its vCard value.
 */
package net.quarora.crm.widget.expandfield.fieldview;

import java.util.List;

public interface IFormFieldVCard {

    void setVCardValue(List<String> value);

}
