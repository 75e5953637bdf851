/*
 * Binds a mixed list of payment plan entries and payment record entries into two row layouts. The
 * layout for each item comes from the numeric "rectype" value in its bean map: 1 gives a plan row
 * and 2 gives a record row. getItemMultiViewType and bindView both read that same value, so the
 * layout picked and the binder run match. Tapping a row opens CustomizeEditActivity for that row's
 * "recid", but only after the owner has set the matching editable flag and the entity id and name
 * setters.
 */
package net.quarora.crm.ui.contract;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.ui.customize.CustomizeEditActivity;

public class EntityReturnMoneyRecordListAdapter extends BaseRecyclerViewMultiTypeAdapter<DynamicEntityBean> {

    /**
     * These are the expected "rectype" values, and also the view type keys registered with
     * addItemType in the constructor.
     */
    public static final int PLAN = 1;
    public static final int PAY = 2;
    /**
     * Both flags start false, so row taps do nothing until setPlanEditable or setPaymentEditable
     * turns them on.
     */
    private boolean planEditable = false;
    private boolean paymentEditable = false;
    /**
     * Ids and names start as empty strings, not null. They are read when a row is tapped, not when
     * it is bound, so later setter calls also affect rows already on screen.
     */
    private String entityId_BackPaymentPlan = "";
    private String entityId_BackPaymentRecord = "";
    private String entityName_BackPaymentPlan = "";
    private String entityName_BackPaymentRecord = "";


    public EntityReturnMoneyRecordListAdapter(Context context, List<DynamicEntityBean> list) {
        super(context, list);
        addItemType(PLAN, R.layout.item_contract_pay_plan);
        addItemType(PAY, R.layout.item_contract_pay_record);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, DynamicEntityBean item, int position) {

        // A missing "rectype" makes toString throw NullPointerException, and a non-numeric one
        // makes Integer.valueOf throw. Any number other than 1 or 2 binds no text at all.
        switch (Integer.valueOf(item.getBeanMap().get("rectype").toString())) {
            case PLAN:
                handlePlan(holder, item);
                break;
            case PAY:
                handlePay(holder, item);
                break;
            default:
                break;
        }
        // The listener is set again on every bind because holders are reused, so the captured item
        // is the one now shown. Returning true consumes the long press, so the row's click
        // listener does not also fire.
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickLitener != null)
                    onItemLongClickLitener.onItemLongClick(view, item);
                return true;
            }
        });
    }

    @Override
    protected int getItemMultiViewType(int position) {
        return Integer.valueOf(getItem(position).getBeanMap().get("rectype").toString());
    }

    private void handlePlan(BaseRecyclerViewHolder holder, final DynamicEntityBean item) {
        TextView state = (TextView) holder.getView(R.id.record_state);
        TextView date = (TextView) holder.getView(R.id.record_date);
        TextView promisedate = (TextView) holder.getView(R.id.promisedate);
        TextView money = (TextView) holder.getView(R.id.record_money);
        TextView remark = (TextView) holder.getView(R.id.record_remark);

        // Every one of these keys must be present in the bean map, since toString on a missing
        // value throws. An empty value is shown as an empty field.
        String mony = item.getBeanMap().get("money").toString();
        String paydate = item.getBeanMap().get("paydate").toString();
        String remak = item.getBeanMap().get("remark").toString();
        String paystatus = item.getBeanMap().get("paystatus").toString();
        String promisedates = item.getBeanMap().get("promisedate").toString();

        state.setText(TextUtils.isEmpty(paystatus) ? "" : paystatus);
        date.setText("计划回款日期：" + paydate);
        money.setText("金额(元)：" + mony);
        remark.setText(TextUtils.isEmpty(remak) ? "" : remak);
        promisedate.setText("承诺回款日期：" + promisedates);

        // A tap opens the edit screen for this row's "recid", with a title made by formatting
        // common_edittitle with the plan entity name.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is checked at tap time, not at bind time.
                if (!planEditable) return;

                final String entityId = entityId_BackPaymentPlan;
                final String entityName = entityId_BackPaymentPlan;
                String recId = item.getBeanMap().get("recid").toString();
                CustomizeEditActivity.startCustomizeEditActivity(mContext, String.format(mContext.getString(R.string.common_edittitle), entityName_BackPaymentPlan),
                        recId, entityName, entityId, "", null);
            }
        });

    }

    private void handlePay(BaseRecyclerViewHolder holder, final DynamicEntityBean item) {
        TextView date = (TextView) holder.getView(R.id.record_date);
        TextView money = (TextView) holder.getView(R.id.record_money);
        TextView remark = (TextView) holder.getView(R.id.record_remark);
        TextView payer = (TextView) holder.getView(R.id.record_payer);

        // Record rows show a payer line in place of a status and a promised date. The same
        // missing-key rule applies.
        String mony = item.getBeanMap().get("money").toString();
        String paydate = item.getBeanMap().get("paydate").toString();
        String remak = item.getBeanMap().get("remark").toString();
        String payers = item.getBeanMap().get("payer").toString();

        date.setText("回款日期：" + paydate);
        money.setText("金额(元)：" + mony);
        remark.setText(TextUtils.isEmpty(remak) ? "" : remak);
        payer.setText("汇款人：" + payers);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check happens at tap time, so turning the flag on later enables rows that
                // are already bound.
                if (!paymentEditable) return;

                final String entityId = entityId_BackPaymentRecord;
                final String entityName = entityId_BackPaymentRecord;
                String recId = item.getBeanMap().get("recid").toString();
                CustomizeEditActivity.startCustomizeEditActivity(mContext, String.format(mContext.getString(R.string.common_edittitle), entityName_BackPaymentRecord),
                        recId, entityName, entityId, "", null);
            }
        });
    }

    /**
     * Neither editable setter refreshes the list, because rows read their flag only when tapped.
     */
    public void setPlanEditable(boolean planEditable) {
        this.planEditable = planEditable;
    }

    public void setPaymentEditable(boolean paymentEditable) {
        this.paymentEditable = paymentEditable;
    }

    /**
     * This id is read when a plan row is tapped and is passed to the edit screen.
     */
    public void setEntityId_BackPaymentPlan(String entityId_BackPaymentPlan) {
        this.entityId_BackPaymentPlan = entityId_BackPaymentPlan;
    }

    public void setEntityId_BackPaymentRecord(String entityId_BackPaymentRecord) {
        this.entityId_BackPaymentRecord = entityId_BackPaymentRecord;
    }

    /**
     * This name is used only to build the edit screen title for plan rows.
     */
    public void setEntityName_BackPaymentPlan(String entityName_BackPaymentPlan) {
        this.entityName_BackPaymentPlan = entityName_BackPaymentPlan;
    }

    public void setEntityName_BackPaymentRecord(String entityName_BackPaymentRecord) {
        this.entityName_BackPaymentRecord = entityName_BackPaymentRecord;
    }
}
