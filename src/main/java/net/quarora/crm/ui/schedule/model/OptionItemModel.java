/*
 * Holds one selectable option as an id, option, text, optional type and color id, and implements
 * Serializable. Two items are equal when their id and option match, and the hash uses the same two
 * fields so hashed collections agree with equals.
 */
package net.quarora.crm.ui.schedule.model;

import java.io.Serializable;
import java.util.Objects;

public class OptionItemModel implements Serializable{

    private String option;

    private String text;

    private String id;

    private String type;

    private int colorid;

    /**
     * Constructors without a type or color id default them to an empty string and 0.
     */
    public OptionItemModel(String id, String option, String text) {
        this.option = option;
        this.text = text;
        this.id = id;
        this.type = "";
        colorid = 0;
    }

    public OptionItemModel(String type, String id, String option, String text, int colorid) {
        this.option = option;
        this.text = text;
        this.id = id;
        this.type = type;
        this.colorid = colorid;
    }

    public OptionItemModel(String id, String option, String text, int colorid) {
        this.option = option;
        this.text = text;
        this.id = id;
        this.type = "";
        this.colorid = colorid;
    }

    /**
     * This four-String form puts type first, while the other four-argument form takes the color id
     * last, so argument position matters.
     */
    public OptionItemModel(String type, String id, String option, String text) {
        this.option = option;
        this.text = text;
        this.id = id;
        this.type = type;
        this.colorid = 0;
    }

    public String getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public int getColorid() {
        return colorid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if(o instanceof OptionItemModel) {
            OptionItemModel other = (OptionItemModel) o;
            // Text, type and color id are ignored here; a null id on the other item throws
            // NullPointerException.
            return other.getId().equals(this.id) && other.getOption().equals(this.option);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, option);
    }
}
