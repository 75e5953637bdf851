/*
 * Shows a checkbox list of filter options, lets the user tick several of them and returns the
 * ticked set to the caller. initValue must run before initView: it copies the preselected map and
 * the full option map out of the launching Intent into selectedOps and data. initView then hands
 * both to a FilterMultiSelectAdapter, which keeps its own copy of the selection keyed by option
 * value. A list click rebuilds the OptionsWindow popup list and refreshes the "selected of total"
 * count in OptionsConfirmLayout, and deletions from the popup refresh the count. Confirm sends the
 * adapter's map back wrapped in SerializableParams together with the field name.
 */
package net.quarora.crm.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class FilterMultiSelectActivity extends BasicSherlockActivity {
    /**
     * Selected carries a map from value to FilterOptionModel, both into and out of this screen;
     * Options carries the full option map and is only read here.
     */
    public static final String Selected = "selected";

    public static final String Options = "Options";
    public static final String Title = "title";
    public static final String Fieldname = "fieldname";

    @BindView(R.id.formfield_multiselect_listview)
    CustomizeXRecyclerView listView;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;

    private FilterMultiSelectAdapter adapter;
    private OptionsWindow optionsWindow;
    private String title;
    private String fieldname;
    private List<FilterOptionModel> data = new ArrayList<>();
    /**
     * Seed selection for the adapter; setSelected copies it, so ticks made later on this screen do
     * not change this map.
     */
    private Map<String, FilterOptionModel> selectedOps = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formfield_multichoice);
        ButterKnife.bind(this);
        initValue();
        initView();
    }


    private void initView() {
        getDefaultNavigation().setTitle(title);
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(false);
        adapter=new FilterMultiSelectAdapter(this,data);
        adapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<FilterOptionModel>() {
            @Override
            public void OnItemClick(FilterOptionModel item, int position) {
                // After each click the popup list is rebuilt from the adapter's current selection,
                // and the count shows the selection size against the number of options.
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(adapter.getSelected().size(), data.size());
            }
        });
        adapter.setSelected(this.selectedOps);
        // Using data.size() replaces the adapter's default limit of 9, so every option can be
        // ticked.
        adapter.setLimitMaxChoice(data.size());
        listView.setAdapter(adapter);

        // The adapter must already exist here because getOptionList reads its selection; the item
        // click listener above only uses optionsWindow on later clicks, by which time it is set.
        optionsWindow = new OptionsWindow(this);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setCurrentStyle(3);
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
            @Override
            public void onDismissCallBack() {
                if (optionsWindow.isShowing()) {
                    options_layout.setRotation(0);
                }
            }

            @Override
            public void OnItemDeleteAll() {
                adapter.cleanAllSelected();
                options_layout.setTextDetail(adapter.getSelected().size(), data.size());
            }
        });
        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
            @Override
            public void OnItemDelete(String key) {
                // Removing one key from the popup unticks that row through the adapter's redraw
                // and refreshes the count.
                adapter.clearOneSelected(key);
                options_layout.setTextDetail(adapter.getSelected().size(), data.size());
            }
        });
        options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
            @Override
            public void OnLayoutClick() {
                // The same layout toggles the popup below the navigation bar, and it is rotated to
                // 180 while the popup is open and back to 0 when it closes.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    optionsWindow.showAsDropDown(navigation);
                    options_layout.setRotation(180);
                }
            }

            @Override
            public void OnConfirmClick() {
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                }
                Intent intent=new Intent();
                // The result uses the adapter's map rather than selectedOps, so it reflects every
                // tick and deletion made here; clearing everything returns an empty map.
                intent.putExtra(Selected,new SerializableParams(adapter.getSelected()));
                intent.putExtra(Fieldname,fieldname);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open popup; only a press with the popup closed finishes,
                // and it sets no result.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    finish();
                }
            }
        });
        options_layout.setTextDetail(adapter.getSelected().size(), data.size());

    }

    /**
     * Both extras are optional: without Selected nothing starts ticked, and without Options the
     * list is empty.
     */
    private void initValue() {
        title = getIntent().getStringExtra(Title);
        fieldname= getIntent().getStringExtra(Fieldname);
        SerializableParams selected= (SerializableParams) getIntent().getSerializableExtra(Selected);
        if(selected!=null){
            selectedOps.clear();
            selectedOps.putAll((Map<String,FilterOptionModel>)selected.get());
        }
        SerializableParams options= (SerializableParams) getIntent().getSerializableExtra(Options);
        if(options!=null){
           Map<String ,FilterOptionModel> map=(Map<String ,FilterOptionModel>)options.get();
           data.clear();
           // Only the map's values are kept, in the map's iteration order; selection is later
           // matched through each option's getValue(), not through these keys.
           data.addAll(map.values());
        }

    }
    /**
     * Turns each selected option into an OptionListItem built from its value, with its text stored
     * under "key1", in the selection map's insertion order; an empty selection gives an empty
     * list.
     */
    protected List<OptionListItem> getOptionList(){
        List<OptionListItem> list=new ArrayList<OptionListItem>();
        for(FilterOptionModel model:adapter.getSelected().values()){
                OptionListItem item=new OptionListItem(model.getValue());
                item.setValue("key1",model.getText());
                list.add(item);
        }
        return list;
    }

}
