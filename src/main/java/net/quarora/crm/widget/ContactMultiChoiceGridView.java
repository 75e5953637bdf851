/*
 * Shows a set of contacts in a grid and lets the user add, remove and open them. The members list
 * is handed to the inner MembersAdapter, and each method that changes it then calls
 * notifyDataSetChanged so the grid redraws. Adding goes through onAddClick, which opens
 * ContactMutipleChoiceActivity with the current and disabled ids, resolves the returned id strings
 * with findById and passes the contacts to onAddResult, which by default calls addMembers.
 * setReadable builds a new adapter, so the adapter setters below act on whichever adapter is
 * current at the time of the call.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;

/**
 * 多选Contact的自定展示GridView
 */
public class ContactMultiChoiceGridView extends NoScrollGridView implements GridViewBaseAdapter.OnGridItemClickListener {
	/**
	 * Whether the adapter shows the add control and, below, the reduce control; both are read from
	 * XML attributes in the constructor and reset by setReadable.
	 */
	private boolean operatorPlus = true;//是否显示添加
	private boolean operatorMin = true;//是否显示减少
	
	/**
	 * Contacts shown in the grid, in display order; this is the list given to the adapter and the
	 * one getSelectedContact returns.
	 */
	protected List<ContactDALExNew> members = new ArrayList<ContactDALExNew>();
	/**
	 * Contacts kept apart from the grid; their ids are only read by getDisables, which onAddClick
	 * appends to the ids sent to the picker.
	 */
	private List<ContactDALExNew> disableMembers = new ArrayList<ContactDALExNew>();
    protected int activityRequestCode = CrmAppContext.Constant.ActivityResult_ContactMultiChoice;
	private MembersAdapter adapter;
	
