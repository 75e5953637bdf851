/*
 * Opens the list of records related to the current one. Its label and logo URL live in its own
 * fields, so the overridden setText, getText, setIconUrl and getIconUrl bypass the base class's
 * fields. The null getIcon sends the button down the icon-id path. Relation settings arrive
 * through the setters before the button is built.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.EntityListActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 关联实体按钮类
 */

public class RelationEntityButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";
    private String relentityid ="";
    private String relid = "";
    /**
     * relname, srctitle, label and logourl start null, and isMany2Many starts at 0, until their
     * setters run.
     */
    private String relname;
    private int isMany2Many;
    private String recname;
    private String srctitle;
    private String label;
    private String logourl;

    public RelationEntityButtonModel(Context context) {
        super(context);
    }


    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getText() {
        return label;
    }

    @Override
    public void setText(String label){
        this.label = label;
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        // Runs before each redraw, so it overwrites whatever setEntityid and setRecid stored.
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
        recname = (String)dataMap.get("recname");
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    @Override
    public void setIconUrl(String url){
        logourl = url;
    }

    public void setRelEntityId(String relentityid){
        this.relentityid = relentityid;
    }

    public void setRelId(String relid){
        this.relid = relid;
    }

    public void setRelname(String relname){
        this.relname = relname;
    }

    public void setIsMany2Many(int isMany2Many){
        this.isMany2Many = isMany2Many;
    }

    public void setSrctitle(String srctitle){
        this.srctitle = srctitle;
    }

    @Override
    public String getIconUrl(){
        return logourl;
    }

    @Override
    public void onClick(View v) {
        // Passes all eight values in this order; any that were never set arrive as null, or as 0
        // for isMany2Many.
        EntityListActivity.startEntityListActivity(mContext, entityid, recid, relid, relentityid, relname, recname, isMany2Many, srctitle);
    }
}
