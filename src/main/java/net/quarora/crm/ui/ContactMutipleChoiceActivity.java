/*
 * Lets the user pick several contacts from the local contact store, shows each chosen person as an
 * avatar in a horizontal strip, and returns the chosen ids and names to the caller. onCreate reads
 * the launch extras, wires the views and listeners, then calls setSelectRange, which may first
 * fetch the allowed user ids from the server before refreshListView fills the adapter. Checkbox
 * changes reach addContact and removeContact through the adapter listener. Those two keep
 * checkBoxSelected, selectedTotal, scrollIconMap and the avatar strip in step. The submit button
 * turns the collected ids into names and finishes with RESULT_OK.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contact.ContactsListInPowerRangeEntity;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.ui.interfaces.IContactSearch;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/*多选联系人
      * flag范围
      * 0 全公司通讯录
      * 1 下属员工通讯录
      * 2 自己通讯录
      * 3 js过滤有权限联系人
      *其他：试情况而定
      *============
      *已选择联系人intent key值 selectedMembers
      *ArrayList<String>
      *============
      *达到限制不可选择的联系人intent key值 cannotselectedMembers
      *ArrayList<String>
      *============
      *最大选择数intent key值 Tag_MaxSize
      *int * 默认为0，不做限制
      *============
      *确定后返回人员集合intent key值 Tag_Members
      *ArrayList<String>
      *============
      *确定后返回人员姓名集合intent key值 Tag_MembersName
      *ArrayList<String>
      *============
      */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class ContactMutipleChoiceActivity extends BasicSherlockActivity implements IContactSearch {
	public static final int ALLCOMPANY = 0;// 标识
	public static final int MYRANGE = 1;// 标识
	public static final int MYSELF = 2;// 标识
	public static final int RANGE_JSFILTER = 3;// 标识
	public static final String Tag_Members = "members";
	public static final String Tag_MembersName = "membersname";
	public static final String Tag_selectedMembers = "selectedMembers";// 已选择联系人
	public static final String Tag_limitSelected = "limitSelected";// 权限范围
	public static final String Tag_CanNotselectedMembers = "cannotselectedMembers";//不可选择的联系人
	public static final String Tag_MaxSize = "maxlimit";// 最大可选
	public static final String Tag_Range = "range";// 范围标识
	// Backing list passed to the adapter; later loads go through replaceData and refreshList
	// rather than assigning this field.
	List<ContactDALExNew> listData_contacts = new ArrayList<ContactDALExNew>();
	XRecyclerView contactListView = null;
	ContactListAdapter contactAdapter = null;
	protected Button btn_submit = null;
	LinearLayout scrollIconView = null;
	// Maps a user id to its avatar view in the strip so removeContact can find the view to drop;
	// created lazily by the first addContact.
	Map<Integer, ImageView> scrollIconMap;
	protected List<String> checkBoxSelectedName;
	// Selected user ids as strings, in the order they were checked; this list, cast to ArrayList,
	// is what the submit button returns.
	protected List<String> checkBoxSelected;
	QuaroraImageLoader imageLoader;
	BroadcastReceiver receiver = null;// 获取联系人广播接收器
	private int range;
	// Counts every addContact minus every removeContact, including preselected members added by
	// initData, and is what validate compares against maxlimit.
	int selectedTotal;
	int maxlimit;// 最大值 0为不做限制
	private TextView overlay = null;
	private SimpleTask task;
	// User ids that queries are restricted to; an empty list means no restriction in
	// contactSearch.
	private List<String> limit;// 限制权限列表
	private List<String> selected;
	private List<String> cannotSelected;
	// Comma-joined ids from cannotSelected, rebuilt on each refreshListView and reused by
	// onSearchChange, so a search before the first refresh excludes nobody.
	private String sMembers ="";// array转字符串
	private int divHeight = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_mutiplechoice);
		getDefaultNavigation().setTitle(getString(R.string.conferencecall_choicestaff));
		// The extra may be absent, so limit falls back to an empty list; later code calls clear
		// and add on it.
		limit = this.getIntent().getStringArrayListExtra(Tag_limitSelected);
		if (limit == null) {
			limit = new ArrayList<String>();
		}
		range = this.getIntent().getIntExtra(Tag_Range, 0);
		selected = this.getIntent().getStringArrayListExtra(Tag_selectedMembers);
		cannotSelected = this.getIntent().getStringArrayListExtra(Tag_CanNotselectedMembers);
		maxlimit = this.getIntent().getIntExtra(Tag_MaxSize, 0);
		checkBoxSelected = new ArrayList<String>();
		checkBoxSelectedName = new ArrayList<String>();
		btn_submit = (Button) this.findViewById(R.id.contact_mutiplechoice_submit);
		contactListView = (XRecyclerView) this.findViewById(R.id.contact_mutiple_listview);
		scrollIconView = (LinearLayout) this.findViewById(R.id.contact_mutiple_scrollicon);
		filter_letters = (SideBar) this.findViewById(R.id.filter_letters);
		overlay = (TextView) this.findViewById(R.id.tv_letter);
		searchView_contact = (SearchView) findViewById(R.id.searchview);
		filter_letters.setTextView(overlay);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		contactListView.setLayoutManager(layoutManager);
		contactListView.setRefreshProgressStyle(22);
		contactListView.setLoadingMoreProgressStyle(7);
		contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, divHeight, false));

		contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
		contactListView.setLoadingMoreEnabled(false);
		contactListView.setPullRefreshEnabled(false);

		imageLoader = QuaroraImageLoader.getInstance();
		searchView_contact.setOnSearchListener(searchListener);
		searchView_contact.setMaxLength(20);

		// 确定按钮点击事件
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (contactAdapter != null) {
					// Names are resolved only at submit time, one store lookup per selected id, so
					// the two returned lists stay in the same order.
					if (checkBoxSelected.size() == 0) {
						ContactMutipleChoiceActivity.this.onToast(getString(R.string.alert_pleaseselectpeople));
					} else {
						for (String d : checkBoxSelected) {
							ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(d);
							checkBoxSelectedName.add(cdalen.getUsername());
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra(Tag_Members, (ArrayList<String>) checkBoxSelected);
						intent.putStringArrayListExtra(Tag_MembersName, (ArrayList<String>) checkBoxSelectedName);
						// The ids and names go back under Tag_Members
						// and Tag_MembersName.
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});

		contactAdapter = new ContactListAdapter(this, listData_contacts, true, false, true);
		contactAdapter.setOnCheckBoxSelectedListener(new ContactListAdapter.OnCheckBoxSelectedListener() {
			@Override
			public boolean validate(boolean willBeChecked) {
				// Unchecking is always allowed; checking is refused once the running total reaches
				// the cap. With maxlimit 3 and selectedTotal 3, the check is blocked and the limit
				// is shown in a toast.
				if(willBeChecked){
					if ( selectedTotal < maxlimit) {
						return true;
					}else {
						onToast(String.format(getString(R.string.alert_choosenomorethan), maxlimit));
						return false;
					}
				}else {
					return true;
				}
			}

			@Override
			public void onSelected(int i, boolean isSelected) {
				// Button text shows the adapter's checked count over the cap, so two of five reads
				// as confirm followed by (2/5); with nothing checked it is plain confirm.
				int count = contactAdapter.getChoiceCount();
				btn_submit.setText(count == 0 ? getString(R.string.common_confirm)
				      : (getString(R.string.common_confirm) + "(" + count + "/" + maxlimit + ")"));
				ContactDALExNew item =  contactAdapter.getItem(i);
				if(isSelected){
					addContact(item.getUserid());
				}else {
					removeContact(item.getUserid());
				}
			}
		});
		/************** 右侧快速索引条动作响应 ***********************/
		filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (s != null && s.trim().length() > 0) {
					overlay.setText(s);
					// Letters with no entry in the adapter's index are ignored, so touching a
					// letter that has no contacts does not scroll the list.
					if (contactAdapter.getAlphaIndexer().get(s) != null) {
						int position = contactAdapter.getAlphaIndexer().get(s);
						// The scroll target is one past the indexer's position.
						layoutManager.scrollToPositionWithOffset(position+1, 0);
					}
				}
			}

		});
		contactListView.setAdapter(contactAdapter);
		// 失去焦点时自动关闭键盘
		searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focus) {
				if (!focus) {
					CoreCommonUtil.keyboardControl(ContactMutipleChoiceActivity.this, false, v);
				}
			}
		});
		// 列表控制输入框失去焦点
		contactListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the touch to the list, so scrolling still works while the
				// search box loses focus and the keyboard hides.
				searchView_contact.getEditText().clearFocus();
				return false;
			}
		});
		// Data loading starts before the receiver is registered below.
		setSelectRange();
		// 获取联系人广播接收器
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On a successful contact broadcast the adapter is only re-notified and the letter
				// bar rebuilt; the list itself is not re-queried here. A failed result shows a
				// toast.
				if (intent.getAction().equals(BroadcastConstants.CONTACT)) {
					if (intent.getBooleanExtra("result", false)) {
						if (contactAdapter != null) {
							contactAdapter.notifyDataSetChanged();
							filter_letters.setLettersList(contactAdapter.getAlphaList());
						}
					} else {
						onToast("\u83b7\u53d6\u8054\u7cfb\u4eba\u5931\u8d25");
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.CONTACT);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Only a task still running is cancelled.
		if(task != null && task.getStatus()== AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
	}

	private void refreshListView() {
		sMembers = "";
		if (cannotSelected != null && cannotSelected.size() != 0) {
			// For example, cannotselectedMembers of 12 and 40 becomes the string 12,40, which the
			// store query receives as ids to leave out.
			sMembers = TextUtils.join(",", cannotSelected);
		}
		List<ContactDALExNew> list = contactSearch("", sMembers, limit);
		// A limit of 0 becomes the size of the listed contacts. Otherwise the limit also covers the
		// preselected members, which selectedTotal already counts.
		if (maxlimit == 0) {// 未做限制，最大限制为总条目数
			maxlimit = list.size();
		}
		// selectedTotal is used here instead of the adapter count because preselected members were
		// already counted by initData before this refresh.
		int count = selectedTotal;
		btn_submit.setText(count == 0 ? getString(R.string.common_confirm)
		      : (getString(R.string.common_confirm) + "(" + count + "/" + maxlimit + ")"));
		contactAdapter.replaceData(list);
		// The side letters are rebuilt from the adapter after each data swap so the index matches
		// what is listed.
		filter_letters.setLettersList(contactAdapter.getAlphaList());
	}
	

	private void setSelectRange() {
		// ALLCOMPANY and RANGE_JSFILTER both use the limit list from the intent unchanged, MYSELF
		// replaces it with the current account only, MYRANGE fetches it from the server, and any
		// other value loads nothing.
		switch (range) {
			case ALLCOMPANY:
				initData();
				break;
			case MYRANGE:// 我的权限
				getMyRnageTask();
				break;
			case MYSELF:// 我自己
				limit.clear();
				limit.add(CrmAppContext.getInstance().getLastOriginalAccount());
				initData();
				break;
			case RANGE_JSFILTER: // js过滤的有权限联系人
				initData();
				break;
			default:
				break;
		}
	}
	/**
	 * 获取自己权限的任务
	 */
	private void getMyRnageTask() {
		// A second call while the fetch is still running is ignored, so only one request is in
		// flight.
		if(task != null && task.getStatus()==AsyncTask.Status.RUNNING){
			return;
		}
		task = new SimpleTask(){
			
			@Override
			protected Object doInBackground(String... params) {
				return ContactService.getContactsInRange("");
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// The response is read as a JSON string whose data object is mapped by Gson onto
				// ContactsList; a parse failure leaves js empty and ends the callback without
				// changing limit.
				String json = (String)result;
				ContactsListInPowerRangeEntity record = new ContactsListInPowerRangeEntity();
				record.handleResponse(json, new BaseResponseEntity.OnResponseListener<ContactsListInPowerRangeEntity>() {

					@Override
					public void onError(int code, String msg) {
						onToastErrorMsg(msg);
					}

					@Override
					public void onSuccess(String data, ContactsListInPowerRangeEntity record) {
						if (TextUtils.isEmpty(data)) {
							return;
						}

						JSONObject jsonobj = null;
						String js = "";
						try {
							jsonobj = new JSONObject(data);
							js = jsonobj.getJSONObject("data").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(js)) {
							return;
						}
						ContactsList cl = new Gson().fromJson(js, ContactsList.class);
						if (cl == null || cl.getPagedata() == null) {
							return;
						}
						// Server user ids are integers and are stored as strings, so 57 becomes 57
						// as text, matching the string ids used elsewhere.
						limit.clear();
						for (ContactsList.User u : cl.getPagedata()) {
							limit.add(u.getUserid()+"");
						}
						// An empty range sets disableSelect instead of refreshing, so the list
						// stays empty and contactSearch returns nothing for any later search.
						if(limit.size()==0){ // 权限范围内没有联系人
							disableSelect = true;
						}else {
							refreshListView();
						}
					}

					@Override
					public void onTimeout() {
						onToastErrorMsg(getString(R.string.alert_requesttimeout));
					}
				});
			}
		};
		task.startTask();
	}
	// Once set, contactSearch returns an empty list for every filter.
	private boolean disableSelect = false; // 权限范围内没有联系人，不允许选择

	/** 个人信息列表 */
	static class ContactsList {
		List<User> pagedata;

		public List<User> getPagedata() {
			return pagedata;
		}

		public void setPagedata(List<User> pagedata) {
			this.pagedata = pagedata;
		}

		class User {
			private int userid;
			public int getUserid() {
				return userid;
			}
			public void setUserid(int userid) {
				this.userid = userid;
			}
		}
	}
	//---------------搜索方法----------------------
	protected SearchView searchView_contact;

	protected SideBar filter_letters; // A-Z快速过滤联系人侧边栏
	// Clearing the search box reruns the full refresh, which also recomputes sMembers and the
	// button text. Typing re-queries with the current exclusions and range.
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

		@Override
		public void onSearchEmpty() {
			// 检索为空显示全部联系人
			refreshListView();
		}

		@Override
		public void onSearchChange(String filterString) {
			contactAdapter.refreshList(contactSearch(filterString,sMembers,limit));
			filter_letters.setLettersList(contactAdapter.getAlphaList());
		}
		
	};
	@Override
	public List<ContactDALExNew> contactSearch(String filter,String userids,List<String> range) {
		// Three outcomes: empty when selection is disabled, a query excluding userids when no
		// range applies, and otherwise a query limited to the comma-joined range ids.
		if (disableSelect) {
			return new ArrayList<ContactDALExNew>();
		}
		if (range == null || range.size() == 0) {
			return ContactDALExNew.get().queryOtherBySearch(filter,userids);
		}else {
			return ContactDALExNew.get().queryBySearch(filter, TextUtils.join(",", range), userids);
		}

	}
	//------------end 

	//增加头像
	private void addContact(final int id){
		// The count rises before the store lookup, so it includes ids whose avatar is added here
		// even if the adapter never shows them.
		selectedTotal++;
		ImageView imageV = new ImageView(ContactMutipleChoiceActivity.this);
		imageV.setImageResource(R.drawable.img_contact_default);
		imageV.setPadding(5, 5, 5, 5);
		ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById("" + id);
		// An icon value starting with content is passed to the image loader as is; any other
		// non-empty value is treated as a file id appended to the file service read address. An
		// empty value keeps the default drawable.
		if (!TextUtils.isEmpty(cdalen.getUsericon())) {
			if (!TextUtils.isEmpty(cdalen.getUsericon()) && cdalen.getUsericon().startsWith("content")) {
				QuaroraImageLoader.getInstance().displayImage(cdalen.getUsericon(), imageV);
			} else {
				QuaroraImageLoader.getInstance().displayImage(
				      "http://files.example:701/api/fileservice/read?fileid=" + cdalen.getUsericon(), imageV);
			}
		}
		checkBoxSelected.add("" + cdalen.getUserid());
		if (scrollIconMap == null) {
			scrollIconMap = new HashMap<Integer, ImageView>();
		}
		scrollIconMap.put(id, imageV);
		int size = CoreScreenUtil.dip2px(ContactMutipleChoiceActivity.this, 42);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		// Inserting at index 0 puts the most recently chosen avatar first in the strip, each sized
		// 42 dp square.
		scrollIconView.addView(imageV, 0, params);
		imageV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	//移除头像
	private void removeContact(int id){
		selectedTotal--;
		if (scrollIconMap != null) {
			ImageView temp = scrollIconMap.get(id);
			scrollIconView.removeView(temp);
			scrollIconMap.remove(id);
		}
		// The id is removed as a String, so remove(Object) drops the first matching entry rather
		// than using it as an index.
		checkBoxSelected.remove("" + id);
	}
	
	private void initData(){
		// Preselected ids must be numeric, since Integer.valueOf throws on anything else. They are
		// added to the strip and the counts before the adapter is told which rows start checked.
		if (selected != null && selected.size() != 0) {
			for (String i : selected) {
				addContact(Integer.valueOf(i));
			}
			contactAdapter.setLastSelected(selected);
		}
		// The refresh comes after the preselected members are counted, so the button text shows
		// them, for example (2/10) when two were passed in and ten contacts are listed with no
		// cap.
		refreshListView();
	}
}
