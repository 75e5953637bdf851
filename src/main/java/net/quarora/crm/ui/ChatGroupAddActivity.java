/*
 * Lets the user create a group chat from a name and a grid of chosen contacts. onCreate builds the
 * navigation bar, whose submit button calls submit. It adds the logged-in account's contact to the
 * grid and registers a receiver that refreshes that member when the icon-refresh broadcast
 * arrives. submit snapshots the selection and runs the create request in a dialog task. On success
 * it broadcasts the new group id and, once the success toast is dismissed, opens the group's chat
 * room.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.common.navigation.NavigationText;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.chatgroup.ChatGroupAddEntity;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;

public class ChatGroupAddActivity extends BasicSherlockActivity {

	FormItemView let_groupName;
	ContactMultiChoiceGridView grid_groupMember;
	/**
	 * Created lazily inside the background task and kept afterwards, because onResult and the
	 * dismiss callback read its chatGroupid after the request returns.
	 */
	private ChatGroupAddEntity chatGroupAddEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chatgroup_add);
		NavigationText nav = new NavigationText(this);
		nav.setTitle(getString(R.string.groupchat_creategroup));
		nav.setRightButton(getString(R.string.common_submit),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submit();
					}
				});

		setNavigation(nav);
		grid_groupMember = (ContactMultiChoiceGridView) findViewById(R.id.chatgroup_add_gridview);
		grid_groupMember.setAllCanReduce(false);
		grid_groupMember.setDisableReducePosition(0);
		let_groupName = (FormItemView) findViewById(R.id.chatgroup_add_let_groupname);
		let_groupName
				.setLabel(getString(R.string.groupchat_groupname) + "：");
		// The logged-in account is looked up by its id and added as the first member of the grid,
		// so the creator is part of every new group.
		String meId = CrmAppContext.getInstance().getLastOriginalAccount();
		ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(meId);

		grid_groupMember.addMembers(cdalen);
		/***
		 * 注册广播
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.REFRESH_MYICON);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Initialised at declaration, so it exists before onCreate registers it and onDestroy
	 * unregisters it.
	 */
	BroadcastReceiver receiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(BroadcastConstants.REFRESH_MYICON)) {
				String meId = CrmAppContext.getInstance().getLastOriginalAccount();
				grid_groupMember.refreshMember(meId);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/***
		 * 销毁广播
		 */
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected List<String> validate() {
		final List<String> tips = new ArrayList<String>();
		// The member count is checked before the name, so at most one tip is returned. For
		// example, two members and an empty name yield only the three-member message.
		if (grid_groupMember.getSelectedContact().size() < 3) {
			tips.add(String.format(getString(R.string.alert_addgroupmembers),"3"));
		} else if (TextUtils.isEmpty(let_groupName.getValue())) {
			tips.add(getString(R.string.groupchat_pleaseentergroupname));
		} 
		return tips;
	}

	/**
	 * Kept so that a second tap while a request is still running returns false instead of starting
	 * another request.
	 */
	private SimpleDialogTask submitTask;
	@Override
	protected boolean submit() {
		// Nothing is sent unless the parent's submit returns true. The method returns false only
		// when a previous request is still running, and true otherwise.
		if (super.submit()) {
			if (submitTask != null
					&& submitTask.getStatus() == AsyncTask.Status.RUNNING) {
				return false;
			}
			final String groupName = let_groupName.getValue();
			// The selected contacts' user ids are copied into an int array on the UI thread, so
			// the background task works on a fixed snapshot of the selection.
			final int[] members = new int[grid_groupMember.getSelectedContact()
					.size()];

			for (int i = 0; i < grid_groupMember.getSelectedContact().size(); i++) {
				members[i] = grid_groupMember.getSelectedContact().get(i)
						.getUserid();
			}
			submitTask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {

					if (chatGroupAddEntity == null) {
						chatGroupAddEntity = new ChatGroupAddEntity();
					}
					// Sends the group name, the fixed value 1, two empty strings and the member
					// ids. The returned string is compared with TAG_SUCCESS in onResult.
					String result = chatGroupAddEntity.request(
							ChatGroupAddActivity.this, groupName, 1, "", "",
							members);

					return result;
				}

				@Override
				public void onResult(Object result) {
					String r = (String) result;
					if (r.equals(BaseResponseEntity.TAG_SUCCESS)) {
						// The new group id is broadcast before the success toast appears. Any
						// other result string is shown as the error through setDismissCallback.
						ChatGroupTask.sendChatGroupTaskBroadcast(ChatGroupAddActivity.this, chatGroupAddEntity.chatGroupid, 1010102, true, "");
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
						onToast(new OnDismissCallbackListener(
								getString(R.string.common_success)) {

							@Override
							public void onCallback() {
								Intent intent = new Intent();
								intent.setClass(ChatGroupAddActivity.this,
										GroupChatRoomActivity.class);
								intent.putExtra(BaseChatRoomActivity.ChaterId,
										chatGroupAddEntity.chatGroupid);
								startActivity(intent);
								finish();
							}
						});
					} else {
						setDismissCallback(new OnDismissCallbackListener(r,
								1));
					}

				}

			};

			submitTask.startTask("正在创建群组,请稍候...");
		}
		return true;
	}
}
