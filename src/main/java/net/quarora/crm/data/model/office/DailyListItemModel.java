/*
 * Turns one JSON object from a daily report list into a flat model. The constructor reads every
 * field with org.json's opt methods, which do not throw on a missing key. The getters return the
 * stored values, and the recipient getters reformat name lists for display.
 */
package net.quarora.crm.data.model.office;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 办公日报
 */

public class DailyListItemModel {

    public static final int DAILYTYPE_MINE = 1001;     //日报类型————我发出的
    public static final int DAILYTYPE_RECEIVE = 1002;     //日报类型————我收到的

    /**
     * These key names are per-instance constants used by the constructor. The deptname and
     * receivetype keys are read with literal strings instead.
     */
    private final String RECID = "recid";
    private final String REPORTDATE = "reportdate";
    private final String RECCREATED = "reccreated";
    private final String USERICON = "usericon";
    private final String RECCREATOR_NAME = "reccreator_name";
    private final String RECCREATOR = "reccreator";
    private final String VIEWUSERS_NAME = "viewusers_name";
    private final String COPYUSERS_NAME = "copyusers_name";

    private String recid;
    private int reccreator;
    private String viewusers_name;
    private String copyusers_name;
    private String usericon;
    private String reportdate;
    private String reccreated;
    private String reccreator_name;
    private String deptname;
    private int receivetype;
    private String tempcontent;
    private String tempdata;

    public DailyListItemModel(JSONObject obj) {
        // A null object leaves every field at its Java default: null strings and zero ints. That
        // includes receivetype, which otherwise defaults to 2.
        if (obj == null) {
            return;
        }
        recid = obj.optString(RECID);
        // optInt gives 0 when the key is missing or its value cannot be read as a number.
        reccreator = obj.optInt(RECCREATOR);
        viewusers_name = obj.optString(VIEWUSERS_NAME);
        copyusers_name = obj.optString(COPYUSERS_NAME);
        usericon = obj.optString(USERICON);
        reportdate = obj.optString(REPORTDATE);
        reccreated = obj.optString(RECCREATED);
        reccreator_name = obj.optString(RECCREATOR_NAME);
        deptname = obj.optString("deptname");
        receivetype = obj.optInt("receivetype", WeeklyListItemModel.RECEIVETYPE_EMPTY);
        tempdata = "";
        tempcontent = "";
        // Only a nested JSON object is kept, written back out as text. A missing key, or a value
        // of any other type, leaves the empty string set just above.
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
    public String getUsericon() {
        return usericon;
    }
    public int getReccreator() {
        return reccreator;
    }
    public String getViewusers() {
        // Besides empty text, the literal "null" is rejected, because optString returns that text
        // for a JSON null value. Otherwise "A,B" becomes "A  B".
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
    public String getReportdate() {
        return reportdate;
    }
    public String getReccreated() {
        return reccreated;
    }
    public String getReccreator_name() {
        return reccreator_name;
    }
    public String getTempcontent() {
        return tempcontent;
    }

    public String getTempdata() {
        return tempdata;
    }

    public int getReceivetype() {
        return receivetype;
    }

    public String getDeptname() {
        return deptname;
    }
}
