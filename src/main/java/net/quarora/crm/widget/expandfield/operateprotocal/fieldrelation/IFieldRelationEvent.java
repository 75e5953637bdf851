/*
 * Callbacks a field implements: joining a bus, and receiving a new string value.
 */
package net.quarora.crm.widget.expandfield.operateprotocal.fieldrelation;

public interface IFieldRelationEvent {
    void onRegister(FieldRelationBus bus);

    void onFieldValueChangeEvent(String value);
}
