/*
 * Declares one contact search by keyword, supplier id and customer ids, returning ContactDALExNew
 * rows.
 */
package net.quarora.crm.ui.interfaces;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;

public interface IContactSearch {

    List<ContactDALExNew> contactSearch(String keyword, String supplierid, List<String> customerids);
}
