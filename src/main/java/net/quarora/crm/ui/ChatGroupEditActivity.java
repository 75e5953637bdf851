/*
 * Shows and edits the settings of one chat group whose id arrives in the "id" intent extra: its
 * name, member grid, do-not-disturb checkbox and exit button. onCreate reads the group and chooses
 * what the user may do. Department groups get a read-only grid and a hidden exit button, the admin
 * can rename the group and edit members, and other members see the exit button. Adding or removing
 * members, leaving and toggling the checkbox each run one server request in a dialog task, with at
 * most one running per kind. Member changes reload the grid through refreshGroupData, and
 * onDestroy cancels every task still running.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.chatgroup.ChatGroupAddMemberEntity;
import net.quarora.crm.data.entity.chatgroup.ChatGroupDeleteGroupEntity;
import net.quarora.crm.data.entity.chatgroup.ChatGroupSetMemberEntity;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ChatGroupEditActivity extends BasicSherlockActivity implements
		View.OnClickListener, GridViewBaseAdapter.OnGridItemClickListener {
	private ContactMultiChoiceGridView grid_groupMember;
	private TextView tv_groupName;
	private CheckBox cb_ignore;
	private RelativeLayout layout_groupName;
	private ImageView iv_nav;
	private Button btn_exit;

	/**
	 * Set from the intent and used as the key for every lookup and server request on this screen.
	 */
	private String groupid;
	/**
	 * Reloaded by refreshGroupData. It is null when the group no longer exists, in which case
	 * onCreate stops before wiring any listeners.
	 */
	private ChatGroupDALEx group;
	/**
	 * Passed on unchanged to the detail screens opened from the grid.
	 */
	private String from;
	/**
	 * Stays null when onCreate returns early for a missing group, which is why onDestroy checks it
	 * before unregistering.
	 */
	BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_edit);
		getDefaultNavigation().setTitle(getString(R.string.groupchat_chatsetting));
		groupid = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");
		grid_groupMember = (ContactMultiChoiceGridView) findViewById(R.id.chatgroup_edit_gridview);
		tv_groupName = (TextView) findViewById(R.id.chatgroup_edit_groupname);
		cb_ignore = (CheckBox) findViewById(R.id.chatgroup_edit_ignore);
		layout_groupName = (RelativeLayout) findViewById(R.id.chatgroup_layout_groupname);
		iv_nav = (ImageView) findViewById(R.id.chatgroup_edit_iv_nav);
		iv_nav.setVisibility(View.GONE);
		btn_exit = (Button) findViewById(R.id.chatgroup_edit_btn_exit);
		btn_exit.setOnClickListener(this);
		// Compared as a string with the logged-in account id to decide whether the current user
		// administers the group.
		int adminId = ChatGroupDALEx.get().getGroupAdminId(groupid);
		group = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
		//聊天已经删除后，重新进入详情，界面不做操作，进行返回
		if (group == null) {
			return;
		}

		// Department groups take this branch whoever the admin is.
		if (group.getGrouptype() == ChatGroupDALEx.GroupType_Department) {
			btn_exit.setVisibility(View.INVISIBLE);
			grid_groupMember.setReadable(true);
		} else {

			if (CrmAppContext.getInstance().getLastOriginalAccount()
					.equals(adminId + "")) {
				// Only the admin gets a clickable name row, which opens EditGroupNameActivity, and
				// only the admin gets an editable grid.
				layout_groupName.setOnClickListener(this);
				iv_nav.setVisibility(View.VISIBLE);
				grid_groupMember.setReadable(false);
			} else {
				btn_exit.setVisibility(View.VISIBLE);
				grid_groupMember.setReadable(true);
			}
		}

		grid_groupMember.setAllCanReduce(false);
		grid_groupMember.setDisableReducePosition(0);
		grid_groupMember.setOnGridItemClickListener(this);
		tv_groupName.setText(group.getChatgroupname());
		// The checkbox shows the inverse of the stored flag: isrefuse 1 leaves it unchecked, and
		// any other value checks it. The listener is attached afterwards, so this initial
		// setChecked sends no request.
		if (group.getIsrefuse() == 1) {
			cb_ignore.setChecked(false);
		} else {
			cb_ignore.setChecked(true);
		}
		cb_ignore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// revertIgnore raises this flag while it resets the box, so the rollback does not
				// start another request.
				if (ignoreReverting) {
					return;
				}
				// Checking the box sends 3 and unchecking it sends 2 through ignoreGroup.
				int refuse = isChecked ? 3 : 2;
				ignoreGroup(refuse);
			}
		});

		/***
		 * 注册头像刷新广播
		 */
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(BroadcastConstants.REFRESH_MYICON)) {
					refreshGroupData();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.REFRESH_MYICON);
		registerReceiver(receiver, filter);
		// Loads the member list once right away. The receiver repeats the load whenever the
		// icon-refresh broadcast arrives.
		refreshGroupData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/***
		 * 注销广播
		 */
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Only tasks still in RUNNING state are cancelled. A cancelled AsyncTask calls onCancelled
		// instead of onPostExecute.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (refreshtask != null
				&& refreshtask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshtask.cancel(true);
		}
		if (deletetask != null
				&& deletetask.getStatus() == AsyncTask.Status.RUNNING) {
			deletetask.cancel(true);
		}
		if (quittask != null
				&& quittask.getStatus() == AsyncTask.Status.RUNNING) {
			quittask.cancel(true);
		}
		if (ignoretask != null
				&& ignoretask.getStatus() == AsyncTask.Status.RUNNING) {
			ignoretask.cancel(true);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == CrmAppContext.Constant.ActivityResult_EditGroupInfo_Member) {
				// The picker returns user ids as strings under "members", and addGroupMembers
				// sends them to the server.
				addGroupMembers(data.getStringArrayListExtra("members"));

			} else if (requestCode == CrmAppContext.Constant.ActivityResult_EditGroupInfo_Info) {
				// The new name is read back by groupid rather than from the result intent.
				String name = ((ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid))
						.getChatgroupname();
				tv_groupName.setText(name);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chatgroup_edit_btn_exit:
			// Leaving needs confirmation. Only the confirm button calls quitGroup, passing code 0,
			// and cancel just closes the dialog.
			SweetAlertDialog sd = new SweetAlertDialog(this, 3);
			sd.setTitleText(getString(R.string.alert_notreceivemessageafterdelete));
			sd.setConfirmText(getString(R.string.common_confirm));
			sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
					quitGroup(0);
				}
			});
			sd.setCancelText(getString(R.string.common_cancel));
			sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();

				}
			});
			sd.show();
			break;
		case R.id.chatgroup_layout_groupname:
			Intent intent_edit = new Intent();
			intent_edit.setClass(this, EditGroupNameActivity.class);
			// The request code lets onActivityResult refresh the displayed name afterwards.
			intent_edit.putExtra("id", group.getChatgroupid());
			startActivityForResult(intent_edit,
					CrmAppContext.Constant.ActivityResult_EditGroupInfo_Info);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		// position indexes the grid's selected contacts, so it must lie inside that list.
		ContactDALExNew c = grid_groupMember.getSelectedContact().get(position);
		Intent intent = new Intent();
		// The logged-in user opens their own detail screen, and any other member opens the contact
		// detail screen.
		if (c != null && CrmAppContext.getInstance().getLastOriginalAccount().equals(c.getUserid()+"")) {
			intent.setClass(this, UserDetailActivity.class);  
		} else {
			intent.setClass(this, ContactDetailActivity.class);
		}
		intent.putExtra("from", from);
		intent.putExtra("id", c.getUserid());
		startActivity(intent);
	}

	@Override
	public void onAddClick() {
		Intent intent = new Intent();
		intent.setClass(this, ContactMutipleChoiceActivity.class);
		// The ids of all current members are passed to the picker as strings under
		// Tag_CanNotselectedMembers.
		List<String> cantSelected = null;
		try {
			cantSelected = new ArrayList<String>();
			for (Object c : grid_groupMember.getSelectedContact()) {
				cantSelected.add(((ContactDALExNew) c).getUserid() + "");
			}
			intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_CanNotselectedMembers,
					(ArrayList<String>) cantSelected);
			startActivityForResult(intent,
					CrmAppContext.Constant.ActivityResult_EditGroupInfo_Member);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReduceClick(int position, ContactDALExNew c) {
		// Each reduce tap removes that contact on the server right away, with no confirmation
		// dialog.
		deleteMember(c);
	}

	@Override
	public void onAddResult(List<ContactDALExNew> members) {

	}

	/**
	 * task loads the member list, and each SimpleDialogTask below carries one kind of server
	 * change. Each is checked for RUNNING before another of the same kind starts.
	 */
	private SimpleTask task;

	private SimpleDialogTask refreshtask;

	private SimpleDialogTask deletetask;

	private SimpleDialogTask quittask;

	private SimpleDialogTask ignoretask;

	/**
	 * True only while revertIgnore is resetting the checkbox.
	 */
	private boolean ignoreReverting;

	// 加成员
	void addGroupMembers(final List<String> members) {
		if (group != null) {
			// Each id string is parsed with Integer.valueOf, so a non-numeric id throws before any
			// task starts. For example, ["12","40"] becomes {12, 40}.
			final int[] mems = new int[members.size()];
			for (int i = 0; i < members.size(); i++) {
				mems[i] = Integer.valueOf(members.get(i));
			}
			// An add requested while another add is running is dropped, and that picker selection
			// is not sent.
			if ((refreshtask != null && refreshtask.getStatus() == AsyncTask.Status.RUNNING)) {
				return;
			}
			refreshtask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {

					ChatGroupAddMemberEntity addMemEn = new ChatGroupAddMemberEntity();
					String result = addMemEn.request(ChatGroupEditActivity.this,
							groupid, mems);
					return result;
				}

				@Override
				public void onResult(Object result) {

					String r = (String) result;
					// On success, observers are notified and the grid is reloaded through
					// refreshGroupData. Otherwise the returned string is shown as the error.
					if (r.equals(BaseResponseEntity.TAG_SUCCESS)) {
						ChatObserver.notifyChatGroupAddMember(ChatGroupEditActivity.this);
						refreshGroupData();
						setDismissCallback(getString(R.string.common_success));

					} else {
						onToastErrorMsg(r);
					}
				}
			};

			refreshtask.startTask("正在添加成员..");
		}
	}

	// 删除成员
	void deleteMember(final ContactDALExNew contact) {

		if (group != null && contact != null) {
			if ((deletetask != null && deletetask.getStatus() == AsyncTask.Status.RUNNING))
				return;
			deletetask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {

					ChatGroupSetMemberEntity setMemEn = new ChatGroupSetMemberEntity();
					// Removal sends the fixed value 4 for the member. The same request carries 2
					// or 3 in ignoreGroup.
					String result = setMemEn.request(ChatGroupEditActivity.this,
							groupid, contact.getUserid(),
							4);
					return result;
				}

				@Override
				public void onResult(Object result) {

					String r = (String) result;
					if (r.equals(BaseResponseEntity.TAG_SUCCESS)) {
						ChatObserver.notifyChatGroupDeleteMember(ChatGroupEditActivity.this);
						refreshGroupData();
						setDismissCallback(getString(R.string.common_success));

					} else {
						onToastErrorMsg(r);
					}
				}

			};

			deletetask.startTask(getString(R.string.alert_removeparticipants));
		}
	}

	/***
	 * @param code
	 *            0:代表自己主动退出
	 */
	void quitGroup(final int code) {
		// A fresh random key is made on each call and sent with the group-task broadcast on
		// success.
		final String msg_key = UUID.randomUUID().toString();
		if (group != null) {
			if ((quittask != null && quittask.getStatus() == AsyncTask.Status.RUNNING))
				return;
			quittask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {
					ChatGroupDeleteGroupEntity deleteGroupEntity = new ChatGroupDeleteGroupEntity(); 
					// Sends groupid and the caller's code, and the result string picks the branch
					// in onResult.
					return deleteGroupEntity.request(groupid, code);
				}

				@Override
				public void onResult(Object result) {

					String r = (String) result;
					if (r.equals(BaseResponseEntity.TAG_SUCCESS)) {
						
						// Besides the group-task broadcast, three refresh broadcasts are sent. The
						// screen finishes only when the success dialog is dismissed.
						ChatGroupTask.sendChatGroupTaskBroadcast(ChatGroupEditActivity.this, groupid, 1010106, true, msg_key);
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATGROUP));
						sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_CIRCLE));
						setDismissCallback(new OnDismissCallbackListener(
								getString(R.string.common_success),
								2) {

							@Override
							public void onCallback() {
								finish();
							}
						});
					} else {
						onToastErrorMsg(r);
					}
				}

			};

			quittask.startTask(getString(R.string.alert_quitgroupchat));
		}
	}

	/***
	 * 设置消息免打扰
	 */
	void ignoreGroup(final int refuse) {
		if (group != null) {
			// The logged-in account id is parsed to an int on the UI thread, so a non-numeric
			// account throws here.
			final int userid = Integer.valueOf(CrmAppContext.getInstance()
					.getLastOriginalAccount());
			// A toggle made while the previous request is running is undone at once rather than
			// queued, so the box keeps matching the request in flight.
			if ((ignoretask != null && ignoretask.getStatus() == AsyncTask.Status.RUNNING)) {
				revertIgnore(refuse);
				return;
			}
			ignoretask = new SimpleDialogTask(this) {

				@Override
				public Object onAsync() {

					ChatGroupSetMemberEntity setMemEn = new ChatGroupSetMemberEntity();
					String result = setMemEn.request(ChatGroupEditActivity.this,
							groupid, userid, refuse);
					return result;
				}

				@Override
				public void onResult(Object result) {

					String r = (String) result;
					if (r.equals(BaseResponseEntity.TAG_SUCCESS)) {
						ChatObserver.notifyIgnore(ChatGroupEditActivity.this);
						onToastSuccess(getString(R.string.common_success));
						// The caller receives ActivityResult_EditGroupInfo_Info as this screen's
						// result code once the change succeeds.
						setResult(CrmAppContext.Constant.ActivityResult_EditGroupInfo_Info);
					} else {
						// On failure the box is flipped back. For example, a failed request with
						// refuse 3 leaves it unchecked again.
						revertIgnore(refuse);
						onToastErrorMsg(r);
					}
				}

			};

			ignoretask.startTask();
		}
	}

	/**
	 * Restores the box to its state before the change: refuse 3 came from checking it, so it
	 * becomes unchecked, and refuse 2 makes it checked again. The flag stops the listener from
	 * sending a request for this change.
	 */
	private void revertIgnore(int refuse) {
		ignoreReverting = true;
		cb_ignore.setChecked(refuse != 3);
		ignoreReverting = false;
	}

	private void refreshGroupData() {
		group = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
		//聊天已经删除后，重新进入详情，界面不做操作，进行返回
		if (group == null) {
			return;
		}
		// A reload requested while another is running is skipped, so a change made just before may
		// not show until the next refresh.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		task = new SimpleTask() {
			@Override
			protected Object doInBackground(String... params) {
				// Runs off the UI thread. A null result leaves the grid as it was.
				return group.queryGroupMembers();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (result == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<ContactDALExNew> contacts = (List<ContactDALExNew>) result;
				// replaceMembers puts the loaded list in place of the grid's current members.
				grid_groupMember.replaceMembers(contacts);
			}
		};
		task.startTask();
	}
}
