/*
 * Builds a tab menu of the entities that can be added under a related entity, and each tab opens
 * the add screen for its entity. setRelentityid loads the candidate entities, the delete methods
 * prune that list, and refreshTab turns the current list into tabs. Changes to the list show only
 * after the next refreshTab. The related record id is read when a tab is selected, so it can be
 * set before or after the tabs are built.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;

public class CustomizeAddDynamicTabMenuContainer extends TabMenuContainer {
    /**
     * Candidate entities that tabs are built from; the delete methods edit this list.
     */
    private List<EntityDALEx> entities = new ArrayList<EntityDALEx>();
    private List<ITabMenuModel> tabs = new ArrayList<ITabMenuModel>();
    private String relentityid;
    private String relentityrecid;

    public CustomizeAddDynamicTabMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRelentityid(String relentityid) {
        this.relentityid = relentityid;
        // Replaces the list rather than appending to it, so repeated calls do not pile up entities
        // from earlier queries.
        entities.clear();
        entities.addAll(EntityDALEx.get().queryEntitiesByRelentityid(relentityid));
    }

    public  void setRelEntityRecId(String relentityrecid){
        this.relentityrecid = relentityrecid;
    }

    /**
     * Brings back entities removed by the delete methods by re-querying with the stored
     * relentityid.
     */
    public void retset() {
        entities.clear();
        entities.addAll(EntityDALEx.get().queryEntitiesByRelentityid(relentityid));
    }

    public boolean isHasTab(){
        return tabs.size() > 0;
    }

    public void deleteDynamicTabs(String[] entityIds){
        for(String str:entityIds){
            // Removing through the iterator avoids a ConcurrentModificationException. Every entity
            // with a matching id is removed, not just the first.
            Iterator<EntityDALEx> it=entities.iterator();
            while(it.hasNext()){
                if(it.next().getEntityid().equals(str)){
                    it.remove();
                }
            }
        }
    }

    public void deleteDynamicTab(String entityId){
        Iterator<EntityDALEx> it = entities.iterator();
        while (it.hasNext()){
            if(it.next().getEntityid().equals(entityId)){
                it.remove();
            }
        }
    }

    public void refreshTab() {
        // With no entities the old tabs are cleared and addTabsAndRefresh is skipped, so isHasTab
        // then returns false.
        if (entities.size() == 0) {
            this.clearTabs();
            this.tabs.clear();
            return;
        }

        this.clearTabs();
        this.tabs.clear();
        for (EntityDALEx entity : entities) {
            String title = entity.getEntityname();
            String handleIds = entity.getIcons();
            tabs.add(new TabMenuModel(title, handleIds, new AddDynamicEvent(entity)));
        }

        this.addTabsAndRefresh(tabs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    class AddDynamicEvent implements TabMenuEvent {
        EntityDALEx entity;
        Class<? extends Activity> clazz;
        String categoryid;

        public AddDynamicEvent(EntityDALEx entity) {
            this.entity = entity;
            this.clazz = CustomizeAddActivity.class;
            // The category id is looked up once, when the tab is built, and reused on every
            // selection.
            categoryid = EntityTypeDALEx.get().findOneById(entity.getEntityid()).getCategoryid();
        }

        @Override
        public void onSelect() {
            CustomizeAddActivity.startActivity(getContext(),entity.getEntityid(),categoryid,String.format(getContext().getString(R.string.common_addtitle),entity.getEntityname()), relentityrecid, relentityid,"");
        }
    }
}
