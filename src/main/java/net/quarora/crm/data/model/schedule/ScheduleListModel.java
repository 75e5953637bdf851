/*
 * Models one schedule or task entry in a list. It answers whether the current account is the
 * creator, a participant, an unconfirmed participant or the task manager, using the account from
 * the app context. Participant lists are comma-separated account strings. The creator and manager
 * fields are numbers, so account strings are parsed before comparing. AddressInfo parses a JSON
 * address string into latitude, longitude and a display name.
 */
package net.quarora.crm.data.model.schedule;

import android.text.TextUtils;

import java.io.Serializable;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListModel implements Serializable {


    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_TASK = 1;
    private String recid;
    private String recname;
    private String starttime;
    private String endtime;
    private int scheduletype;
    private String reccreator_name;
    private int reccreator;
    private String notconfirmparticipant;
    private String participant;
    private int remindtype;
    private String description;
    private int datatype;
    private int allday;
    private AddressInfo address;

    /**
     * Defaults to true until setAuth changes it.
     */
    private boolean auth = true;
    private int affairstatus;
    private int recmanager;
    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public String getRecname() {
        return recname;
    }

    public void setRecname(String recname) {
        this.recname = recname;
    }

    public String getStarttime() {
        return starttime;
    }
    public long getStarttimeLong(){
        return CoreTimeUtils.date2Long(starttime);
    }
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }
    public long getEndtimeLong(){
        return CoreTimeUtils.date2Long(endtime);
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(int scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getReccreator_name() {
        return reccreator_name;
    }

    public int getReccreator() {
        return reccreator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRemindtype() {
        return remindtype;
    }

    public void setRemindtype(int remindtype) {
        this.remindtype = remindtype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public int getDatatype() {
        return datatype;
    }

    /**
     * Maps scheduletype into the color array starting at type 1 = index 0. Adding length before
     * the second modulo keeps the index non-negative: with 5 colors, type 0 gives ((-1 % 5) + 5) %
     * 5 = 4, and type 7 gives 6 % 5 = 1.
     */
    public int getTypeDotColor() {
       int length = FormFieldContentScheduleType.COLOR_ARRAY.length;
       return FormFieldContentScheduleType.COLOR_ARRAY[((scheduletype - 1) % length + length) % length];

    }

    public boolean isAllDay() {
        return allday == 1;
    }

    public void setAllday(int allday) {
        this.allday = allday;
    }

    public static final int ALLDAY_TRUE = 1;
    public static final int ALLDAY_FALSE = 0;

    /**
     * Uses the account last stored in the app context as the one to check.
     */
    public boolean isUnConfirm() {
        return isUnConfirm(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    private boolean isUnConfirm(String account) {
        if (!TextUtils.isEmpty(notconfirmparticipant)) {
            String[] userAccounts = notconfirmparticipant.split(",");
            for (String userAccount : userAccounts) {
                // Prefixing "" makes a null account compare as the text "null" rather than
                // throwing.
                if (userAccount.equals("" + account)) {
                    //account是未确认状态
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTaskFinished() {
        return affairstatus == 1;
    }

    public void setAffairstatus(boolean finish) {
        // Stores 1 for finished and 2 for not finished. isTaskFinished treats only 1 as finished.
        this.affairstatus = finish ? 1 : 2;
    }

    public boolean isTaskManager() {
        // Integer.valueOf parses the account text and throws NumberFormatException if it is not
        // numeric; the result is unboxed for the int comparison.
        return recmanager == Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    public boolean isTaskImportant() {
        return importancedegree == TASK_DEGREE_IMPORTANT;
    }

    public static final int TASK_DEGREE_IMPORTANT = 1;
    public static final int TASK_DEGREE_NORMAL = 2;
    private int importancedegree;

    public boolean isParticipant() {
        return isParticipant(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    private boolean isParticipant(String account) {
        if (!TextUtils.isEmpty(participant)) {
            String[] userAccounts = participant.split(",");
            for (String userAccount : userAccounts) {
                // Requires an exact match on each comma-separated entry, so spaces around the
                // commas prevent a match.
                if (userAccount.equals(account)) {

                    //account是参与者
                    return true;

                }
            }
        }
        return false;
    }

    public boolean isCreator() {
        return isCreator(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    private boolean isCreator(String account) {
        // An empty account returns false before parsing. A non-numeric account throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(account) && reccreator == Integer.valueOf(account)) {
            //account是创建者
            return true;
        }
        return false;
    }

    public boolean isMember() {
        // True if the current account holds any of the three roles. The checks stop at the first
        // true one.
        return isCreator() || isParticipant() || isUnConfirm();
    }

    public boolean isMember(String name) {
        // Rejects an empty name here, before the role checks run.
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            return isCreator(name) || isParticipant(name) || isUnConfirm(name);
        }
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public static class AddressInfo implements Serializable {
        String lat;
        String lon;
        String address = "";

        /**
         * optString gives "" for missing keys. If the string is not valid JSON, the stack trace is
         * printed and lat and lon stay null while address stays "".
         */
        public AddressInfo(String str) {
            try {
                JSONObject json = new JSONObject(str);
                lat = json.optString("lat");
                lon = json.optString("lon");
                address = json.optString("address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getAddressName() {
            return address;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
