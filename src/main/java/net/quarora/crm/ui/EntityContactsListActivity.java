/*
 * Lists contact records on top of BCContactListNewActivity. The list asks for six fixed keys in a
 * fixed icon style. onCreate sets the key list before the base class starts, and each search loads
 * one page through CustomizeDynamicEntityListEntity. showInfo opens the detail screen for the
 * contact entity, using the category of its first entity type.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

public class EntityContactsListActivity extends BCContactListNewActivity
{
    final String entityid = EntityDALEx.Entity_Contact;
    private List<String> keyList = new ArrayList<String>();
    private String menuid = "";
    private List<CustomizeListItem>  listData = new ArrayList<CustomizeListItem>();
    private Map<String, String> extradata = new HashMap<String, String>();
    private int styleid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style and keys must be in place before super.onCreate, because the first load
        // already uses them.
        styleid = EntityListConfigDALEx.Icon_Type_Style4;
        // These are the field keys requested for each list item; the first load starts in super.onCreate.
        keyList.add("headicon");
        keyList.add("recname");
        keyList.add("contacttype");
        keyList.add("company");
        keyList.add("mobilephone");
        keyList.add("namepinyin");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<CustomizeListItem>  refreshBySearch(int page, BaseFilterEvent event) {
        // If either id is non-empty, both keys are set, and an empty id is stored as it is.
        // extradata is a field, so these entries stay for later pages.
        if (!TextUtils.isEmpty(relaentityid) || !TextUtils.isEmpty(recid))
        {
            extradata.put("relateentityid",relaentityid);
            extradata.put("relaterecid",recid);
        }

        CustomizeDynamicEntityListEntity entity=  new CustomizeDynamicEntityListEntity() ;
        // Requests one page with the filters from event, which must not be null.
        entity.requestAdvanceInOnePage(styleid,keyList,entityid,menuid,page, event.getFiltersMap(),"",extradata,1);

        // The page is also kept in listData, replacing the previous page.
        listData = entity.datalist;
        return listData;
    }

    @Override
    protected void showInfo(BizCustContactDALEx dalEx) {
        if (dalEx==null) return;
        EntityTypeDALEx entityTypeDALEx = EntityTypeDALEx.get();
        // This takes the first entity type row for the contact entity. An empty result would throw
        // IndexOutOfBoundsException.
        String categoryid = entityTypeDALEx.queryEntityTypeById(entityid).get(0).getCategoryid();
        CustomizeInfoActivity.startCustomizeInfoActivity(EntityContactsListActivity.this, dalEx.getXwcontactid(), entityid, "联系人详情",categoryid,true,false);
    }

    @Override
    protected String getFrom() {
        return "From_Contact";
    }
}
