/*
 * Lets the user tick several contacts from a lettered, searchable list and returns the chosen ids
 * to the caller. onCreate reads three things from the launching intent: the preselected ids, the
 * ids that may not be chosen, and a selection cap. It then wires the list, search box, letter side
 * bar and submit button, and loads data through refreshListView. Subclasses supply the rows by
 * implementing refreshSearch, which gets a keyword and the ids to leave out. Each tick is checked
 * against the cap, counted, and shown as a thumbnail in a horizontal strip, and submit hands the
 * adapter's selection back with RESULT_OK.
 */
package net.quarora.crm.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.contact.ContactModel;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.CommonContactMultiSelectAdapter;

/**
 * Abstract: a concrete screen must implement refreshSearch, which runs once from onCreate and
 * again on each search.
 */
public abstract class CommonContactMutiChoiceActivity extends BasicSherlockActivity {
	/**
	 * Intent keys: selectedMembers and cannotselectedMembers carry string id lists in, maxlimit
	 * carries the cap, and members carries the chosen ids back out.
	 */
	public static final String Tag_Members = "members";
	public static final String Tag_selectedMembers = "selectedMembers";
	public static final String Tag_CanNotselectedMembers = "cannotselectedMembers";
	public static final String Tag_MaxSize =  "maxlimit";
	@BindView(R.id.contact_mutiple_listview)
	XRecyclerView contactListView;

	@BindView(R.id.contact_mutiplechoice_submit)
	Button btn_submit;

	@BindView(R.id.contact_mutiple_scrollicon)
	LinearLayout scrollIconView;
	
	@BindView(R.id.searchview)
	SearchView searchView_contact;

	@BindView(R.id.tv_letter)
	TextView overlay;

	@BindView(R.id.filter_letters)
	SideBar filter_letters;

	private LinearLayoutManager layoutManager;

	List<ContactModel> listData_contacts = new ArrayList<ContactModel>();
	CommonContactMultiSelectAdapter contactAdapter = null;
	QuaroraImageLoader imageLoader;

	/**
	 * Cap on ticked contacts; 0 means the intent gave none, and subclasses then replace it with
	 * the size of the first load that returns rows.
	 */
	int maxlimit;
	/**
	 * Running count of ticks on this screen, raised and lowered in onSelected and compared with
	 * maxlimit before a new tick is accepted.
	 */
	int selectedTotal;

