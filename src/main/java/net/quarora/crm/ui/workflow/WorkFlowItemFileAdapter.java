/*
 * Shows the file name of each attached file of a workflow item in a row of item_work_flow_file.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.workflow.WorkflowCaseItemListEntity;

public class WorkFlowItemFileAdapter extends BaseQuickAdapter<WorkflowCaseItemListEntity.DataModel.FilejsonBean,BaseViewHolder> {


    public WorkFlowItemFileAdapter(@Nullable List<WorkflowCaseItemListEntity.DataModel.FilejsonBean> data) {
        super(R.layout.item_work_flow_file,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkflowCaseItemListEntity.DataModel.FilejsonBean item) {
        TextView tv = helper.getView(R.id.id_tv_file);
        // The text is set on each bind, so a recycled row always shows the current item's file
        // name.
        tv.setText(item.getFilename());
    }
}
