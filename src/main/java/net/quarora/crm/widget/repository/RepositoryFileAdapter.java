/*
 * Binds a RecyclerView list that mixes folders and documents and picks a layout for each item from
 * isDir. Folder rows show the name plus child folder and document counts. Document rows show
 * metadata and a mark once downloaded. Documents of the repository entity also get an operation
 * button that opens a finished download or starts a new one. Every row passes taps to the
 * inherited onClickListener with its item and position.
 */
package net.quarora.crm.widget.repository;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.model.repository.RepositoryDir;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class RepositoryFileAdapter extends BaseRecyclerViewMultiTypeAdapter<RepositoryFile>{

    public static final int TYPE_DOC = 1;
    public static final int TYPE_DIR = 2;
    /**
     * Passed to getChildDocCount when counting each folder's documents.
     */
    private String recId;

    public RepositoryFileAdapter(Context context, List<RepositoryFile> data, String recId) {
        super(context, data);
        // Each view type is registered here with its layout, so getItemMultiViewType may return
        // only TYPE_DOC or TYPE_DIR.
        addItemType(TYPE_DOC, R.layout.item_repository_doc);
        addItemType(TYPE_DIR, R.layout.item_repository_dir);
        this.recId = recId;
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // Items whose isDir is false must be RepositoryDoc, and those where it is true must be
        // RepositoryDir, because the two handlers cast to those types.
        return getItem(position).isDir() ? TYPE_DIR :TYPE_DOC;
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final RepositoryFile item, final int position) {
        //根据viewType的不同，加载不同的view
        switch (holder.getItemViewType()) {
            case TYPE_DOC:{
                handleDOCItem(holder, item);
                break;
            }
            case TYPE_DIR:{
                handleDIRItem(holder, item);
                break;
            }
        }
        // A new listener is set on each bind; when tapped it reads mData at the bound position,
        // and it does nothing while onClickListener is null.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) onClickListener.OnItemClick(mData.get(position), position);
            }
        });
    }

    private void handleDOCItem(BaseRecyclerViewHolder holder, final RepositoryFile item) {
        ImageView icon = (ImageView) holder.getView(R.id.item_repository_icon);
        ImageView mark = (ImageView) holder.getView(R.id.item_repository_mark);
        TextView name = (TextView) holder.getView(R.id.item_repository_name);
        TextView createTime = (TextView) holder.getView(R.id.item_repository_createtime);
        TextView size = (TextView) holder.getView(R.id.item_repository_size);
        TextView downloads = (TextView) holder.getView(R.id.item_repository_downloadcount);
        TextView praises = (TextView) holder.getView(R.id.item_repository_praisecount);
        LinearLayout pop = (LinearLayout) holder.getView(R.id.item_repository_pop);
        RelativeLayout container = (RelativeLayout) holder.getView(R.id.item_repository_container);
        ImageView operation = (ImageView) holder.getView(R.id.item_repository_operation);
        TextView download = (TextView) holder.getView(R.id.item_repository_docdownload);
        TextView praise = (TextView) holder.getView(R.id.item_repository_docpraise);
        TextView share = (TextView) holder.getView(R.id.item_repository_docshare);
        TextView uploader = (TextView) holder.getView(R.id.item_repository_uploader);

        RepositoryDoc doc = (RepositoryDoc)item;

        icon.setImageResource(doc.getIconResId());
        name.setText(doc.getDocumentName());
        createTime.setText(doc.getUpdateTime());
        size.setText(doc.getSize());
        downloads.setText(String.valueOf(doc.getDownloadCount()));
        praises.setText(String.valueOf(doc.getPraiseCount()));
        // 3: download finished
        mark.setVisibility(doc.getDownloadState() == 3 ?
                View.VISIBLE : View.GONE);

        // Only documents of the repository entity get the operation button; the others show the
        // uploader instead. getEntityId must not return null here.
        if(doc.getEntityId().equals(EntityDALEx.Entity_Repositoty)){
            uploader.setVisibility(View.GONE);
            operation.setVisibility(View.VISIBLE);
            operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepositoryDoc doc = (RepositoryDoc) item;
                    // The state is read at tap time, not at bind time, so a download that finished
                    // after binding is opened instead of started again. Only starting a download
                    // checks the connection first.
                    if(doc.getDownloadState() == 3){
                        DownloadOperateUtil.openDownload(doc.getDownloadBean(), (BasicSherlockActivity) mContext);
                    }else{
                        if (!CoreCommonUtil.isConnectInternet(mContext)) {
                            ((BasicSherlockActivity)mContext).onToastErrorMsg(mContext.getString(R.string.alert_cannotloadoffline));
                            return;
                        }
                        DownloadOperateUtil.startDownload(doc.getDownloadBean(), (BasicSherlockActivity) mContext);
                    }
                }
            });
        }else{
            uploader.setVisibility(View.VISIBLE);
            operation.setVisibility(View.GONE);
            uploader.setText(doc.getUploader());
        }
    }

    private void handleDIRItem(BaseRecyclerViewHolder holder, RepositoryFile item) {
        TextView name = (TextView) holder.getView(R.id.item_repository_name);
        TextView dirCount = (TextView) holder.getView(R.id.item_repository_dircount);
        TextView docCount = (TextView) holder.getView(R.id.item_repository_doccount);

        RepositoryDir dir = (RepositoryDir)item;
        name.setText(dir.getFolderName());
        // With 3 child folders this shows "3" followed by the folder label string; the document
        // count below follows the same pattern.
        dirCount.setText(String.valueOf(dir.getChildDirCount())+mContext.getString(R.string.knowledgebase_folder));
        docCount.setText(String.valueOf(dir.getChildDocCount(recId))+mContext.getString(R.string.knowledgebase_file));
    }
}
