/*
 * Lists daily reports in one of two modes: the user's own reports or reports received from others.
 * The mode is a single adapter-wide field set through setDailyType, and getItemMultiViewType
 * returns it for every position, so all rows share one layout and one binding path. Each row
 * computes a grouping key from its report date and hides its date header when the row just above
 * has the same key, which only groups correctly if the list is ordered by that key. Tapping any
 * row opens the daily detail screen for that item's record id.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import net.quarora.crm.data.model.office.DailyListItemModel;
import net.quarora.crm.ui.customize.CustomizeDynamicViewCommon;
import net.quarora.crm.ui.office.EntityDailyDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyListAdapter extends BaseRecyclerViewMultiTypeAdapter<DailyListItemModel> {

    /**
     * Registers one layout per mode, keyed by the same constants that getItemMultiViewType
     * returns.
     */
    public DailyListAdapter(Context context, List<DailyListItemModel> objectItems) {
        super(context, objectItems);
        addItemType(DailyListItemModel.DAILYTYPE_MINE,R.layout.item_daily_my_new);
        addItemType(DailyListItemModel.DAILYTYPE_RECEIVE,R.layout.item_daily_subnew);
    }

    /**
     * Field initializers run before the constructor body, so the mode defaults to mine even though
     * this field is declared after the constructor.
     */
    private int dailyType = DailyListItemModel.DAILYTYPE_MINE;

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final DailyListItemModel item, int pos) {
        // A mode value outside the two constants binds no views but still sets the click listener.
        switch (dailyType){
            case DailyListItemModel.DAILYTYPE_MINE:
                handleDailyTypeMine(holder,item,pos);
                break;
            case DailyListItemModel.DAILYTYPE_RECEIVE:
                handleDailyTypeReceive(holder,item,pos);
                break;
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EntityDailyDetailActivity.class);
                intent.putExtra(EntityDailyDetailActivity.RECID,item.getRecid());
                mContext.startActivity(intent);
            }
        });
    }

    private void handleDailyTypeReceive(BaseRecyclerViewHolder holder,final DailyListItemModel item,int position){
        View item_subdaily_topline = holder.getView(R.id.item_subdaily_topline);
        TextView item_subdaily_date = (TextView) holder.getView(R.id.item_subdaily_date);
        TextView item_subdaily_sendtime = (TextView) holder.getView(R.id.item_subdaily_sendtime);
        RoundedImageView item_subdaily_icon = (RoundedImageView) holder.getView(R.id.item_subdaily_icon);
        TextView item_subdaily_sender = (TextView) holder.getView(R.id.item_subdaily_sender);
        TextView item_subdaily_department = (TextView) holder.getView(R.id.item_subdaily_department);
        TextView item_subdaily_cc = (TextView) holder.getView(R.id.item_subdaily_cc);

        if(item == null){
            return;
        }
        // The key from dateToYYYYMMdd serves both as the header text and as the value compared
        // with the previous row.
        String currentYearWeek = CoreTimeUtils.dateToYYYYMMdd(item.getReportdate());
        // Reset to VISIBLE because a recycled holder may have hidden them for an earlier position.
        item_subdaily_date.setVisibility(View.VISIBLE);
        item_subdaily_topline.setVisibility(View.VISIBLE);
        item_subdaily_date.setText(currentYearWeek);
        item_subdaily_department.setText(item.getDeptname());
        item_subdaily_sender.setText(item.getReccreator_name());
        item_subdaily_sendtime.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm",item.getReccreated()));
        QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid="+item.getUsericon(),item_subdaily_icon);
        // Position 0 always shows its header. A later row hides its date and top line only when
        // both keys are non-empty and equal. Example: rows 3 and 4 with the same report day leave
        // row 4 without a header, while two empty keys keep the header, showing empty text.
        if(position != 0){
            // Only the adjacent earlier item is compared, so rows with the same key that are not
            // next to each other each show a header.
            String lastYearWeek = CoreTimeUtils.dateToYYYYMMdd(getItem(position - 1).getReportdate());
            if(!TextUtils.isEmpty(lastYearWeek) && !TextUtils.isEmpty(currentYearWeek) && lastYearWeek.equals(currentYearWeek)){
                item_subdaily_date.setVisibility(View.GONE);
                item_subdaily_topline.setVisibility(View.GONE);
            }
        }

        // Reset to VISIBLE first so that type 2 on an earlier bind does not stay hidden. Types
        // outside 0, 1 and 2 keep the text from the recycled holder.
        item_subdaily_cc.setVisibility(View.VISIBLE);
        switch (item.getReceivetype()){
            case 0:
                item_subdaily_cc.setText("");
                break;
            case 1:
                item_subdaily_cc.setText(mContext.getString(R.string.email_copyer));
                break;
            case 2:
                item_subdaily_cc.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void handleDailyTypeMine(BaseRecyclerViewHolder holder,final DailyListItemModel item,int position){
        View item_mydaily_marginView = holder.getView(R.id.item_mydaily_marginView);
        TextView item_mydaily_date = (TextView) holder.getView(R.id.item_mydaily_date);
        TextView item_mydaily_time = (TextView) holder.getView(R.id.item_mydaily_time);
        RoundedImageView item_mydaily_icon = (RoundedImageView) holder.getView(R.id.item_mydaily_icon);
        TextView item_mydaily_sender = (TextView) holder.getView(R.id.item_mydaily_sender);
        LinearLayout item_mydaily_content = (LinearLayout) holder.getView(R.id.item_mydaily_content);
        TextView item_mydaily_reviewers = (TextView) holder.getView(R.id.item_mydaily_reviewers);
        TextView item_mydaily_copyusers = (TextView) holder.getView(R.id.item_mydaily_copyusers);
        TextView item_mydaily_topdate = (TextView) holder.getView(R.id.item_mydaily_topdate);
        RelativeLayout item_mydaily_comlayout = (RelativeLayout) holder.getView(R.id.item_mydaily_comlayout);
        if(item == null){
            return;
        }

        item_mydaily_topdate.setText(CoreTimeUtils.dateToFormat("yyyy年MM月dd日",item.getReportdate()));
        item_mydaily_sender.setText(item.getReccreator_name());
        item_mydaily_time.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm",item.getReccreated()));
        item_mydaily_copyusers.setText(item.getCopyusers());
        item_mydaily_reviewers.setText(item.getViewusers());

        QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid="+item.getUsericon(),item_mydaily_icon);

        // The key here is a week label from getWeekYear rather than a day. Rows in the same week
        // therefore share one header.
        String currentYearWeek = getWeekYear(item.getReportdate());
        item_mydaily_date.setVisibility(View.VISIBLE);
        item_mydaily_date.setText(currentYearWeek);

        // The margin view separates every row except the first. Unlike the received mode, there is
        // no top line, and an empty week label keeps the header visible.
        if(position != 0){
            item_mydaily_marginView.setVisibility(View.VISIBLE);
            String lastYearWeek = getWeekYear(getItem(position - 1).getReportdate());
            if(!TextUtils.isEmpty(lastYearWeek) && !TextUtils.isEmpty(currentYearWeek) && lastYearWeek.equals(currentYearWeek)){
                item_mydaily_date.setVisibility(View.GONE);
            }
        }else{
            item_mydaily_marginView.setVisibility(View.GONE);
        }
        // Cleared before rebuilding because setDynamicView adds to a container that may still hold
        // views from an earlier bind.
        item_mydaily_content.removeAllViews();
        String tempdata =  item.getTempdata();
        String tempcontent =  item.getTempcontent();
        // tempcontent must be a JSON object with a "format" array, and tempdata must be a JSON
        // object. On JSONException, only the stack trace is printed and the content area stays
        // empty after the earlier clear.
        try {
            JSONObject tempcontentJSON = new JSONObject(tempcontent);
            JSONObject tempdataJson = new JSONObject(tempdata);
            JSONArray  formatjson =  tempcontentJSON.getJSONArray("format");
            //开始设置动态布局
            CustomizeDynamicViewCommon.setDynamicView(mContext,tempdataJson,formatjson,item_mydaily_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every position returns the same type, so the adapter never mixes the two layouts.
     */
    @Override
    protected int getItemMultiViewType(int position) {
        return dailyType;
    }


    /**
     * Only stores the mode and does not rebind. Rows already bound keep their old layout until the
     * adapter is notified.
     */
    public void setDailyType(int dailyType){
        this.dailyType = dailyType;
    }

    /**
     * Returns an empty string for an empty date or when no local week row contains the date.
     * Otherwise it builds the week-number label, with the row's start and end dates formatted as
     * yyyy-MM-dd; the start date is held in `weekend`. Example: week number 12 produces a label
     * containing 12 followed by the start and end dates.
     */
    private String getWeekYear(String currantDate){
        String text = "";
        if(!TextUtils.isEmpty(currantDate)){
            EntityYearWeekDALEx entityYearWeekDALEx = EntityYearWeekDALEx.get().queryInWeek(currantDate);
            if(entityYearWeekDALEx != null){
                String weekend = CoreTimeUtils.getDateFormate(entityYearWeekDALEx.getWeekstart(), "yyyy-MM-dd");
                String enddate = CoreTimeUtils.getDateFormate(entityYearWeekDALEx.getWeekend(),"yyyy-MM-dd");
                text = String.format("第%d周  %s 至 %s", entityYearWeekDALEx.getWeeknum(), weekend, enddate);
            }
        }
        return  text;
    }

}
