/*
 * Shows the user's drafts in a pull-to-refresh list, with a delete mode toggled from the action
 * bar. Data arrives through refresh(), which fetches drafts in a SimpleDialogTask, sorts them and
 * refills the drafts list the adapter was built with. The list's onRefresh listener calls
 * refresh(). refreshView asks the list itself to refresh, and it runs at start-up and whenever a
 * REFRESH_DRAFT broadcast reaches the receiver, which initView registers and onDestroy
 * unregisters.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.draft.DraftListEntiry;
import net.quarora.crm.data.model.draft.Draft;
import net.quarora.crm.data.service.DraftService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.listview.draft.DraftListAdapter;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * 草稿箱
 */
public class DraftBoxActivity extends BasicSherlockActivity {

	@BindView(R.id.draft_list)
	XRecyclerView draftList;
	DraftListAdapter draftListAdapter;
	private ArrayList<Draft> drafts ;
	private SimpleDialogTask refreshTask;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only REFRESH_DRAFT is registered, but the action is still checked before reloading.
			if(intent.getAction().equals(BroadcastConstants.REFRESH_DRAFT)){
				refreshView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		initView();
		// initView must come first, since it binds draftList, which refreshView uses.
		refreshView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null)
			unregisterReceiver(receiver);
	}

	private void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.REFRESH_DRAFT);
		registerReceiver(receiver, filter);
		getDefaultNavigation().setTitle("草稿箱");
		getDefaultNavigation().setRightButton(R.drawable.repository_panel_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				draftListAdapter.changeMode();
				refreshRightButton();
			}
		});
		
		// draftList is bound only by ButterKnife.bind after setContentView, so everything that
		// touches the list has to follow these two lines.
		setContentView(R.layout.activity_draft_list);
		ButterKnife.bind(this);
		
		//下拉刷新
		draftList.setLoadingMoreEnabled(false);
		draftList.setLoadingListener(new XRecyclerView.LoadingListener() {
			
			@Override
			public void onRefresh() {
				// refresh() only starts the task, so the next two calls run before any drafts
				// arrive; onResult ends the refresh and notifies the adapter again once they do.
				refresh();
				draftListAdapter.notifyDataSetChanged();
				draftList.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
						.getServiceTime()));
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		// This list is passed to the adapter and later cleared and refilled in place, never
		// reassigned.
		drafts = new ArrayList<Draft>();
		draftListAdapter = new DraftListAdapter(this, draftList, drafts);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		draftList.setLayoutManager(layoutManager);
		draftList.setRefreshProgressStyle(22);
		draftList.setLoadingMoreProgressStyle(7);
		draftList.setAdapter(draftListAdapter);
		
		draftListAdapter.setOnItemClickListener(new DraftListAdapter.OnItemClickListener() {

			@Override
			public void onitemclick(View view, Draft draft) {
				if(draftListAdapter.isDeleteMode())
					return;
			}
		});
		if(draftList!=null){
			addFoot();
		}
	}

	/**
	 * Rebuilds the right button after each mode change: in delete mode it shows the finish text,
	 * otherwise the delete icon. Either button toggles the mode and rebuilds itself.
	 */
	public void refreshRightButton(){
		if(draftListAdapter.isDeleteMode()){
			getDefaultNavigation().setRightButton(getString(R.string.common_finish), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					draftListAdapter.changeMode();
					refreshRightButton();
				}
			});
		}else{
			getDefaultNavigation().setRightButton(R.drawable.repository_panel_delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					draftListAdapter.changeMode();
					refreshRightButton();
				}
			});
		}
	}

	private void refreshView() {
		draftList.refresh();
	}

	/**
	 * Adds the hint text as a header above the drafts, padded 10dp on the left and 5dp above and
	 * below.
	 */
	private void addFoot() {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(CoreScreenUtil.dip2px(this, 10), CoreScreenUtil.dip2px(this, 5), 0, CoreScreenUtil.dip2px(this, 5));
		tv.setTextColor(getResources().getColor(R.color.gray_font_3));
		tv.setText(getString(R.string.alert_savedraftandedit));
		draftList.addHeaderView(tv);
	}

	private void refresh() {
		// A pull or broadcast that arrives while a refresh task is running is dropped.
		if(null != refreshTask && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
			return ;
		refreshTask = new SimpleDialogTask(this) {
			@Override
			public String onAsync() {
				new DraftService();
				return DraftService.requestDrafts();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object obj) {
				// The refresh indicator is stopped before the response is parsed, so it also ends
				// on timeout or error.
				if (draftList != null)
					draftList.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
							.getServiceTime()));
				new DraftListEntiry().handleResponse((String) obj, new ResponseEntity.OnResponseListener() {
					
					@Override
					public void onSuccess(String msg, ResponseEntity responseObj) {
						// Drafts are replaced, not merged, and a null list from the response
						// leaves the screen empty.
						drafts.clear();
						List<Draft> list = ((DraftListEntiry)responseObj).getResponseParams();
						// Sorting relies on Draft's natural ordering; lists of zero or one element
						// are left as they are.
						if(list!=null && list.size()>1){
							Collections.sort(list);
						}
						if(list!=null){
							drafts.addAll(list);
						}
						draftListAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onTimeout() {
						
					}
					
					@Override
					public void onError(String errno, String errmsg) {
						
					}
				});
				
			}
		};
		refreshTask.startTask(getString(R.string.alert_loaddatanow));
	}

}
