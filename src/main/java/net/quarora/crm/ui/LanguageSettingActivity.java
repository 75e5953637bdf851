/*
 * Lists the stored language types, marks the app's current one, lets the user tap another and
 * applies it on save. initView must run before initData, because initData clears and refills the
 * list and notifies the adapter that initView creates. dataList is shared: the adapter draws from
 * it and the row click handler rewrites its check flags, while selectedType holds the picked
 * language for saveLanguageMode. Saving a changed language writes it to the current user's record,
 * updates the language environment, finishes the cached activities, clears the cache and opens
 * NewHomeActivity. Otherwise save just closes the screen.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.LanguageTypeDALEx;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;
import net.quarora.crm.util.MultiLanguageUtil;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class LanguageSettingActivity extends BasicSherlockActivity {

    @BindView(R.id.languagelist)
    CustomizeXRecyclerView listview;

    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    private LanguageAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so filling it and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    private List<LanguageSettingModel> dataList;

    //选择的类型
    private MultiLanguageType selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languagesetting);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getString(R.string.setting_changelanguage));
        initView();
        initData();
    }

    private void initData(){
        // Cleared first so a repeated call does not add each language twice.
        dataList.clear();
        List types = LanguageTypeDALEx.get().findAll();
        // With no last language type, every row keeps the false flag it was built with and none is
        // checked.
        selectedType = CrmAppContext.getInstance().getLastLanguageType();
        if(types != null && types.size() > 0){
            for(LanguageTypeDALEx typeDALEx : (List<LanguageTypeDALEx>) types){
                LanguageSettingModel model = new LanguageSettingModel(typeDALEx,false);
                if(selectedType != null){
                    // Rows are matched by key: with a last type key of "B" and rows "A", "B", only
                    // row "B" is checked.
                    if(typeDALEx.getKey().equals(selectedType.typeKey)){
                        model.setChoosed(true);
                    }else{
                        model.setChoosed(false);
                    }
                }
                dataList.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initView(){
        getDefaultNavigation().setRightButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguageMode();
            }
        });
        listview.setEmptyView(emptyview);
        listview.setPullRefreshEnabled(false);
        // Pull-to-refresh and load-more are both off, so the list shows only what initData loads.
        listview.setLoadingMoreEnabled(false);

        dataList = new ArrayList<>();
        adapter = new LanguageAdapter(this,R.layout.item_languagetypelist,dataList);
        listview.setAdapter(adapter);

    }

    private void saveLanguageMode(){
        // Saving applies only when a type is selected and either no last type exists or its key
        // differs. Picking the language already in use takes the else branch and just finishes.
        if(selectedType != null && (CrmAppContext.getInstance().getLastLanguageType() == null || !CrmAppContext.getInstance().getLastLanguageType().typeKey.equals(selectedType.typeKey))){
            //修改DB中数据
            UserDalex curUserDALEx = UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());
            curUserDALEx.setLanguagetype(selectedType.typeKey);
            UserDalex.get().save(curUserDALEx);

            MultiLanguageUtil.updateLanguageEnviroment(this,selectedType);

            // The cached activities are finished and the cache is cleared before NewHomeActivity
            // is started.
            CrmObjectCache.getInstance().finishAllActivity();
            CrmObjectCache.getInstance().clearCache();

            Intent intent = new Intent();
            intent.setClass(this, NewHomeActivity.class);
            LanguageSettingActivity.this.startActivity(intent);
        }else{
            finish();
        }
    }

    /**
     * One list row: a language record plus whether it shows the check mark.
     */
    class LanguageSettingModel{
        LanguageTypeDALEx typeDALEx;
        boolean isChoosed;

        public LanguageSettingModel(LanguageTypeDALEx typeDALEx, boolean isChoosed) {
            this.typeDALEx = typeDALEx;
            this.isChoosed = isChoosed;
        }

        public LanguageTypeDALEx getTypeDALEx() {
            return typeDALEx;
        }

        public void setTypeDALEx(LanguageTypeDALEx typeDALEx) {
            this.typeDALEx = typeDALEx;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean choosed) {
            isChoosed = choosed;
        }
    }

    class LanguageAdapter extends BaseRecyclerViewAdapter<LanguageSettingModel>{

        public LanguageAdapter(Context context, int layoutResId, List<LanguageSettingModel> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(final BaseRecyclerViewHolder holder,final LanguageSettingModel item, int position) {
            TextView languageType = holder.getView(R.id.language_type);
            ImageView imageView = holder.getView(R.id.language_choose);

            languageType.setText(item.getTypeDALEx().getDispaly());
            // The check icon is removed from layout when not chosen, instead of being hidden in
            // place.
            if(item.isChoosed()){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedType changes only when the key matches a MultiLanguageType;
                    // otherwise it keeps its previous value, while the loop below still moves the
                    // check mark to the tapped row.
                    MultiLanguageType type = MultiLanguageType.match(item.getTypeDALEx().getKey());
                    if(type != null){
                        selectedType = type;
                    }
                    // Every row is rechecked, so exactly the rows sharing the tapped key end up
                    // checked and all others are cleared.
                    for(LanguageSettingModel model : dataList){
                        if(model.getTypeDALEx().getKey().equals(item.getTypeDALEx().getKey())){
                            model.setChoosed(true);
                        }else{
                            model.setChoosed(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
