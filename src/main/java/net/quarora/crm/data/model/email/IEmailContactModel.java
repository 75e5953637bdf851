/*
 * Tags each contact model with one of three type codes, 1 to 3.
 */
package net.quarora.crm.data.model.email;

public interface IEmailContactModel {
    public static final int Type_Cust = 1;
    public static final int Type_Local = 2;
    public static final int Type_Recently = 3;

    public int getModelType();
}
