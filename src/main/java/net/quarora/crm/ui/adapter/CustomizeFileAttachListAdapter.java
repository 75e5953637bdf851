/*
 * Lists previously uploaded attachments, each with a checkbox the user toggles by tapping the row,
 * and reports which ones were picked. Two maps are keyed by file id. dataMap holds every model
 * currently supplied: the constructor and refreshList rebuild it, and addList extends it.
 * choiceIdMap records the toggle state of each row that was tapped. getSelectFiles joins the two
 * maps, keeping the models whose id is marked true.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentFileAttach;

/**
 * Desc:从相册选择文件（FileAttach控件中查看历史上传文件）
 */
public class CustomizeFileAttachListAdapter extends BaseRecyclerViewAdapter<FormFieldContentFileAttach.AttactListModel> {
    /**
     * Only rows that were tapped get an entry, and a missing id counts as unselected. Entries stay
     * here across refreshList.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();
    /**
     * Preserves insertion order. If two models share a file id, the later one replaces the
     * earlier.
     */
    private Map<String, FormFieldContentFileAttach.AttactListModel> dataMap = new LinkedHashMap<String, FormFieldContentFileAttach.AttactListModel>();

    public CustomizeFileAttachListAdapter(Context context, List<FormFieldContentFileAttach.AttactListModel> data) {
        super(context, R.layout.item_fileattach_list, data);
        // A null list is accepted here. refreshList and addList iterate their argument directly,
        // so they need a non-null list.
        if (data != null) {
            for (FormFieldContentFileAttach.AttactListModel model : data) {
                dataMap.put(model.getFileid(), model);
            }
        }
    }

    @Override
    public void refreshList(List<FormFieldContentFileAttach.AttactListModel> dataList) {
        super.refreshList(dataList);
        dataMap.clear();
        for (FormFieldContentFileAttach.AttactListModel model : dataList) {
            dataMap.put(model.getFileid(), model);
        }
    }

    @Override
    public void addList(List<FormFieldContentFileAttach.AttactListModel> dataList) {
        super.addList(dataList);
        for (FormFieldContentFileAttach.AttactListModel model : dataList) {
            dataMap.put(model.getFileid(), model);
        }
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final FormFieldContentFileAttach.AttactListModel file, int position) {
        RoundedImageView icon = holder.getView(R.id.item_icon);
        TextView name = holder.getView(R.id.item_name);
        TextView size = holder.getView(R.id.item_size);
        final CheckBox cb_selected = holder.getView(R.id.item_cb);
        name.setText(file.getFilename());
        size.setText(CoreFileUtils.getFormatDataSize(file.getFilesize()));
        // The icon is chosen from the file-name suffix through DocType.ofType, so a file's icon
        // depends only on its extension.
        String tag = CoreFileUtils.getFileSuffixes(file.getFilename());
        QuaroraImageLoader.getInstance().displayImage(DocType.ofType(tag).getResId(), icon);
        // The checkbox does not react to touches itself. The row's click handler toggles it, which
        // keeps choiceIdMap the only record of the state.
        cb_selected.setClickable(false);
        Boolean selected = choiceIdMap.get(file.getFileid());
        // An id that was never tapped has no entry and shows unchecked.
        cb_selected.setChecked(selected == null ? false : selected);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = cb_selected.isChecked();
                isChecked = !isChecked;
                cb_selected.setChecked(isChecked);
                choiceIdMap.put(file.getFileid(), cb_selected.isChecked());
            }
        });
    }

    public Map<String, FormFieldContentFileAttach.AttactListModel> getSelectFiles() {
        Map<String, FormFieldContentFileAttach.AttactListModel> resultMap = new LinkedHashMap<String, FormFieldContentFileAttach.AttactListModel>();
        // Entries marked false are skipped. The result follows HashMap key order, not list order.
        // A selected id with no model in dataMap is mapped to null.
        for (String key : choiceIdMap.keySet()) {
            if (choiceIdMap.get(key)) {
                resultMap.put(key, dataMap.get(key));
            }
        }
        return resultMap;
    }


}
