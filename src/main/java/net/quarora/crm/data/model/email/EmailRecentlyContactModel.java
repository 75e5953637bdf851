/*
 * Holds a recently used contact's user id, name, icon and email address, and reports Type_Recently
 * as its model type.
 */
package net.quarora.crm.data.model.email;

public class EmailRecentlyContactModel implements IEmailContactModel{
    private String userid;
    private String username;
    private String iconurl;
    private String useremail;

    /**
     * The getter is spelled getUserId while the setter is setUserid. The address is read through
     * getEmailAddress from the useremail field.
     */
    public String getUserId() {
        return userid;
    }

    public String getName() {
        return username;
    }

    public String getIconUrl() {
        return iconurl;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getEmailAddress() {
        return useremail;
    }

    @Override
    public int getModelType() {
        return Type_Recently;
    }
}
