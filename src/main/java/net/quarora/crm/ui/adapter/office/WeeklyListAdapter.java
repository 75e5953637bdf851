/*
 * Lists weekly reports in one of two layouts, and weeklyType chooses the layout for the whole list
 * rather than for each item. The "mine" layout is a card showing the report type, recipients and
 * template-driven content. The "received" layout is a row showing the sender, their department and
 * checkboxes for whether a plan and a summary exist. getItemMultiViewType returns weeklyType for
 * every position, so the view type and the bind path always agree. Tapping any row opens the
 * detail screen for its record id, and week headers come from getWeekYear through the local
 * year-week table.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.data.model.office.WeeklyListItemModel;
import net.quarora.crm.ui.customize.CustomizeDynamicViewCommon;
import net.quarora.crm.ui.office.EntityWeeklyDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyListAdapter extends BaseRecyclerViewMultiTypeAdapter<WeeklyListItemModel> {

    /**
     * Holds the single layout type shared by every row, and starts as the "mine" type.
     */
    private int weeklyType = WeeklyListItemModel.WEEKLYLISTTYPE_MINE; //begin 1001

    public WeeklyListAdapter(Context context, List<WeeklyListItemModel> data) {
        super(context, data);
        // Each layout is registered under the same constant that bindView switches on, which keeps
        // the inflated layout and the handler that binds it matched.
        addItemType(WeeklyListItemModel.WEEKLYLISTTYPE_MINE, R.layout.item_weeklylist_my);
        addItemType(WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE, R.layout.item_weeklylist_sub);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder,final WeeklyListItemModel item, int position) {
        // A weeklyType that matches neither case binds no fields, though the click listener is
        // still set.
        switch (weeklyType) {
            case WeeklyListItemModel.WEEKLYLISTTYPE_MINE:
                handleWeeklyTypeMine(holder, item, position);
                break;
            case WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE:
                handleWeeklyTypeReceive(holder, item, position);
                break;
        }
        // A new listener replaces the old one on every bind, so a recycled row always opens the
        // record of its current item.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EntityWeeklyDetailActivity.class);
                intent.putExtra(EntityWeeklyDetailActivity.RECID, item.getRecid());
                mContext.startActivity(intent);
            }
        });
    }

    private void handleWeeklyTypeMine(BaseRecyclerViewHolder holder, WeeklyListItemModel item, int position) {
        View marginView = holder.getView(R.id.item_myweekly_marginView);
        TextView type = (TextView) holder.getView(R.id.item_myweekly_type);
        TextView date = (TextView) holder.getView(R.id.item_myweekly_date);
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_myweekly_icon);
        TextView sender = (TextView) holder.getView(R.id.item_myweekly_sender);
        TextView time = (TextView) holder.getView(R.id.item_myweekly_time);
        TextView reviewers = (TextView) holder.getView(R.id.item_myweekly_reviewers);
        TextView cc = (TextView) holder.getView(R.id.item_myweekly_cc);
        LinearLayout content = (LinearLayout) holder.getView(R.id.item_myweekly_content);
        RelativeLayout comlayout = (RelativeLayout) holder.getView(R.id.item_myweekly_comlayout);
        // The views are looked up first, so a null item leaves the recycled views unchanged.
        if (item == null) {
            return;
        }
        sender.setText(item.getReccreator_name());
        time.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", item.getReccreated()));
        cc.setText(item.getCopyusers());
        reviewers.setText(item.getViewusers());
        QuaroraImageLoader.getInstance().displayImage("http://crm.customer.example:701/api/fileservice/read?fileid=" + item.getUsericon(), icon);
        date.setText(getWeekYear(item.getReportdate()));

        if (position == 0) {
            marginView.setVisibility(View.GONE);
        } else {
            marginView.setVisibility(View.VISIBLE);
        }
        Drawable circle_green = mContext.getResources().getDrawable(R.drawable.circle_green);
        Drawable circle_orang = mContext.getResources().getDrawable(R.drawable.circle_orange);

        circle_green.setBounds(0, 0, circle_green.getMinimumWidth(), circle_green.getMinimumHeight());
        circle_orang.setBounds(0, 0, circle_orang.getMinimumWidth(), circle_orang.getMinimumHeight());
        // Week type 0 gets the plan label with a green dot and type 1 gets the summary label with
        // an orange dot. Any other value clears the label, dot and colour so a recycled row shows
        // none.
        if (item.getWeektype() == 0) {
            type.setText("周计划");
            type.setCompoundDrawables(circle_green, null, null, null);
            type.setTextColor(mContext.getResources().getColor(R.color.green_crm));
        } else if (item.getWeektype() == 1) {
            type.setText("周总结");
            type.setTextColor(mContext.getResources().getColor(R.color.yellow1));
            type.setCompoundDrawables(circle_orang, null, null, null);
        } else {
            type.setCompoundDrawables(null, null, null, null);
            type.setText("");
            type.setTextColor(mContext.getResources().getColor(R.color.gray_font_1));
        }

        // Rebuilds the content: the "format" array in tempcontent describes the fields and
        // tempdata holds their values. Invalid JSON or a missing "format" key throws a
        // JSONException, which is printed and leaves the content empty.
        content.removeAllViews();
        String tempdata = item.getTempdata();
        String tempcontent = item.getTempcontent();
        try {
            JSONObject tmp = new JSONObject(tempcontent);
            JSONObject data = new JSONObject(tempdata);
            JSONArray records = tmp.getJSONArray("format");
            CustomizeDynamicViewCommon.setDynamicView(mContext, data, records, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleWeeklyTypeReceive(BaseRecyclerViewHolder holder, WeeklyListItemModel item, int position) {
        View topline = holder.getView(R.id.item_subweekly_topline);
        TextView date = (TextView) holder.getView(R.id.item_subweekly_date);
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_subweekly_icon);
        TextView sender = (TextView) holder.getView(R.id.item_subweekly_sender);
        TextView department = (TextView) holder.getView(R.id.item_subweekly_department);
        TextView tvplan = (TextView) holder.getView(R.id.item_subweekly_tvplan);
        TextView tvsummary = (TextView) holder.getView(R.id.item_subweekly_tvsummary);
        CheckBox cbsummary = (CheckBox) holder.getView(R.id.item_subweekly_cbsummary);
        CheckBox cbplan = (CheckBox) holder.getView(R.id.item_subweekly_cbplan);
        TextView cc = (TextView) holder.getView(R.id.item_subweekly_cc);

        if (item == null) {
            return;
        }
        sender.setText(item.getReccreator_name());
        QuaroraImageLoader.getInstance().displayImage("http://crm.customer.example:701/api/fileservice/read?fileid=" + item.getUsericon(), icon);
        department.setText(item.getDeptname());
        // Each row starts with its header shown, because a recycled holder may have hidden it.
        String year = getWeekYear(item.getReportdate());
        date.setVisibility(View.VISIBLE);
        topline.setVisibility(View.VISIBLE);
        date.setText(year);
        // A row hides its week header and top line when the row above it has the same header. For
        // example, if rows 0 and 1 fall in one week, only row 0 shows the header. Empty headers
        // never count as equal, so rows whose week is unknown each keep theirs.
        if (position != 0) {
            String last_year = getWeekYear(getItem(position - 1).getReportdate());
            if (!TextUtils.isEmpty(last_year) && !TextUtils.isEmpty(year) &&
                    last_year.equals(year)) {
                date.setVisibility(View.GONE);
                topline.setVisibility(View.GONE);
            }
        }
        // Case 0 clears the text but does not touch visibility. Only cases 1 and 2 set visibility.
        switch (item.getReceivetype()) {
            case 0:
                cc.setText("");
                break;
            case 1:
                cc.setVisibility(View.VISIBLE);
                cc.setText(mContext.getString(R.string.email_copyer));
                break;
            case 2:
                cc.setVisibility(View.INVISIBLE);
                break;
        }
        // A non-zero issummary checks the summary box and colours its text blue, and 0 unchecks it
        // and colours it gray. isweekly drives the plan box the same way below.
        if (item.getIssummary() == 0) {
            cbsummary.setChecked(false);
            tvsummary.setTextColor(mContext.getResources().getColor(R.color.gray_font_1));
        } else {
            cbsummary.setChecked(true);
            tvsummary.setTextColor(mContext.getResources().getColor(R.color.blue_crm));
        }
        if (item.getIsweekly() == 0) {
            cbplan.setChecked(false);
            tvplan.setTextColor(mContext.getResources().getColor(R.color.gray_font_1));
        } else {
            cbplan.setChecked(true);
            tvplan.setTextColor(mContext.getResources().getColor(R.color.blue_crm));
        }
    }

    /**
     * Returns the same type for every position, so all rows share one layout.
     */
    @Override
    protected int getItemMultiViewType(int position) {
        return weeklyType;
    }

    /**
     * Only stores the type and does not refresh the list. Rows already on screen keep their layout
     * until they are bound again.
     */
    public void setWeeklyType(int type) {
        weeklyType = type;
    }

    /**
     * Same lookup as in the detail adapter: it returns an empty string when the date is empty or
     * no week is found. Otherwise it returns the week number followed by the start and end dates
     * as yyyy-MM-dd.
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
