/*
 * Shows the locally stored chat groups in a pull-to-refresh list with a search header, and reloads
 * that list from local storage when a chat-group broadcast arrives or a server fetch ends. Every
 * reload clears listData_chatgroups, which the adapter wraps, refills it from a ChatGroupDALEx
 * query and then notifies the adapter. initview builds the views and adapter before the receiver
 * is registered, and refreshChatGroupList depends on that adapter. Pulling the list starts a
 * server fetch that ends in a local reload. Tapping a group opens its chat room, and the add
 * button opens the group creation screen.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.navigation.NavigationText;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.entity.chatgroup.ChatGroupListEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ChatGroupListAdapter;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ChatGroupListActivity extends BasicSherlockActivity {

	Handler handler;
	boolean isChatGroupInit = false;
	private CustomListView chatGroupListView;
	private ChatGroupListAdapter chatGroupListAdapter;
	/**
	 * The adapter holds this same instance, so reloads must change its contents in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<ChatGroupDALEx> listData_chatgroups = new ArrayList<ChatGroupDALEx>();

	/**
	 * Kept between pulls so that a pull made while a fetch is still running does not start a
	 * second fetch.
	 */
	private SimpleTask refreshGroupDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup);

		// Views and the adapter exist before the receiver is registered, so a broadcast handled
		// later finds chatGroupListAdapter set when it reloads.
		initview();

		// The list is refreshed after returning from the add screen only by a broadcast or a pull,
		// since onResume does nothing beyond super.
		setNavigation(new NavigationText(this).setTitle(getString(R.string.office_groupchat)).setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChatGroupListActivity.this, ChatGroupAddActivity.class);
				startActivity(intent);
			}
		}));

		registerBroadCast(BroadCastFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering keeps the receiver from being unregistered twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * registerBroadCast adds each of these actions to a single IntentFilter.
	 */
	String[] BroadCastFilter = {
	BroadcastConstants.CHATGROUP,
	BroadcastConstants.REFRESH_CHATGROUP };

	BroadcastReceiver receiver = null;

	/**
	 * Creates and registers the receiver once, and does nothing if one already exists. Both
	 * actions stop the list's refresh indicator before the list is reloaded.
	 */
	private void registerBroadCast(String[] filterStrings) {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					// Any exception while handling a broadcast is printed and swallowed, so a
					// malformed intent does not end the activity.
					try {
						String action = intent.getAction();
						if (action.equals(BroadcastConstants.CHATGROUP)) {
							if (chatGroupListView != null) {
								chatGroupListView.onRefreshComplete();// 刷新完毕
							}
							// A missing extra reads as false, so no reload happens.
							boolean success = intent.getBooleanExtra("result", false);
							if (success) {
								int type = intent.getIntExtra("type", 0);
								// Each listed code leads to the same full reload, and any other
								// code, including the default 0 for a missing extra, leaves the
								// list unchanged.
								switch (type) {
									case 1010101:
										refreshChatGroupList();
										break;
									case 1010102:
										refreshChatGroupList();

										break;
									case 1010103:
										refreshChatGroupList();
										break;
									case 1010104:
										refreshChatGroupList();
										break;
									case 1010105:
										refreshChatGroupList();
										break;
									case 1010106:
										refreshChatGroupList();
										break;
									case 1010107:
										refreshChatGroupList();
										break;
								}
							}
						} else if (action.equals(BroadcastConstants.REFRESH_CHATGROUP)) {
							// 刷新列表
							if (chatGroupListView != null) {
								chatGroupListView.onRefreshComplete();// 刷新完毕
							}
							// Reloads all stored groups in place and redraws, ignoring any text in
							// the search box.
							if (chatGroupListAdapter != null) {
								listData_chatgroups.clear();
								listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
								chatGroupListAdapter.notifyDataSetChanged();
							} else {
								refreshChatGroupList();
							}
						}
					} catch (Exception se) {
						se.printStackTrace();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < filterStrings.length; i++) {
				filter.addAction(filterStrings[i]);
			}
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Replaces the list with every locally stored group and redraws. It needs
	 * chatGroupListAdapter, so it can only run once initview has run, and it shows all groups even
	 * while a search is active.
	 */
	public void refreshChatGroupList() {
		listData_chatgroups.clear();
		listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
		chatGroupListAdapter.notifyDataSetChanged();
	}

	private void initview() {
		isChatGroupInit = false;
		chatGroupListView = (CustomListView) findViewById(R.id.chatGroupListView);
		SearchView searchView = new SearchView(this);
		searchView.setOnSearchListener(searchListener);
		// The search view sits above the rows as a list header, and its listener refills the same
		// backing list.
		chatGroupListView.addHeaderView(searchView);
		chatGroupListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// 重新获取列表数据
				refreshGroupData();
			}
		});
		chatGroupListAdapter = new ChatGroupListAdapter(this, listData_chatgroups);
		chatGroupListView.setAdapter(chatGroupListAdapter);
		chatGroupListView.setOnItemClickListener(chatgroupItemOnClick);

		// The first fill comes from local storage only; the server is asked only when the user
		// pulls to refresh.
		refreshChatGroupList();
	}

	/**
	 * Starts a server fetch unless the previous task is still running, in which case the pull is
	 * ignored. The result is used as a String: any value other than the success tag is shown as a
	 * toast. The indicator is then stopped and the list reloaded from local storage either way, so
	 * after a failure the cached groups are still shown.
	 */
	private void refreshGroupData() {
		if (refreshGroupDataTask == null || refreshGroupDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			refreshGroupDataTask = new SimpleTask() {

				@Override
				protected Object doInBackground(String... params) {
					return new ChatGroupListEntity().request(4, "", "");
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					String resultStr = (String) result;
					if (!(resultStr.equals(BaseResponseEntity.TAG_SUCCESS))) {
						onToast(resultStr);
					}
					chatGroupListView.onRefreshComplete();
					refreshChatGroupList();
				}
			};
			refreshGroupDataTask.startTask();
		}
	}

	private AdapterView.OnItemClickListener chatgroupItemOnClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The item is read through the list view, not by indexing listData_chatgroups, and a
			// null item is ignored.
			ChatGroupDALEx chatGroup = (ChatGroupDALEx) chatGroupListView.getItemAtPosition(position);
			if (chatGroup == null) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(ChatGroupListActivity.this, GroupChatRoomActivity.class);
			// The group id goes under the chatter-id key that the chat room reads.
			intent.putExtra(BaseChatRoomActivity.ChaterId, chatGroup.getChatgroupid());
			ChatGroupListActivity.this.startActivityForResult(intent, CrmAppContext.Constant.ActivityResult_RefreshCircleList);
		}
	};

	// 搜索框事件处理
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
		// An empty query restores the full list.
		public void onSearchEmpty() {
			// 显示全部
			listData_chatgroups.clear();
			listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
			chatGroupListAdapter.notifyDataSetChanged();
		}

		// Each change of the text queries storage again with it and refills the list in place.
		public void onSearchChange(String str) {
			// 显示搜索内容
			listData_chatgroups.clear();
			listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup(str));
			chatGroupListAdapter.notifyDataSetChanged();
		}

	};
}
