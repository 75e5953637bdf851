/*
 * Binds notification messages to rows of a multi-type recycler list. Each NotifyMessageListModel
 * reports a style number that picks one of nine row layouts. bindView first applies delete-mode
 * selection to the whole row, then hands the row to a per-style handler that fills text, colours,
 * stamps and images and attaches click listeners that open detail screens. Those listeners call
 * updateReadStatus before navigating, which turns an unread model read and redraws the list. The
 * delete-mode flag and the set of selected message ids are shared adapter state, and handlers
 * attach navigation listeners only while delete mode is off.
 */
package net.quarora.crm.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.message.ReminderDisableEntity;
import net.quarora.crm.data.model.message.listmodel.NotifyMessageListModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.NoticeInfoActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.ui.customize.CustomizePageDynamicViewCommon;
import net.quarora.crm.ui.office.EntityDailyDetailActivity;
import net.quarora.crm.ui.office.EntityWeeklyDetailActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowInfoActivityNew;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息适配器
 */

public class NewMessageAdapter extends BaseRecyclerViewMultiTypeAdapter<NotifyMessageListModel> {
    /**
     * Registers each style number with its layout. The numbers must match what getMsgstyletype
     * returns and the cases in bindView. Style 4 is the reminder layout without navigation, and
     * style 8 is the navigating reminder, registered out of numeric order.
     */
    public NewMessageAdapter(Context context, List<NotifyMessageListModel> data) {
        super(context, data);
        addItemType(0, R.layout.item_notifymsg_system);
        addItemType(1, R.layout.item_notifymsg_entity);

        addItemType(2, R.layout.item_notifymsg_dynamic);
        addItemType(3, R.layout.item_notifymsg_dynamic_applause); // 动态的赞协同消息
        addItemType(4, R.layout.item_notifymsg_remind_notjump);

        addItemType(8, R.layout.item_notifymsg_remind); // 可以跳转的提醒消息

        addItemType(5, R.layout.item_notifymsg_appoval);
        addItemType(6, R.layout.item_notifymsg_workreport);
        addItemType(7, R.layout.item_notifymsg_notice);

    }

    //============================== 编辑模式 ==================================
    private boolean isDelMode;
    /**
     * Message ids ticked in delete mode. checkSelect toggles them, getSelecteds exposes them and
     * cleanAllSelected empties them. Being a set, each id appears at most once however often its
     * row is bound.
     */
    private Set<String> selecteds = new HashSet<>();

    public boolean isDelMode() {
        return isDelMode;
    }

    /**
     * Only stores the flag. Rows are drawn from it at bind time, so a row shows the new mode only
     * when it is next bound.
     */
    public void setDelMode(boolean delMode) {
        isDelMode = delMode;
    }

    /**
     * Returns the adapter's own set, not a copy, so callers see exactly the ids the checkboxes are
     * drawn from, and any change they make shows at the next bind.
     */
    public Set<String> getSelecteds() {
        return selecteds;
    }

