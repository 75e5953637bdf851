/*
 * Shows one contact, read from local storage by the "id" extra, and offers messaging, calling,
 * chat, a full-screen avatar and a follow toggle. The message, call and chat buttons each cancel
 * any running recent-contact report, start a new one and then leave for their target screen. The
 * follow toggle allows one request at a time and changes the image and the stored flag only when
 * the response's data.flag is 1. If no contact matches the id, init returns before any field or
 * listener is set.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contact.ContactsFlagEntity;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.chat.EntityChatRoomActivity;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.ui.chat.SingleChatRoomActivity;
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.ui.chat.BaseChatRoomActivity;

/**
 * 联系人详情
 */
public class ContactDetailActivity extends BasicSherlockActivity {

	/**
	 * The fields below are filled by ButterKnife.bind in onCreate and are null before that call.
	 */
	@BindView(R.id.contact_detail_icon)
	RoundedImageView iv_icon;
	@BindView(R.id.contact_detail_name)
	TextView tv_name;
	@BindView(R.id.contact_detail_phone)
	FormItemView tv_phone;
	@BindView(R.id.contact_detail_email)
	FormItemView tv_email;
	@BindView(R.id.contact_detail_enterprise)
	FormItemView tv_enterprise;
	@BindView(R.id.contact_detail_telephony)
	FormItemView tv_tel;
	@BindView(R.id.contact_detail_position)
	TextView tv_position;
	@BindView(R.id.contact_detail_department)
	FormItemView tv_department;

	@BindView(R.id.contact_detail_btn_chat)
	LinearLayout btn_chat;
	@BindView(R.id.contact_detail_btn_message)
	LinearLayout btn_message;
	@BindView(R.id.contact_detail_btn_phone)
	LinearLayout btn_phone;
	
	@BindView(R.id.img_care)
	ImageView img_care;

	@BindView(R.id.list_first)
	View list_first;
	@BindView(R.id.list_second)
	View list_second;

	/**
	 * Loaded in init and read by every click listener; it stays null when no stored contact
	 * matches the id.
	 */
	private ContactDALExNew contact;
	/**
	 * Guarded so that only one follow request is in flight at a time.
	 */
	private SimpleTask flagTask;
	/**
	 * Replaced on each message, call or chat tap, and a running one is cancelled first.
	 */
	private SimpleTask recentContactTask;
	/**
	 * Set from the "from" extra at the end of init. When it equals "Chatroom", the chat button
	 * also finishes this screen.
	 */
	String from="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		// Binding must come before init, because init writes to the bound views.
		ButterKnife.bind(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the follow request when the screen goes away. A recent-contact report runs on to completion.
		cancelTask(flagTask);
	}

	private void init() {
		getDefaultNavigation().setTitle(getString(R.string.persondetail));

		// A missing extra reads as 0, and the id is looked up as a string; for example, 42 becomes
		// "42".
		int userId = getIntent().getIntExtra("id", 0);
		contact = (ContactDALExNew) ContactDALExNew.get().findById("" + userId);
		// With no contact, every listener stays unset, so the buttons do nothing and from keeps
		// its empty default.
		if (contact == null)
			return;

		tv_position.setText(contact.getUserjob());
		tv_name.setText(contact.getUsername());

		tv_phone.setValue(contact.getUserphone());
		tv_email.setValue(contact.getUseremail());
		tv_department.setValue(contact.getDeptname());
		tv_tel.setValue(contact.getUsertel());
		tv_enterprise.setValue(contact.getEnterprise());

		// A flag of 1 means followed; any other value shows the not-followed image.
		img_care.setImageResource(contact.getFlag()==1?R.drawable.img_care:R.drawable.img_discare);
		
		// The avatar is loaded from the file service only when an icon id is stored.
		if (!TextUtils.isEmpty(contact.getUsericon()))
			QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + contact.getUsericon(), iv_icon);

		btn_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read back from the form item, and a tap with an empty number does
				// nothing, not even the report.
				String number = tv_phone.getValue();
				if (TextUtils.isEmpty(number))
					return;
				// A report still pending from an earlier tap is cancelled before the new one
				// starts, so at most one is tracked.
				if (checkTaskIsRunning(recentContactTask))
					cancelTask(recentContactTask);
				recentContactTask = new SimpleTask() {
					@Override
					protected Object doInBackground(String... params) {
						return new ContactsRecentlyEntity().request(contact.getUserid());
					}
				};
				recentContactTask.startTask();