	private List<String> selected;
	private List<String> cannotSelected;
	/**
	 * Ids left out of every query: the preselected ids plus the unselectable ones, rebuilt by
	 * refreshListView.
	 */
	protected List<String> allselected = new ArrayList<String>();
	/**
	 * Ids ticked on this screen, in tick order; submit refuses to finish while this is empty.
	 */
	protected List<String> checkBoxSelected = new ArrayList<String>();
	/**
	 * Maps a contact id to its thumbnail in the strip; created on the first tick.
	 */
	Map<String, ImageView> scrollIconMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_mutiplechoice);
		ButterKnife.bind(this);
		
		getDefaultNavigation().setTitle(getString(R.string.conferencecall_choicestaff));

		selected = getIntent().getStringArrayListExtra(Tag_selectedMembers);
		cannotSelected = getIntent().getStringArrayListExtra(Tag_CanNotselectedMembers);
		// Defaults to 0 when the extra is absent.
		maxlimit = getIntent().getIntExtra(Tag_MaxSize, 0);

		filter_letters.setTextView(overlay);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		contactListView.setLayoutManager(layoutManager);
		//设置刷新样式
		contactListView.setRefreshProgressStyle(22);
		contactListView.setLoadingMoreProgressStyle(7);
		contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
		contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
		// Paging and pull-to-refresh are off, so only searches reload the list.
		contactListView.setLoadingMoreEnabled(false);
		contactListView.setPullRefreshEnabled(false);
		//初始化图片加载
		imageLoader = QuaroraImageLoader.getInstance();
		
		// searchListener is a field initializer, so it is already set when this runs.
		searchView_contact.setOnSearchListener(searchListener);
		searchView_contact.setMaxLength(20);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come before the adapter exists do nothing.
				if(contactAdapter != null){
					if(checkBoxSelected.size() == 0){
						onToast(getString(R.string.alert_pleaseselectpeople));
					}else{
						Intent intent = new Intent();
				         // Returns the adapter's own selection rather than checkBoxSelected.
				         intent.putExtra(Tag_Members, new SerializableParams<String>(contactAdapter.getSelected()));
				         setResult(RESULT_OK, intent);
				         finish();
					}
				}
			}
		});
		
		contactAdapter = new CommonContactMultiSelectAdapter(this, listData_contacts);
		contactAdapter.setOnCheckBoxSelectedListener(new CommonContactMultiSelectAdapter.OnCheckBoxSelectedListener() {
			@Override
			public boolean validate(boolean currentActionSelected) {
				// Only ticking is capped; unticking is always allowed. With maxlimit 3 and
				// selectedTotal 3, a fourth tick shows the limit toast and is refused.
				if(currentActionSelected){
					if(selectedTotal < maxlimit){
						return true;
					}else{
						onToast(String.format(getString(R.string.alert_choosenomorethan), maxlimit));
						return false;
					}
				}
				return true;
			}
			
			@Override
			public void onSelected(int pos, boolean selected) {
				int currentActionSelectedCount = contactAdapter.getChoiceCount();
				// Label is the confirm text plus the adapter's choice count over the cap, e.g. 2
				// ticked with maxlimit 5 gives "(2/5)"; with 0 ticked it is the plain confirm
				// text.
				btn_submit.setText(currentActionSelectedCount==0 ? getString(R.string.common_confirm) : (getString(R.string.common_confirm)+"("+currentActionSelectedCount+"/"+maxlimit+")"));
				if(selected){
					selectedTotal += 1;
					ImageView imgView = new ImageView(CommonContactMutiChoiceActivity.this);
					imgView.setImageResource(R.drawable.img_contact_default);
					imgView.setPadding(5, 5, 5, 5);
					ContactModel item = contactAdapter.getItem(pos);
					 //加载头像文件 
		            String iconfile = item.getIcon();
		            // Avatar source order: a stored icon record's local path, then the default
		            // image for an empty id, then a content URI used as is, and otherwise a
		            // file-service download by id.
		            if(EntityIconDALEx.get().isExist(iconfile)){
            		   EntityIconDALEx iconDal = (EntityIconDALEx) EntityIconDALEx.get().findById(iconfile);
            		   imageLoader.displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDal.getIconpath()), imgView);
		            }else{
		            	if(TextUtils.isEmpty(iconfile)) { 
		            		imageLoader.displayImage(R.drawable.img_contact_default, imgView);
		            	}else if (iconfile.startsWith("content")) {
		            		imageLoader.displayImage(iconfile, imgView);
		            	} else {
		            		imageLoader.displayImage("http://files.example:701/api/fileservice/read?fileid="+iconfile, imgView);
		            	} 
		            }
		            
		            checkBoxSelected.add(item.getUserid()+"");
		            if(scrollIconMap == null){
		            	scrollIconMap = new HashMap<String, ImageView>();
		            }
		            // Thumbnails are keyed by contact id so unchecking the same contact finds its
		            // image.
		            scrollIconMap.put(item.getUserid()+"", imgView);
		            
		            // Thumbnails are 42dp square, converted to pixels for this screen.
		            int iconSize = CoreScreenUtil.dip2px(CommonContactMutiChoiceActivity.this, 42);
		            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
		            // Index 0 puts the newest pick at the front of the strip.
		            scrollIconView.addView(imgView, 0, params);
				}else{
					selectedTotal -= 1;
					if(scrollIconMap != null){
			            // The map entry is removed along with the view, so ticking the contact
			            // again adds a fresh thumbnail.
			            scrollIconView.removeView(scrollIconMap.remove(contactAdapter.getItem(pos).getUserid()+""));
					}
					ContactModel item = contactAdapter.getItem(pos);
					// Removes the id by value, as a String, not by index.
					checkBoxSelected.remove(item.getUserid()+"");
				}
			}
		});
		
	
		filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (s != null && s.trim().length() > 0) {
					overlay.setText(s);
					// Letters without an indexer entry are ignored. The scroll target is one past
					// the adapter index because XRecyclerView keeps its refresh header ahead of
					// the adapter rows.
					if (contactAdapter.getAlphaIndexer().get(s) != null) {
						int position = contactAdapter.getAlphaIndexer().get(s);
						layoutManager.scrollToPositionWithOffset(position+1, 0);
					}
				}
			}
		});
		
		contactListView.setAdapter(contactAdapter);

		searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the search box loses focus.
				if (!hasFocus){
					CoreCommonUtil.keyboardControl(CommonContactMutiChoiceActivity.this, false, v);
				}
			}
		});
		
		contactListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list clears search focus, which in turn hides the keyboard.
				// Returning false leaves the touch to the list for scrolling and taps.
				searchView_contact.getEditText().clearFocus();
				return false;
			}
		});

		// Initial load; it runs after the adapter is set so refreshSearch can fill it.
		refreshListView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Live search: clearing the box reloads the full list with exclusions, and any other text
	 * queries with those same exclusions.
	 */
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
		@Override
		public void onSearchEmpty() {
			refreshListView();
		}
		@Override
		public void onSearchChange(String s) {
			refreshSearch(s, allselected);
		}
	};
	
	/**
	 * Rebuilds the exclusion list from both intent lists so preselected and unselectable contacts
	 * never appear as rows, then queries with an empty keyword. Example: selected [a, b] and
	 * cannot [c] give excludes [a, b, c].
	 */
	private void refreshListView(){
		allselected.clear();
		if(selected != null && selected.size()!=0){
			allselected.addAll(selected);
		}
		
		if(cannotSelected!=null && cannotSelected.size()!=0){
			allselected.addAll(cannotSelected);
		}
		
		refreshSearch("", allselected);
	}
	
	/**
	 * Must load contacts matching keywrods, leave out any id in excludelist, and refresh
	 * contactAdapter and the side bar letters.
	 */
	protected abstract void refreshSearch(String keywrods, List<String> excludelist);
	
}
