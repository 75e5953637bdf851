/*
 * Shows a tree level of departments and employees as two row types, each with a checkbox. A node
 * type of 0 makes a department row, and any other value makes an employee row. Checked state for
 * both kinds is kept in choiceIdMap, keyed by tree id. A row tap asks the listener's validate with
 * the intended state before toggling, storing and reporting it. The arrow on a department row asks
 * for a drill-down only while that department is unchecked. setLastSelected replaces the whole
 * selection and redraws the list.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.model.contact.InnerContactModel;

public class EmailDistributeTreeListAdapter extends BaseRecyclerViewMultiTypeAdapter<InnerContactModel> {

    /**
     * View-type ids registered in the constructor and returned by getItemMultiViewType; they must
     * stay distinct.
     */
    private final int Type_Dir = 0;
    private final int Type_Contact = 1;

    /**
     * LinkedHashMap keeps tree ids in the order they were first selected; a deselected node keeps
     * an entry with false.
     */
    private Map<String,Boolean> choiceIdMap = new LinkedHashMap<String,Boolean>();

    public EmailDistributeTreeListAdapter(Context context, List<InnerContactModel> data) {
        super(context,data);
        addItemType(Type_Contact,R.layout.item_contact_leaf_list);
        addItemType(Type_Dir,R.layout.item_contact_branch_list);
    }


    /**
     * Only nodetype 0 is a department; 1 or any other value is bound as an employee.
     */
    @Override
    protected int getItemMultiViewType(int position) {
        InnerContactModel model = getItem(position);
        return model.getNodetype()==0 ? Type_Dir : Type_Contact;
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, InnerContactModel data, int position) {
        // Dispatches on the same type rule used to choose the layout, so each handler finds the
        // view ids of its own layout.
        switch (getItemMultiViewType(position)){
            case Type_Contact:
                handleContact(holder,data,position);
                break;
            case Type_Dir:
                handleDir(holder, data, position);
                break;
        }
    }


    private void handleContact(BaseRecyclerViewHolder holder, final InnerContactModel contact, int position){
        RoundedImageView icon = (RoundedImageView)holder.getView(R.id.item_contact_icon);
        TextView name = (TextView)holder.getView(R.id.item_contact_name);
        TextView email = (TextView)holder.getView(R.id.item_contact_email);
        final TextView remark = (TextView)holder.getView(R.id.item_contact_remark);
        // Every employee row gets the same fixed label; only its visibility varies.
        remark.setText("员工");
        final CheckBox cb_selected = (CheckBox)holder.getView(R.id.item_contact_cb);

        name.setText(contact.getTreename());
        // Falls back to the department name when the employee has no mail address.
        if(TextUtils.isEmpty(contact.getMail())) {
            email.setText(contact.getDeptname());
        }else{
            email.setText(contact.getMail());
        }
        // Checkbox taps are disabled so changes only come through the row handler and its validate
        // check.
        cb_selected.setClickable(false);
        Boolean isSelected = choiceIdMap.get(contact.getTreeid());
        cb_selected.setChecked(isSelected == null ? false : isSelected);

        // An empty icon, or the one fixed id compared here, gives the default drawable. A value
        // starting with "content" is passed to the loader unchanged. Anything else is read from
        // the file server as a file id.
        if (!TextUtils.isEmpty(contact.getIcon())) {
            if (contact.getIcon().equals("00000000-0000-0000-0000-000000000000")) {
                QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
            } else if (contact.getIcon().startsWith("content")) {
                /* 图标 */
                QuaroraImageLoader.getInstance().displayImage(contact.getIcon(), icon);
            } else {
                String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + contact.getIcon();
                QuaroraImageLoader.getInstance().displayImage(url, icon);
            }
        } else {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
        }

        // The label shows only on an employee row whose previous row has a nodetype other than 1.
        // For example, with department, employee, employee, row 1 shows it and row 2 hides it. Row
        // 0 always hides it.
        if(position > 0){
            InnerContactModel previous = getItem(position - 1);
            if(previous.getNodetype()==1){
                remark.setVisibility(View.GONE);
            } else {
                remark.setVisibility(View.VISIBLE);
            }
        } else {
            remark.setVisibility(View.GONE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean willSelected = !cb_selected.isChecked();
                // If there is no listener, or validate returns false, the tap is ignored: the
                // checkbox, map and listener are untouched.
                if(onCheckBoxSelectedListener!=null && onCheckBoxSelectedListener.validate(willSelected)){//用户可以选中
                    cb_selected.setChecked(willSelected);
                    boolean selected = cb_selected.isChecked();
                    choiceIdMap.put(contact.getTreeid(), selected);
                    if (onCheckBoxSelectedListener != null) {
                        onCheckBoxSelectedListener.onSelected(contact, willSelected);
                    }
                }
            }
        });
    }

    private void handleDir(BaseRecyclerViewHolder holder, final InnerContactModel dir, int position){
        RoundedImageView icon = (RoundedImageView)holder.getView(R.id.item_icon);
        TextView name = (TextView)holder.getView(R.id.item_name);
        final CheckBox cb_selected = (CheckBox)holder.getView(R.id.item_contact_cb);
        cb_selected.setVisibility(View.VISIBLE);
        name.setText(dir.getTreename());
        QuaroraImageLoader.getInstance().displayImage(R.drawable.img_department, icon);

        cb_selected.setClickable(false);
        Boolean isSelected = choiceIdMap.get(dir.getTreeid());
        cb_selected.setChecked(isSelected == null ? false : isSelected);

        // Drill-down is refused while the department is checked, so a selected department cannot
        // be opened.
        holder.getView(R.id.item_arrow).setOnClickListener(new View.OnClickListener() {/*响应下钻*/
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null && !cb_selected.isChecked()){/*如果item多选框没勾上*/
                    onItemClickListener.onDirClick(dir);
                }
            }
        });
        // Same toggle flow as employee rows, so departments and employees share one selection map.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {/*响应选中*/
            @Override
            public void onClick(View v) {
                boolean willSelected = !cb_selected.isChecked();
                if(onCheckBoxSelectedListener!=null && onCheckBoxSelectedListener.validate(willSelected)){//用户可以选中
                    cb_selected.setChecked(willSelected);
                    boolean selected = cb_selected.isChecked();
                    choiceIdMap.put(dir.getTreeid(), selected);
                    if (onCheckBoxSelectedListener != null) {
                        onCheckBoxSelectedListener.onSelected(dir, willSelected);
                    }
                }

            }
        });
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener l){
        onCheckBoxSelectedListener = l;
    }
    public void setOnItemClickListener(OnItemClickListener l){
        onItemClickListener = l;
    }

    /**
     * Clears every earlier selection and marks each given tree id true; duplicates collapse into
     * one entry, and an empty list leaves nothing selected. The whole list is then rebound to show
     * it.
     */
    public void setLastSelected(List<String> selectedList) {
        choiceIdMap.clear();
        for(String treeid : selectedList){
            choiceIdMap.put(treeid,true);
        }
        notifyDataSetChanged();
    }

    /**
     * validate is called with the intended state before any change; onSelected is called
     * afterwards with that same state.
     */
    public interface OnCheckBoxSelectedListener{
        void onSelected(InnerContactModel contact, boolean selected);
        boolean validate(boolean willSelected);
    }

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    /**
     * Called only from a department row's arrow, and only while that department is unchecked.
     */
    public interface OnItemClickListener{
        void onDirClick(InnerContactModel data);
    }
    private OnItemClickListener onItemClickListener;

}