    public ContactMultiChoiceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable index 1 feeds operatorPlus and index 0 feeds operatorMin, both defaulting to
        // true; the TypedArray is recycled once both are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactMultiChoiceGridView);
		operatorPlus=ta.getBoolean(1, true);
		operatorMin=ta.getBoolean(0, true);
		ta.recycle();
		// The adapter is built after the flags are read so it gets the XML values; the grid then
		// registers itself for item clicks and lets every item be reduced.
		adapter = new MembersAdapter(getContext(), members, operatorPlus, operatorMin);
		setAdapter(adapter);
		adapter.setOnGridItemClickListener(this);
		adapter.setAllCanReduce(true);
    }
	
	/**
	 * 设置为只读状态
	 * @param readable
	 */
	public void setReadable(boolean readable) {
		// Readable hides both the add and reduce controls, otherwise both are shown; the adapter
		// is rebuilt because the flags only reach it through its constructor.
		if (readable) {
			operatorPlus = false;
			operatorMin = false;
		} else {
			operatorPlus = true;
			operatorMin = true;
		}
		adapter = new MembersAdapter(getContext(), members, operatorPlus, operatorMin);
		setAdapter(adapter);
	}
	
	public void setDisableReducePosition(int disableReducePosition) {
		adapter.setDisableReducePosition(disableReducePosition);
	}
	
	public void setAllCanReduce(boolean isReduce){
		adapter.setAllCanReduce(isReduce);
	}
	
	/**
	 * 设置点击回调，如禁止点击，置空调用该方法即可
	 * @param listener
	 */
	public void setOnGridItemClickListener(GridViewBaseAdapter.OnGridItemClickListener listener){
		adapter.setOnGridItemClickListener(listener);
	}
	
	public void onAddClick() {
		Intent intent = new Intent();
		intent.setClass(getContext(), ContactMutipleChoiceActivity.class);
		try {
			// getSelected builds a new ArrayList, so appending disabled ids leaves members
			// untouched and the cast to ArrayList below holds.
			List<String> selected = getSelected();
			selected.addAll(getDisables());
			intent.putStringArrayListExtra(
					"selectedMembers",
					(ArrayList) selected);
			// The context must be a BasicSherlockActivity; if it is not, the cast throws, the
			// catch below prints it and no picker opens.
			final BasicSherlockActivity context = ((BasicSherlockActivity) getContext());
			/**
			 * 记录选中数据
			 */
			context.startActivityForListener(intent, new OnActivityResultListener() {
				@Override
				public void onResult(Intent data) {
					// Ids whose contact findById cannot find are dropped before the result reaches
					// onAddResult.
					ArrayList<String> members = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
					List<ContactDALExNew> uselist = new ArrayList<ContactDALExNew>();
					for (String useridstr : members) {
						ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(
								useridstr);
						if (contact != null) {
							uselist.add(contact);
						}
					}
					onAddResult(uselist);
				}
			});
			context.overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_in);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Removes by position only, so position must be a valid index into members.
	 */
	public void onReduceClick(int position, ContactDALExNew contact) {
		members.remove(position);
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(int position) {
		ContactDALExNew contact = members.get(position);
		Intent intent = new Intent();
		// The current account is compared with the contact's userid as a string: userid 42 and
		// account "42" open UserDetailActivity, any other contact opens ContactDetailActivity;
		// both get the id under the "id" extra.
		if (contact != null
				&& CrmAppContext.getInstance().getLastOriginalAccount()
						.equals("" + contact.getUserid())) {
			intent.setClass(getContext(), UserDetailActivity.class);
		} else {
			intent.setClass(getContext(), ContactDetailActivity.class);
		}
		intent.putExtra("id", contact.getUserid());
		getContext().startActivity(intent);
	}
	
	/**
	 * Returns member ids as strings in first-seen order with duplicates dropped; two members with
	 * userid 5 give a single "5".
	 */
	public List<String> getSelected() {
		List<String> list = new ArrayList<String>();
		for (ContactDALExNew contact : members) {
			String uid=""+contact.getUserid();
			if(!list.contains(uid))
			{
				list.add(uid);
			}
		}
		return list;
	}
	/**
	 * 获取已经选中的成员
	 */
	public List<ContactDALExNew> getSelectedContact() {
		// Returns the live members list, not a copy, so changes made by the caller reach the grid
		// only after the adapter is notified.
		return members;
	}
	/**
	 * Joins ids with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9", and no members
	 * give an empty string.
	 */
	public String getSelectedContactStr() {
		StringBuilder sb=new StringBuilder();
		for (int i = 0; members != null && i < members.size(); i++) {
			sb.append(members.get(i).getUserid());
			if(i!=members.size()-1)
			{
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Ids in member order, with duplicates kept.
	 */
	public int[] getSelectedContactNums() {
		int[] rs=new int[members.size()];
		for (int i = 0; members != null && i < members.size(); i++) {
			rs[i]=members.get(i).getUserid();
		}
		return rs;
	}
	public void addMembers(ContactDALExNew contact){
		ArrayList<ContactDALExNew> list = new ArrayList<ContactDALExNew>();
		list.add(contact);
		addMembers(list);
	}
	/**
	 * Ids with no stored contact are skipped without notice.
	 */
	public void addMembers(ArrayList<String> userIds) {
		List<ContactDALExNew> uselist = new ArrayList<ContactDALExNew>();
		for (String useridstr : userIds) {
			ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(
					useridstr);
			if (contact != null) {
				uselist.add(contact);
			}
		}
		addMembers(uselist);
	}
	
	/**
	 * Skips contacts whose id is already a member. The map is built only from the existing
	 * members, so two entries with the same id inside newMembers are both added.
	 */
	public void addMembers(List<ContactDALExNew> newMembers) {
		Map<String, Integer> selectedmap=new HashMap<String, Integer>();
		List<ContactDALExNew> listselectd = getSelectedContact();
		for (int i = 0; i < listselectd.size(); i++) {
			selectedmap.put(""+listselectd.get(i).getUserid(), i);
		}
		for (ContactDALExNew contact : newMembers) {
			String userid = ""+contact.getUserid();
			if(!selectedmap.containsKey(userid))
			{
				members.add(contact);
			}
		}
		adapter.notifyDataSetChanged();
	}
	//在指定位置插入成员，已存在的同id成员先移除
	public void addMembersFromPosition(int position, List<ContactDALExNew> newMembers) {
		// A position beyond the end leaves the list unchanged; a position equal to the size
		// appends.
		if(members.size()<position){
			return;
		}
		Map<String,ContactDALExNew> memberMap = new HashMap<String,ContactDALExNew>();
		for(int i=0; i<newMembers.size(); i++){
			ContactDALExNew mem = newMembers.get(i);
			memberMap.put(""+mem.getUserid(), mem);
		}
		Iterator<ContactDALExNew> itSelectedMembers = getSelectedContact().iterator();
		int index = 0;
		int insertAt = position;
		while (itSelectedMembers.hasNext()){
			ContactDALExNew oldMember  = itSelectedMembers.next();
			String key = ""+oldMember.getUserid();
			
			// Removing an existing copy that sits before the target shifts later items left, so
			// insertAt moves back by one. Example: members A,B,C,D, insert B at 3; B at index 1 is
			// removed, insertAt becomes 2, and B lands between C and D as asked.
			if(memberMap.containsKey(key)){
				itSelectedMembers.remove(); 
				if(index < position){
					insertAt--;
				}
			}
			index++;
		}
		position = insertAt;
		// The iterator removals above already changed members, because getSelectedContact returns
		// that same list.
		this.members.addAll(position, newMembers);
		adapter.notifyDataSetChanged();
	}
	//disable的成员
	public void addDisableMember(ContactDALExNew contact){
		disableMembers.add(contact);
	}
	public void enableMember(ContactDALExNew contact){
		// Removes the first entry equal to contact under ContactDALExNew's equals, not a match by
		// id.
		disableMembers.remove(contact);
	}
	public List<String> getDisables() {
		List<String> list = new ArrayList<String>();
		for (ContactDALExNew contact : disableMembers) {
			String uid=""+contact.getUserid();
			if(!list.contains(uid))
			{
				list.add(uid);
			}
		}
		return list;
	}
	public void reduceMembers(ContactDALExNew contact) {
		List<ContactDALExNew> list = new ArrayList<ContactDALExNew>();
		list.add(contact);
		reduceMembers(list);
	}

	/**
	 * Every member whose id matches any given contact is removed, including repeats; ids not among
	 * the members are ignored.
	 */
	public void reduceMembers(List<ContactDALExNew> fromids) {
		Map<String, ContactDALExNew> fromidsmap=new HashMap<String,ContactDALExNew>();
		for (ContactDALExNew contactDALEx : fromids) {
			fromidsmap.put(""+contactDALEx.getUserid(), contactDALEx);
		}
		Iterator<ContactDALExNew> it = getSelectedContact().iterator();
		while (it.hasNext()) {
			ContactDALExNew user = it.next();
			String userid = "" + user.getUserid();
			if (fromidsmap.containsKey(userid)) {
				it.remove();
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void refreshMember(String userid) {
		for (int i = 0; i < members.size(); i++) {
			// Each member with this id is replaced by the object findById returns now, then the
			// grid redraws.
			if (userid.equals("" + members.get(i).getUserid())) {
				ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get()
						.findById(userid);
				members.set(i, contact);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 全局替换，替换所有成员
	 * @param list
	 */
	public void replaceMembers(List<ContactDALExNew> list){
		// Clears and refills members rather than assigning a new list, so the adapter keeps
		// working on the same list object.
		members.clear();
		members.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	class MembersAdapter extends GridViewBaseAdapter{

		QuaroraImageLoader imageLoader;
		
		public MembersAdapter(Context context, List<ContactDALExNew> list, boolean operatorPlus, boolean operatorMin) {
			super(context, list, operatorPlus, operatorMin);
			super.setViewResource(R.layout.item_chatgroup_member_grid);
			
			imageLoader = QuaroraImageLoader.getInstance();
		}
		@Override
		public void initItemView(ViewHolder holder, View convertView) {
			super.initItemView(holder, convertView);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_grid_name);
			holder.reduce=(ImageView) convertView.findViewById(R.id.item_grid_reduce);
		}
		@Override
		public void setData(int position, View convertView, ViewHolder holder, ContactDALExNew item) {
			super.setData(position, convertView, holder, item);
			holder.name.setText(item.getUsername());
			
			//这里得判断一下头像问题
			holder.icon.setImageResource(R.drawable.img_contact_default);
			// The default avatar set just above ensures a reused item view does not keep the
			// previous contact's picture when the icon is empty or still loading.
			if (!TextUtils.isEmpty(item.getUsericon())) {
				// Icon values starting with headimg or content go to the loader as they are; any
				// other value is treated as a file id and appended to the file service read
				// address.
				if(!TextUtils.isEmpty(item.getUsericon()) && item.getUsericon().startsWith("headimg")){
					QuaroraImageLoader.getInstance().displayImage(item.getUsericon(), holder.icon);
				}else if(!TextUtils.isEmpty(item.getUsericon()) && item.getUsericon().startsWith("content")){
					QuaroraImageLoader.getInstance().displayImage(item.getUsericon(), holder.icon);
				}else{
					//开始加载头像
					String iconURL = "http://files.example:701/api/fileservice/read?fileid=" + item.getUsericon();
					QuaroraImageLoader.getInstance().displayImage(iconURL, holder.icon);
				}
			}
			
		}
	}

	public void setActivityRequestCode(int activityRequestCode) {
		this.activityRequestCode = activityRequestCode;
	}
	
	/**
	 * Public hook for the picker result; subclasses may override it, and by default it merges
	 * through addMembers.
	 */
	public void onAddResult(List<ContactDALExNew> uselist) {
		addMembers(uselist);
	}
}
