/*
 * Lists downloads through DownloadStateAdapter and adds a selection mode for deleting several at
 * once. onCreate builds the operation panel, the action bar buttons and the list, then registers
 * the adapter, which onDestroy unregisters. The right-hand action bar buttons toggle selection
 * mode. Entering it shows the panel, switches the list to multiple choice and puts the adapter in
 * check mode, and leaving it undoes each of these. Outside selection mode, a tap on a download
 * item is passed to the adapter's operate.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.widget.repository.DownloadStateAdapter;

public class DownloadActivity  extends net.quarora.crm.ui.BasicSherlockActivity{
	
	private static final String TAG = "DownloadActivity";
	LinearLayout opratePanel;
	LinearLayout selectAll;
	LinearLayout deleteSelected;
	ListView ingListView;
	DownloadStateAdapter downloadAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repository_download);
		initPanel();
		initActionBar();
		initList();
		// Registration needs the adapter that initList creates, so it comes last.
		downloadAdapter.register();
	}
	
	private void initPanel() {
		opratePanel = (LinearLayout) findViewById(R.id.oprate_panel2);
		selectAll = (LinearLayout) findViewById(R.id.select_all2);
		selectAll.setOnClickListener(new View.OnClickListener() {
			// Alternates between checking and clearing every row: the first tap checks all, the
			// next clears all, and so on. ingListView is read only at click time, so it may be
			// assigned after this listener is built.
			boolean state = true;
			@Override
			public void onClick(View v) {
				for(int i= 0; i<ingListView.getCount(); i++) {
					ingListView.setItemChecked(i, state);
				}
				state = ! state;
			}
		});
		deleteSelected = (LinearLayout) findViewById(R.id.delete_select2);
		deleteSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array can hold false entries for rows that were checked and then unchecked,
				// so the loop looks for at least one true value rather than testing the size; it
				// is final so the dialog listener can pass it on.
				final SparseBooleanArray ingArray = ingListView.getCheckedItemPositions();
				boolean unselected = true;
				for (int i = 0; i < ingArray.size(); i++) {
					if (ingArray.valueAt(i)) {
						unselected = false;
						break;
					}
				}
				if (unselected)
					return;
				SweetAlertDialog dlg = new SweetAlertDialog(DownloadActivity.this, 3);
				dlg.setTitleText(getString(R.string.schedule_delete) + "?");
				dlg.setConfirmText(getString(R.string.common_confirm));
				dlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
						loading(getString(R.string.alert_pleasewait));
						// After deletion, the screen leaves selection mode the same way the cancel
						// button does.
						downloadAdapter.deleteItemsAtPosition(ingArray);
						getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
						getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
						opratePanel.setVisibility(View.GONE);
						ingListView.clearChoices();
						ingListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						downloadAdapter.setCheckMode(false);
						downloadAdapter.notifyDataSetChanged();
						dismissLoading();
					}
				});
				dlg.setCancelText(getString(R.string.common_cancel));
				dlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				});
				dlg.show();
			}
		});
		opratePanel.setVisibility(View.GONE);
	}

	private void initActionBar() {
		getDefaultNavigation().setTitle(getString(R.string.mine_downloadmanager));
		// Both right buttons share buttonOnClickListener; only one is visible at a time, so the
		// icon button enters selection mode and the cancel button leaves it.
		getDefaultNavigation().setRightButton(R.drawable.repository_download_delete, buttonOnClickListener);
		getDefaultNavigation().addRightButton(getString(R.string.common_cancel), buttonOnClickListener);
		getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
	}
	
    @SuppressLint("NewApi")
	private void initList() {
		ingListView = (ListView) findViewById(R.id.repository_filelist_download);
		downloadAdapter = new DownloadStateAdapter(this);
		ingListView.setDivider(null);
		ingListView.setAdapter(downloadAdapter);
		
		ingListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In selection mode a tap only toggles the row's check through the list's choice
				// mode, so operate is skipped; rows whose item is not a DownloadBeanDALEx are
				// ignored as well.
				if(opratePanel == null || opratePanel.getVisibility() == View.GONE) {
					Object obj = parent.getItemAtPosition(position);
					if (obj instanceof DownloadBeanDALEx)
						downloadAdapter.operate(position);
				}
			}
		});
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		downloadAdapter.unRegister();
    }
    
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(TAG, "start show panel");
				if(ingListView.getChildCount() == 2 || ingListView.getChildCount() == 0) return ; 
				if(opratePanel == null) initPanel();
				if(opratePanel.getVisibility() == View.GONE) {
					opratePanel.setVisibility(View.VISIBLE);
					getDefaultNavigation().getRightButton2().setVisibility(View.VISIBLE);
					getDefaultNavigation().getRightButton().setVisibility(View.GONE);
					ingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					downloadAdapter.setCheckMode(true);
				}
				else {
					opratePanel.setVisibility(View.GONE);
					getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
					getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
					ingListView.clearChoices();
					ingListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					downloadAdapter.setCheckMode(false);
				}
				// Redraws the rows in either branch so they pick up the adapter's new check mode.
				downloadAdapter.notifyDataSetChanged();
		}
	};

}
