/*
 * Builds the detail view of one weekly report from a DynamicEntityBean plus an entity id supplied
 * by the caller. The constructor copies the bean's value map into typed fields and parses the
 * comment JSON into two parallel comment lists. It then looks up the custom field descriptions for
 * that entity id. All reads of the map and the database happen once, in the constructor. The
 * getters then return stored values, and the list getters create an empty list on first call if
 * none was built.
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

/**
 * 办公周报
 */

public class WeeklyDetailModel {
    /**
     * These three values match RECEIVETYPE_VIEWUSER, RECEIVETYPE_COPYUSER and RECEIVETYPE_EMPTY in
     * WeeklyListItemModel.
     */
    public static final int OperateType_ViewUser = 0;     //收件人
    public static final int OperateType_CopyUser = 1;     //抄送人
    public static final int OperateType_InVisiable = 2;

    private String recid;
    private String entityid;
    private String dynamicid;
    private int reccreator;
    private String reccreated;
    private String reportdate;
    private String usericon;
    private String reccreator_name;
    private String viewusers_name;
    private String copyusers_name;
    private int receivetype;
    private String categoryid;
    private DynamicEntityBean dynamicEntityBean;//动态传递的数据
    private Map<String,Object> fieldValueMap;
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
     * The bean must not be null, since getBeanMap is called on it without a check. A null map
     * returns early, leaving categoryid and all parsed fields unset while entityid is already
     * stored.
     */
    public WeeklyDetailModel(DynamicEntityBean dynamicEntityBean, String entityid) {
        this.entityid = entityid;
        this.dynamicEntityBean = dynamicEntityBean;
        fieldValueMap = dynamicEntityBean.getBeanMap();
        if (fieldValueMap == null) {
            return;
        }
        if (fieldValueMap.get("commentlist") != null) {
            String commentListJson = fieldValueMap.get("commentlist").toString();

            // The same commentlist text is parsed twice, once per comment class. Each parse picks
            // up only its "detail" array, so {"detail":[c1]} puts one item in each list.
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
        // A missing reccreator becomes 0. A present value must print as a decimal integer, or
        // parseInt throws NumberFormatException.
        reccreator = Integer.parseInt(fieldValueMap.get("reccreator") == null? "0" : fieldValueMap.get("reccreator").toString());
        reccreated = getFieldValueFromMap("reccreated", fieldValueMap);
        reportdate = getFieldValueFromMap("reportdate", fieldValueMap);
        usericon = getFieldValueFromMap("usericon", fieldValueMap);
        reccreator_name = getFieldValueFromMap("reccreator_name", fieldValueMap);
        viewusers_name = getFieldValueFromMap("viewusers_name", fieldValueMap);
        copyusers_name = getFieldValueFromMap("copyusers_name", fieldValueMap);
        dynamicid = getFieldValueFromMap("dynamicid", fieldValueMap);
        // Without a receivetype key the value is 2, which equals OperateType_InVisiable.
        receivetype = Integer.parseInt(fieldValueMap.get("receivetype") == null? "2" : fieldValueMap.get("receivetype").toString());

        // Fields named exactly like these are skipped when building fieldDescriptList. The
        // comparison is case-sensitive and covers the whole name.
        String[] exceptNames = {"reccreator", "reccreated", "reportdate", "usericon", "viewusers", "copyusers"};
        // The category is taken from the first entity type stored for the caller's entityid, then
        // passed to the field query.
        categoryid = EntityTypeDALEx.get().queryEntityTypeById(entityid).get(0).getCategoryid();
        List<FieldDescriptModel> fieldList = EntityFieldDALEx.get().queryEntityFieldModelById(entityid, categoryid, 2);
        // The list exists only if the query returned fields. Otherwise the loop is skipped, and
        // getFieldDescriptList later supplies an empty list.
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
     * Gives the value's toString, or an empty string for a missing key or null value. The map must
     * not be null.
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
     * Commas become two spaces, so "A,B" reads "A  B". Null or empty text returns an empty string.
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

    public List<DynamicItem.CommentItem> getCommentItemList() {
        if (commentItemList == null) {
            commentItemList = new ArrayList<>();
        }
        return commentItemList;
    }

    /**
     * Creates and stores an empty list on first call, so the result is never null and later
     * additions persist in the model.
     */
    public List<PageDynamicItem.CommentItem> getPagecommentlist() {
        if (pagecommentlist == null) {
            pagecommentlist = new ArrayList<>();
        }
        return pagecommentlist;
    }

    public List<FieldDescriptModel> getFieldDescriptList() {
        if (fieldDescriptList == null) {
            fieldDescriptList = new ArrayList<>();
        }
        return fieldDescriptList;
    }

    public String getEntityid() {
        return entityid;
    }

    public String getCategoryid() {
        return categoryid;
    }
}
