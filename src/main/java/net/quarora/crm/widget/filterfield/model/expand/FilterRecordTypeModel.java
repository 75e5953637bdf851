/*
 * Shows an entity's record types in a single-choice picker and reports the chosen type's category
 * name and id. The desModel constructor loads the types once by entity id and builds a name list
 * in the same order, so a picker position indexes straight back into typelist. toSql turns the
 * stored id into an equality condition on filterid. setValue copies both value and text from the
 * option.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.text.TextUtils;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterRecordTypeModel extends AbsFilterSelectModel {


    /**
     * Kept index-aligned with typelist; the picker's position is used as an index into typelist.
     */
    List<String> entitytypename=new ArrayList<String>();
    List<EntityTypeDALEx> typelist;
    String selectname="";

    public FilterRecordTypeModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
    }

    public FilterRecordTypeModel(FieldFilterDesModel desModel) {
        super(desModel);
        // Only this constructor fills the lists; the other constructor leaves typelist null and
        // the name list empty.
        typelist = EntityTypeDALEx.get().queryEntityTypeById(desModel.getEntityid());

        for(EntityTypeDALEx tmptype: typelist){
            entitytypename.add(tmptype.getCategoryname());
        }
    }

    @Override
    public void onSelect(Context context, final AbsFilterModel.SelectCallback callback) {

        BasicSherlockActivity activity = (BasicSherlockActivity)context;

        final PickerView pcImpl = PickerView.builder()
                .setTitle(context.getString(R.string.alert_selecttype))
                .setPickerType(2)
                .setContext(activity)
                .setSingleContents(entitytypename)
                .build();

        pcImpl.showPickView(new PickerView.singleContent() {
            @Override
            public void data(String content, int position) {
                EntityTypeDALEx entityType = typelist.get(position);
                selectname=entityType.getCategoryname();
                // The option goes only to the callback; nothing here stores it as the field's
                // value.
                callback.onResult(new FilterOptionModel(entityType.getCategoryname(), entityType.getCategoryid()));

            }
        });
    }

    @Override
    public String toSql() {
        // Example: filterid xtype with value 3 gives xtype = '3'. A blank value or filterid yields
        // an empty string, meaning no condition.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(filterid)) return "";
        return filterid + " = '" + value + "'";
    }

    @Override
    public void setValue(FilterOptionModel stringModel) {
        // Both fields are taken straight from the option, so stringModel must not be null.
        value = stringModel.getValue();
        textValue = stringModel.getText();
    }
}
