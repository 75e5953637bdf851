package net.quarora.crm.widget.filterfield.model;

import java.io.Serializable;

/**
 * One picked option: the text shown and the value sent. originalvalue keeps what the picker needs
 * to reopen on the same choice (e.g. which date preset it was).
 */
public class FilterOptionModel implements Serializable {

    private String text;
    private String value;
    private String originalvalue = "";

    public FilterOptionModel(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public FilterOptionModel(String text, String value, String originalvalue) {
        this(text, value);
        this.originalvalue = originalvalue;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getOriginalvalue() {
        return originalvalue;
    }
}
