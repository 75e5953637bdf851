/*
 * Shows a list of options passed in by the caller, lets the user tick several of them, and returns
 * the ticked set to the caller. initValue reads the title, field name, all options and the
 * preselected options from the intent. initView then builds the list adapter, a popup listing the
 * current picks, and a counter layout that opens the popup and confirms the choice. The adapter's
 * selected map holds the live state: list taps, popup deletions and delete-all all change it, and
 * the popup or counter is refreshed from it afterwards. On confirm, that map and the field name go
 * back with RESULT_OK.
 */
package net.quarora.crm.ui.expandfield;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class FormFieldMultiSelectActivity extends BasicSherlockActivity {

    private String title;
    public static final String Title = "title";
    private String fieldname;
    /**
     * Fieldname is also the extra key under which the field name is sent back with the result.
     */
    public static final String Fieldname = "fieldname";

    @BindView(R.id.formfield_multiselect_listview)
    CustomizeXRecyclerView listView;
    private FormFieldMultiSelectAdapter adapter;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;
    private OptionsWindow optionsWindow;

    /**
     * Every option, in the iteration order of the passed map's values. The adapter uses this list
     * as its items.
     */
    private List<SingleOptionItem> data = new ArrayList<>();
    /**
     * Preselection read from the intent. initView copies it into the adapter, and after that only
     * the adapter's own map changes.
     */
    private Map<String, SingleOptionItem> selectedOps = new LinkedHashMap<>();
    public final static String Options = "Options";  // all options, id -> SingleOptionItem
    public final static String Selected = "selected";  // selected options, id -> SingleOptionItem

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formfield_multichoice);
        ButterKnife.bind(this);

        // initValue must run first because initView builds the adapter and the counter from data
        // and selectedOps.
        initValue();
        initView();
    }

    private void initView(){
        getDefaultNavigation().setTitle(title);
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(false);
        adapter = new FormFieldMultiSelectAdapter(this, data);
        adapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<SingleOptionItem>() {
            @Override
            public void OnItemClick(SingleOptionItem obj, int position) {
                // optionsWindow is assigned further down in initView, which finishes before any
                // tap can arrive, so it is set by the time this listener fires.
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(adapter.getSelected().size(), data.size());
            }
        });
        adapter.setSelected(selectedOps);
        // The cap equals the number of options, so every option can be picked, and the adapter's
        // default cap of 9 does not apply.
        adapter.setLimitMaxChoice(data.size());
        listView.setAdapter(adapter);

        optionsWindow = new OptionsWindow(this);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setCurrentStyle(3);
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
            @Override
            public void onDismissCallBack() {
                if(optionsWindow.isShowing()){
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
            public void OnItemDelete(String id) {
                // Deleting a pick in the popup also unticks it in the list, because the adapter
                // refreshes its rows.
                adapter.clearOneSelected(id);
                options_layout.setTextDetail(adapter.getSelected().size(), data.size());
            }
        });

        options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
            @Override
            public void OnLayoutClick() {
                // The layout's rotation tracks the popup: 180 while the popup is shown, 0 when it
                // is closed.
                if(optionsWindow.isShowing()){
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                }else{
                    optionsWindow.showAsDropDown(navigation);
                    options_layout.setRotation(180);
                }
            }

            @Override
            public void OnConfirmClick() {
                if(optionsWindow.isShowing()){
                    optionsWindow.dismiss();
                }
                // This local Intent hides the data field. The result carries the adapter's
                // selected map, not selectedOps.
                Intent data = new Intent();
                data.putExtra(Selected, new SerializableParams(adapter.getSelected()));
                data.putExtra(Fieldname, fieldname);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open popup, and only a press with the popup closed leaves
                // the screen without a result.
                if(optionsWindow.isShowing()){
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                }else{
                    finish();
                }
            }
        });
        // Sets the initial counter, for example the counts 2 and 5 when two of five options are
        // preselected.
        options_layout.setTextDetail(adapter.getSelected().size(), data.size());
    }

    private void initValue(){
        title = getIntent().getStringExtra(Title);
        fieldname = getIntent().getStringExtra(Fieldname);
        Map<String, SingleOptionItem> temp = null;
        // Without the Options extra, data stays empty and temp stays null.
        SerializableParams optionParam = (SerializableParams)getIntent().getSerializableExtra(Options);
        if(optionParam != null){
            temp = (Map<String, SingleOptionItem>)optionParam.get();
            data.clear();
            data.addAll(temp.values());
        }
        SerializableParams selectParam = (SerializableParams)getIntent().getSerializableExtra(Selected);
        // data is non-empty only when the Options extra was read, so temp is non-null inside this
        // block. With no options, any preselection is ignored.
        if(data.size() != 0 && selectParam != null){
            selectedOps.clear();
            selectedOps.putAll((Map<String, SingleOptionItem>)selectParam.get());
            // drop selections that are no longer among the available options
            Iterator<Map.Entry<String, SingleOptionItem>> iter = selectedOps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SingleOptionItem> singleitem = iter.next();
                if (!temp.keySet().contains(singleitem.getKey())) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Turns the current picks into popup rows, each keyed by option id with the option text under
     * key1. The order is the adapter map's insertion order.
     */
    protected List<OptionListItem> getOptionList(){
        List<OptionListItem> list = new ArrayList<>();
        for(SingleOptionItem singleOptionItem : adapter.getSelected().values()){
            OptionListItem item = new OptionListItem(singleOptionItem.getId());
            item.setValue("key1", singleOptionItem.getOption());
            list.add(item);
        }
        return list;
    }
}
