/*
 * Shows a dialog for choosing one string from a list, with a search box that narrows the list and
 * a confirm button that reports the choice. showWindow opens the dialog, and its callback builds
 * the list through iniRv, wires the confirm button through save and the search box through
 * initSearchView. The shown rows, allData and selectValue are shared state. Taps change the shown
 * rows, and each search rebuilds the shown rows from allData while carrying the current selection
 * over. The other methods rely on mAdapter and searchView, which exist only after that dialog
 * callback has run.
 */
package net.quarora.crm.widget.expandfield.fieldview.SingleSelectWindow;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarora.widgetlib.xrecyclerview.SimpleRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.baseWindow.DialogWindow;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.widget.SearchView;

public class SingleSelectWindow {

    /**
     * Set in showWindow before the dialog opens; used to hide the keyboard and to build the list
     * divider.
     */
    private Context mContext;
    private SingleSelectAdapter mAdapter;
    /**
     * The first list shown, made of objects separate from allData. The first search replaces it
     * with allData entries.
     */
    private List<SingleSelectEntivity> selectEntivities;
    /**
     * Text of the current choice. It stays null if no input entry matches the initial value and
     * becomes empty when a tap clears the choice.
     */
    private String selectValue;
    private SearchView searchView;
    /**
     * Master copy of every entry, built unselected by iniRv; searchData filters from it and resets
     * its flags.
     */
    private List<SingleSelectEntivity> allData = new ArrayList<>();

    public static SingleSelectWindow create() {
        return new SingleSelectWindow();
    }

    public void showWindow(final Context context, final String title, final String selectValue, final List<String> data, final CallBackListenr callBackListenr) {
        mContext = context;
        DialogWindow.create().showWindow(context, R.layout.window_single_select_text, new DialogWindow.DialogListener() {
            @Override
            public void listenerCallBack(View view, final Dialog dialog) {
                BarUtils.setNavBarVisibility(dialog.getWindow(), false);
                TextView mTitle = view.findViewById(R.id.id_tv_title);
                LinearLayout mBack = view.findViewById(R.id.id_back);
                LinearLayout mSure = view.findViewById(R.id.id_ln_sure);

                RecyclerView mRv = view.findViewById(R.id.id_rv_order_replace);
                searchView=view.findViewById(R.id.id_searchView);
                mTitle.setText(title);

                // Back closes the dialog without calling the listener.
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // iniRv must come first, because it creates mAdapter, which the confirm and search
                // handlers read.
                iniRv(mRv, data, selectValue,context);
                save(dialog, mSure, callBackListenr);
                initSearchView();
            }

        });
    }

    private void save(final Dialog dialog, LinearLayout id_ln_sure, final CallBackListenr callBackListenr) {
        id_ln_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming with nothing chosen just closes the dialog. Otherwise each selected
                // row triggers the callback with its index in the list now shown, not in the
                // original data. For example, with A, B, C filtered down to C, confirming C
                // reports index 0.
                if (isSelect()) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (mAdapter.getData().get(i).isSelect()) {
                            callBackListenr.select(i, mAdapter.getData().get(i).getContent());
                            dialog.dismiss();
                        }
                    }
                }else{
                    dialog.dismiss();
                }


            }
        });
    }

    private void initSearchView() {
        searchView.setHint("请输入");
        // The button hides the keyboard and reruns the same filter that the text watcher already
        // applies on every edit.
        searchView.setTextButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreCommonUtil.keyboardControl(mContext,false,view);
                String constraint = searchView.getEditText().getText().toString();
                mAdapter.setNewData(searchData(constraint));
            }
        });
        searchView.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    CoreCommonUtil.keyboardControl(mContext,false,view);
                }
            }
        });
        searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String constraint = searchView.getEditText().getText().toString();
                mAdapter.setNewData(searchData(constraint));
            }
        });
    }

    /**
     * Matches by case-sensitive substring against allData; an empty string matches every entry.
     */
    private List<SingleSelectEntivity> searchData(String str) {
        List<SingleSelectEntivity> sdata = new ArrayList<>();
        for (SingleSelectEntivity entivity : allData) {
            if (entivity.getContent().contains(str)) {
                sdata.add(entivity);
            }
        }
        // The selection is read from the shown list before the flags are cleared. After a search
        // the shown rows are the same objects as allData, so clearing first would lose the
        // selection.
        selectValue = getSelectValue();
        for (SingleSelectEntivity entivity : allData) {
            entivity.setSelect(false);
        }
        // Example: allData holds Apple and Banana, with Banana selected. Typing "App" gives a new
        // selected Banana at the top followed by Apple, while typing "an" marks the existing
        // Banana row.
        if (selectValue != null && !selectValue.equals("")) {
            // keep the current selection visible even when it does not match the filter
            if (lastIndexOfContent(selectValue, sdata) < 0) {
                sdata.add(0, new SingleSelectEntivity().setSelect(true).setContent(selectValue));
            } else {
                for (SingleSelectEntivity entivity : sdata) {
                    if (entivity.getContent().equals(selectValue)) {
                        entivity.setSelect(true);
                    } else {
                        entivity.setSelect(false);
                    }
                }
            }
        }
        return sdata;
    }


    /**
     * Returns the last position whose text equals value, or -1 if none does; the caller only tests
     * for a negative result.
     */
    private int lastIndexOfContent(String value, List<SingleSelectEntivity> data) {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getContent().equals(value)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Text of the last selected row in the shown list, or an empty string when no row is selected.
     */
    private String getSelectValue() {
        String value = "";
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i).isSelect()) {
                value = mAdapter.getData().get(i).getContent();
            }
        }
        return value;
    }

    /**
     * True when any shown row is selected.
     */
    private boolean isSelect() {
        boolean flag = false;
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i).isSelect()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Every entry equal to selectValue starts selected. The shown list and allData get separate
     * objects for the same text.
     */
    private void iniRv(final RecyclerView mRv, List<String> contents, String selectValue, Context context) {
        selectEntivities = new ArrayList<>();
        for (String str : contents) {
            allData.add(new SingleSelectEntivity().setContent(str).setSelect(false));
            if (str.equals(selectValue)) {
                this.selectValue = str;
                selectEntivities.add(new SingleSelectEntivity().setContent(str).setSelect(true));
            } else {
                selectEntivities.add(new SingleSelectEntivity().setContent(str).setSelect(false));
            }
        }
        mAdapter = new SingleSelectAdapter(R.layout.item_rv_select_text, selectEntivities);
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected row clears the choice. Tapping another row clears every
                // flag first, so at most one row is selected after a tap.
                if (mAdapter.getData().get(position).isSelect()) {
                    mAdapter.getData().get(position).setSelect(false);
                    SingleSelectWindow.this.selectValue = "";
                } else {
                    for (SingleSelectEntivity entivity : mAdapter.getData()) {
                        entivity.setSelect(false);
                    }
                    mAdapter.getData().get(position).setSelect(true);
                    SingleSelectWindow.this.selectValue = mAdapter.getData().get(position).getContent();
                }
                // Redraws every row, since both the old and the new selection may have changed.
                mAdapter.notifyDataSetChanged();
            }
        });
        mRv.addItemDecoration(new SimpleRecyclerView.DivItemDecoration(mContext, LinearLayoutManager.VERTICAL, false));
        // Any scroll state change hides the soft keyboard.
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                KeyboardUtils.hideSoftInput(mRv);
            }
        });
    }


    /**
     * Receives the chosen row's index in the shown list and its text.
     */
    public interface CallBackListenr {
        void select(int index, String data);
    }
}
