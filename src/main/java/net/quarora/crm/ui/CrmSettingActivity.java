/*
 * Settings screen for two reminder switches (weekly summary and daily), location mode, language
 * and wiping app data. A switch click passes its event code to UICore.eventTask with this activity
 * as the BasicUIEvent. execute handles the same codes: it reads the stored status, asks
 * SmartReminderService to flip it, and posts the reply to the handler. handleMessage then shows
 * any failure and calls refreshView, which redraws from storage. The location mode is kept in
 * preferences under "location", and the menu labels sit in an insertion-ordered map.
 */
package net.quarora.crm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CleanUtils;
import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.service.SmartReminderService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.crm.CrmLogoutView;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CrmSettingActivity extends BasicSherlockActivity implements
        View.OnClickListener, BasicUIEvent, Handler.Callback {
    public static final int Event_Checkversion = 10101010;
    /**
     * These event codes serve both as task ids for UICore.eventTask and as Message.what values for
     * handleMessage.
     */
    public static final int Event_Switch_WeeklySummary = 10101012;
    public static final int Event_Switch_Daily = 10101013;



    @BindView(R.id.setting_btn_logout)
    CrmLogoutView btn_logout;
    @BindView(R.id.setting_switch_weeklysummary)
    CheckBox switch_weeklySummary;
    @BindView(R.id.setting_switch_daily)
    CheckBox switch_daily;

    @BindView(R.id.user_detail_locationlayout)
    RelativeLayout locationLayout;
    @BindView(R.id.user_detail_languagechange)
    RelativeLayout languageLayout;
    @BindView(R.id.id_rl_user_detail_clean)
    RelativeLayout clean;

    private TextView let_location;
    private TextView let_language;
    /**
     * Filled in refreshView. LinkedHashMap keeps insertion order, so the menu's item index picks
     * the matching key and label.
     */
    private Map<String, String> locationModelMap;

    /**
     * The Handler is created with this activity as its callback on the thread running onCreate, so
     * posted replies are handled on the main thread.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        setContentView(R.layout.activity_myself_setting);
        getDefaultNavigation().setTitle(getResources().getString(R.string.setting_title));
        ButterKnife.bind(this);
        // Only the two switches use this listener. The location, language and clean rows get their
        // own listeners in refreshView.
        switch_weeklySummary.setOnClickListener(this);
        switch_daily.setOnClickListener(this);
        // These two labels are not bound through the view binding, so they are looked up here
        // directly.
        let_location= (TextView) findViewById(R.id.user_detail_location);
        let_language=(TextView) findViewById(R.id.user_detail_language);
        refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_switch_weeklysummary:
                UICore.eventTask(CrmSettingActivity.this,
                        this,
                        Event_Switch_WeeklySummary,
                        getResources().getString(
                                R.string.setting_set_now), null);
                break;
            case R.id.setting_switch_daily:
                UICore.eventTask(CrmSettingActivity.this,
                        this,
                        Event_Switch_Daily,
                        getResources().getString(
                                R.string.setting_set_now), null);
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads both reminder switches and the location mode from storage; called on open and after
     * each toggle's reply.
     */
    private void refreshView(){
        FunctionsetDALEx weeklyex = FunctionsetDALEx.get().queryByType(1);
        FunctionsetDALEx dailyex = FunctionsetDALEx.get().queryByType(2);

        // A missing record or status 1 shows the switch on; any other stored status shows it off.
        // For example, no row means checked and status 0 means unchecked.
        if(dailyex!=null&&dailyex.getXwstatus()==1 || dailyex==null){
            switch_daily.setChecked(true);
        }else{
            switch_daily.setChecked(false);
        }

        if(weeklyex!=null&&weeklyex.getXwstatus()==1 || weeklyex==null){
            switch_weeklySummary.setChecked(true);
        }else{
            switch_weeklySummary.setChecked(false);
        }

        //定位模式管理
        if(locationModelMap==null){
            // Created once. Later refreshes overwrite the same two keys with the same labels.
            locationModelMap = new LinkedHashMap<String, String>();
        }
        locationModelMap.put(
                QuaroraLocationOption.QuaroraLocationMode.Hight_Accuracy
                        .BaiduMode().toString(),
                getString(R.string.location_network));
        locationModelMap.put(
                QuaroraLocationOption.QuaroraLocationMode.Device_Sensors
                        .BaiduMode().toString(),
                getString(R.string.location_device));
        // Defaults to the high-accuracy key, and writing it back stores that default on first
        // open. A stored key that is not in the map gives a null label.
        String key = CrmAppContext.getInstance().getPreferences()
                .getString(
                        "location",
                        QuaroraLocationOption.QuaroraLocationMode.Hight_Accuracy
                                .BaiduMode().toString());
        CrmAppContext.getInstance().writePreferences("location", key);
        let_location.setText(locationModelMap.get(key));

        // Listeners are set again on every refresh, each replacing the previous one.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickLocationModelMenu();

            }
        });

        let_language.setText("");
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CrmSettingActivity.this,LanguageSettingActivity.class);
                startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {

                    }
                });
            }
        });

        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the app preferences, internal cache, files, databases, external cache and
                // shared-preferences files, then relaunches so the app starts from the emptied
                // state.
                CrmAppContext.getInstance().getPreferences().edit().clear().apply();
                CleanUtils.cleanInternalCache();
                CleanUtils.cleanInternalFiles();
                CleanUtils.cleanInternalDbs();
                CleanUtils.cleanExternalCache();
                CleanUtils.cleanInternalSp();

                AppUtils.relaunchApp();
            }
        });

    }

    protected void showPickLocationModelMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(CrmSettingActivity.this,
                android.R.style.Theme_Light);
        // Menu items are the map's labels in insertion order.
        MenuDialog menuDlg = new MenuDialog.Builder(ctw).setItems(
                locationModelMap.values().toArray(new String[]{}),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                        CrmAppContext.getInstance().writePreferences(
                                "location",
                                locationModelMap.keySet().toArray()[which]
                                        .toString());
                        let_location.setText(locationModelMap.values()
                                .toArray()[which].toString());
                    }
                }).create();
        menuDlg.setCanceledOnTouchOutside(true);
        menuDlg.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any exception while handling is printed and swallowed. Returning false lets the Handler
        // run its own handleMessage as well.
        try {
            String ret;
            switch (msg.what) {
                case Event_Switch_WeeklySummary:
                    ret = (String) msg.obj;
                    // Every reply re-reads the stored status, so a failed toggle shows the setting
                    // unchanged; any text other than "200" is shown as the error, and a null result
                    // gets a fixed message.
                    if(msg.obj == null){
                        onToast(getResources().getString(R.string.setting_weekly_error));
                    }else if (!ret.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        onToast((String)msg.obj);
                    }
                    refreshView();
                    break;
                case Event_Switch_Daily:
                    ret = (String) msg.obj;
                    // Same handling as the weekly case, with its own fallback text for a null
                    // result.
                    if(msg.obj == null){
                        onToast(getResources().getString(R.string.setting_daily_error));
                    }else if (!ret.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        onToast((String)msg.obj);
                    }
                    refreshView();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void execute(int urlResourceId, Object obj) {
        switch (urlResourceId) {
            case Event_Switch_WeeklySummary:
                FunctionsetDALEx weeklysummaryex = FunctionsetDALEx.get().queryByType(1);
                if(weeklysummaryex!=null&&weeklysummaryex.getXwstatus()==0){
                    sethandleMessage(CrmSettingActivity.Event_Switch_WeeklySummary,
                            SmartReminderService.switchWeekly(1));
                }else{
                    sethandleMessage(CrmSettingActivity.Event_Switch_WeeklySummary,
                            SmartReminderService.switchWeekly(0));
                }
                break;
            case Event_Switch_Daily:
                FunctionsetDALEx dailyex = FunctionsetDALEx.get().queryByType(2);
                if(dailyex!=null&&dailyex.getXwstatus()==0){
                    sethandleMessage(CrmSettingActivity.Event_Switch_Daily,
                            SmartReminderService.switchDaily(1));
                }else{
                    sethandleMessage(CrmSettingActivity.Event_Switch_Daily,
                            SmartReminderService.switchDaily(0));
                }
                break;

        }
    }

    /**
     * Nothing is posted before onCreate has created the handler. Message.obtain takes a message
     * from the shared pool.
     */
    private void sethandleMessage(int type, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, type, obj));
        }
    }
}
