/*
 * Maps one entry of the weekly report list from a JSON object into plain fields. The constructor
 * reads each key with org.json's opt methods, so missing keys become empty strings, zeros or the
 * given defaults, and the getters return them. The public constants name the plan and summary week
 * types, the sent and received list kinds, and the recipient roles. DailyListItemModel also uses
 * the empty role value as its receivetype default.
 */
package net.quarora.crm.data.model.office;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 办公周报，首页列表
 */

public class WeeklyListItemModel {

    public static final int WEEKTYPE_PlAN = 0;   //周计划
    public static final int WEEKTYPE_SUMMARY = 1;   //周总结

    public static final int WEEKLYLISTTYPE_MINE = 1001;     //周报类型————我发出的
    public static final int WEEKLYLISTTYPE_RECEIVE = 1002;     //周报类型————我收到的

    public static final int RECEIVETYPE_VIEWUSER = 0;     //收件人
    public static final int RECEIVETYPE_COPYUSER = 1;     //抄送人
    /**
     * This is the receivetype used when the JSON has no such key. DailyListItemModel uses the same
     * constant as its default.
     */
    public static final int RECEIVETYPE_EMPTY = 2;

    /**
     * These are per-instance key names read by the constructor. The other keys are passed as
     * literal strings.
     */
    private final String RECID = "recid";
    private final String ENTITYID = "entityid";
    private final String RECCREATED = "reccreated";
    private final String RECUPDATED = "recupdated";
    private final String REPORTDATE = "reportdate";
    private final String REPORTDATE_NAME = "reportdate_name";
    private final String RECCREATOR_NAME = "reccreator_name";

    private String recid;
    private String entityid;
    private int reccreator;
    private String viewusers_name;
    private String copyusers_name;
    private String usericon;
    private String reportdate;
    private String reccreated;
    private String recupdated;
    private String reccreator_name;
    private String deptname;
    private int receivetype;
    private int issummary;
    private int isweekly;
    private int weektype;
    private String tempcontent;
    private String tempdata;

    public WeeklyListItemModel(JSONObject obj) {
        // A null object leaves every int at 0, including receivetype, which would otherwise
        // default to 2. Every string stays null.
        if (obj == null) {
            return;
        }
        recid = obj.optString(RECID);
        entityid = obj.optString(ENTITYID);
        reccreator = obj.optInt("reccreator");
        viewusers_name = obj.optString("viewusers_name");
        copyusers_name = obj.optString("copyusers_name");
        usericon = obj.optString("usericon");
        reportdate = obj.optString(REPORTDATE);
        reccreated = obj.optString(RECCREATED);
        recupdated = obj.optString(RECUPDATED);
        reccreator_name = obj.optString(RECCREATOR_NAME);
        deptname = obj.optString("deptname");
        receivetype = obj.optInt("receivetype", RECEIVETYPE_EMPTY);
        // isweekly, issummary and weektype fall back to 0 when missing. For weektype that equals
        // WEEKTYPE_PlAN.
        isweekly = obj.optInt("isweekly", 0);
        issummary = obj.optInt("issummary", 0);
        weektype = obj.optInt("weektype", 0);
        tempdata = "";
        tempcontent = "";
        // Only a nested JSON object is stored, as its text form. Any other value type or a missing
        // key keeps the empty string.
        if (obj.optJSONObject("tempdata") != null) {
            tempdata = obj.optJSONObject("tempdata").toString();
        }
        if (obj.optJSONObject("tempcontent") != null) {
            tempcontent = obj.optJSONObject("tempcontent").toString();
        }

    }
    public String getRecid() {
        return recid;
    }
    public String getReccreated() {
        return reccreated;
    }
    public String getRecupdated() {
        return recupdated;
    }
    public String getReportdate() {
        return reportdate;
    }
    public String getReccreator_name() {
        return reccreator_name;
    }
    /**
     * getEntityId and getEntityid both return the same entityid field.
     */
    public String getEntityId() {
        return entityid;
    }
    public String getUsericon() {
        return usericon;
    }
    public String getEntityid() {
        return entityid;
    }
    public int getReccreator() {
        return reccreator;
    }
    public int getIsweekly() {
        return isweekly;
    }
    public int getIssummary() {
        return issummary;
    }

    public String getViewusers() {
        // The literal "null" is treated as empty, because optString yields that text for a JSON
        // null. Commas then become two spaces, turning "A,B" into "A  B".
        if (!TextUtils.isEmpty(viewusers_name) && !viewusers_name.equals("null")) {
            return viewusers_name.replaceAll(",", "  ");
        } else {
            return "";
        }
    }
    public String getCopyusers() {
        if (!TextUtils.isEmpty(copyusers_name) && !copyusers_name.equals("null")) {
            return copyusers_name.replaceAll(",", "  ");
        } else {
            return "";
        }
    }
    public String getTempcontent() {
        return tempcontent;
    }

    public String getTempdata() {
        return tempdata;
    }

    public String getDeptname() {
        return deptname;
    }

    public int getReceivetype() {
        return receivetype;
    }

    public int getWeektype() {
        return weektype;
    }
}