				// The smsto: scheme opens an SMS composer addressed to the number.
				Uri uri = Uri.parse("smsto:" + number);
				startActivity(new Intent(Intent.ACTION_SENDTO, uri));
			}
		});
		btn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkTaskIsRunning(recentContactTask))
					cancelTask(recentContactTask);
				recentContactTask = new SimpleTask() {
					@Override
					protected Object doInBackground(String... params) {
						return new ContactsRecentlyEntity().request(contact.getUserid());
					}
				};
				recentContactTask.startTask();

				PhoneCallUtils.usePhoneCall(ContactDetailActivity.this, tv_phone.getValue(), true);
			}
		});
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ImageUri> imageUris = new ArrayList<ImageUri>();
				imageUris.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid=" + contact.getUsericon(), ""));

				Intent intent = new Intent();
				ImageUriParams imageUriParams = new ImageUriParams(imageUris);
				intent.setClass(ContactDetailActivity.this, ImageViewPagerActivity.class);
				intent.putExtra("ImageUriParams", imageUriParams);
				intent.putExtra("defaultPosition", 0);
				intent.putExtra("saveAble", true);
				intent.putExtra("fullscreen", true);

				// The intent is built on every tap but started only when an icon id exists;
				// otherwise the tap does nothing.
				if (!TextUtils.isEmpty(contact.getUsericon())) {
					startActivity(intent);
				}
			}
		});
		img_care.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a follow request is running is ignored.
				if (checkTaskIsRunning(flagTask)) {
					return;
				}
				// Captured before the request so the handler knows which way the toggle went. For
				// example, with flag 1 it sends false, and on success it shows the not-followed
				// image and stores 0.
				final boolean isCare = contact.getFlag() == 1;
				flagTask = new SimpleTask() {
					// The same entity both sends the request and parses its response.
					ContactsFlagEntity entity = new ContactsFlagEntity();
					@Override
					protected Object doInBackground(String... params) {
						return entity.request(!isCare, contact.getUserid());
					}
					@Override
					protected void onPostExecute(Object result) {
						String response = (String) result;
						entity.handleResponse(response, new BaseResponseEntity.OnResponseListener<ContactsFlagEntity>() {
							@Override
							public void onError(int code, String msg) {
								onToastErrorMsg(msg);
							}
							@Override
							public void onSuccess(String s, ContactsFlagEntity result) {
								try {
									JSONObject json = new JSONObject(s);
									JSONObject data = json.getJSONObject("data");
									// A data.flag of 1 marks success here; any other value leaves
									// the image and the stored flag unchanged.
									int flag = data.getInt("flag");
									if(flag==1){
										if(isCare)
											img_care.setImageResource(R.drawable.img_discare);
										else
											img_care.setImageResource(R.drawable.img_care);
										// The local record is updated and saved so that a later
										// load of this screen shows the new state.
										contact.setFlag(isCare?0:1);
										contact.saveOrUpdate();
									}
								} catch (JSONException e) {
									// A response body that cannot be parsed is printed and leaves
									// the state unchanged.
									e.printStackTrace();
								}
							}
							@Override
							public void onTimeout() {
								onToastErrorMsg(getString(R.string.alert_requesttimeout));
							}
						});
					}
				};
				flagTask.startTask();
			}
		});
		
		btn_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactDetailActivity.this, SingleChatRoomActivity.class);
				intent.putExtra(BaseChatRoomActivity.ChaterId, "" + contact.getUserid());

				// getStringExtra returns null for a missing extra, hence the null check before
				// comparing.
				if (from!=null && from.equals("Chatroom")) {
					finish();
				}
				// Any single, group or entity chat room and any group edit screen tracked in the
				// cache are removed from it and finished, so the new single chat does not open on
				// top of them.
				CrmObjectCache crmObjectCache = CrmObjectCache.getInstance();
				Activity chatRoomActivity = crmObjectCache.getActivityInTree(SingleChatRoomActivity.class.getName());
				Activity groupChatRoom = crmObjectCache.getActivityInTree(GroupChatRoomActivity.class.getName());
				Activity entityChatRoom = crmObjectCache.getActivityInTree(EntityChatRoomActivity.class.getName());
				Activity chatGroupEditActivity = crmObjectCache.getActivityInTree(ChatGroupEditActivity.class.getName());
				if (chatRoomActivity != null) {
					crmObjectCache.removeActivityInTree(chatRoomActivity.getClass().getName());
					chatRoomActivity.finish();
				}
				if (groupChatRoom != null) {
					crmObjectCache.removeActivityInTree(groupChatRoom.getClass().getName());
					groupChatRoom.finish();
				}
				if (entityChatRoom != null) {
					crmObjectCache.removeActivityInTree(entityChatRoom.getClass().getName());
					entityChatRoom.finish();
				}
				if (chatGroupEditActivity != null) {
					crmObjectCache.removeActivityInTree(chatGroupEditActivity.getClass().getName());
					chatGroupEditActivity.finish();
				}

				if (checkTaskIsRunning(recentContactTask))
					cancelTask(recentContactTask);
				recentContactTask = new SimpleTask() {
					@Override
					protected Object doInBackground(String... params) {
						return new ContactsRecentlyEntity().request(contact.getUserid());
					}
				};
				recentContactTask.startTask();

				// An earlier finish() in this handler does not stop this start from happening.
				startActivity(intent);
			}
		});
		from = getIntent().getStringExtra("from");
	}
}
