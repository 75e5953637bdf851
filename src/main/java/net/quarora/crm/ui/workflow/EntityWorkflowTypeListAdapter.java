/*
 * Renders each workflow item by name and opens the add-workflow screen when a row is tapped. On a
 * tap it loads the item's entity, collects that entity's types, and counts them. With more than
 * one type it shows a single-choice picker first. With exactly one type it starts the add screen
 * directly. With none it does nothing.
 */
package net.quarora.crm.ui.workflow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

public class EntityWorkflowTypeListAdapter extends BaseRecyclerViewAdapter<CustomizeListItem> {

    public EntityWorkflowTypeListAdapter(Context context, List<CustomizeListItem> list) {
        super(context, R.layout.item_entity_workflowtype_list, list);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, CustomizeListItem type, int viewYype) {
        TextView approval_name = (TextView) holder.getView(R.id.approval_name);
        // The name comes from the "key1" entry of the item's value map; a null or empty value is
        // shown as an empty string.
        final String name = type.getValue().get("key1");
        approval_name.setText(TextUtils.isEmpty(name) ? "" : name);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityDALEx entityDALEx = EntityDALEx.get().queryEntityById(type.getItemId());
                // The types are looked up by the entity id of the entity found through the item
                // id, not by the item id itself.
                final List<EntityTypeDALEx> selectlist = EntityTypeDALEx.get().queryEntityTypeById(entityDALEx.getEntityid());
                List<String> contentlist = new ArrayList<>();
                // contentlist keeps the order of selectlist, so a picker position indexes straight
                // back into selectlist.
                for (EntityTypeDALEx entityType : selectlist) {
                    contentlist.add(entityType.getCategoryname());
                }
                String[] content = contentlist.toArray(new String[contentlist.size()]);
                if (content == null) {
                    return;
                }
                ArrayList<String> singleContents = new ArrayList<>();
                Collections.addAll(singleContents, content);

                // For example, three types give a three-entry picker, and choosing entry 1 uses
                // selectlist.get(1).
                if (content.length > 1) {
                    PickerView.builder ().setTitle ( "请选择流程类型" ).setPickerType(2).setContext ( mContext ).setSingleContents ( singleContents ).build ().showPickView ( new PickerView.singleContent () {
                        @Override
                        public void data(String content, int position) {
                            EntityTypeDALEx entityType = selectlist.get(position);
                            // Looks up the entity again through the chosen type's entity id, and
                            // the add screen receives that entity's id together with the item id,
                            // name and "key2" value.
                            EntityDALEx entityDALEx = EntityDALEx.get().queryEntityById(entityType.getEntityid());
                            EntityWorkflowAddActivityNew.startActivity(mContext, entityDALEx.getEntityid(), type.getItemId(), name, type.getValue().get("key2"), "", "");
                        }
                    } );
                }else if(content.length == 1){
                    // With a single type there is no choice to make, so the entity is looked up
                    // again by item id and the add screen opens at once. An empty type list
                    // matches neither branch, so the tap has no effect.
                    entityDALEx = EntityDALEx.get().queryEntityById(type.getItemId());
                    EntityWorkflowAddActivityNew.startActivity(mContext, entityDALEx.getEntityid(), type.getItemId(), name, type.getValue().get("key2"), "", "");
                }

            }
        });
    }
}
