/*
 * The abstract base of a relation rule names two fields. The bus looks up both names and passes
 * the resolved fields to run. Subclasses set type and may expose a background task through
 * getTask.
 */
package net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule;

import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;

public abstract class FieldRelationRuleBase {
    public enum FieldRelationType {
        ADD, SUBTRACT, MULTIPLY, DIVIDE, REFERENCE
    }

    /**
     * Stays null unless a subclass constructor assigns it.
     */
    protected FieldRelationType type;
    private String firstFieldName;
    private String secondFieldName;

    public FieldRelationRuleBase(String firstFieldName, String secondFieldName) {
        this.firstFieldName = firstFieldName;
        this.secondFieldName = secondFieldName;
    }

    public FieldRelationType getType() {
        return type;
    }

    public String getFirstFieldName() {
        return firstFieldName;
    }

    public String getSecondFieldName() {
        return secondFieldName;
    }

    public abstract Object run(IFormField firstField, IFormField secondField);


    /**
     * Returns null by default, meaning the rule starts no task for the bus to cancel.
     */
    public SimpleDialogTask getTask(){
        return null;
    }
}
