/*
 * Holds the state of one customizable form entry: its type id, field values, extra string data,
 * script data and temporary field rules, plus two UI flags. The flag setters return this, so calls
 * can be chained. getJsData creates its map on first use, so callers can add entries to it
 * directly.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.data.model.TemporarySaveModel;

public class CustomizeItem implements Serializable {

    /**
     * These public fields can be read or replaced directly as well as through the accessors;
     * fieldData, extraData and fieldRuleTemporary stay null until set.
     */
    public String typeId;
    public Map<String, Object> fieldData;
    public Map<String, String> extraData;
    private Map<String, String> jsData;
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleTemporary;

    /**
     * Both flags start false and change only through their chaining setters.
     */
    private boolean isFirstExpand = false;
    private boolean isSaveClick = false;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Map<String, Object> getFieldData() {
        return fieldData;
    }

    public boolean isFirstExpand() {
        return isFirstExpand;
    }

    public CustomizeItem setFirstExpand(boolean isFirstExpand) {
        this.isFirstExpand = isFirstExpand;
        return this;
    }

    public boolean isSaveClick() {
        return isSaveClick;
    }

    public CustomizeItem setSaveClick(boolean isSaveClick) {
        this.isSaveClick = isSaveClick;
        return this;
    }

    public void setFieldData(Map<String, Object> fieldData) {
        this.fieldData = fieldData;
    }


    public void setFieldRuleTemporary(Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleTemporary) {
        this.fieldRuleTemporary = fieldRuleTemporary;
    }

    public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getFieldRuleTemporary() {
        return fieldRuleTemporary;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    /**
     * The map is created once and the same instance is returned after that, so entries put by one
     * caller are seen by later ones; there is no setter to replace it.
     */
    public Map<String, String> getJsData() {
        if (jsData == null) {
            jsData = new HashMap<>();
        }
        return jsData;
    }

    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }
}
