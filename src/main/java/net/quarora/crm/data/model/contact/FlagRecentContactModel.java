/*
 * Holds one user's profile values plus a boolean flag and exposes them only through getters.
 * Nothing in this class assigns any field, so read as-is they hold Java defaults: false, 0 and
 * null.
 */
package net.quarora.crm.data.model.contact;

public class FlagRecentContactModel {

    private boolean flag;



    /**
     * userid and usersex are ints, unlike the other profile values, which are all strings; dates
     * such as joineddate and birthday are also kept as text.
     */
    private int userid;

    public int getUserid() {
        return userid;
    }

    public boolean isFlag() {
        return flag;
    }

    private int usersex;
    private String username;
    private String deptname;
    private String userphone;
    private String userjob;
    private String usericon;
    private String usertel;
    private String useremail;
    private String joineddate;
    private String birthday;
    private String remark;

    public String getUsername() {
        return username;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getUserphone() {
        return userphone;
    }

    public int getUsersex() {
        return usersex;
    }

    public String getUserjob() {
        return userjob;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getUsertel() {
        return usertel;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getJoineddate() {
        return joineddate;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRemark() {
        return remark;
    }
}
