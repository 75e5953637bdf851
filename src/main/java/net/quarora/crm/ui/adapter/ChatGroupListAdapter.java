/*
 * Lists chat groups one row each, showing the group name, an ignore marker and either a department
 * icon or a group icon built from the members. getView inflates a row once, binds its views into a
 * ViewHolder through ButterKnife, and keeps that holder as the tag. The holder is then rebound for
 * each position, and the group's members are queried again on every bind.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.widget.imageview.GroupIconView;

public class ChatGroupListAdapter extends BaseAdapter {

	Context context;
	List<ChatGroupDALEx> data;
	
	public ChatGroupListAdapter(Context context,List<ChatGroupDALEx> data){
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ChatGroupDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// The row is inflated with a null parent, so the layout parameters on the XML root are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chatgroup_list, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// setValue runs for new and recycled rows alike, which is why it sets every view's
		// visibility in both branches.
		holder.setValue(convertView,getItem(position));
		return convertView;
	}
	
	class ViewHolder{
		@BindView(R.id.item_chatgroup_ignore)
		ImageView iv_ignore;
		@BindView(R.id.item_contact_name)
		TextView tv_name;
		@BindView(R.id.item_chatgroup_departmenticon)
		ImageView iv_department;
		@BindView(R.id.item_chatgroup_groupicon)
		GroupIconView iv_group;
		
		public void init(View view){
			ButterKnife.bind(this,view);
		}
		
		public void setValue(View view, ChatGroupDALEx chatGroupDALEx){
			tv_name.setText(chatGroupDALEx.getChatgroupname());
			//数据库isrefuse为1表示忽略
			if(chatGroupDALEx.getIsrefuse() == 1){
				iv_ignore.setVisibility(View.VISIBLE);
			}else{
				iv_ignore.setVisibility(View.GONE);
			}
			// With no members, a message is printed and both icon views are hidden.
			List<ContactDALExNew> contactEx = chatGroupDALEx.query4Members();
			if(contactEx == null || contactEx.size() == 0){
				System.out.println(context.getString(R.string.office_groupchat) + context.getString(R.string.alert_abnormaldata));
				iv_group.setVisibility(View.GONE);
				iv_department.setVisibility(View.GONE);
			}else{
				// Department groups show only the fixed department icon; any other group type
				// shows the group icon built from the member list.
				if(chatGroupDALEx.getGrouptype() == ChatGroupDALEx.GroupType_Department){
					iv_group.setVisibility(View.GONE);
					iv_department.setVisibility(View.VISIBLE);
				}else{
					iv_group.setVisibility(View.VISIBLE);
					iv_department.setVisibility(View.GONE);
					iv_group.setIcon(contactEx);
				}
			}
		}
	}
}
