/*
 * Builds a read-only view of one daily report from a DynamicEntityBean. The constructor copies the
 * bean's value map into typed fields and parses the embedded comment JSON into two parallel lists.
 * It then loads the daily entity's custom field descriptions through EntityTypeDALEx and
 * EntityFieldDALEx. All of this work happens once, in the constructor. Afterwards the getters only
 * read, except that the list getters create an empty list on their first call when none was built.
 * The nested CommentItemList and PageCommentList classes serve only as Gson targets for the same
 * "detail" array.
 */
package net.quarora.crm.data.model.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customize.DynamicItem;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class DailyDetailModel {
    private String recid;
    private String dynamicid;
    private int reccreator;
    private String reccreated;
    private String reportdate;
    private String usericon;
    private String reccreator_name;
    private String viewusers_name;
    private String copyusers_name;
    private int receivetype;
    private String entityid;
    private String categoryid;
    private DynamicEntityBean dynamicEntityBean;//动态传递的数据
    private Map<String, Object> fieldValueMap;
    private List<DynamicItem.CommentItem> commentItemList;//动态传递的数据
    private List<PageDynamicItem.CommentItem> pagecommentlist;//动态传递的数据
    private List<FieldDescriptModel> fieldDescriptList;//根据所有字段来生成该模块自定义字段

    class CommentItemList {
        List<DynamicItem.CommentItem> detail;
    }
    class PageCommentList {
        List<PageDynamicItem.CommentItem> detail;
    }

    /**
     * With a null bean, or a bean whose map is null, the constructor returns early. String fields
     * and entityid stay null, reccreator and receivetype stay 0, and the list getters later hand
     * back empty lists.
     */
    public DailyDetailModel(DynamicEntityBean dynamicEntityBean) {
        this.dynamicEntityBean = dynamicEntityBean;
        if (dynamicEntityBean != null) {
            fieldValueMap = dynamicEntityBean.getBeanMap();
        }
        if (fieldValueMap == null) {
            return;
        }
        if (fieldValueMap.get("commentlist") != null) {
            String commentListJson = fieldValueMap.get("commentlist").toString();

            // Both Gson calls read the same text, and each maps only its "detail" array. So a
            // commentlist such as {"detail":[c1,c2]} yields two entries in commentItemList and two
            // matching entries in pagecommentlist.
            CommentItemList commentItemListGson = new Gson().fromJson(commentListJson, CommentItemList.class);
            PageCommentList pageCommentListGson = new Gson().fromJson(commentListJson, PageCommentList.class);

            // 同一份评论数据解析为两种类型
            if (commentItemListGson != null && commentItemListGson.detail != null) {
                commentItemList = new ArrayList<>();
                commentItemList.addAll(commentItemListGson.detail);
                pagecommentlist = new ArrayList<>();
                pagecommentlist.addAll(pageCommentListGson.detail);
            }
        }
        recid = getFieldValueFromMap("recid", fieldValueMap);
        // A missing reccreator becomes 0. Any present value goes through toString and must then
        // read as a decimal integer, or parseInt throws NumberFormatException.
        reccreator = Integer.parseInt(fieldValueMap.get("reccreator") == null? "0" : fieldValueMap.get("reccreator").toString());
        reccreated = getFieldValueFromMap("reccreated", fieldValueMap);
        reportdate = getFieldValueFromMap("reportdate", fieldValueMap);
        usericon = getFieldValueFromMap("usericon", fieldValueMap);
        reccreator_name = getFieldValueFromMap("reccreator_name", fieldValueMap);
        viewusers_name = getFieldValueFromMap("viewusers_name", fieldValueMap);
        copyusers_name = getFieldValueFromMap("copyusers_name", fieldValueMap);
        dynamicid = getFieldValueFromMap("dynamicid", fieldValueMap);
        // A missing receivetype defaults to 2, the same value as
        // WeeklyListItemModel.RECEIVETYPE_EMPTY, whose viewer and copy roles are 0 and 1.
        receivetype = Integer.parseInt(fieldValueMap.get("receivetype") == null? "2" : fieldValueMap.get("receivetype").toString());

        // Fields whose names equal one of these exactly are left out of fieldDescriptList. The
        // match is case-sensitive on the whole name, so reportdate is dropped while a name like
        // reportdate_name would be kept.
        String[] exceptNames = {"reccreator", "reccreated", "reportdate", "usericon", "viewusers", "copyusers"};
        entityid = EntityDALEx.Entity_Daily;
        // The category comes from the first entity type stored for the daily entity, and that
        // category narrows the field query below.
        categoryid = EntityTypeDALEx.get().queryEntityTypeById(entityid).get(0).getCategoryid();
        List<FieldDescriptModel> fieldList = EntityFieldDALEx.get().queryEntityFieldModelById(entityid, categoryid, 2);
        // The list is created only when at least one field came back. With none, the loop never
        // runs, and the list stays null until getFieldDescriptList replaces it with an empty one.
        if (fieldList.size() > 0) {
            fieldDescriptList = new ArrayList<>();
        }
        for (FieldDescriptModel item : fieldList) {
            boolean isRemove = false;
            for (String exceptName : exceptNames) {
                if (item.getFieldname().equals(exceptName)) {
                    isRemove = true;
                    break;
                }
            }
            if (!isRemove){
                fieldDescriptList.add(item);
            }
        }

    }
    /**
     * Returns the value's toString, or an empty string when the key is absent or maps to null. The
     * map itself must not be null.
     */
    public String getFieldValueFromMap(String key, Map<String, Object> map) {
        return map.get(key) != null ? map.get(key).toString() : "";
    }
    public String getRecid() {
        return recid;
    }
    public String getReportdate() {
        return reportdate;
    }
    public String getReccreated() {
        return reccreated;
    }
    public String getUsericon() {
        return usericon;
    }
    public String getReccreator_name() {
        return reccreator_name;
    }
    public int getReccreator() {
        return reccreator;
    }
    public int getReceivetype() {
        return receivetype;
    }

    public Map<String, Object> getFieldValueMap() {
        return fieldValueMap;
    }

    public DynamicEntityBean getDynamicEntityBean() {
        return dynamicEntityBean;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    /**
     * Each comma becomes two spaces, so "A,B" is shown as "A  B". Null or empty names give an
     * empty string.
     */
    public String getViewusers() {
        if (!TextUtils.isEmpty(viewusers_name)) {
            return viewusers_name.replaceAll(",", "  ");
        } else {
            return "";
        }
    }

    public String getCopyusers() {
        if (!TextUtils.isEmpty(copyusers_name)) {
            return copyusers_name.replaceAll(",", "  ");
        } else {
            return "";
        }
    }

    /**
     * Creates and keeps an empty list on first use, so callers always get a non-null list and
     * anything they add stays in the model.
     */
    public List<DynamicItem.CommentItem> getCommentItemList() {
        if (commentItemList == null) {
            commentItemList = new ArrayList<>();
        }
        return commentItemList;
    }

    public List<FieldDescriptModel> getFieldDescriptList() {
        if (fieldDescriptList == null) {
            fieldDescriptList = new ArrayList<>();
        }
        return fieldDescriptList;
    }

    public List<PageDynamicItem.CommentItem> getPagecommentlist() {
        if (pagecommentlist == null) {
            pagecommentlist = new ArrayList<>();
        }
        return pagecommentlist;
    }

    public String getEntityid() {
        return entityid;
    }

    public String getCategoryid() {
        return categoryid;
    }
}
