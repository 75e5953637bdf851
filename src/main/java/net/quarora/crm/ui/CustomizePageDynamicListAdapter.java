/*
 * Binds a list of page dynamic feed items to rows of a multi-type recycler adapter, choosing the
 * row layout from each item's dynamic type. Each row first gets a day header, which is hidden when
 * the previous item falls on the same day, and then its type-specific content. Type 2 rows also
 * get a templated content area, the praise users, the comments and a link to the entity's detail
 * screen. Praising runs a background task whose result updates the row's widgets and the item's
 * praise list in place, while comment replies append to the item's comment list and redraw the
 * whole list. The signed-in user's id, account and name are read once at construction and decide
 * whether that user has already praised an item.
 */
package net.quarora.crm.ui;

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
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.ui.customize.CustomizePageDynamicViewCommon;
import net.quarora.crm.widget.ApplaudTextView;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizePageDynamicListAdapter extends BaseRecyclerViewMultiTypeAdapter<PageDynamicItem> {

    /**
     * View type values are compared with what getDynamictype returns for each item; types 0 and 1
     * share one row layout and type 2 has its own.
     */
    public static final int TYPE_STYLE0 = 0;

    public static final int TYPE_STYLE1 = 1;

    public static final int TYPE_STYLE2 = 2;

    /**
     * Original account id of the last signed-in user, captured when the adapter is created; it is
     * used only to look up lastUserName in the constructor.
     */
    private String lastUserid = CrmAppContext.getInstance().getLastOriginalAccount();
    /**
     * Account of the last signed-in user, matched against praise user names as a second way to
     * recognise the user's own praise.
     */
    private String lastUserAccount = CrmAppContext.getInstance().getLastAccount();

    private String lastUserName;
    /**
     * Holds the most recent praise task so a later click can cancel it while it still runs; one
     * task field is shared by all rows.
     */
    private SimpleTask addApplaud;

    public CustomizePageDynamicListAdapter(Context context,List<PageDynamicItem> mdata){
        super(context,mdata);
        addItemType(TYPE_STYLE0, R.layout.item_customize_dynamic_style1);
        addItemType(TYPE_STYLE1, R.layout.item_customize_dynamic_style1);
        addItemType(TYPE_STYLE2, R.layout.item_customize_dynamic_style2);
        // The display name is resolved once; both the already-praised check and the name appended
        // after a successful praise use it.
        lastUserName = UserDalex.get().getUserByUserId(lastUserid).getUsername();
    }



    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final PageDynamicItem item,final int position) {
        // Runs for every view type before the type-specific binding, because all layouts carry the
        // date header and the margin view.
        handleCommonView(holder, item, position);
        switch (holder.getItemViewType()){
            // style 0 uses the style 1 layout and falls through to its binding
            case TYPE_STYLE0:{
                handleCustomizeItemForStyle0(holder, item);
            }
            case TYPE_STYLE1:{
                handleCustomizeItemForStyle1(holder, item);
                break;
            }
            case TYPE_STYLE2:{
                handleCustomizeItemForStyle2(holder, item);
                break;
            }
        }

        // A fresh listener is set on each bind so the captured item and position match what the
        // recycled holder currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null){
                    onClickListener.OnItemClick(item,position);
                }
            }
        });
    }


    @Override
    protected int getItemMultiViewType(int position) {
        // The item's dynamic type is used directly as the view type key registered in the
        // constructor.
        return mData.get(position).getDynamictype();
    }


    /**
     * Shows a day header only at the start of each day's run of items: row 0 always shows it, and
     * a later row shows it only when its yyyy-MM-dd string differs from the previous item's. For
     * example, if the items at positions 3 and 4 format to the same day string, row 4 hides the
     * header and shows the margin view instead, so headers group correctly only when items are
     * ordered by day.
     */
    private void handleCommonView(BaseRecyclerViewHolder holder, PageDynamicItem item,int position){
        TextView time_view = (TextView) holder.getView(R.id.item_customizedynamic_date);
        View marginview = holder
                .getView(R.id.item_customizedynamic_marginView);

        String cureent_time = CoreTimeUtils.dateToYYYYMMdd(item
                .getReccreated());
        if (position == 0) {
            marginview.setVisibility(View.GONE);
            time_view.setVisibility(View.VISIBLE);

            time_view.setText(cureent_time);
        } else {
            // Looks back one item, so a row's header state depends on its neighbour and not on the
            // item alone.
            PageDynamicItem pre_item = getItem(position-1);
            String pre_time = CoreTimeUtils.dateToYYYYMMdd(pre_item
                    .getReccreated());

            if (pre_time.equals(cureent_time)) {
                marginview.setVisibility(View.VISIBLE);
                time_view.setVisibility(View.GONE);

            } else {
                marginview.setVisibility(View.GONE);
                time_view.setVisibility(View.VISIBLE);
                time_view.setText(cureent_time);

            }
        }
    }

    private void handleCustomizeItemForStyle0(BaseRecyclerViewHolder holder,PageDynamicItem item){


    }


    /**
     * Type 0 rows also reach this method through the switch fall-through; it shows only the hour
     * and minute, since the day appears in the shared header.
     */
    private void handleCustomizeItemForStyle1(BaseRecyclerViewHolder holder,PageDynamicItem item){

        TextView tv_syscontent = (TextView) holder
                .getView(R.id.item_customizedynamic_syscontent);
        TextView tv_systime = (TextView) holder
                .getView(R.id.item_customizedynamic_systime);
        tv_systime
                .setText(CoreTimeUtils.dateToHHmm(item
                        .getReccreated()));
        tv_syscontent.setText(item.getContent());

    }

    private void handleCustomizeItemForStyle2(BaseRecyclerViewHolder holder,final PageDynamicItem item){

        RoundedImageView icon = (RoundedImageView) holder
                .getView(R.id.item_customizedynamic_icon);
        TextView receiver = (TextView) holder
                .getView(R.id.item_customizedynamic_sender);
        TextView tv_group = (TextView) holder
                .getView(R.id.item_customizedynamic_type);
        TextView time = (TextView) holder
                .getView(R.id.item_customizedynamic_time);
        ViewStubDynamicLinearLayout dynamic_llcontent = (ViewStubDynamicLinearLayout) holder.getView(R.id.ll_dynamic_content);



        LinearLayout comment_layout = (LinearLayout) holder
                .getView(R.id.item_customizedynamic_commentlayout);
        LinearLayout applaudlayout = (LinearLayout) holder
                .getView(R.id.item_customizedynamic_sbnamelayout);
        ApplaudTextView item_customizedynamic_superbnames = (ApplaudTextView) holder
                .getView(R.id.item_customizedynamic_superbnames);
        final View line_view = holder
                .getView(R.id.item_customizedynamic_superbline);
        LinearLayout btn_superb = (LinearLayout) holder
                .getView(R.id.item_customizedynamic_superbbtn);
        ImageView iv_superb = (ImageView) holder
                .getView(R.id.item_customizedynamic_superb);
        LinearLayout btn_comment = (LinearLayout) holder
                .getView(R.id.item_customizedynamic_commentbtn);
        TextView info_view = (TextView) holder.getView(R.id.customize_dynamic_item_info);

        // tempdata1 holds a JSON object string; if it fails to parse, the empty object created
        // above is kept, so the dynamic views still get a key map.
        String str_keymap = item.getTempdata1();
        JSONObject keymap = new JSONObject();
        try {
            keymap = new JSONObject(str_keymap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds the templated content from the item's template content, the parsed key map and
        // the entity id.
        dynamic_llcontent.addDynamicViews(item.getTempcontent(),keymap,item.getEntityid());


        tv_group.setText(item.getEntityname());
        time.setText(CoreTimeUtils
                .dateToYYYYMMddHHMM(item.getReccreated()));
        receiver.setText(item.getReccreator_name());
        // The avatar address is formed by appending the item's user icon id to a fixed
        // file-service read address.
        QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + item.getUsericon(),icon);


        setApplaudButton(item, applaudlayout,
                item_customizedynamic_superbnames, line_view, iv_superb,
                btn_superb);
        // Both comment listeners append the new reply to the item's own comment list and redraw
        // the whole adapter, so the comment layout is rebuilt from that list on the next bind.
        CustomizePageDynamicViewCommon.setCommentLayout(mContext, item.getDynamicid(),
                item.getCommentlist(), comment_layout,
                new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
                    @Override
                    public void onReply(PageDynamicItem.CommentItem commentItem) {
                        item.getCommentlist().add(commentItem);
                        notifyDataSetChanged();
                    }
                });
        CustomizePageDynamicViewCommon.setCommentButton(mContext, btn_comment,
                item.getDynamicid(), mContext.getString(R.string.alert_inputcommentcontent), "评论",
                new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
                    @Override
                    public void onReply(PageDynamicItem.CommentItem commentItem) {
                        item.getCommentlist().add(commentItem);
                        notifyDataSetChanged();
                    }
                });

        // The business id is passed as the record id when the detail screen is opened.
        setInfoButton(item.getEntityid(),item.getEntityname(),item.getBusinessid(),info_view);
    }


    /**
     * The praise names section is visible only when the item has praise users, and the divider
     * line only when there are both praise users and comments. The button is disabled and shows
     * the pressed icon when either the user's name or the account appears in the praise list, so
     * the same user cannot praise twice from this row.
     */
    private void setApplaudButton(final PageDynamicItem item,
                                  LinearLayout applaudlayout, ApplaudTextView applaudTextView,
                                  View linesuperbview, final ImageView iv_superb,
                                  final LinearLayout btn_superb) {
        List<String> applauds = item.getPraiseusers();
        if (applauds.size() > 0) {
            applaudlayout.setVisibility(View.VISIBLE);
            applaudTextView.setApplauds(applauds);

        } else {
            applaudlayout.setVisibility(View.GONE);
        }
        if (applauds.size() == 0
                || item.getCommentlist().size() == 0) {
            linesuperbview.setVisibility(View.GONE);
        } else {
            linesuperbview.setVisibility(View.VISIBLE);
        }

        // && binds tighter than ||, so this reads as (name non-empty and listed) or (account
        // non-empty and listed); the emptiness checks keep a null or empty value from being
        // matched.
        if (!TextUtils.isEmpty(lastUserName)
                && applauds.contains(lastUserName)
                || !TextUtils.isEmpty(lastUserAccount)
                && applauds.contains(lastUserAccount)) {
            iv_superb.setImageResource(R.drawable.img_superb_p);
            btn_superb.setEnabled(false);
        } else {
            iv_superb.setImageResource(R.drawable.img_superb);
            btn_superb.setEnabled(true);
        }

        // The listener captures this bind's widgets, and it is replaced on each bind because
        // holders are recycled.
        btn_superb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addApplaudTask(item, btn_superb, iv_superb, applaudlayout,
                        applaudTextView);

            }
        });
    }


    /**
     * Cancels a still-running praise task before starting another, then posts the praise for this
     * item in the background. On success the button is disabled, the pressed icon is shown and the
     * current user name is appended to the item's praise list, so later binds show the praise. On
     * any other code the button is re-enabled, the names row is shown only if praise users remain,
     * and an error toast appears.
     */
    private void addApplaudTask(final PageDynamicItem item,
                                final LinearLayout btn_superb, final ImageView iv_superb,
                                final LinearLayout applaudlayout, final ApplaudTextView applaudTextView) {
        // Only one praise request is tracked at a time, and a running task for any row is
        // cancelled; a cancelled AsyncTask does not reach onPostExecute.
        if (addApplaud != null
                && addApplaud.getStatus() == AsyncTask.Status.RUNNING) {
            addApplaud.cancel(true);
        }
        addApplaud = new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                return CustomizeService.addPageDynamicPraise(item.getDynamicid());
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // doInBackground returns the service's response code, which is compared against
                // the success tag.
                String code = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    btn_superb.setEnabled(false);
                    iv_superb.setImageResource(R.drawable.img_superb_p);
                    applaudlayout.setVisibility(View.VISIBLE);
                    List<String> applauds = item.getPraiseusers();
                    // This changes the item's own list, so the added name survives a rebind of
                    // this row.
                    applauds.add(lastUserName);
                    applaudTextView.setApplauds(applauds);
                } else {
                    btn_superb.setEnabled(true);
                    iv_superb.setImageResource(R.drawable.img_superb);
                    applaudlayout.setVisibility(item.getPraiseusers().size() > 0 ? View.VISIBLE : View.GONE);

                    ((BasicSherlockActivity) mContext)
                            .onToastErrorMsg(mContext
                                    .getString(R.string.alert_thumbupfailed));
                }
            }
        };
        addApplaud.startTask();
    }

    /**
     * Opens the entity detail screen with a title formatted from the entity name; the entity id is
     * passed in two argument positions and both flags are false.
     */
    private void setInfoButton(final String entityid,final String entityname ,final String recid,TextView info_view){
        info_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomizeInfoActivity.startCustomizeInfoActivity(mContext,recid,entityid,String.format(mContext.getString(R.string.common_detailtitle),entityname),entityid,false,false);
            }
        });
    }
}
