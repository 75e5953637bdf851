/*
 * Single-choice filter whose options come from the field's data source: a list of recent weeks, a
 * comma-separated list, or a local data dictionary. Options are kept in models as text/value
 * pairs. The picker shows their texts, and a pick is mapped back by text, stored with setValue and
 * passed to the callback. setValue(String) works the other way, resolving a stored value to its
 * display text through the same list and falling back to the raw value.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.app.Activity;
import android.content.Context;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterActivity;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterSingleSelectModel extends AbsFilterSelectModel {

    public static final int Type_SingleSelect = 3;//单选字段
    /**
     * Filled by setOptions only in the desModel constructor; with the other constructor it stays
     * empty and the picker has no entries.
     */
    protected List<FilterOptionModel> models = new ArrayList<FilterOptionModel>();

    public FilterSingleSelectModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
    }

    public FilterSingleSelectModel(FieldFilterDesModel desModel) {
        super(desModel);
        setOptions(desModel.getViewconfig().getDatasource());
    }

    @Override
    public void onSelect(Context context, AbsFilterModel.SelectCallback callback) {
        // Contexts of any other type return without showing the picker or calling back.
        if(!(context instanceof BasicSherlockActivity) && !(context instanceof FilterActivity)){
            return;
        }
        showSingleOptionsPopWin((Activity)context, callback);
    }

    public void showSingleOptionsPopWin(Context context, AbsFilterModel.SelectCallback callback){
        List<String> options = new ArrayList<String>();
        for(FilterOptionModel option : models){
            options.add(option.getText());
        }
        // Texts are passed in models order, so the picker's position n lines up with models index
        // n.
        showSingleSelectPopWin(context, options.toArray(new String[options.size()]), callback);
    }

    private void showSingleSelectPopWin(Context context, final String[] optionsText, final AbsFilterModel.SelectCallback callback){
        if(optionsText == null)return;
        ArrayList<String> cloption=new ArrayList<String>();
        Collections.addAll(cloption, optionsText);

        final PickerView pcImpl = PickerView.builder()
                .setTitle(CrmAppContext.getContext().getString(R.string.common_pleasechoose) + label)
                .setPickerType(2)
                .setContext(context)
                .setSingleContents(cloption)
                .build();
        pcImpl.showPickView(new PickerView.singleContent() {
            @Override
            public void data(String content, int position) {
                FilterOptionModel option = null;
                // Matching is by text, not position, and the loop does not stop early. With
                // duplicate texts, the last matching option is chosen.
                for(FilterOptionModel item : models){
                    if(item.getText().equals(optionsText[position])){
                        option = item;
                    }
                }
                // setValue runs even if no text matched, receiving null, but the callback fires
                // only for a match.
                setValue(option);
                if(option != null && callback != null){
                    callback.onResult(option);
                }
            }
        });
    }

    private void setOptions(ViewConfigModel.FieldDataSource data) {
        models.clear();
        // Every list starts with a "no limit" entry whose value is empty; the two comma-list
        // branches below clear it away.
        models.add(new FilterOptionModel(CrmAppContext.getContext().getString(R.string.common_nolimit), ""));
        if (data != null) {
            String sourcekey = data.getSourceKey();
            // Each week becomes one option: the text joins start and end formatted as yyyy-MM-dd,
            // and the value is the formatted start date alone.
            if (ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(sourcekey)) {
                List<EntityYearWeekDALEx> weeks = EntityYearWeekDALEx.get().queryRecentlyWeeks();
                for (EntityYearWeekDALEx week : weeks) {
                    String weekstart = CoreTimeUtils.getDateFormate(week.getWeekstart(), "yyyy-MM-dd");
                    String weekend = CoreTimeUtils.getDateFormate(week.getWeekend(), "yyyy-MM-dd");
                    String text = weekstart + " 至 " + weekend;
                    String value = weekstart;

                    models.add(new FilterOptionModel(text, value));
                }
            } else if ("emailfilter".equals(sourcekey)) {
                // Values are zero-based positions: source id "x,y" yields ("x","0") and ("y","1").
                models.clear();
                String[] datas = data.getSourceId().split(",");
                for (int j = 0; j < datas.length; j++) {
                    models.add(new FilterOptionModel(datas[j], j + ""));
                }
            }else if (ViewConfigModel.FieldDataSource.SourceKey_DesktopFilter.equals(sourcekey)) {
                // Same as above but one-based: "x,y" yields ("x","1") and ("y","2").
                models.clear();
                String[] datas = data.getSourceId().split(",");
                for (int j = 0; j < datas.length; j++) {
                    models.add(new FilterOptionModel(datas[j], j + 1 + ""));
                }
            } else {
                String type = data.getType();
                String sourceid = data.getSourceId();
                // Only local-type sources load options, and sourceid must parse as an integer or
                // Integer.valueOf throws NumberFormatException. Other types keep just the "no
                // limit" entry.
                if (ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
                    List<EntityDataDicDALEx> datadics = EntityDataDicDALEx.get().queryByTypeId(Integer.valueOf(sourceid));
                    for (EntityDataDicDALEx datadic : datadics) {
                        String text = datadic.getDataval();
                        String value = String.valueOf(datadic.getDataid());

                        models.add(new FilterOptionModel(text, value));
                    }
                }
            }
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        FilterOptionModel option = null;
        for(FilterOptionModel item : models){
            // The last option with an equal value wins. Example: an empty value matches the "no
            // limit" entry, so its localized label is shown.
            if(item.getValue().equals(value)){
                option  = item;
            }
        }
        if(option != null){
            setTextValue(option.getText());
        }else{
            // A value with no matching option is displayed as itself.
            setTextValue(value);
        }
    }
}
