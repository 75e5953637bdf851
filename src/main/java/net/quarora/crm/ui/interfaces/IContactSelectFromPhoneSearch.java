package net.quarora.crm.ui.interfaces;

import java.util.List;

import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;

public interface IContactSelectFromPhoneSearch {

    /**
     * Returns the phone contacts matching key, leaving out excludeMember, within members when
     * given.
     */
    List<ContactFromPhoneDALEx> contactSearch(String key, String excludeMember, List<String> members);
}
