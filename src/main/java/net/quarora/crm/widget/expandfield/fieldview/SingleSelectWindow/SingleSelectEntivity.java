/*
 * Mutable row model for the single-select window: a text and a selected flag, with setters that
 * return the object so calls chain.
 */
package net.quarora.crm.widget.expandfield.fieldview.SingleSelectWindow;

public class SingleSelectEntivity {

    private String content;

    public String getContent() {
        return content;
    }

    public SingleSelectEntivity setContent(String content) {
        this.content = content;
        return this;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public SingleSelectEntivity setSelect(boolean select) {
        isSelect = select;
        return this;
    }

    private boolean isSelect;

}
