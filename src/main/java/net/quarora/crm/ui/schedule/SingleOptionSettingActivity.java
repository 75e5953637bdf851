/*
 * Shows a single-choice list of OptionItemModel values and returns the picked one to the caller as
 * an activity result. Callers use the static startActivity. It packs the options, the current
 * choice, the title and two optional description lines into the intent, and it forwards the result
 * to the caller's listener. onCreate unpacks these values, hides empty descriptions and marks the
 * current choice in the adapter. Tapping an item finishes the screen with that item, except that
 * in end-date mode one option first opens a date picker and adds the chosen date to the result.
 */
package net.quarora.crm.ui.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.schedule.ScheduleTypeListAdapter;
import net.quarora.crm.ui.schedule.model.OptionItemModel;

/**
 * 日程模块 单列选择列表界面
 */
public class SingleOptionSettingActivity extends BasicSherlockActivity{

    /**
     * Keys for the intent extras. TAG_SELECTEDOPTION carries both the incoming current choice and
     * the returned choice, and TAG_TERMINATEDATE appears only in the result.
     */
    public final static String TAG_OPTIONDATAS = "tag_optiondatas";
    public final static String TAG_SELECTEDOPTION ="tag_selectedoption";
    public final static String TAG_TITLE ="tag_title";
    public final static String TAG_FRONTDESCRIPTION = "tag_frontdescription";
    public final static String TAG_REARDESCRIPTION = "tag_reardescription";
    public final static String TAG_TERMINATEDATE ="tag_terminatedate";
    public final static String TAG_ISTERMINATEDATETYPE ="tag_isterminatedatetype";

    @BindView(R.id.listview)
    XRecyclerView listview;
    @BindView(R.id.frontdescription)
    TextView frontTextView;
    @BindView(R.id.reardescription)
    TextView rearTextView;

    private ScheduleTypeListAdapter adapter;

    private List<OptionItemModel> optionDatas;
    /**
     * Starts as the passed-in choice and is overwritten by the tapped item, which is what the
     * result carries.
     */
    private OptionItemModel selectedOption;
    private String frontDescription = "" ,rearDescription = "";
    private String title ="";
    private boolean isterminatedatetype = false;

    /**
     * Same as the full overload with end-date mode off.
     */
    public static void startActivity(Context context ,List<OptionItemModel> optionDatas ,OptionItemModel selectedOption ,String title ,String frontDescription ,String rearDescription ,final OnActivityResultListener listener){
        startActivity(context ,optionDatas ,selectedOption ,title ,frontDescription ,rearDescription ,false ,listener);
    }

    /**
     * context must be a BasicSherlockActivity, since it is cast in order to start the screen for a
     * result. optionDatas must implement Serializable, such as an ArrayList, or the cast throws. A
     * null listener is allowed, and the wrapper then just drops the result.
     */
    public static void startActivity(Context context ,List<OptionItemModel> optionDatas ,OptionItemModel selectedOption ,String title ,String frontDescription ,String rearDescription ,boolean isterminatedatetype ,final OnActivityResultListener listener){
        Intent intent = new Intent(context ,SingleOptionSettingActivity.class);
        intent.putExtra(TAG_SELECTEDOPTION ,selectedOption);
        intent.putExtra(TAG_OPTIONDATAS ,(Serializable)optionDatas);
        intent.putExtra(TAG_TITLE ,title);
        intent.putExtra(TAG_FRONTDESCRIPTION ,frontDescription);
        intent.putExtra(TAG_REARDESCRIPTION ,rearDescription);
        intent.putExtra(TAG_ISTERMINATEDATETYPE ,isterminatedatetype);
        ((BasicSherlockActivity)context).startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                if (listener != null){
                    listener.onResult(data);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_typesetting);

        ButterKnife.bind(this);

        // Unchecked cast of the serialized extra. A list that was never passed comes back null and
        // is replaced by an empty one further down.
        optionDatas = (List<OptionItemModel>) getIntent().getSerializableExtra(TAG_OPTIONDATAS);
        selectedOption = (OptionItemModel) getIntent().getSerializableExtra(TAG_SELECTEDOPTION);
        title = getIntent().getStringExtra(TAG_TITLE);
        frontDescription = getIntent().getStringExtra(TAG_FRONTDESCRIPTION);
        rearDescription = getIntent().getStringExtra(TAG_REARDESCRIPTION);
        isterminatedatetype = getIntent().getBooleanExtra(TAG_ISTERMINATEDATETYPE ,false);

        getDefaultNavigation().setTitle(title);

        // An empty or null description hides its TextView instead of leaving a blank line.
        if (!TextUtils.isEmpty(frontDescription)){
            frontTextView.setText(frontDescription);
        }else{
            frontTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rearDescription)){
            rearTextView.setText(rearDescription);
        }else{
            rearTextView.setVisibility(View.GONE);
        }


        if (optionDatas == null){
            optionDatas = new ArrayList<>();
        }
        // The adapter takes a list of chosen items, which here holds the current choice or stays
        // empty when none was passed.
        List<OptionItemModel> selectedOptions = new ArrayList<>();
        if (selectedOption != null){
            selectedOptions.add(selectedOption);
        }
        adapter = new ScheduleTypeListAdapter(this , R.layout.item_scheduletypelist ,optionDatas ,selectedOptions);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        // A fixed list with no refresh and no paging.
        listview.setPullRefreshEnabled(false);
        listview.setLoadingMoreEnabled(false);
        listview.setLayoutManager(manager);
        listview.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<OptionItemModel>() {
            @Override
            public void OnItemClick(OptionItemModel item, int position) {
                // Stored in the field so that terminateDateSetting can put the same item in its
                // result.
                selectedOption = item;

                // option "2" asks for an end date before returning
                if (isterminatedatetype && item.getId().equals("2")){
                    terminateDateSetting();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra(TAG_SELECTEDOPTION ,selectedOption);
                    setResult(RESULT_OK ,intent);
                    finish();
                }
            }
        });
    }

    /**
     * Opens a date picker and, once a date is picked, finishes with both the chosen option and the
     * date. The three picked parts are joined with dashes in list order, so parts A, B and C give
     * the string A-B-C.
     */
    private void terminateDateSetting(){
        PickerView.builder()
                .setContext(this)
                .setPickerType(1)
                .setTitle("请设置结束日期")
                .build()
                .showPickView(new PickerView.DateTimeListener() {
                    @Override
                    public void data(String name, List<String> listData) {
                        Intent intent = new Intent();
                        intent.putExtra(TAG_SELECTEDOPTION ,selectedOption);
                        intent.putExtra(TAG_TERMINATEDATE ,listData.get(0)+"-"+listData.get(1)+"-"+listData.get(2));
                        setResult(RESULT_OK ,intent);
                        finish();
                    }
                });
    }
}
