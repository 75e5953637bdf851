/*
 * Deprecated recycler adapter that renders a feed of dynamic items in three row styles, chosen by
 * each item's dynamic type. Every row gets a date header that shows only when its day differs from
 * the row above. Styles 0 and 1 show a plain time and content line. Style 2 builds a full post
 * with the sender, fields parsed from a JSON string, praise names, comments and an info link. The
 * current user's name and account, loaded once in the constructor, decide whether the praise
 * button is already used. Praise requests run as background tasks, and one shared reference tracks
 * the latest task and its item.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.model.customize.DynamicItem;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.ApplaudTextView;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

@Deprecated
public class CustomizeDynamicListAdapter extends BaseRecyclerViewMultiTypeAdapter<DynamicItem>{

    /**
     * These values must match what getDynamictype() returns, since that number selects the layout;
     * 0 and 1 share one layout.
     */
    public static final int TYPE_STYLE0=0;
    public static final int TYPE_STYLE1=1;
    public static final int TYPE_STYLE2=2;

    /**
     * Identity of the logged-in user. These values stay as they were read in the constructor and
     * are used to recognize the user in praise lists.
     */
    private String lastUserid;
    private String lastUserAccount;
    private String lastUserName;
    /**
     * The latest praise task and the item it was started for, kept so that a repeated request for
     * the same item can cancel the running one.
     */
    private SimpleTask addApplaud;
    private DynamicItem applaudItem;

    public CustomizeDynamicListAdapter(Context context, List<DynamicItem> dataList) {
        super(context, dataList);
        addItemType(TYPE_STYLE0, R.layout.item_customize_dynamic_style1);
        addItemType(TYPE_STYLE1, R.layout.item_customize_dynamic_style1);
        addItemType(TYPE_STYLE2, R.layout.item_customize_dynamic_style2);
        lastUserid=CrmAppContext.getInstance().getLastOriginalAccount();
        lastUserAccount=CrmAppContext.getInstance().getLastAccount();
        // The display name is looked up through the original account id read just above.
        lastUserName= UserDalex.get().getUserByUserId(lastUserid).getUsername();
    }



    @Override
    protected void bindView(BaseRecyclerViewHolder viewHolder, final DynamicItem item, final int position) {
        handleCommonView(viewHolder,item,position);
        // TYPE_STYLE0 has no break, so its empty handler is followed by the style 1 handler and
        // both render the same way. Any other type gets only the common date view.
        switch (viewHolder.getItemViewType()){
            case TYPE_STYLE0:
                handleCustomizeItemForStyle0(viewHolder,item);
            case TYPE_STYLE1:
                handleCustomizeItemForStyle1(viewHolder,item);
                break;
            case TYPE_STYLE2:
                handleCustomizeItemForStyle2(viewHolder,item);
                break;
        }

        // The listener is set again on every bind so that it captures this row's current item and
        // position.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null)onClickListener.OnItemClick(item,position);
            }
        });

    }

    @Override
    protected int getItemMultiViewType(int position) {
        // The item's dynamic type is used directly as the view type, so it has to be one of the
        // registered TYPE_STYLE values.
        return mData.get(position).getDynamictype();
    }

    /**
     * Groups rows by day by comparing this item's yyyy-MM-dd text with the previous item's. For
     * example, two rows created on the same day at 09:00 and 15:00 show the date only above the
     * first; the second shows the margin spacer instead.
     */
    private void handleCommonView(BaseRecyclerViewHolder viewHolder, DynamicItem item,int positon){
        TextView tv_date =(TextView)viewHolder.getView(R.id.item_customizedynamic_date);
        View marginView=viewHolder.getView(R.id.item_customizedynamic_marginView);
        String date= CoreTimeUtils.dateToYYYYMMdd(item.getReccreated());
        // The first row has no predecessor, so it always shows the date and hides the spacer.
        if(positon==0){
            marginView.setVisibility(View.GONE);
            tv_date.setVisibility(View.VISIBLE);
            tv_date.setText(date);
        }else {
            if(CoreTimeUtils.dateToYYYYMMdd(getItem(positon-1).getReccreated()).equals(date)){
                marginView.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.GONE);
            }else{
                marginView.setVisibility(View.GONE);
                tv_date.setVisibility(View.VISIBLE);
                tv_date.setText(date);
            }
        }

    }

    /**
     * Empty; style 0 rows are filled by the style 1 handler through the switch fall-through.
     */
    private void handleCustomizeItemForStyle0(BaseRecyclerViewHolder viewHolder, DynamicItem item){
    }

    private void handleCustomizeItemForStyle1(BaseRecyclerViewHolder viewHolder, DynamicItem item){
        TextView tv_content =(TextView)viewHolder.getView(R.id.item_customizedynamic_syscontent);
        TextView tv_time =(TextView)viewHolder.getView(R.id.item_customizedynamic_systime);

        tv_time.setText(CoreTimeUtils.dateToHHmm(item.getReccreated()));
        tv_content.setText(item.getContent());
    }

    private void handleCustomizeItemForStyle2(BaseRecyclerViewHolder viewHolder, final DynamicItem item){
        RoundedImageView imageView =(RoundedImageView)viewHolder.getView(R.id.item_customizedynamic_icon);
        TextView tv_userName =(TextView)viewHolder.getView(R.id.item_customizedynamic_sender);
        TextView tv_entityName =(TextView)viewHolder.getView(R.id.item_customizedynamic_type);
        TextView tv_time =(TextView)viewHolder.getView(R.id.item_customizedynamic_time);

        LinearLayout content_layout=(LinearLayout)viewHolder.getView(R.id.ll_dynamic_content);
        LinearLayout comment_layout =(LinearLayout)viewHolder.getView(R.id.item_customizedynamic_commentlayout);

        LinearLayout superbNames_layout=(LinearLayout)viewHolder.getView(R.id.item_customizedynamic_sbnamelayout);
        ApplaudTextView applaudTextView=(ApplaudTextView)viewHolder.getView(R.id.item_customizedynamic_superbnames);
        View superbLine=viewHolder.getView(R.id.item_customizedynamic_superbline);
        LinearLayout btn_superb=(LinearLayout)viewHolder.getView(R.id.item_customizedynamic_superbbtn);
        ImageView iv_superb=(ImageView)viewHolder.getView(R.id.item_customizedynamic_superb);
        LinearLayout btn_comment=(LinearLayout)viewHolder.getView(R.id.item_customizedynamic_commentbtn);
        TextView tv_info=(TextView)viewHolder.getView(R.id.customize_dynamic_item_info);

        // Rows are recycled, so the field views added for a previous item are removed before new
        // ones are added.
        content_layout.removeAllViews();
        String extra=item.getTempdata1();
        JSONObject jsonObject=new JSONObject();
        // If tempdata1 is not valid JSON, the exception is logged and the empty object is passed
        // on instead.
        try {
            jsonObject=new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each temp content entry describes one field by name, label and control type. Entries are
        // added in list order, each with the parsed JSON object.
        if(item.getTempcontent()!=null){
            for(int i=0;i<item.getTempcontent().size();i++){
                DynamicItem.Tempcontent temp= item.getTempcontent().get(i);
                int controlType=temp.getControltype();
                String label=temp.getFieldlabel();
                String field=temp.getFieldname();
                CustomizeDynamicViewCommon.addDynamicViewItem(mContext,field,label,controlType,jsonObject,content_layout);
            }
        }



        tv_entityName.setText(item.getTypeentityname());
        tv_time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        tv_userName.setText(item.getReccreator_name());

        QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid=" + item.getUsericon(), imageView);

        setApplaudButton(item, superbNames_layout, applaudTextView, superbLine, iv_superb, btn_superb);

        // Both reply listeners add the new comment to the item's own list and refresh the whole
        // adapter, so the comment appears on the next bind without reloading the feed.
        CustomizeDynamicViewCommon.setCommentLayout(mContext, item.getDynamicid(), item.getCommentlist(), comment_layout, new CustomizeDynamicViewCommon.OnCommentReplyListener() {
            @Override
            public void onReply(DynamicItem.CommentItem commentItem) {
                item.getCommentlist().add(commentItem);
                notifyDataSetChanged();
            }
        });

        CustomizeDynamicViewCommon.setCommentButton(mContext, btn_comment, item.getDynamicid(), mContext.getString(R.string.alert_inputcommentcontent), "评论", new CustomizeDynamicViewCommon.OnCommentReplyListener() {
            @Override
            public void onReply(DynamicItem.CommentItem commentItem) {
                item.getCommentlist().add(commentItem);
                notifyDataSetChanged();
            }
        });

        // The info link opens the record this dynamic refers to, using the type entity id, name
        // and record id.
        setInfoButton(item.getTypeentityid(),item.getTypeentityname(), item.getTyperecid(),tv_info);
    }

    /**
     * The names row shows only when someone has praised the item. The separator line shows only
     * when the item has both praises and comments.
     */
    private void setApplaudButton(final DynamicItem item, final LinearLayout applaudlayout, final ApplaudTextView applaudTextView,View superbLine,final ImageView iv_superb,final LinearLayout btn_superb){
        final List<String> praiseUsers=item.getPraiseusers();
        if(praiseUsers.size()>0){
            applaudlayout.setVisibility(View.VISIBLE);
            applaudTextView.setApplauds(praiseUsers);
        }else {
            applaudlayout.setVisibility(View.GONE);
        }

        if(praiseUsers.size()==0||item.getCommentlist().size()==0){
            superbLine.setVisibility(View.GONE);
        }else {
            superbLine.setVisibility(View.VISIBLE);
        }

        // Praise counts as already given when the list contains the current user's name or
        // account. Empty values are skipped, so an empty name never matches.
        if((!TextUtils.isEmpty(lastUserName)&&praiseUsers.contains(lastUserName))||(!TextUtils.isEmpty(lastUserAccount)&&praiseUsers.contains(lastUserAccount))){
            iv_superb.setImageResource(R.drawable.img_superb_p);
            btn_superb.setEnabled(false);
        }else {
            iv_superb.setImageResource(R.drawable.img_superb);
            btn_superb.setEnabled(true);
        }

        // The listener is always set, but a disabled button does not deliver clicks, so an item
        // the user already praised cannot be praised again.
        btn_superb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addApplaudTask(item, btn_superb, iv_superb, applaudlayout, applaudTextView);
            }
        });

    }

    /**
     * Sends one praise for the item and updates the views that were bound when the button was
     * clicked.
     */
    private void addApplaudTask(final DynamicItem item, final LinearLayout btn_superb, final ImageView iv_superb, final LinearLayout applaudlayout, final ApplaudTextView applaudTextView){
        // A still-running earlier praise request for the same item is cancelled so only the latest
        // one updates the views.
        if((addApplaud!=null)&&(applaudItem==item)&&(addApplaud.getStatus()== AsyncTask.Status.RUNNING)){
            addApplaud.cancel(true);
        }
        // Recorded so that a later click on the same item can cancel this task while it runs. A
        // click on another item only replaces the reference and does not cancel anything.
        applaudItem=item;
        addApplaud=new SimpleTask(){

            @Override
            protected Object doInBackground(String... params) {
                return CustomizeService.addDynamicPraise(item.getDynamicid());
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String result=(String)o;
                // On success, the current user's name is appended to the item's own praise list,
                // so later binds show the item as praised and disable the button.
                if(result.equals(BaseResponseEntity.TAG_SUCCESS)){
                    btn_superb.setEnabled(false);
                    iv_superb.setImageResource(R.drawable.img_superb_p);
                    applaudlayout.setVisibility(View.VISIBLE);
                    List<String> applaudNames=item.getPraiseusers();
                    applaudNames.add(lastUserName);
                    applaudTextView.setApplauds(applaudNames);
                }else {
                    // On failure, the button is re-enabled and the names row shows only if the
                    // item already had praises.
                    btn_superb.setEnabled(true);
                    iv_superb.setImageResource(R.drawable.img_superb);
                    applaudlayout.setVisibility(item.getPraiseusers().size()>0?View.VISIBLE:View.GONE);
                    ((BasicSherlockActivity)mContext).onToastErrorMsg(mContext.getString(R.string.alert_thumbupfailed));
                }
            }
        };
        addApplaud.startTask();

    }

    private void setInfoButton(final String entityid,final String entityname, final String recid,TextView btn_info){
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record's detail screen, titled with the entity name in the common
                // detail format.
                CustomizeInfoActivity.startCustomizeInfoActivity(mContext, recid, entityid, String.format(mContext.getString(R.string.common_detailtitle), entityname), entityid, false,false);
            }
        });

    }

}
