/*
 * Binds one daily-report detail model to each row of the detail layout. The header shows the
 * report date, sender, creation time, copy and view users, and an avatar. The type label is the
 * entity name read from the local entity table. A dynamic form is rebuilt from the model's field
 * descriptions and values, and a comment list and reply button are wired to the report's dynamic
 * id. A reply is appended to the model's comment list and the whole list is rebound, so the new
 * comment appears through the normal binding path. The receive type picks the cc label and the
 * reply-button text, and an edit button appears only when the report's creator is the current
 * account.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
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
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.model.office.DailyDetailModel;
import net.quarora.crm.ui.customize.CustomizePageDynamicViewCommon;
import net.quarora.crm.ui.office.EntityReportEditActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class DailyDetailAdapter extends BaseRecyclerViewAdapter<DailyDetailModel> {

    public DailyDetailAdapter(Context context, List<DailyDetailModel> objectItems) {
        super(context, R.layout.item_daily_detail, objectItems);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final DailyDetailModel item, int position) {
        TextView item_mydaily_time = (TextView) holder.getView(R.id.item_mydaily_time);
        RoundedImageView item_mydaily_icon = (RoundedImageView) holder.getView(R.id.item_mydaily_icon);
        TextView item_mydaily_sender = (TextView) holder.getView(R.id.item_mydaily_sender);
        FormFieldLabelContainer item_mydaily_content = (FormFieldLabelContainer) holder.getView(R.id.item_mydaily_content);
        TextView item_mydaily_reviewers = (TextView) holder.getView(R.id.item_mydaily_reviewers);
        TextView item_mydaily_copyusers = (TextView) holder.getView(R.id.item_mydaily_copyusers);
        LinearLayout item_mydaily_commentlayout = (LinearLayout) holder.getView(R.id.item_mydaily_commentlayout);
        TextView item_mydaily_topdate = (TextView) holder.getView(R.id.item_mydaily_topdate);
        TextView item_mydaily_cclabel = (TextView) holder.getView(R.id.item_mydaily_cclabel);
        final TextView tv_toptype = (TextView) holder.getView(R.id.item_mydaily_toptype);
        LinearLayout item_mydaily_editbtn = (LinearLayout) holder.getView(R.id.item_mydaily_editbtn);
        LinearLayout item_mydaily_addcommentbtn = (LinearLayout) holder.getView(R.id.item_mydaily_addcommentbtn);
        TextView item_mydaily_addcommenttv = (TextView) holder.getView(R.id.item_mydaily_addcommenttv);

        // The views are fetched before this check. A null item therefore returns and leaves the
        // row showing whatever the recycled holder last held.
        if (item == null) {
            return;
        }
        // The container is cleared first because addLabel adds to a recycled holder. Without the
        // clear, form fields from earlier binds would pile up.
        item_mydaily_content.removeAllViews();

        item_mydaily_topdate.setText(CoreTimeUtils.dateToFormat("yyyy年MM月dd日", item.getReportdate()));
        item_mydaily_sender.setText(item.getReccreator_name());
        item_mydaily_time.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", item.getReccreated()));
        item_mydaily_copyusers.setText(item.getCopyusers());
        item_mydaily_reviewers.setText(item.getViewusers());

        // The entity name found by the item's entity id becomes the top type label. The edit click
        // later reads it back from tv_toptype to build the edit screen title.
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(item.getEntityid());
        tv_toptype.setText(entityDALEx.getEntityname());

        QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" +item.getUsericon(), item_mydaily_icon);
        // The reply-button text defaults to the email_reply string. Only receive type 0 from a
        // different creator replaces it with the review wording.
        String content = mContext.getString(R.string.email_reply);
        // Type 0 shows an empty cc label, type 1 shows the copyer label, and type 2 hides the
        // label but keeps its space. Any other value leaves the cc label as the recycled holder
        // left it.
        switch (item.getReceivetype()) {
            case 0:
                item_mydaily_cclabel.setVisibility(View.VISIBLE);
                item_mydaily_cclabel.setText("");
                // Integer.valueOf throws NumberFormatException when the stored account id is not
                // numeric. Example: a creator id of 1005 with a stored account of "1005" compares
                // equal, so the text stays as reply.
                int originalRecid = Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount());
                if (item.getReccreator() != originalRecid){
                    content = "批阅";
                }
                break;
            case 1:
                item_mydaily_cclabel.setVisibility(View.VISIBLE);
                item_mydaily_cclabel.setText(mContext.getString(R.string.email_copyer));
                break;
            case 2:
                item_mydaily_cclabel.setVisibility(View.INVISIBLE);
                break;
        }
        item_mydaily_addcommenttv.setText(content);
        // Every field description is forced to style 1 on the shared model before its label is
        // built. Repeating this on each bind gives the same result every time.
        for (int i = 0; i < item.getFieldDescriptList().size(); i++) {
            item.getFieldDescriptList().get(i).getViewrules().setStyle(1);
        }
        // The field values are applied after the labels are built from the field descriptions.
        item_mydaily_content.addLabel(item.getFieldDescriptList());
        item_mydaily_content.setFieldValue(item.getFieldValueMap());
        // Both reply callbacks append the new comment to the model's list and rebind. The comment
        // layout is rebuilt from that list on the next convert.
        CustomizePageDynamicViewCommon.setCommentLayout(mContext, item.getDynamicid(), item.getPagecommentlist(), item_mydaily_commentlayout, new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
            @Override
            public void onReply(PageDynamicItem.CommentItem comment) {
                item.getPagecommentlist().add(comment);
                notifyDataSetChanged();
            }
        });
        // The prompt string and the email_reply title are passed to the comment input opened by
        // this button.
        CustomizePageDynamicViewCommon.setCommentButton(mContext, item_mydaily_addcommentbtn, item.getDynamicid(), "请输入回复内容", mContext.getString(R.string.email_reply), new CustomizePageDynamicViewCommon.OnCommentReplyListener() {
            @Override
            public void onReply(PageDynamicItem.CommentItem comment) {
                item.getPagecommentlist().add(comment);
                notifyDataSetChanged();
            }
        });

        // This is the same creator-versus-account test as in case 0, but done as a string
        // comparison. Otherwise the button is made INVISIBLE rather than GONE, so the row layout
        // keeps its space.
        if (("" + item.getReccreator()).equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
            item_mydaily_editbtn.setVisibility(View.VISIBLE);
            item_mydaily_editbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit title is the common_edittitle pattern filled with the type label.
                    // The record, category and entity ids, an empty string and the item's dynamic
                    // entity bean are also passed.
                    EntityReportEditActivity.startCustomizeEditActivity(mContext, String.format(mContext.getString(R.string.common_edittitle), tv_toptype.getText()), item.getRecid(), item.getCategoryid(), item.getEntityid(), "", item.getDynamicEntityBean(),
                            EntityReportEditActivity.class);
                }
            });
        } else {
            item_mydaily_editbtn.setVisibility(View.INVISIBLE);
        }
    }
}
