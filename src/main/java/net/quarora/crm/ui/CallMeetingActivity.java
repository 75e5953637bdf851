/*
 * Lets the user pick conference-call attendees from three contact lists and start the call. The
 * three lists share one cap of MaxSize: each list's selection listener stores its count, resets
 * the cap of every list to MaxSize minus the other two counts, and refreshes the button's running
 * total. On submit the selected mobile numbers are reduced to digits, de-duplicated and joined
 * with "#". A conference is then created without a progress dialog, and only on success are the
 * numbers invited into it, behind a dialog. When the invite succeeds, the screen closes once the
 * user dismisses the prompt to answer the phone.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.callmeeting.BaseCallMeetingEntity;
import net.quarora.crm.callmeeting.CallMeetingCreateConfEntity;
import net.quarora.crm.callmeeting.CallMeetingRequestJoinConfEntity;
import net.quarora.crm.data.model.contact.ContactModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.listview.CallMeetingContactMultiSelect;

/**
 * 创建电话会议
 *
 */
public class CallMeetingActivity extends BasicSherlockActivity {
	@BindView(R.id.listview_localcontact)
	CallMeetingContactMultiSelect listview_localcontact;
	@BindView(R.id.listview_entitycontact)
	CallMeetingContactMultiSelect listview_entitycontact;
	@BindView(R.id.listview_phonecontact)
	CallMeetingContactMultiSelect listview_phonecontact;
	@BindView(R.id.btn_submit)
	Button btn_submit;
	/**
	 * Current selection counts of the three lists, each updated only by that list's listener.
	 */
	int localcontact;
	int entitycontact;
	int phonecontact;
	/**
	 * Total attendees allowed across all three lists together.
	 */
	public static final int MaxSize = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callmeeting);
		ButterKnife.bind(this);
		getDefaultNavigation().setTitle(getString(R.string.conferencecall_attendees));
		listview_localcontact.setLabel(getString(R.string.office_contact));
		listview_entitycontact.setLabel(getString(R.string.conferencecall_contact));
		listview_phonecontact.setLabel(getString(R.string.office_localaddressbook));
		// Each list gets its own source code: 1, 2 and 3.
		listview_localcontact.setContactFrom(1);
		listview_phonecontact.setContactFrom(2);
		listview_entitycontact.setContactFrom(3);
		// The counts are all zero here, so the button first reads 0/19 on its second line.
		btn_submit.setText(getString(R.string.conferencecall_sponsorconference) + "\n(" + (localcontact + entitycontact + phonecontact) + "/" + MaxSize + ")");
		listview_localcontact.setOnMemberChangedListener(new CallMeetingContactMultiSelect.OnMemberChangedListener() {
			@Override
			public void selectedMembersUpdate(int count) {
				localcontact = count;
				// A list's cap is MaxSize minus the other two counts, so a change in one list sets all
				// three caps. With 5 entity and 4 phone contacts selected, this list may hold at most 10.
				listview_localcontact.setMaxsize(MaxSize - entitycontact - phonecontact);
				listview_entitycontact.setMaxsize(MaxSize - localcontact - phonecontact);
				listview_phonecontact.setMaxsize(MaxSize - localcontact - entitycontact);
				btn_submit.setText(getString(R.string.conferencecall_sponsorconference) + "\n(" + (localcontact + entitycontact + phonecontact) + "/" + MaxSize + ")");
			}
		});
		listview_entitycontact.setOnMemberChangedListener(new CallMeetingContactMultiSelect.OnMemberChangedListener() {
			@Override
			public void selectedMembersUpdate(int count) {
				entitycontact = count;
				// Same cap rule as the list above; only the stored count differs.
				listview_entitycontact.setMaxsize(MaxSize - localcontact - phonecontact);
				listview_localcontact.setMaxsize(MaxSize - entitycontact - phonecontact);
				listview_phonecontact.setMaxsize(MaxSize - localcontact - entitycontact);
				btn_submit.setText(getString(R.string.conferencecall_sponsorconference) + "\n(" + (localcontact + entitycontact + phonecontact) + "/" + MaxSize + ")");
			}
		});
		listview_phonecontact.setOnMemberChangedListener(new CallMeetingContactMultiSelect.OnMemberChangedListener() {
			@Override
			public void selectedMembersUpdate(int count) {
				phonecontact = count;
				// Same cap rule again, with the phone count just stored.
				listview_phonecontact.setMaxsize(MaxSize - localcontact - entitycontact);
				listview_localcontact.setMaxsize(MaxSize - entitycontact - phonecontact);
				listview_entitycontact.setMaxsize(MaxSize - localcontact - phonecontact);
				btn_submit.setText(getString(R.string.conferencecall_sponsorconference) + "\n(" + (localcontact + entitycontact + phonecontact) + "/" + MaxSize + ")");
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Keys are the numbers, so a number picked in two lists is sent once, in
                // first-seen order; the sent total can thus be below the count on the button.
                Map<String,String> maps = new LinkedHashMap<>();
                for (ContactModel contactModel:listview_localcontact.getSelectContact()){//本地联系人
                    // Every non-digit is removed, so "(010) 555-1234" becomes "0105551234".
                    String mobile = contactModel.getMobile().replaceAll("[^0-9]","").trim();
                    maps.put(mobile,mobile);
                }
                for (ContactModel contactModel:listview_phonecontact.getSelectContact()){//手机本地联系人
                    String mobile = contactModel.getMobile().replaceAll("[^0-9]","").trim();
                    maps.put(mobile,mobile);
                }
                for (ContactModel contactModel:listview_entitycontact.getSelectContact()){//云联系人
                    String mobile = contactModel.getMobile().replaceAll("[^0-9]","").trim();
                    maps.put(mobile,mobile);
                }
                // Nothing selected, or nothing left after the de-duplication, gives a prompt
                // instead of a request.
                if(maps.size()==0){
                    onToast(getString(R.string.alert_chooseparticipants));
                }else {
                    //选择联系人，通过#拼接
                    createConf(TextUtils.join("#",maps.keySet()));
                }
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The create request takes no numbers; mobiles are only carried through to the invite step
	 * once a conference id comes back.
	 */
	private void createConf(final String mobiles){
		new SimpleTask(){
			CallMeetingCreateConfEntity createconf = new CallMeetingCreateConfEntity();
			@Override
			protected Object doInBackground(String... params) {
				return createconf.request();
			}

			@Override
			protected void onPostExecute(Object result) {
				// The background result is cast to String before parsing, so request() must return
				// a String or null.
				String response = (String) result;
				createconf.handleResponse(response, new BaseCallMeetingEntity.OnResponseListener<CallMeetingCreateConfEntity>() {
					@Override
					public void onSuccess(String message, CallMeetingCreateConfEntity data) {
						requestJoinConf(data.confid,mobiles);
					}

					@Override
					public void onError(String message) {
						onToastErrorMsg(message);
					}
					@Override
					public void onTimeout() {
						onToastErrorMsg(getString(R.string.alert_createmeetingfailed));
					}
				});
			}
		}.startTask();
	}
	/**
	 * Invites the "#"-joined numbers into the conference with the given id behind a progress
	 * dialog; errors and timeouts only show a message, leaving the screen open.
	 */
	private void requestJoinConf(final String confid, final String number){
		new SimpleDialogTask(this){
			CallMeetingRequestJoinConfEntity joinconf = new CallMeetingRequestJoinConfEntity();
			@Override
			public Object onAsync() {
				return joinconf.request(confid,number);
			}

			@Override
			public void onResult(Object obj) {
				String response = (String) obj;
				joinconf.handleResponse(response, new BaseCallMeetingEntity.OnResponseListener<CallMeetingRequestJoinConfEntity>() {
					@Override
					public void onSuccess(String message, CallMeetingRequestJoinConfEntity data) {
						// On success this closes the activity only when the prompt is dismissed,
						// not right away.
						OnDismissCallbackListener dismissListener = new OnDismissCallbackListener(getString(R.string.alert_pleaseanswerphoneandwait)) {
							@Override
							public void onCallback() {
								CallMeetingActivity.this.finish();
							}
						};
						setDismissCallback(dismissListener);
					}

					@Override
					public void onError(String message) {
						onToastErrorMsg(message);
					}
					@Override
					public void onTimeout() {
						onToastErrorMsg(getString(R.string.alert_invitemeetingfailed));
					}
				});
			}
		}.startTask("正在邀请加入会议...");
	}
}
