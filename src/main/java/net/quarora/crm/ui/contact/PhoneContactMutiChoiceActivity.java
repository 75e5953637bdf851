/*
 * Supplies contacts from the phone's address book, querying on the calling thread each time with
 * the keyword and excluded ids. It then applies the same cap and label rules as the entity screen.
 */
package net.quarora.crm.ui.contact;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.model.contact.ContactModel;

public class PhoneContactMutiChoiceActivity extends CommonContactMutiChoiceActivity {

	@Override
	protected void refreshSearch(String keywrods, List<String> excludelist) {
	    List<ContactModel> contactlist = ContactFromPhoneDALEx.queryContact(keywrods, excludelist);
	    if(maxlimit == 0){
	        maxlimit = contactlist.size();
	    }
	    btn_submit.setText(selectedTotal==0 ? getString(R.string.common_confirm) : (getString(R.string.common_confirm)+"("+selectedTotal+"/"+maxlimit+")"));
	    // As on the entity screen, an empty result still replaces the list.
	    contactAdapter.refreshList(contactlist);
	    filter_letters.setLettersList(contactAdapter.getAlphaList());
	}
}
