/*
 * Binds one approval-history row per entry: the approver's avatar, name, status, time and remark,
 * plus a list of attached files. Rows that share an item code with the row above are drawn as one
 * group, so only the first row of each group shows the node header. Each row owns a nested file
 * list. That list's adapter is created once and then given new data when the row is bound again.
 * Tapping a file opens a one-choice popup that previews PDFs and downloads any other file.
 */
package net.quarora.crm.ui.workflow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.entity.workflow.WorkflowCaseItemListEntity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dialog.select.SelectWindow;
import net.quarora.crm.widget.file.FileViewUtil;

/**
 * 类描述：审批流程适配器
 */
public class EntityWorkflowStatusListAdapter extends BaseRecyclerViewAdapter<WorkflowCaseItemListEntity.DataModel.Result> {

    public EntityWorkflowStatusListAdapter(Context context, List<WorkflowCaseItemListEntity.DataModel.Result> items) {
        super(context, R.layout.item_workflow_auditstatus, items);
    }

    /**
     * Called for every bound row, including recycled views, so each visibility check sets the view
     * in both branches; otherwise a reused row would keep the previous item's state.
     */
    @Override
    protected void convert(BaseRecyclerViewHolder holder, WorkflowCaseItemListEntity.DataModel.Result entity, int position) {
        TextView textView_name = (TextView) holder.getView(R.id.name);
        TextView textView_status = (TextView) holder.getView(R.id.status);
        TextView textView_time = (TextView) holder.getView(R.id.time);
        TextView textView_remark = (TextView) holder.getView(R.id.remark);
        RoundedImageView iv_photo = (RoundedImageView) holder.getView(R.id.photo);
        LinearLayout layout_margin = (LinearLayout) holder.getView(R.id.layout_margin);
        TextView tv_nodeName = (TextView) holder.getView(R.id.tv_nodename);
        View view_margin = holder.getView(R.id.view_margin);
        TextView tv_notice = (TextView) holder.getView(R.id.tv_notice);
        RecyclerView rv_files = (RecyclerView) holder.getView(R.id.id_file_rv);
        LinearLayout idLnFile = (LinearLayout) holder.getView(R.id.id_ln_file);
        // The attachment section shows only for a non-null, non-empty file list; null and empty
        // both hide it.
        if (entity.getFilejson() != null && !entity.getFilejson().isEmpty()) {
            //此处判断是否有数据
            idLnFile.setVisibility(View.VISIBLE);

        } else {
            idLnFile.setVisibility(View.GONE);
        }

        // The first row has nothing to compare against, so it always opens a group with its node
        // name, no top spacer and no notice.
        if (position == 0) {
            layout_margin.setVisibility(View.VISIBLE);
            view_margin.setVisibility(View.GONE);
            tv_nodeName.setText(entity.nodename);
            tv_notice.setVisibility(View.GONE);
        } else {
            view_margin.setVisibility(View.VISIBLE);
            // Grouping compares this row's item code with the previous row's. An empty code always
            // shows a header, an equal code hides it, and a different code shows it. Example:
            // codes A, A, B give header, hidden, header.
            String preItemCode = getItem(position - 1).itemcode;
            String curItemCode = getItem(position).itemcode;
            if (TextUtils.isEmpty(curItemCode)) {
                layout_margin.setVisibility(View.VISIBLE);
                tv_notice.setVisibility(View.GONE);
                tv_nodeName.setText(entity.nodename);
            } else {
                if (curItemCode.equals(preItemCode))
                    layout_margin.setVisibility(View.GONE);
                else {
                    layout_margin.setVisibility(View.VISIBLE);
                    tv_nodeName.setText(entity.nodename);
                    // Only node type 1 shows the tips message, prefixed with "*"; any other type
                    // hides the notice.
                    if (entity.nodetype == 1) {
                        tv_notice.setVisibility(View.VISIBLE);
                        tv_notice.setText("*" + entity.tipsmsg);
                    } else {
                        tv_notice.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The avatar source is picked in order: a locally stored icon record for this id, then the
        // file service by id, then the built-in contact placeholder when there is no icon id.
        if (!TextUtils.isEmpty(entity.usericon)) {
            // When a local icon record exists, its stored path is loaded through the head-image
            // scheme rather than fetched by id.
            if (EntityIconDALEx.get().isExist(entity.usericon)) {
                EntityIconDALEx iconEntity = (EntityIconDALEx) EntityIconDALEx.get().findById(entity.usericon);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconEntity.getIconpath()), iv_photo);
            } else {
                QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid=" + entity.usericon, iv_photo);
            }
        } else {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_dynamic_contact, iv_photo);
        }
        textView_name.setText(entity.username);
        // casestatus, suggest and recupdated hold the flow status, comment and creation time
        // copied in by the activity's transData.
        textView_status.setText(entity.casestatus);
        textView_time.setText(CoreTimeUtils.getDateFormate(entity.recupdated, "yyyy-MM-dd HH:mm"));
        textView_remark.setText(entity.suggest);
        // The nested list is set up once per row view; when the view is recycled, the existing
        // layout manager is kept.
        if (rv_files.getLayoutManager() == null) {
            rv_files.setLayoutManager(new LinearLayoutManager(CrmAppContext.getContext()));
        }
        // The file adapter is created only for the first item bound to this view; later binds hand
        // it the new item's files through setNewData, which is why the click listener reads
        // fileAdapter's current data at click time.
        if (rv_files.getAdapter() == null) {
            final WorkFlowItemFileAdapter fileAdapter = new WorkFlowItemFileAdapter(entity.getFilejson());
            rv_files.setAdapter(fileAdapter);
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position here is the index in the nested file list, not the row position.
                    clickFile(view, fileAdapter.getData().get(position).getFileid(), fileAdapter.getData().get(position).getFilename());
                }
            });
        } else {
            ((WorkFlowItemFileAdapter) rv_files.getAdapter()).setNewData(entity.getFilejson());
        }

    }

    /**
     * Builds a single action chosen by extension: PDFs get a preview entry (type 0) and every
     * other file gets a download entry (type 1).
     */
    private void clickFile(View view, String fileid, String filename) {
        // The extension is lowercased so "REPORT.PDF" is treated like "report.pdf"; the contains
        // check also matches any extension that includes "pdf".
        String extension = FileUtils.getFileExtension(filename).toLowerCase();
        List<SelectWindow.ItemBean> itemBeens = new ArrayList<>();
        if (extension.toLowerCase().contains("pdf")) {
            itemBeens.add(new SelectWindow.ItemBean()
                            .setType(0)
                            .setContent("预览")
            );
        } else {
            itemBeens.add(new SelectWindow.ItemBean()
                    .setType(1)
                    .setContent("下载")
            );
        }
        // The popup uses the tapped view's context, and the callback receives the entry the user
        // picks.
        SelectWindow.create().showWindow(view.getContext(), itemBeens, new SelectWindow.TransferListener() {
            @Override
            public void CallBack(SelectWindow.ItemBean bean) {
                switch (bean.getType()) {
                    // Type 0 is only offered when the extension contains "pdf", so the preview
                    // branch is the one reached here.
                    case 0:
                        //查看pdf文件

                        if (extension.contains("pdf"))
                            FileViewUtil.create().ViewPdf(fileid);
                        else
                            FileViewUtil.create().downLoadFile(fileid, filename, (BasicSherlockActivity) CrmAppContext.getContext());
                        break;
                    // The download entry, offered for every file that is not a PDF.
                    case 1:
                        FileViewUtil.create().downLoadFile(fileid, filename, (BasicSherlockActivity) CrmAppContext.getContext());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