    /**
     * Works in two stages: delete-mode handling on the whole row, then a switch on the holder's
     * view type that passes the row to the handler for that layout. A view type with no case gets
     * only the checkbox handling.
     */
    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final NotifyMessageListModel item, int position) {
        // Delete mode is decided at bind time: the whole row toggles selection, and the checkbox
        // is not clickable, so a row tap is the only way to change it. Each bind redraws the box
        // from the selection set.
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.item_cb);
        if (isDelMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            // The checked state comes from the selection set, not from the recycled view, so a
            // reused row shows this message's own state.
            checkBox.setChecked(selecteds.contains(item.getMsgid()));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is computed before the set is toggled. checkSelect returns
                    // false only for a null id, and then the box is left as it was. Example: id in
                    // the set and box checked gives b false; the id is removed and the box is
                    // cleared.
                    boolean b = !checkBox.isChecked();
                    if (onClickListener != null){
                        if (checkSelect(item.getMsgid())){
                            checkBox.setChecked(b);
                        }
                    }else {
                        if (checkSelect(item.getMsgid())) {
                            checkBox.setChecked(b);
                        }
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
            // Clearing the row listener stops a recycled row from keeping the delete-mode toggle.
            // The handlers below may then attach a navigation listener in its place.
            holder.getConvertView().setOnClickListener(null);
        }

        // The view type is the model's style number, supplied by getItemMultiViewType.
        switch (holder.getItemViewType()) {
            case 0:
                handleEntitySystemMsg(holder, item);
                break;
            case 1:
                handleEntityCommonMsg(holder, item);
                break;
            case 2:
                handleEntityDynamicMsg(holder, item, position);
                break;
            case 3:
                handleEntityDynamicApplauseMsg(holder, item, position);
                break;
            case 4:
                // 不能直接跳转的提醒消息
                handleCanNotJumpRemindMsg(holder, item);

                break;
            case 8:
                // 可以直接跳转的提醒消息
                handleCanJumpRemindMsg(holder, item);

                break;
            case 5:
                handleAppovalMsg(holder, item);
                break;
            case 6:
                handleReportMsg(holder, item, position);
                break;
            case 7:
                handleNoticeMsg(holder, item);
                break;
        }
    }


    @Override
    protected int getItemMultiViewType(int position) {
        // The model's style number is used directly as the view type, so it must be one of the
        // numbers registered in the constructor (0 to 8).
        return mData.get(position).getMsgstyletype();
    }


    /**
     * 系统信息
     *
     * @param holder
     * @param model
     */
    private void handleEntitySystemMsg(BaseRecyclerViewHolder holder, NotifyMessageListModel model) {
        // System rows show title, content and creation time. Unread content (read status 0) is
        // drawn in gray_font_2 and read content in gray_font_3, a pattern several handlers below
        // repeat. No click listener is attached here.
        TextView title = (TextView) holder.getView(R.id.title);
        TextView content = (TextView) holder.getView(R.id.item_customerdynamic_syscontent);
        TextView customerTime = (TextView) holder.getView(R.id.item_customerdynamic_systime);
        title.setText(model.getMsgtitle());
        content.setText(model.getMsgcontent());
        customerTime.setText(CoreTimeUtils.dateToYYYYMMddHHMM(model.getReccreated()));
        if (model.getReadstatus() == 0) {// 未读
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }
        // title左侧蓝色实心圆
        handleTextViewDrawable(title, R.drawable.notify_blue_dot);
    }

    /**
     * 自定义实体信息
     *
     * @param holder
     * @param item
     */
    private void handleEntityCommonMsg(BaseRecyclerViewHolder holder, final NotifyMessageListModel item) {
        // Entity rows look up the entity definition by the message's entity id. Which entity it is
        // decides the title text, the dot colour and the screen opened on click.
        TextView title = (TextView) holder.getView(R.id.entityname);
        TextView content = (TextView) holder.getView(R.id.item_customerdynamic_syscontent);
        TextView time = (TextView) holder.getView(R.id.item_customerdynamic_systime);
        TextView subTitle = (TextView) holder.getView(R.id.title);

        content.setText(item.getMsgcontent());
        time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        if (item.getReadstatus() == 0) {// 未读
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }
        // The entity id picks the branch below, and the business id is the record opened on click.
        final String entityid = item.getEntityid();
        final String recid = item.getBusinessid();

        // With no local entity definition the method returns before title and subtitle are set, so
        // those views keep the text the recycled row last showed, and no navigation listener is
        // attached.
        final EntityDALEx entity = (EntityDALEx) EntityDALEx.get().findById(entityid);
        if (entity == null){
            return;
        }
        title.setText(entity.getEntityname());
        subTitle.setText(item.getMsgtitle());

        // Daily, weekly, the weekly-summary entity and contact each get a fixed dot colour. The
        // summary entity opens the weekly detail screen with its own entity id and record id.
        if (entityid.equals(EntityDALEx.Entity_Daily)) {// 日报
            handleTextViewDrawable(title, R.drawable.notify_blue_dot);
            title.setTextColor(mContext.getResources().getColor(R.color.blue_crm3));
            // Listeners are attached only outside delete mode, so the selection toggle set in
            // bindView is not replaced.
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        EntityDailyDetailActivity.startEntityDailyDetailActivity(mContext, entityid, recid);
                    }
                });
            }
        } else if (entityid.equals(EntityDALEx.Entity_Weekly)) {// 周报
            handleTextViewDrawable(title, R.drawable.notify_green_dot);
            title.setTextColor(mContext.getResources().getColor(R.color.green_crm));
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, entityid, recid);
                    }
                });
            }
        } else if (entityid.equals(EntityDALEx.Entity_WeeklySummary)) {// 邮件
            handleTextViewDrawable(title, R.drawable.notify_yellow_dot);
            title.setTextColor(mContext.getResources().getColor(R.color.yellow1));
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, entityid, recid);
                    }
                });
            }
        } else if (entityid.equals(EntityDALEx.Entity_Contact)) {// 联系人
            handleTextViewDrawable(title, R.drawable.notify_green_dot);
            title.setTextColor(mContext.getResources().getColor(R.color.green_crm));
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the first entity type found for this entity to supply the category
                        // id. List.get(0) throws when the query returns an empty list. This
                        // branch's click does not call updateReadStatus.
                        EntityTypeDALEx entityTypeDALEx = EntityTypeDALEx.get().queryEntityTypeById(entityid).get(0);
                        String categoryid = entityTypeDALEx.getCategoryid();
                        CustomizeInfoActivity.startCustomizeInfoActivity(mContext, recid, entityid, "联系人详情", categoryid, true, false);
                    }
                });
            }
        } else {
            handleTextViewDrawable(title, R.drawable.notify_green_dot);
            title.setTextColor(mContext.getResources().getColor(R.color.green_crm));
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        // The entity is queried again at click time for its model type.
                        // Single-model entities open the dynamic screen, and simple-model ones
                        // open the info screen with a formatted detail title. Any other model type
                        // only marks the message read.
                        EntityDALEx entityEx = EntityDALEx.get().queryEntityById(entityid);
                        if (entityEx.getModeltype() == EntityDALEx.ModelType_Single) {
                            CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext, entityid, recid, entity.getEntityname());
                        }
                        if (entityEx.getModeltype() == EntityDALEx.ModelType_Simple) {
                            CustomizeInfoActivity.startCustomizeInfoActivity(mContext, recid, entityid,
                                    String.format(mContext.getString(R.string.common_detailtitle), entity.getEntityname()), entityid, true, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * 自定义实体，动态信息
     *
     * @param holder
     * @param item
     */
    private void handleEntityDynamicMsg(BaseRecyclerViewHolder holder, final NotifyMessageListModel item, final int position) {
        // Dynamic-post rows. The header names the related record (relentityname from the message
        // parameters), and the body shows the post's sender, time and dynamic fields through
        // setContentView. Two separate areas take clicks: the header opens the related record and
        // the body opens the post's own record.
        final  TextView title = (TextView) holder.getView(R.id.title);
        final TextView eName = (TextView) holder.getView(R.id.entityname);// 实体名称

        final RoundedImageView photo = (RoundedImageView) holder.getView(R.id.item_notify_dynamic_icon);
        final TextView name = (TextView) holder.getView(R.id.item_notify_dynamic_sender);
        final TextView type = (TextView) holder.getView(R.id.item_notify_dynamic_type);
        final TextView tvDate = (TextView) holder.getView(R.id.item_notify_dynamic_time);
        final TextView tvStatus = (TextView) holder.getView(R.id.item_status);
        final ViewStubDynamicLinearLayout llDynamicContent = (ViewStubDynamicLinearLayout) holder.getView(R.id.ll_dynamic_content);

        title.setText(item.getMsgtitle());
        type.setText(item.getEntityname());
        eName.setText(item.getMsgparam().relentityname);
        handleTextViewDrawable(eName, R.drawable.notify_green_dot);

        // Passing null for the CC label and the reviewers layout makes setContentView skip the
        // reviewer list.
        setContentView(item,photo,name,null,tvDate,llDynamicContent,null);

        // The related ids come from the message parameters. The message's own entity and business
        // ids are used by the body listener further down.
        final String relrecid = item.getMsgparam().relbusinessid;
        final String relentityid = item.getMsgparam().relentityid;
        // A weekly related record opens the weekly detail screen. Any other related record opens
        // the dynamic screen only when both related ids are non-empty; otherwise the header gets
        // no listener here.
        if (EntityDALEx.Entity_Weekly.equals(relentityid)) {
            if (!isDelMode) {
                holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, relentityid, relrecid);
                    }
                });
            }

        } else if (!TextUtils.isEmpty(relentityid) && !TextUtils.isEmpty(relrecid)) {
            if (!isDelMode) {
                holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext, relentityid, relrecid, item.getMsgparam().relentityname);
                    }
                });
            }
        }

        // For the weekly-summary entity, the status label reads as copied-to when the current
        // account is in the copy list. The account is wrapped with Integer.valueOf because
        // copyusers holds Integers.
        if (EntityDALEx.Entity_WeeklySummary.equals(item.getEntityid())) {// 邮件
            List<Integer> copyUseres = item.getMsgparam().copyusers;
            if (copyUseres != null && copyUseres.size() != 0 && copyUseres.contains(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()))) {
                tvStatus.setText(mContext.getString(R.string.email_copyer));
            } else {
                tvStatus.setText("");
            }
            if (!isDelMode) {
                holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        // The body opens the weekly detail screen with the weekly entity id and
                        // the related record id, not the message's own business id.
                        EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, EntityDALEx.Entity_Weekly, relrecid);
                    }
                });
            }
        } else {
            tvStatus.setText("");
            // Other entities open the info screen only when both the entity id and the business id
            // are non-empty.
            if (!TextUtils.isEmpty(item.getEntityid()) && !TextUtils.isEmpty(item.getBusinessid())) {
                if (!isDelMode) {
                    holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            //自定义信息详情
                            CustomizeInfoActivity.startCustomizeInfoActivity(mContext, item.getBusinessid(), item.getEntityid(), String.format(mContext.getString(R.string.common_detailtitle), item.getEntityname()), item.getEntityid(), false, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * 自定义实体，动态点赞协同消息
     *
     * @param holder
     * @param item
     */
    private void handleEntityDynamicApplauseMsg(BaseRecyclerViewHolder holder, final NotifyMessageListModel item, int position) {
        // Applause rows reuse the dynamic layout's fields, but the entity label and the click
        // targets depend on the message's own entity id. Daily, weekly and weekly-summary reports
        // get a coloured entity label and an empty type text. Every other entity falls back to the
        // related-record fields from the message parameters.
        final TextView title = (TextView) holder.getView(R.id.title);
        final TextView eName = (TextView) holder.getView(R.id.entityname);// 实体名称

        final RoundedImageView photo = (RoundedImageView) holder.getView(R.id.item_notify_dynamic_icon);
        final TextView name = (TextView) holder.getView(R.id.item_notify_dynamic_sender);
        final TextView type = (TextView) holder.getView(R.id.item_notify_dynamic_type);
        final TextView tvDate = (TextView) holder.getView(R.id.item_notify_dynamic_time);

        final TextView content = (TextView) holder.getView(R.id.item_notice_content);
        final ViewStubDynamicLinearLayout llDynamicContent = (ViewStubDynamicLinearLayout) holder.getView(R.id.ll_dynamic_content);
        final TextView tvStatus = (TextView) holder.getView(R.id.item_status);
        content.setText(item.getMsgcontent());
        title.setText(item.getMsgtitle());

        tvStatus.setText("");

        setContentView(item,photo,name,null,tvDate,llDynamicContent,null);

        final String entityid = item.getEntityid();
        final String recid = item.getBusinessid();
        tvStatus.setText("");
        // The copied-to status applies only to the three report entities; for any other entity the
        // label stays empty.
        if (EntityDALEx.Entity_Daily.equals(entityid) ||
                EntityDALEx.Entity_Weekly.equals(entityid) ||
                EntityDALEx.Entity_WeeklySummary.equals(entityid)) {// 日报,周报,邮件
            List<Integer> copyUseres = item.getMsgparam().copyusers;
            if (copyUseres != null && copyUseres.size() != 0 && copyUseres.contains(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()))) {
                tvStatus.setText(mContext.getString(R.string.email_copyer));
            }
        }

        // A switch on a String throws NullPointerException when the value is null, so these rows
        // need a non-null entity id.
        switch (entityid) {
            case EntityDALEx.Entity_Daily:// 日报
                handleTextViewDrawable(eName, R.drawable.notify_blue_dot);
                eName.setTextColor(mContext.getResources().getColor(R.color.blue_crm3));
                type.setText("");
                eName.setText(item.getEntityname() + " ");
                if (!isDelMode) {
                    holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityDailyDetailActivity.startEntityDailyDetailActivity(mContext, entityid, recid);
                        }
                    });

                    holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityDailyDetailActivity.startEntityDailyDetailActivity(mContext, entityid, recid);
                        }
                    });
                }
                break;
            case EntityDALEx.Entity_Weekly:// 周报
                handleTextViewDrawable(eName, R.drawable.notify_green_dot);
                eName.setTextColor(mContext.getResources().getColor(R.color.green_crm));
                type.setText("");
                eName.setText(item.getEntityname() + " ");
                if (!isDelMode) {
                    holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, item.getEntityid(), item.getBusinessid());
                        }
                    });
                    holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, item.getEntityid(), item.getBusinessid());
                        }
                    });
                }
                break;
            case EntityDALEx.Entity_WeeklySummary:// 邮件
                handleTextViewDrawable(eName, R.drawable.notify_yellow_dot);
                eName.setTextColor(mContext.getResources().getColor(R.color.yellow1));
                type.setText("");
                eName.setText(item.getEntityname() + " ");
                if (!isDelMode) {
                    holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            // As in the dynamic rows, the summary entity opens the weekly detail
                            // screen under the weekly entity id, with the message's business id.
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, EntityDALEx.Entity_Weekly, item.getBusinessid());
                        }
                    });
                    holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, EntityDALEx.Entity_Weekly, item.getBusinessid());
                        }
                    });
                }
                break;
            default:
                // The header opens the related record's dynamic screen and the body opens this
                // message's own record. Unlike handleEntityDynamicMsg, neither listener here is
                // guarded by a check for empty ids.
                handleTextViewDrawable(eName, R.drawable.notify_green_dot);
                eName.setTextColor(mContext.getResources().getColor(R.color.green_crm));
                type.setText(item.getEntityname());
                eName.setText(item.getMsgparam().relentityname + " ");
                final String relrecid = item.getMsgparam().relbusinessid;
                final String relentityid = item.getMsgparam().relentityid;
                if (!isDelMode) {
                    holder.getView(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext, relentityid, relrecid, item.getMsgparam().relentityname);
                        }
                    });
                    holder.getView(R.id.item_notify_dynamic_item_info).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            //自定义信息详情
                            CustomizeInfoActivity.startCustomizeInfoActivity(mContext, item.getBusinessid(), item.getEntityid(), String.format(mContext.getString(R.string.common_detailtitle), item.getEntityname()), item.getEntityid(), false, false);
                        }
                    });
                }
                break;
        }
    }


    /**
     * 可以跳转的提醒信息
     *
     * @param holder
     * @param item
     */
    private void handleCanJumpRemindMsg(BaseRecyclerViewHolder holder, final NotifyMessageListModel item) {
        // Navigating reminders. data1 in the message parameters is a JSON object: its type chooses
        // the target screen, and its optional reminderid enables the not-remind button.
        TextView title = (TextView) holder.getView(R.id.title);
        TextView btnNotRemind = (TextView) holder.getView(R.id.btn_not_remind);
        TextView content = (TextView) holder.getView(R.id.item_content);
        TextView time = (TextView) holder.getView(R.id.item_time);
        View imgNav = holder.getView(R.id.img_nav);

        title.setText(item.getMsgtitle());
        handleTextViewDrawable(title, R.drawable.notify_blue_dot);
        content.setText(item.getMsgcontent());
        time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        if (item.getReadstatus() == 0) {// 未读
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }

        String data1 = item.getMsgparam().data1;
        try {
            // With no data1, the button is hidden and binding returns before the listeners are
            // set.
            if (TextUtils.isEmpty(data1)) {
                btnNotRemind.setVisibility(View.INVISIBLE);
                return;
            }

            // getString throws JSONException when type is missing, which sends control to the
            // catch block. reminderid uses optString, so a missing key yields an empty string and
            // only hides the button.
            JSONObject jsonObject = new JSONObject(data1);
            final String type = jsonObject.getString("type");
            // The navigation arrow is shown once type has been read. When data1 is empty, the
            // arrow's visibility is left as the recycled row had it.
            imgNav.setVisibility(View.VISIBLE);
            final String reminderid = jsonObject.optString("reminderid");
            final String recordid = item.getBusinessid();

            if (TextUtils.isEmpty(reminderid)) {
                btnNotRemind.setVisibility(View.INVISIBLE);
            } else {
                btnNotRemind.setVisibility(View.VISIBLE);
            }
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        // Type "0" opens the dynamic screen and "1" the info screen; any other
                        // type only marks the message read. Example: data1
                        // {"type":"1","reminderid":"r"} shows the button and opens the info screen
                        // on tap.
                        if ("0".equals(type)) {
                            // 跳转自定义动态页面
                            CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext, item.getEntityid(), recordid, item.getEntityname());
                        } else if ("1".equals(type)) {
                            //自定义信息详情页面
                            CustomizeInfoActivity.startCustomizeInfoActivity(mContext, recordid, item.getEntityid(),
                                    String.format(mContext.getString(R.string.common_detailtitle), item.getEntityname()), item.getEntityid(), true, true);
                        }
                    }
                });

                // The button opens the remind/unremind picker for this reminder and record.
                btnNotRemind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPpw(reminderid, recordid);

                    }
                });
            }
        } catch (JSONException e) {
            // On malformed JSON both the arrow and the button are hidden, and no listener is
            // attached.
            imgNav.setVisibility(View.INVISIBLE);
            btnNotRemind.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen reminder option in the background and reports the result on the main
     * thread. The picker index (0 or 1, from showPpw) goes to the request unchanged, together with
     * the reminder and record ids. All feedback is shown through the hosting activity, so mContext
     * must be a BasicSherlockActivity or the casts below throw ClassCastException.
     * alert_requesttimeout is a string resource id shown on timeout.
     */
    @SuppressLint("StaticFieldLeak")
    private void AsynctaskForRequest(final int position, final String reminderid, final String recordid, final int alert_requesttimeout) {
        final ReminderDisableEntity reminderDisableEntity = new ReminderDisableEntity();
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... args) {
                // Returns the raw response, which onPostExecute casts to String.
                return reminderDisableEntity.request(reminderid, recordid, position);
            }

            @Override
            protected void onPostExecute(Object response) {
                // A result that is not a String would throw ClassCastException at this cast.
                final String s = (String) response;
                reminderDisableEntity.handleResponse(s, new BaseResponseEntity.OnResponseListener<ReminderDisableEntity>() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        ((BasicSherlockActivity) mContext).onToastErrorMsg(errorMsg);
                    }

                    @Override
                    public void onSuccess(String rawResponse, ReminderDisableEntity entity) {
                        try {
                            // On success the message text is read from data.msg in the raw JSON.
                            // If that path is missing, the JSONException text is shown instead,
                            // with a different second argument to the toast listener.
                            String msg = new JSONObject(rawResponse).getJSONObject("data").getString("msg");
                            ((BasicSherlockActivity) mContext).onToast(new OnDismissCallbackListener(msg, 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((BasicSherlockActivity) mContext).onToast(new OnDismissCallbackListener(e.toString(), 1));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ((BasicSherlockActivity) mContext).onToastErrorMsg(mContext.getString(alert_requesttimeout));
                    }
                });
            }
        }.startTask();
    }

    /**
     * 不能直接跳转提醒信息
     *
     * @param holder
     * @param item
     */
    private void handleCanNotJumpRemindMsg(BaseRecyclerViewHolder holder, NotifyMessageListModel item) {
        // Reminders without a target. They use the same text and read colouring as navigating
        // reminders, but there is no row listener and no arrow; only the not-remind button can
        // act.
        TextView title = (TextView) holder.getView(R.id.title);
        TextView btnNotRemind = (TextView) holder.getView(R.id.btn_not_remind);
        TextView content = (TextView) holder.getView(R.id.item_content);
        TextView time = (TextView) holder.getView(R.id.item_time);

        title.setText(item.getMsgtitle());
        handleTextViewDrawable(title, R.drawable.notify_blue_dot);
        content.setText(item.getMsgcontent());
        time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        if (item.getReadstatus() == 0) {// 未读
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }
        String data1 = item.getMsgparam().data1;
        try {
            // Empty data1 returns before the button's visibility is set, so a recycled row keeps
            // its earlier visibility.
            if (TextUtils.isEmpty(data1)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(data1);
            // optString yields an empty string for a missing key, and that hides the button.
            final String reminderid = jsonObject.optString("reminderid");
            final String recordid = item.getBusinessid();

            if (TextUtils.isEmpty(reminderid)) {
                btnNotRemind.setVisibility(View.INVISIBLE);
            } else {
                btnNotRemind.setVisibility(View.VISIBLE);
            }
            if (!isDelMode) {
                btnNotRemind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPpw(reminderid, recordid);
                    }
                });
            }

        } catch (JSONException e) {
            btnNotRemind.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-item picker with remind first and unremind second, so the index passed to
     * AsynctaskForRequest is 0 for remind and 1 for unremind. The selected text is ignored; only
     * the index is sent.
     */
    private void showPpw(final String reminderid, final String recordid) {
        // Double-brace initialisation creates an anonymous ArrayList subclass that holds a
        // reference to the adapter.
        ArrayList<String> singleContents = new ArrayList<String>() {
            {
                add(mContext.getString(R.string.alert_remind));
                add(mContext.getString(R.string.alert_unremind));
            }
        };

        PickerView.builder().setTitle(mContext.getString(R.string.common_pleasechoose)).
                setSingleContents(singleContents).setContext(mContext).
                setPickerType(2).build().showPickView(new PickerView.singleContent() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void data(String s, int position) {
                AsynctaskForRequest(position, reminderid, recordid, R.string.alert_requesttimeout);

            }
        });
    }

    /**
     * 审批
     *
     * @param holder
     * @param item
     */
    private void handleAppovalMsg(BaseRecyclerViewHolder holder, NotifyMessageListModel item) {
        // Approval rows. A stamp image shows the workflow status, a role label shows how the
        // current account relates to the case, and the row opens the workflow case named in data1.
        TextView title = (TextView) holder.getView(R.id.title);
        TextView content = (TextView) holder.getView(R.id.item_content);
        TextView time = (TextView) holder.getView(R.id.item_time);
        TextView status = (TextView) holder.getView(R.id.status);
        ImageView imgStamp = (ImageView) holder.getView(R.id.img_stamp);

        // Made visible first because the default status case hides it, and a recycled row may
        // arrive with it hidden.
        imgStamp.setVisibility(View.VISIBLE);

        title.setText(item.getMsgtitle());
        handleTextViewDrawable(title, R.drawable.notify_blue_dot);
        content.setText(item.getMsgcontent());
        time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        if (item.getReadstatus() == 0) {// 未读
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }

        // Status numbers map to stamps as commented. Any unlisted number, for example 0, hides the
        // stamp.
        switch (item.getNewbizstatus()) {
            case 11:// 通过
                imgStamp.setImageResource(R.drawable.stamp_passed);
                break;
            case 10:// 已驳回
                imgStamp.setImageResource(R.drawable.stamp_rejected);
                break;
            case 12:// 已退回
                imgStamp.setImageResource(R.drawable.stamp_returned);
                break;
            case 13:// 已结束
                imgStamp.setImageResource(R.drawable.stamp_ended);
                break;
            case 14:// 已处理
                imgStamp.setImageResource(R.drawable.stamp_processed);
                break;
            case 2:// 已取消
                imgStamp.setImageResource(R.drawable.stamp_canceled);
                break;
            case 15:// 已归档
                imgStamp.setImageResource(R.drawable.stamp_finished);
                break;
            default:
                imgStamp.setVisibility(View.INVISIBLE);
                break;
        }
        // Each of the three user lists may be null or empty, and that is checked before contains
        // is called.
        List<Integer> copyUseres = item.getMsgparam().copyusers;
        List<Integer> approvalUseres = item.getMsgparam().approvalusers;
        List<Integer> noticeUesrs = item.getMsgparam().noticeusers;
        // Roles are checked in the order approver, copied-to, notified, and the first list holding
        // the current account wins; an approver gets an empty label. Example: an account in both
        // the copy and notice lists shows the copied-to label.
        if (approvalUseres != null && approvalUseres.size() != 0 && approvalUseres.contains(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()))) {
            status.setText("");
        } else if (copyUseres != null && copyUseres.size() != 0 && copyUseres.contains(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()))) {
            status.setText(mContext.getString(R.string.email_copyer));
        } else if (noticeUesrs != null && noticeUesrs.size() != 0 && noticeUesrs.contains(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()))) {
            status.setText("通知");
        } else {
            status.setText("");
        }

        try {
            // Without data1 no listener is set, so the row keeps what bindView left on it (none
            // outside delete mode).
            if (item.getMsgparam() == null || TextUtils.isEmpty(item.getMsgparam().data1)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(item.getMsgparam().data1);
            // getString throws when caseid is missing, and the catch then clears the row listener
            // outside delete mode.
            final String caseid = jsonObject.getString("caseid");
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReadStatus(item);
                        // The detail title is the message title put through the common
                        // detail-title format string.
                        EntityWorkflowInfoActivityNew.startActivity(mContext, caseid, String.format(mContext.getString(R.string.common_detailtitle), item.getMsgtitle()));
                    }
                });
            }

        } catch (JSONException e) {
            if (!isDelMode) {
                holder.getConvertView().setOnClickListener(null);
            }
            e.printStackTrace();
        }

    }

    /**
     * 工作报告（日报，周报，邮件）
     *
     * @param holder
     * @param item
     */
    private void handleReportMsg(BaseRecyclerViewHolder holder, final NotifyMessageListModel item, int position) {
        // Work-report rows for daily, weekly and weekly-summary entities. The header shows the
        // sender's photo, the title and the time; the body shows dynamic fields and a reviewers
        // list through setContentView; the whole row opens the report.
        final TextView type = (TextView) holder.getView(R.id.item_workreport_type);
        final TextView content = (TextView) holder.getView(R.id.item_workreport_date);

        final RoundedImageView photo = (RoundedImageView) holder.getView(R.id.item_workreport_icon);
        final TextView name = (TextView) holder.getView(R.id.item_workreport_sender);
        final TextView tvDate = (TextView) holder.getView(R.id.item_workreport_time);
        final LinearLayout reviewerslayout = (LinearLayout) holder.getView(R.id.item_workreport_reviewerslayout);
        final TextView cclabel = (TextView) holder.getView(R.id.item_workreport_cclabel);
        final ViewStubDynamicLinearLayout llDynamicContent = (ViewStubDynamicLinearLayout) holder.getView(R.id.item_workreport_content);

        // These first values are replaced by setContentView, which sets the creator's name and its
        // own time format.
        name.setText(item.getReccreatoricon());

        tvDate.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", item.getReccreated()));

        // The CC label is reset here. setContentView fills it through setUsersView only when data1
        // is non-empty.
        cclabel.setVisibility(View.VISIBLE);
        cclabel.setText("");

        String icon = item.getReccreatoricon();
        // The photo comes from the stored icon path when the icon id is in the local icon table,
        // and otherwise from the file service by id. setContentView then loads the file-service
        // image into the same view again.
        if (EntityIconDALEx.get().isExist(icon)) {
            // icon在本地
            EntityIconDALEx entityIconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(icon);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIconDALEx.getIconpath()), photo);
        } else {
            QuaroraImageLoader.getInstance().displayImage("http://crm.files.example:701/api/fileservice/read?filetype=1&fileid=" + icon, photo);
        }

        content.setText(item.getMsgtitle());

        setContentView(item, photo, name, cclabel, tvDate, llDynamicContent, reviewerslayout);

        final String entityid = item.getEntityid();
        final String recid = item.getBusinessid();

        type.setText(item.getEntityname());
        // Clearing first means an entity id outside the three report cases leaves the row without
        // navigation.
        if (!isDelMode) {
            holder.getConvertView().setOnClickListener(null);
        }

        // A String switch: a null entity id throws NullPointerException here.
        switch (entityid) {
            case EntityDALEx.Entity_Daily:// 日报
                handleTextViewDrawable(type, R.drawable.notify_blue_dot);
                type.setTextColor(mContext.getResources().getColor(R.color.blue_crm3));
                if (!isDelMode) {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityDailyDetailActivity.startEntityDailyDetailActivity(mContext, entityid, recid);
                        }
                    });
                }
                break;
            case EntityDALEx.Entity_Weekly:// 周报
                handleTextViewDrawable(type, R.drawable.notify_green_dot);
                type.setTextColor(mContext.getResources().getColor(R.color.green_crm));
                if (!isDelMode) {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, entityid, recid);
                        }
                    });
                }
                break;
            case EntityDALEx.Entity_WeeklySummary:// 邮件
                handleTextViewDrawable(type, R.drawable.notify_yellow_dot);
                type.setTextColor(mContext.getResources().getColor(R.color.yellow1));
                type.setText(item.getEntityname());
                if (!isDelMode) {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            EntityWeeklyDetailActivity.startEntityWeeklyDetailActivity(mContext, entityid, recid);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 通知公告
     *
     * @param holder
     * @param item
     */
    private void handleNoticeMsg(BaseRecyclerViewHolder holder, NotifyMessageListModel item) {
        // Notice rows show title, content, sender and an optional header image from data1. Title
        // and content both take the read colouring, and only records of the notice entity are
        // clickable.
        TextView title = (TextView) holder.getView(R.id.title);
        TextView content = (TextView) holder.getView(R.id.item_content);
        TextView time = (TextView) holder.getView(R.id.item_time);
        TextView sender = (TextView) holder.getView(R.id.item_sender);
        ImageView view = (ImageView) holder.getView(R.id.item_img);

        title.setText(item.getMsgtitle());
        content.setText(item.getMsgcontent());
        time.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        sender.setText(item.getReccreatorname());
        // recversion stays 0 when data1 is empty, malformed or lacks the key (optInt returns 0 for
        // a missing key). It is passed to the notice screen on click.
        int recversion = 0;
        if (TextUtils.isEmpty(item.getMsgparam().data1)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(item.getMsgparam().data1);
                // getString throws when headimg is missing, which hides the image through the
                // catch; an empty value also hides it.
                String headimg = jsonObject.getString("headimg");
                recversion = jsonObject.optInt("recversion");
                if (TextUtils.isEmpty(headimg)) {
                    view.setVisibility(View.GONE);
                } else {
                    QuaroraImageLoader.getInstance().displayImage("http://crm.files.example:701/api/fileservice/read?fileid=" + headimg, view);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                view.setVisibility(View.GONE);
            }
        }


        if (item.getReadstatus() == 0) {// 未读
            title.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        } else {
            title.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
            content.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        }

        final String entityid = item.getEntityid();
        final String recid = item.getBusinessid();

        // Without both ids the method returns before any listener is set.
        if (TextUtils.isEmpty(entityid) || TextUtils.isEmpty(recid)) {
            return;
        }

        // Copied into a final local so that the anonymous listener can capture it.
        final int finalRecversion = recversion;
        switch (entityid) {
            case EntityDALEx.Entity_Notice:// 通知公告
                if (!isDelMode) {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateReadStatus(item);
                            NoticeInfoActivity.startNoticeInfoActivity(mContext, recid, finalRecversion);
                        }
                    });
                }
                break;
            default:
                if (!isDelMode) {
                    holder.getConvertView().setOnClickListener(null);
                }
                break;
        }
    }

    /**
     * Fills the shared header and body of dynamic-style rows: the creator photo from the file
     * service, the creator name and formatted time, then the dynamic fields built from data1 with
     * the message template and entity id. The reviewer list is rebuilt only when a reviewers
     * layout is passed, which work-report rows do; dynamic rows pass null for it and for the CC
     * label.
     */
    private void setContentView(NotifyMessageListModel item, RoundedImageView photo, TextView name, TextView cclabel, TextView tvDate, ViewStubDynamicLinearLayout llDynamicContent, LinearLayout reviewerslayout) {
        QuaroraImageLoader.getInstance().displayImage("http://crm.files.example:701/api/fileservice/read?filetype=1&fileid=" + item.getReccreatoricon(), photo);
        name.setText(item.getReccreatorname());
        tvDate.setText(CoreTimeUtils.dateToYYYYMMddHHMM(item.getReccreated()));
        String data1 = item.getMsgparam().data1;
        try {
            // Empty data1 or malformed JSON leaves the dynamic area and the reviewers as they
            // were; JSON errors are only logged.
            if (!TextUtils.isEmpty(data1)) {
                JSONObject dataJson = new JSONObject(data1);
                llDynamicContent.addDynamicViews(dataJson, item.getMsgparam().template, item.getEntityid());
                if (reviewerslayout != null) {
                    // Old reviewer views are removed first, so a recycled row does not accumulate
                    // them.
                    reviewerslayout.removeAllViews();
                    CustomizePageDynamicViewCommon.setUsersView(mContext, item.getMsgparam().copyusers, item.getMsgparam().approvalusers, reviewerslayout, cclabel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新已读未读状态
     *
     * @param model
     */
    private void updateReadStatus(NotifyMessageListModel model) {
        // Only unread messages change, so tapping a read message does not redraw the list. Only
        // the in-memory model is updated here; the full notifyDataSetChanged rebinds every row and
        // applies the read colouring again.
        if (model.getReadstatus() == 0) {
            model.setReadstatus(1);
            notifyDataSetChanged();
        }
    }

    /**
     * 关联的TextView显示左侧的实心圆
     *
     * @param textView
     * @param drawbaleId
     */
    private void handleTextViewDrawable(TextView textView, int drawbaleId) {
        // setCompoundDrawables draws only drawables that have bounds. Using the minimum size keeps
        // the dot at its intrinsic size, and this call replaces any left drawable a recycled view
        // had.
        Drawable drawable = mContext.getResources().getDrawable(drawbaleId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 将drawable的左右上下边框设定为TextView的
        textView.setCompoundDrawables(drawable, null, null, null); // 设置图片在文字的左边
    }

    /**
     * Empties the selection and rebinds all rows, so every visible checkbox is redrawn unchecked.
     */
    public void cleanAllSelected() {
        selecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * 选择
     *
     * @param msgid
     */
    private boolean checkSelect(String msgid) {
        // Toggles membership: an id already present is removed and an absent one is added, and
        // both cases return true. A null id changes nothing and returns false, which keeps
        // bindView from flipping the checkbox. Example: selecting "a" twice leaves the set empty.
        if (msgid != null) {
            if (selecteds.contains(msgid)) {
                selecteds.remove(msgid);
                return true;
            } else {
                selecteds.add(msgid);
                return true;
            }
        }
        return false;
    }
}
