/*
 * Binds each weekly report record, either a plan or a summary, into one card: a week header, the
 * creator, a timestamp, recipients, dynamic form fields, a comment thread and an edit button. A
 * summary row borrows data from other rows in the same list. getWeeklyPlanModel scans the whole
 * list for the first plan row, which supplies the summary's recipients, week header and the record
 * id used for editing, and the receive type comes from the row just above the summary. Week
 * headers come from getWeekYear, which looks the date up in the local year-week table. A posted
 * reply is appended to the item's own comment list, and the whole list is then redrawn.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.model.office.WeeklyDetailModel;
import net.quarora.crm.ui.customize.CustomizePageDynamicViewCommon;
import net.quarora.crm.ui.office.EntityReportEditActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class WeeklyDetailAdapter extends BaseRecyclerViewAdapter<WeeklyDetailModel> {

    public WeeklyDetailAdapter(Context context, List<WeeklyDetailModel> data) {
        super(context, R.layout.item_weekly_detail, data);
    }

    /**
     * Rebinds every view on each call, because holders are recycled and any view left untouched
     * would keep the previous item's state.
     */
    @Override
    protected void convert(BaseRecyclerViewHolder holder, final WeeklyDetailModel item, int position) {
        View marginView = holder.getView(R.id.item_myweekly_marginView);
        TextView date = (TextView) holder.getView(R.id.item_myweekly_date);
        TextView time = (TextView) holder.getView(R.id.item_myweekly_time);
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_myweekly_icon);
        TextView sender = (TextView) holder.getView(R.id.item_myweekly_sender);
        FormFieldLabelContainer content = (FormFieldLabelContainer) holder.getView(R.id.item_myweekly_content);
        TextView reviewers = (TextView) holder.getView(R.id.item_myweekly_reviewers);
        TextView cc = (TextView) holder.getView(R.id.item_myweekly_copyusers);
        LinearLayout commentlayout = (LinearLayout) holder.getView(R.id.item_myweekly_commentlayout);
        TextView top_date = (TextView) holder.getView(R.id.item_myweekly_topdate);
        TextView cc_label = (TextView) holder.getView(R.id.item_myweekly_cclabel);

        LinearLayout edt = (LinearLayout) holder.getView(R.id.item_myweekly_editbtn);
        LinearLayout btn_comment = (LinearLayout) holder.getView(R.id.item_myweekly_addcommentbtn);
        TextView tv_weektype = (TextView) holder.getView(R.id.item_myweekly_toptype);
        TextView tv_comment = (TextView) holder.getView(R.id.item_myweekly_addcommenttv);

        // All views are looked up before this check, so a null item returns and leaves the
        // recycled views showing whatever they held before.
        if (item == null) {
            return;
        }
        // The first card hides its top spacer so the list starts flush, and later cards show it to
        // separate them.
        if (position == 0) {
            marginView.setVisibility(View.GONE);
        } else {
            marginView.setVisibility(View.VISIBLE);
        }

        // Clears the form fields left by a recycled holder before addLabel adds this item's fields
        // further down.
        content.removeAllViews();
        // This header comes from the item's own report date, and for a summary it may be replaced
        // below by the plan row's week.
        top_date.setText(getWeekYear(item.getReportdate()));
        sender.setText(item.getReccreator_name());
        time.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", item.getReccreated()));
        // a summary shows the recipients and week of the plan in the same list
        if(EntityDALEx.Entity_WeeklySummary.equals(item.getEntityid())){
            // With no plan row in the list, the summary keeps its own week header, and its
            // reviewers and copy users are cleared here.
            if(getWeeklyPlanModel()!=null){
                cc.setText(getWeeklyPlanModel().getCopyusers());
                reviewers.setText(getWeeklyPlanModel().getViewusers());
                top_date.setText(getWeekYear(getWeeklyPlanModel().getReportdate()));
            }else{
                cc.setText("");
                reviewers.setText("");
            }
        }else{
            cc.setText(item.getCopyusers());
            reviewers.setText(item.getViewusers());
        }

        // The avatar URL is built by appending the user icon's file id to a fixed file-service
        // read address.
        QuaroraImageLoader.getInstance().displayImage("http://crm.customer.example:701/api/fileservice/read?fileid=" + item.getUsericon(), icon);
        int receivetype = item.getReceivetype();

        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing unless the
        // drawable has bounds, so both circles get their minimum size here.
        Drawable circle_green = mContext.getResources().getDrawable(R.drawable.circle_green);
        Drawable circle_orang = mContext.getResources().getDrawable(R.drawable.circle_orange);
        circle_green.setBounds(0, 0, circle_green.getMinimumWidth(), circle_green.getMinimumHeight());
        circle_orang.setBounds(0, 0, circle_orang.getMinimumWidth(), circle_orang.getMinimumHeight());
        // The entity definition supplies the type label's text, and a missing definition leaves
        // the label empty.
        EntityDALEx entitydal = (EntityDALEx) EntityDALEx.get().findById(item.getEntityid());
        if (EntityDALEx.Entity_Weekly.equals(item.getEntityid())) {
            tv_weektype.setText(entitydal != null ? entitydal.getEntityname() : "");
            tv_weektype.setCompoundDrawables(circle_green, null, null, null);
            tv_weektype.setTextColor(mContext.getResources().getColor(R.color.green_crm));
        } else if (EntityDALEx.Entity_WeeklySummary.equals(item.getEntityid())) {
            tv_weektype.setText(entitydal != null ? entitydal.getEntityname() : "");
            tv_weektype.setTextColor(mContext.getResources().getColor(R.color.yellow1));
            tv_weektype.setCompoundDrawables(circle_orang, null, null, null);
            // A summary takes its receive type from the row directly above it, so a summary at
            // position 1 uses the receive type of position 0. At position 0 it keeps its own.
            if(position>=1){
                receivetype = getItem(position-1).getReceivetype();
            }
        } else {
            tv_weektype.setCompoundDrawables(null, null, null, null);
            tv_weektype.setText("");
            tv_weektype.setTextColor(mContext.getResources().getColor(R.color.gray_font_1));
        }

        // The reply button text defaults to the email_reply string and changes only in case 0.
        String tv_commentStr = mContext.getString(R.string.email_reply);
        // Type 1 shows the copy-recipient label and type 2 hides the label but keeps its space.
        // Any other value leaves the label as the recycled holder had it.
        switch (receivetype) {
            case 0:
                cc_label.setText("");
                cc_label.setVisibility(View.VISIBLE);
                // When the record's creator is not the last original account, the button gets a
                // different hard-coded label instead of the reply text.
                if(item.getReccreator()!=Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount())){
                    tv_commentStr = "批阅";
                }
                break;
            case 1:
                cc_label.setText(mContext.getString(R.string.email_copyer));
                cc_label.setVisibility(View.VISIBLE);
                break;
            case 2:
                cc_label.setVisibility(View.INVISIBLE);
                break;
        }
        tv_comment.setText(tv_commentStr);

        // Labels must be added before values are set, because setFieldValue fills the fields that
        // addLabel has just created.
        content.addLabel(item.getFieldDescriptList());
        content.setFieldValue(item.getFieldValueMap());

        // Both listeners add the new reply to the item's comment list and redraw the whole list,
        // so the reply appears in commentlayout on the next bind.
        CustomizePageDynamicViewCommon.setCommentLayout(mContext, item.getDynamicid(), item.getPagecommentlist(),
                commentlayout, new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
                    @Override
                    public void onReply(PageDynamicItem.CommentItem commentItem) {
                        item.getPagecommentlist().add(commentItem);
                        notifyDataSetChanged();
                    }
                });
        CustomizePageDynamicViewCommon.setCommentButton(mContext, btn_comment, item.getDynamicid(),
                "请输入回复内容", mContext.getString(R.string.email_reply),
                new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
                    @Override
                    public void onReply(PageDynamicItem.CommentItem commentItem) {
                        item.getPagecommentlist().add(commentItem);
                        notifyDataSetChanged();
                    }
                });

        // The creator id is compared as a string with the account, and only the creator gets an
        // edit button. INVISIBLE hides it for everyone else while keeping the row's layout
        // unchanged.
        if((item.getReccreator() + "").equals(CrmAppContext.getInstance().getLastOriginalAccount())){
            edt.setVisibility(View.VISIBLE);
            edt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a summary, the later record-id argument is swapped for the plan row's
                    // id, while item.getRecid() is still passed in the earlier position. With no
                    // plan row, both arguments carry the summary's own id.
                    String recid = item.getRecid();
                    if(EntityDALEx.Entity_WeeklySummary.equals(item.getEntityid())){
                        if(getWeeklyPlanModel()!=null){
                            recid = getWeeklyPlanModel().getRecid();
                        }
                    }
                    // The title formats common_edittitle with the type label's text, read when the
                    // button is clicked.
                    EntityReportEditActivity.startCustomizeEditActivity(mContext,
                            String.format(mContext.getString(R.string.common_edittitle), tv_weektype.getText()),
                            item.getRecid(),
                            item.getCategoryid(), item.getEntityid(), recid, item.getDynamicEntityBean(), EntityReportEditActivity.class);
                }
            });
        }else{
            edt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the first row whose entity id is the plan entity, or null. Each call rescans the
     * list, and a summary bind may make up to four calls.
     */
    private WeeklyDetailModel getWeeklyPlanModel(){
        for(int i = 0; i<getData().size(); i++){
            if(getData().get(i).getEntityid().equals(EntityDALEx.Entity_Weekly)){
                return getData().get(i);
            }
        }
        return null;
    }

    /**
     * Returns an empty string for an empty date or a date with no matching week. Otherwise the
     * week number fills the %d and the week's start and end dates follow as yyyy-MM-dd, so week 12
     * produces a string starting with that number.
     */
    private String getWeekYear(String reportdate) {
        String str = "";
        if (!TextUtils.isEmpty(reportdate)) {
            EntityYearWeekDALEx yearWeekEntity = EntityYearWeekDALEx.get().queryInWeek(reportdate);
            if (yearWeekEntity != null) {
                String starttime = CoreTimeUtils.getDateFormate(yearWeekEntity.getWeekstart(), "yyyy-MM-dd");
                String endtime = CoreTimeUtils.getDateFormate(yearWeekEntity.getWeekend(), "yyyy-MM-dd");
                str = String.format("第%d周  %s 至 %s",yearWeekEntity.getWeeknum(), starttime, endtime);
            }
        }
        return str;
    }
}
