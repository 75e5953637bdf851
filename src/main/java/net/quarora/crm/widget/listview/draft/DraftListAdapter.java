/*
 * Shows saved drafts in a RecyclerView, with a delete mode where rows are struck off one by one
 * and then removed on the server in a single batch. In normal mode, a row tap is forwarded to a
 * registered listener along with that row's Draft. changeMode toggles the modes. Entering delete
 * mode turns off pull-to-refresh on the parent XRecyclerView. Leaving it with pending removals
 * runs a delete task, and only a success result ends delete mode, clears the pending ids and asks
 * the activity and settings to refresh.
 */
package net.quarora.crm.widget.listview.draft;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.draft.Draft;
import net.quarora.crm.data.service.DraftService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.DraftBoxActivity;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class DraftListAdapter extends RecyclerView.Adapter<DraftListAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Toggled by changeMode. While true, each row's navigation icon acts as a remove button and
     * pull-to-refresh stays off.
     */
    private boolean deleteMode = false;
    /**
     * Held exactly as passed to the constructor, and removeItem deletes entries from this same
     * list.
     */
    private List<Draft>drafts = null;
    /**
     * Ids of drafts removed from the list in delete mode and waiting for the batch delete. They
     * are cleared only after a successful server result.
     */
    private List<String> delDraftIds = new ArrayList<>();
    BasicSherlockActivity mContext;
    XRecyclerView parent;


    public DraftListAdapter(BasicSherlockActivity context, XRecyclerView parent, ArrayList<Draft> drafts) {
        this.mContext = context;
        this.parent = parent;
        this.drafts = drafts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        // 使用注解的方式
        @BindView(R.id.draft_text_title)
        TextView draftTextTitle;
        @BindView(R.id.draft_text_group)
        TextView draftTextGroup;
        @BindView(R.id.draft_text_time)
        TextView draftTextTime;
        @BindView(R.id.draft_img_nav)
        public ImageView draftImgNav;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draft_list, parent, false);
        // Every row tap is handled by the adapter itself. onBindViewHolder stores the row's Draft
        // in the view tag so onClick can read it back.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setTag(drafts.get(position));
        String xwcreatetime = drafts.get(position).getXwcreatetime();
        if (!TextUtils.isEmpty(xwcreatetime)) {
            // Drops the last three characters. For example, a value ending in "10:15:30" is shown
            // ending in "10:15".
            holder.draftTextTime.setText(xwcreatetime.substring(0, xwcreatetime.length() - 3));
        }
        holder.draftTextTitle.setText(drafts.get(position).getXwmodename());
        holder.draftTextGroup.setText(drafts.get(position).getXwrelname());
        if (isDeleteMode()) {
            holder.draftImgNav.setImageResource(R.drawable.img_common_reduce);
            // The listener captures the position bound now. The full notifyDataSetChanged after
            // each removal rebinds every row, so the captured positions line up with the shortened
            // list again.
            holder.draftImgNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners set while in delete mode stay on the icon after the mode ends, so
                    // this check keeps them from removing rows in normal mode.
                    if (isDeleteMode()) {
                        removeItem(position);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            holder.draftImgNav.setImageResource(R.drawable.img_nav);
        }
    }


    @Override
    public int getItemCount() {
        return drafts.size();
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until setOnItemClickListener has been called.
        if (onItemClickLitener != null) {
            onItemClickLitener.onitemclick(v,(Draft)(v.getTag()));
        }
    }


    public interface OnItemClickListener {
        void onitemclick(View v, Draft draft);
    }

    private DraftListAdapter.OnItemClickListener onItemClickLitener = null;

    public void setOnItemClickListener(DraftListAdapter.OnItemClickListener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void changeMode() {
        // Without a parent the call does nothing, so delete mode can never be entered.
        if (parent != null) {
            if (!deleteMode) {
                deleteMode = true;
                parent.setPullRefreshEnabled(false);
                notifyDataSetChanged();
            } else {
                // Delete mode stays on until the server confirms the batch. With nothing removed,
                // it ends at once and no server call is made.
                if (delDraftIds.size() > 0) {
                    deleteDrafts();
                } else {
                    deleteMode = false;
                    parent.setPullRefreshEnabled(true);
                    notifyDataSetChanged();
                }
            }
        }
    }

    private void removeItem(int p) {
        delDraftIds.add(drafts.get(p).getXwdraftid());
        // The id is recorded before the draft leaves the list, so it can still be sent to the
        // server.
        drafts.remove(p);
    }

    private void deleteDrafts() {
        new SimpleDialogTask(mContext) {
            @Override
            public String onAsync() {
                DraftService service = new DraftService();
                // Sends every pending id in one call. The returned string is checked against the
                // success tag in onResult.
                return service.deleteDrafts(delDraftIds);
            }

            @Override
            public void onResult(Object result) {
                String r = (String) result;
                // Any other result leaves delete mode on with the ids still pending, so the next
                // changeMode call sends the same batch again. The rows already taken off the list
                // stay off.
                if (BaseResponseEntity.TAG_SUCCESS.equals(r)) {
                    deleteMode = false;
                    parent.setPullRefreshEnabled(true);
                    delDraftIds.clear();
                    if(mContext instanceof DraftBoxActivity){
                        ((DraftBoxActivity) mContext).refreshRightButton();
                    }
                    mContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SETTING));
                    notifyDataSetChanged();
                }
            }
        }.startTask();
    }

}
