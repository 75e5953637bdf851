/*
 * Holds a customer contact used for mail: name, icon, address, customer and contact id. It reports
 * Type_Cust as its model type.
 */
package net.quarora.crm.data.model.email;

public class EmailCustContactModel implements IEmailContactModel{
    /**
     * The contact id is stored here, so getContactid and setContactid read and write recid.
     */
    private String recid;        //暂时保存的contactid
    private String name;
    /**
     * Read through getIconUrl and written through setIconurl, whose names differ in case.
     */
    private String icon;
    private String emailaddress;
    private String customer;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setIconurl(String iconurl) {
        this.icon = iconurl;
    }

    public String getContactid() {
        return recid;
    }

    public void setContactid(String contactid) {
        this.recid = contactid;
    }

    @Override
    public int getModelType() {
        return Type_Cust;
    }
}
