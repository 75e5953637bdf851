/*
 * A single-choice field that picks a schedule type. Entries from the local data dictionary fill
 * alloptions, and only those with recstatus 1 also fill canselectoptions. limitOptions narrows the
 * list a click offers, and cannotSelectOptions removes ids from it. A click builds coloured
 * OptionItemModels and opens SingleOptionSettingActivity. The chosen id returns through setValue,
 * which updates selected and the label and notifies OnValueChangeListener. COLOR_ARRAY is shared
 * with the schedule text field, so a given id gets the same colour in both.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.ui.schedule.SingleOptionSettingActivity;
import net.quarora.crm.ui.schedule.model.OptionItemModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldContentScheduleType extends FormFieldContentBase implements View.OnClickListener {
    public static final int Type_ScheduleType = 899;


    @BindView(R.id.formfield_labelchoose)
    TextView button_label;

    /**
     * The current choice, or null; getValue returns its id, and isEmpty is true only when it is
     * null.
     */
    SingleOptionItem selected;
    private OnValueChangeListener onValueChangeListener;

    private List<OptionItemModel> optionList;
    private OptionItemModel selectedOption;
    /**
     * In ADD mode the first setValue shows the prompt text instead of an option; the flag is then
     * cleared.
     */
    private boolean firstIn = true;

    /**
     * Every dictionary entry, whatever its recstatus; an empty value falls back to this list.
     */
    private List<SingleOptionItem> alloptions = new ArrayList<>();
    /**
     * The selectable entries; setValue, getOptions and all the designate methods search only this
     * list.
     */
    private List<SingleOptionItem> canselectoptions = new ArrayList<>();

    private List<SingleOptionItem> limitOptions = new ArrayList<>(); // 界面展示设置的限制
    private List<SingleOptionItem> cannotSelectOptions = new ArrayList<>(); //js的限制

    /**
     * Seven colours indexed by (id + 6) % 7, so ids 1 to 7 use them in order and then wrap around.
     */
    public static final int[] COLOR_ARRAY = {R.color.orange_crm, R.color.blue_crm3, R.color.purple, R.color.green_crm
            , R.color.red_crm, R.color.cyan, R.color.yellow};


    public FormFieldContentScheduleType(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode fieldMode) {
        super(context, model, fieldMode);

        // There is no null check here, unlike the text field, so the model must be non-null.
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_common_scheduletype, this);
        ButterKnife.bind(this);


        setLabel(model.getFieldlabel());
        setHint(getContext().getString(R.string.common_pleaseinput) + model.getFieldlabel());
        setIsReadOnly(model.getViewrules().getIsreadonly() == 1);
        setFieldMaxLength(model.getViewconfig().getMaxLength());

        setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);

        // The whole field is the click target; onClick does the work.
        setOnClickListener(this);

        // Options must be loaded before the default is looked up, because setValue searches
        // canselectoptions.
        setOptions(model.getViewconfig().getDatasource());

        for(SingleOptionItem item:canselectoptions){

            // The default is applied only if it matches a selectable id; otherwise selected stays
            // null and the label is left as inflated.
            if(item.getId().equals(model.getViewconfig().getDefaultValue()))
                setValue(model.getViewconfig().getDefaultValue());
        }

    }

    private void setOptions(ViewConfigModel.FieldDataSource dataSource) {

        if (dataSource != null) {
            String type = dataSource.getType();
            String sourceid = dataSource.getSourceId();

            if (ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
                // sourceid must be numeric, or Integer.valueOf throws NumberFormatException. Any
                // other source type leaves both lists empty.
                List<EntityDataDicDALEx> tmp = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceid));
                for (EntityDataDicDALEx item : tmp) {
                    alloptions.add(new SingleOptionItem(item.getDataval(), item.getDataval(), String.valueOf(item.getDataid())));
                    if (item.getRecstatus() == 1) {
                        canselectoptions.add(new SingleOptionItem(item.getDataval(), item.getDataval(), String.valueOf(item.getDataid())));
                    }
                }
            }
        }
    }


    @Override
    public Object getValue() {
        return selected == null ? null : selected.getId();
    }

    @Override
    public void setValue(Object value) {
        String tmpcode = value == null ? "" : value.toString();

        if (!TextUtils.isEmpty(tmpcode)) {

            // Every item is checked and there is no break, so the last matching id wins; with no
            // match the previous selection stays.
            for (SingleOptionItem item : canselectoptions) {

                if (item.getId().equals(tmpcode))
                    selected = item;
            }
        } else {

            // A null or empty value falls back to the entry at index 2 of alloptions.
            selected = alloptions.get(2);
        }

        // The listener below still fires on this first call, even though the label shows the
        // prompt.
        if(firstIn&& fieldmode == FormFieldLabelContainer.Mode.ADD){

            button_label.setText(getContext().getString(R.string.alert_choicetype));
            firstIn = false;
        }else{

            button_label.setText(selected.getOption());
        }

        if (onValueChangeListener != null)
            onValueChangeListener.onValueChange(selected);
    }


    @Override
    public String getShowValue() {
        return selected.getText();
    }

    @Override
    public void clearValue() {

        // Only the selection is cleared; the label text and the listener are not touched.
        selected = null;
    }

    public void setMaxLength(int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
    }


    @Override
    public void setHint(String hint) {
        super.setHint(hint);


    }

    @Override
    public String fieldValidate() {
        contentValidate();

        if (validIsReadOnly())
            return "";

        if (!validRequired())
            return hint;
        return "";
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        // The flag is only recorded; onClick checks it to ignore clicks.
        this.isReadOnly = isReadOnly;
    }

    @Override
    public IFormFieldLimit setFieldMaxLength(int maxLength) {
        super.setFieldMaxLength(maxLength);

        setMaxLength(maxLength);

        return this;
    }

    @Override
    public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
        super.setFieldAllowEmpty(isAllowEmpty);

        return this;
    }

    @Override
    public String contentValidate() {

        if (validIsReadOnly())
            return "";

        if (!validRequired())
            return hint;
        return "";
    }

    public List<SingleOptionItem> getOptions() {
        return canselectoptions;
    }


    /**
     * limitOptions is replaced each time. The other two lists are seeded only while empty, so
     * without a dictionary source the limits become the selectable set.
     */
    public void setLimitOptions(List<SingleOptionItem> limitOptions) {
        this.limitOptions.clear();
        this.limitOptions.addAll(limitOptions);

        if (this.canselectoptions.size() == 0)
            this.canselectoptions.addAll(limitOptions);

        if (alloptions.size() == 0) {
            alloptions.addAll(limitOptions);
        }
    }



    public void setCannotSelectOptions(List<SingleOptionItem> cannotSelectOptions) {
        // Exclusions accumulate across calls; only clearFilter empties them.
        this.cannotSelectOptions.addAll(cannotSelectOptions);
    }

    public SingleOptionItem getSelected() {
        return selected;
    }


    @Override
    public void clearFilter() {
        this.limitOptions.clear();
        this.cannotSelectOptions.clear();
    }

    @Override
    public boolean setValueByName(Object option) {


        // Only the first comma-separated part is matched against item text; for "A,B" only "A"
        // counts. The result is true only when the matched id differs from the current value.
        String[] valueArraeis = option.toString().split(",");

        List<SingleOptionItem> options = getOptions();
        if (options != null) {
            for (SingleOptionItem item : options) {
                if (item.getText().equals(valueArraeis[0])) {

                    String oldvalue = getValue() == null ? "" : (String) getValue();
                    if (!oldvalue.equals(item.getId())) {
                        setValue(item.getId());
                        return true;
                    }
                }
            }
        }
        return false;

    }

    @Override
    public void designateDataSource(Object value) {

        if (value == null || TextUtils.isEmpty(value.toString()))
            return;

        // The value is a comma-separated id list; "1,3" keeps the selectable items with ids 1 and
        // 3. Ids that match nothing are ignored.
        List<String> arrays = Arrays.asList(value.toString().split(","));
        List<SingleOptionItem> options = getOptions();
        List<SingleOptionItem> limits = new ArrayList<>();
        for (SingleOptionItem optionItem : options) {
            if (arrays.contains(optionItem.getId())) {
                limits.add(optionItem);
            }
        }
        setLimitOptions(limits);
    }

    @Override
    public void designateFilterDataSource(Object value) {
        if (value == null || TextUtils.isEmpty(value.toString()))
            return;

        // Same id matching as designateDataSource, but the matches are added to the excluded
        // options.
        List<String> arrays = Arrays.asList(value.toString().split(","));
        List<SingleOptionItem> options = getOptions();
        List<SingleOptionItem> limits = new ArrayList<>();
        for (SingleOptionItem optionItem : options) {
            if (arrays.contains(optionItem.getId())) {
                limits.add(optionItem);
            }
        }
        setCannotSelectOptions(limits);
    }

    @Override
    public void designateDataSourceByName(Object value) {

        if (value == null || TextUtils.isEmpty(value.toString()))
            return;

        // Items are matched by their display text instead of their id.
        List<String> arrays = Arrays.asList(value.toString().split(","));
        List<SingleOptionItem> options = getOptions();
        List<SingleOptionItem> limits = new ArrayList<>();
        for (SingleOptionItem optionItem : options) {
            if (arrays.contains(optionItem.getText())) {
                limits.add(optionItem);
            }
        }
        setLimitOptions(limits);
    }

    @Override
    public void designateFilterDataSourceByName(Object value) {

        if (value == null || TextUtils.isEmpty(value.toString()))
            return;

        // Matches by display text and adds them to the excluded options.
        List<String> arrays = Arrays.asList(value.toString().split(","));
        List<SingleOptionItem> options = getOptions();
        List<SingleOptionItem> limits = new ArrayList<>();
        for (SingleOptionItem optionItem : options) {
            if (arrays.contains(optionItem.getText())) {
                limits.add(optionItem);
            }
        }
        setCannotSelectOptions(limits);
    }


    @Override
    public void onClick(View v) {
        // Focus is requested before the guards, so it moves even when the click is then ignored.
        this.requestFocus();

        if (this.isReadOnly)
            return;

        if (this.canselectoptions.size() == 0)
            return;


        if (jsValidListener != null) {
            String filterJS = model.getExpandJS()==null?"":model.getExpandJS().getFilterjs();

            if (!TextUtils.isEmpty(filterJS))
                jsValidListener.onJSValidListener(filterJS);
        }


        List<SingleOptionItem> options = new ArrayList<SingleOptionItem>();
        // For example, with selectable ids 1,2,3, no limits and 2 excluded, the activity offers 1
        // and 3.
        if (limitOptions.size() > 0) {
            options.addAll(limitOptions);
        } else
            options.addAll(canselectoptions);


        //取出js过滤的选项值
        Iterator<SingleOptionItem> it = options.iterator();
        List<String> tmpvalues = new ArrayList<>();

        for (int i = 0; i < cannotSelectOptions.size(); i++) {
            tmpvalues.add(cannotSelectOptions.get(i).getId());
        }

        while (it.hasNext()) {
            SingleOptionItem tmpitem = it.next();
            if (tmpvalues.contains(tmpitem.getId()))
                it.remove();
        }

        showSingleOptionsPopWin(options);
    }


    /**
     * The current selection, if any, is compared by id for every option. If nothing matches,
     * selectedOption keeps its previous value.
     */
    public void showSingleOptionsPopWin(List<SingleOptionItem> options) {
        if(optionList == null)
            optionList = new ArrayList<>();
        // The list is reused between clicks, so it is cleared before rebuilding.
        optionList.clear();

        for (int i = 0; i < options.size(); i++) {
            SingleOptionItem item = options.get(i);

            // ids start at 1, so id 1 maps to the first color
            OptionItemModel model = new OptionItemModel(item.getId(), item.getText(), item.getText(), COLOR_ARRAY[(Integer.valueOf(item.getId()) + COLOR_ARRAY.length - 1) % COLOR_ARRAY.length]);

            // selectedOption points to the model of the current choice so the activity can mark
            // it.
            if (selected != null && TextUtils.equals(item.getId(), selected.getId())) {
                selectedOption = model;
            }

            optionList.add(model);
        }

        // The result comes back in the "tag_selectedoption" extra and goes through setValue by id,
        // which updates the label and fires the listener.
        SingleOptionSettingActivity.startActivity(getContext(), optionList, selectedOption,getContext().getString(R.string.alert_choicetype), "选择类型，便于您区分和统计日程", "", new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                selectedOption = (OptionItemModel) data.getSerializableExtra("tag_selectedoption");
                setValue(selectedOption.getId());
            }
        });

    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    /**
     * Each limited option becomes {"key": id as string, "value": option}. A JSONException is
     * printed and the array built so far is returned.
     */
    @Override
    public JSONArray getDesignateDataSelect() {

        JSONArray array = new JSONArray();
        try {

            for(SingleOptionItem item:limitOptions){

                JSONObject tmp = new JSONObject();
                tmp.put("key", ""+item.getId());
                tmp.put("value",item.getOption());
                array.put(tmp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    @Override
    public JSONArray getDesignateFilterDataSource() {
        // Same key/value form as getDesignateDataSelect, built from the excluded options.
        JSONArray array = new JSONArray();
        try {

            for(SingleOptionItem item:cannotSelectOptions){

                JSONObject tmp = new JSONObject();
                tmp.put("key", ""+item.getId());
                tmp.put("value",item.getOption());
                array.put(tmp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Called at the end of every setValue with the new selection, which may be null when no id
     * matched.
     */
    public interface OnValueChangeListener {

        void onValueChange(SingleOptionItem selectedText);
    }
}
