/*
 * Describes one row of a list: an icon, a label, an entity id, a parent id and the Activity class
 * to open on tap.
 */
package net.quarora.crm.data.model;

import android.app.Activity;

/**
 * List Item实体类，包含图片ID、文字对象、实体ID以及点击跳转的Activity
 */
public class FragmentListItem {

    /**
     * Typed Object because the two constructors store either an Integer or a String here; readers
     * must check which one it is.
     */
    public Object icon;
    public String label;
    public Class<? extends Activity> intentClass; // 跳转到的Activity
    public String entityId;

    public String parendid;

    public FragmentListItem(Integer icon, String label, String entityId,
                            Class intentClass, String parendid) {
        super();
        this.icon = icon;
        this.label = label;
        this.entityId = entityId;
        this.intentClass = intentClass;
        this.parendid = parendid;
    }

    public FragmentListItem(String icon, String label, String entityId,
                            Class intentClass, String parendid) {
        super();
        this.icon = icon;
        this.label = label;
        this.entityId = entityId;
        this.intentClass = intentClass;
        this.parendid = parendid;
    }

}
