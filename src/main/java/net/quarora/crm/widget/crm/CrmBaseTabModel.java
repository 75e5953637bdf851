/*
 * Holds one tab item's function id, label, group, list flag and displayed value, and owns at most
 * one CrmTabButton that shows them. Subclasses supply onClick. refreshValue stores a new value
 * through OnRefresh and, once generateButton has built the button, pushes that value to it and
 * makes this model its click listener.
 */
package net.quarora.crm.widget.crm;

import android.content.Context;
import android.view.View;

public abstract class CrmBaseTabModel implements View.OnClickListener {
    
    protected String value;
    protected String label;
    protected String id;
    protected boolean haslist;
    protected String group;
    protected Context mcontext;

    public CrmBaseTabModel(String id, String label, String group, boolean haslist) {
        this.label = label;
        this.id = id;
        this.haslist = haslist;
        this.group = group;
    }

    protected String entityid;
    protected int allowinto;

    public String getLabelText() {
        return label;
    }

    public String getValueText() {
        return value;
    }

    public String getFuncId() {
        return id;
    }

    public boolean getHasList() {
        return haslist;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Subclasses can override this to change how the count is stored. refreshValue reads it back
     * through getValueText.
     */
    public void OnRefresh(String count) {
        this.value = count;
    }

    CrmTabButton mButton;
    /**
     * A new button shows only its label and has no click listener. Both the value and the listener
     * arrive on the first refreshValue after generateButton.
     */
    public void refreshValue(String count) {
        OnRefresh(count);
        if (mButton != null) {
            mButton.refreshView(getValueText(), this);
        }
    }

    /**
     * The first button built is cached and returned on every later call. The context is replaced
     * on each call, and onClick uses it.
     */
    public CrmTabButton generateButton(Context context) {
        mcontext = context;
        if (mButton == null) {
            mButton = new CrmTabButton(context, label);
        }
        return mButton;
    }


    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getAllowinto() {
        return allowinto;
    }

    public void setAllowinto(int allowinto) {
        this.allowinto = allowinto;
    }
}
