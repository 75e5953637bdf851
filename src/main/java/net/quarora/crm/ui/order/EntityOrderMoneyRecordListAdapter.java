/*
 * Binds a mixed list of order payment rows, each a DynamicEntityBean whose map value "type" picks
 * one of two layouts: 0 for a payment plan and 1 for a payment record. getItemMultiViewType and
 * bindView both read that same key, so the layout inflated and the binder used for a row agree.
 * Each row shows fixed map values behind literal labels and hands long presses to the listener set
 * on the adapter. A tap opens the edit form for the row's recid, but only after
 * setEnableEdit(true) has been called.
 */
package net.quarora.crm.ui.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class EntityOrderMoneyRecordListAdapter extends BaseRecyclerViewMultiTypeAdapter<DynamicEntityBean>{

    //回款计划
    private static final int PLAN = 0;
    //回款记录
    private static final int PAY = 1;
    /**
     * Read when a row is tapped, not when it is bound, so changing it takes effect on rows already
     * on screen without a rebind; it starts false, which makes taps do nothing.
     */
    private boolean enableEdit;



    public EntityOrderMoneyRecordListAdapter(Context context, List<DynamicEntityBean> list) {
        super(context, list);
        // These two ids must be the values stored under "type"; no other value has a layout
        // registered here.
        addItemType(PLAN, R.layout.item_order_pay_plan);
        addItemType(PAY, R.layout.item_order_pay_record);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final DynamicEntityBean item, int position) {
        // Requires each row to hold a "type" entry whose text parses as an integer, such as "0" or
        // "1"; any other number matches no case and leaves the row's views unset.
        int type = Integer.valueOf(item.getBeanMap().get("type").toString());
        switch (type) {
            case PLAN:
                handlePlan(holder, item);
                break;
            case PAY:
                handlePay(holder, item);
                break;
        }
        // Set again on every bind because holders are recycled: the listener must capture the item
        // now shown, not the one the view held before.
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemLongClickLitener!=null){
                    onItemLongClickLitener.onItemLongClick(v,item);
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // and open the edit form.
                return true;
            }
        });

    }

    @Override
    protected int getItemMultiViewType(int position) {
        DynamicEntityBean data = getItem(position);
        return Integer.valueOf(data.getBeanMap().get("type").toString());
    }

    /**
     * Binds a plan row; unlike a record row it also shows the pay status and the promised date,
     * and each key read below must exist in the map.
     */
    private void handlePlan(BaseRecyclerViewHolder holder, final DynamicEntityBean item) {
        TextView record_state = (TextView) holder.getView(R.id.record_state);
        TextView record_date = (TextView) holder.getView(R.id.record_date);
        TextView record_promisedate = (TextView) holder.getView(R.id.promisedate);// 承诺日期
        TextView record_money = (TextView) holder.getView(R.id.record_money);
        TextView record_remark = (TextView) holder.getView(R.id.record_remark);
        String money = item.getBeanMap().get("backpaymentmoney").toString();
        String date = item.getBeanMap().get("backpaymentdate").toString();
        String remark = item.getBeanMap().get("remark").toString();
        String paystatus = item.getBeanMap().get("paystatus").toString();
        String promisedate = item.getBeanMap().get("backpaymentpromisedate").toString();

        record_state.setText(TextUtils.isEmpty(paystatus)?"":paystatus);
        record_date.setText("计划回款日期："+date);
        record_money.setText("金额(元)："+money);
        // The remark label comes from a string resource while the other labels are literals; an
        // empty remark leaves just the label.
        String str = mContext.getString(R.string.clockin_remarkwithcolon);
        String ToEmpty = TextUtils.isEmpty(remark) ? "" : remark;
        record_remark.setText(str+ToEmpty);
        record_promisedate.setText("承诺回款日期："+promisedate);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!enableEdit){
                    return;
                }
                // Opens the edit form for this plan's recid, using the same entity id string that
                // the list activity keeps as PLAN_ENTITYID, together with
                // EntityDALEx.Entity_OrderPlan.
                CustomizeEditActivity.startCustomizeEditActivity(
                        mContext,
                        "编辑回款计划",
                        item.getBeanMap().get("recid").toString(),
                        "11fb78de-6b5f-4e87-a4a0-95d82794efb9",
                        EntityDALEx.Entity_OrderPlan,
                        "", null);
            }
        });
    }

    private void setData(DynamicEntityBean item,String entityid,TextView... textViews){
        StringBuffer buffer = new StringBuffer();
        List<String> key = new ArrayList<>();
        for(String k:item.getBeanMap().keySet()){
            key.add(k);
        }
        for(int i = 0 ; i<key.size();i++){
            buffer.append(i==key.size()-1?("'"+key.get(i)+"'"):("'"+key.get(i)+"'"+","));
        }
        List<EntityFieldDALEx> fieldlabel = EntityFieldDALEx.get().queryEntityFields(buffer.toString(),entityid);
        for(int i = 0 ; i<textViews.length;i++){
            if(i>=fieldlabel.size()){
                textViews[i].setVisibility(View.GONE);
            }else {
                textViews[i].setText(fieldlabel.get(i).getFieldlabel()+"："+item.getBeanMap().get(fieldlabel.get(i).getFieldname()).toString());
            }
        }
    }

    /**
     * Binds a record row: date, amount, remark and the payer from "backpaymentuser", with no
     * status or promised date.
     */
    private void handlePay(BaseRecyclerViewHolder holder, final DynamicEntityBean item) {
        TextView record_date = (TextView) holder.getView(R.id.record_date);
        TextView record_money = (TextView) holder.getView(R.id.record_money);
        TextView record_remark = (TextView) holder.getView(R.id.record_remark);
        TextView record_payer = (TextView) holder.getView(R.id.record_payer);
        String money = item.getBeanMap().get("backpaymentmoney").toString();
        String date = item.getBeanMap().get("backpaymentdate").toString();
        String remark = item.getBeanMap().get("remark").toString();
        String user = item.getBeanMap().get("backpaymentuser").toString();
        record_date.setText("回款日期："+date);
        record_money.setText("金额(元)："+money);
        String str = mContext.getString(R.string.clockin_remarkwithcolon);
        String ToEmpty = TextUtils.isEmpty(remark) ? "" : remark;
        record_remark.setText(str+ToEmpty);
        record_payer.setText("汇款人："+user);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!enableEdit){
                    return;
                }
                // Same flow as the plan row, but with the record's id string and
                // EntityDALEx.Entity_OrderRecord, the entity the activity also offers for adding
                // records.
                CustomizeEditActivity.startCustomizeEditActivity(
                        mContext,
                        "编辑回款记录",
                        item.getBeanMap().get("recid").toString(),
                        "4c0e007a-a5f5-48a7-8557-8fa231e066c9",
                        EntityDALEx.Entity_OrderRecord,
                        "", null);
            }
        });

    }

    /**
     * The activity calls this once the permission reply contains OrderPaymentEdit.
     */
    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
    }
}
