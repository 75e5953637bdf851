/*
 * Picks contacts from the server's contact entity records. A name keyword is sent as a recname
 * filter through a background dialog task. Successful results become sorted ContactModel rows,
 * minus excluded ids, that refill the shared adapter and side bar. Searching runs on an explicit
 * button tap instead of on each keystroke.
 */
package net.quarora.crm.ui.contact;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.model.contact.ContactModel;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityContactMutiChoiceActivity extends CommonContactMutiChoiceActivity {

	/**
	 * Fields requested for each record; onResult reads the same keys from each item's value map.
	 */
	private List<String> keyList = new ArrayList<>();
	Map<String, String> filtermap = new HashMap<String, String>();
	Map<String, String> extradata = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyList.add("headicon");
		keyList.add("recname");
		keyList.add("mobilephone");
		keyList.add("namepinyin");
		
		// Drops the inherited per-keystroke listener so queries run only from the search button.
		searchView_contact.setOnSearchListener(null);
		searchView_contact.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = searchView_contact.getEditText().getText().toString();
				refreshSearch(name, allselected);
			}
		});
	}

	@Override
	protected void refreshSearch(final String keywrods, final List<String> excludelist) {
		// The keyword is stored before the task starts so the request filters by it; the initial
		// load passes an empty keyword.
		filtermap.put("recname", keywrods);
		new SimpleDialogTask<Object>(this) {
			CustomizeDynamicEntityListEntity entity = new CustomizeDynamicEntityListEntity();
			@Override
			public Object onAsync() {
				// Asks for page 1 of contact entity records with the field list and name filter;
				// the result is a status code string.
				return entity.requestInOnePage(keyList, EntityDALEx.Entity_Contact, 
						"", 1, filtermap, "", 
						extradata, 1);
			}
			
			@Override
			public void onResult(Object result) {
				String resultCode = (String) result;
				if(BaseResponseEntity.TAG_SUCCESS.equals(resultCode)){
					List<ContactModel> contactlist = new ArrayList<ContactModel>();
					for (CustomizeListItem item : entity.datalist) {
						// Excluded ids are skipped, so preselected and unselectable contacts never
						// become rows.
						if(excludelist != null && excludelist.size() !=0 && excludelist.contains(item.getItemId())){
							continue;
						}else{
							ContactModel model = new ContactModel(2);
							model.setUserid(item.getItemId());
							model.setName(item.getValue().get("recname"));
							model.setMobile(item.getValue().get("mobilephone"));
							model.setIcon(item.getValue().get("headicon"));
							model.setPinyin(item.getValue().get("namepinyin"));
							contactlist.add(model);
						}
					}
					
					// An empty result empties the list and letters too.
				    Collections.sort(contactlist);
				    contactAdapter.refreshList(contactlist);
				    // The cap is set only once: if the intent gave 0 and the first search returns
				    // 12 rows, maxlimit becomes 12 and later searches keep it.
				    if(maxlimit == 0){
					    maxlimit = contactlist.size();
				    }
					// Unlike the tick handler, this label counts selectedTotal rather than the
					// adapter's choice count.
					btn_submit.setText(selectedTotal==0 ? getString(R.string.common_confirm) : (getString(R.string.common_confirm)+"("+selectedTotal+"/"+maxlimit+")"));
					filter_letters.setLettersList(contactAdapter.getAlphaList());
				}else{
					onToastErrorMsg(resultCode);
				}
			}
		}.startTask("正在搜索中...");
	}
}
