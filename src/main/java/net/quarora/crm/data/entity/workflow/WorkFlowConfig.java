/*
 * Holds one int entrance value, which is zero until set; the setter returns this so calls can be
 * chained.
 */
package net.quarora.crm.data.entity.workflow;

public class WorkFlowConfig {
    private int entrance;

    public int getEntrance() {
        return entrance;
    }

    public WorkFlowConfig setEntrance(int entrance) {
        this.entrance = entrance;
        return this;
    }
}
