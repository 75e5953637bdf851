/*
 * A registry links form fields, by name, to relation rules. register stores a field and calls its
 * onRegister so the field can keep the bus. addRelationRule attaches rules under the name of the
 * field that triggers them. onFieldStatusChangedEvent runs every rule for the named field, passing
 * in the two fields that each rule names. Tasks exposed by the rules are collected so close can
 * cancel them. Both maps are created lazily on first use.
 */
package net.quarora.crm.widget.expandfield.operateprotocal.fieldrelation;

import android.os.AsyncTask;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule.FieldRelationRuleBase;

public class FieldRelationBus {

    private Map<String, IFormField> fieldMap;
    private Map<String, List<FieldRelationRuleBase>> rulesMap;
    private List<SimpleDialogTask> taskList;

    public FieldRelationBus() {
    }

    /**
     * init
     * @param fieldName
     * @param field
     */
    public void register(String fieldName, IFormField field) {
        if (this.fieldMap == null) {
            fieldMap = new ArrayMap<>();
        }

        // A second register with the same name replaces the earlier field. The put happens before
        // onRegister, so the field can already be found by name during that callback.
        this.fieldMap.put(fieldName, field);
        field.onRegister(this);
    }

    /**
     * init
     * @param fieldName
     * @param rules
     */
    public void addRelationRule(String fieldName, List<FieldRelationRuleBase> rules) {
        if (rulesMap == null) {
            rulesMap = new ArrayMap<>();
        }
        if (rulesMap.get(fieldName) == null) {
            // The caller's list object is stored as is, so a later addRelationRule for the same
            // name appends into that list.
            rulesMap.put(fieldName, rules);
        } else {
            rulesMap.get(fieldName).addAll(rules);
        }
    }

    /**
     * run
     * @param fieldName
     */
    public void onFieldStatusChangedEvent(String fieldName) {
        // Returns silently when nothing is registered, the field name is unknown, or no rules
        // exist.
        if (fieldMap == null || fieldMap.size() == 0) {
            return;
        }
        IFormField field = fieldMap.get(fieldName);
        if (field == null) {
            return;
        }

        if (rulesMap == null) {
            return;
        }

        List<FieldRelationRuleBase> relationRules = rulesMap.get(fieldName);
        if (relationRules != null && relationRules.size() > 0) {
            for (FieldRelationRuleBase rule : relationRules) {
                // The rule's return value is discarded. A rule naming an unregistered field
                // receives null for that argument.
                rule.run(fieldMap.get(rule.getFirstFieldName()), fieldMap.get(rule.getSecondFieldName()));

                // Tasks are appended on every event, so the list accumulates every task seen
                // across events.
                if( rule.getTask() != null ){
                    if(taskList == null ){
                        taskList = new ArrayList<SimpleDialogTask>();
                    }
                    taskList.add(rule.getTask());
                }
            }
        }
    }

    /**
     * close 中关闭所有的task
     */
    public void close() {
        if(taskList != null && taskList.size() > 0){
            for(SimpleDialogTask task : taskList){
                // Only tasks still RUNNING are cancelled, with interruption. The list is not
                // cleared afterward.
                if(task.getStatus() == AsyncTask.Status.RUNNING){
                    task.cancel(true);
                }
            }
        }
    }
}
