package net.quarora.crm.data.model.email;

/**
 * Holds no state: every instance returns the same fixed name and icon.
 */
public class EmailLocalContactModel implements IEmailContactModel{
    public String getName() {
        return "内部联系人";
    }

    public String getIconUrl() {
        return "localcontact.png";
    }

    @Override
    public int getModelType() {
        return Type_Local;
    }
}
