/*
 * Connects CrmSettingActivity's logout view, two switch checkboxes and three setting rows to views
 * found by id, and clears them again on unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.crm.CrmLogoutView;

public class CrmSettingActivity_ViewBinding implements Unbinder {

    private CrmSettingActivity target;

    @UiThread
    public CrmSettingActivity_ViewBinding(CrmSettingActivity target) {
        // Searches from the window's decor view, which holds the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CrmSettingActivity_ViewBinding(CrmSettingActivity target, View source) {
        this.target = target;

        // Each lookup requires the id to exist with the given type; the quoted field name only
        // appears in the error message.
        target.btn_logout = Utils.findRequiredViewAsType(source, R.id.setting_btn_logout, "field 'btn_logout'", CrmLogoutView.class);
        target.switch_weeklySummary = Utils.findRequiredViewAsType(source, R.id.setting_switch_weeklysummary, "field 'switch_weeklySummary'", CheckBox.class);
        target.switch_daily=Utils.findRequiredViewAsType(source, R.id.setting_switch_daily, "field 'switch_daily'", CheckBox.class);
        target.locationLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_locationlayout, "field 'locationLayout'", RelativeLayout.class);
        target.languageLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_languagechange, "field 'languageLayout'", RelativeLayout.class);
        target.clean = Utils.findRequiredViewAsType(source, R.id.id_rl_user_detail_clean, "field 'clean'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmSettingActivity target = this.target;
        if (target == null) {
            // Calling unbind a second time fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the six view fields are set to null.
        this.target = null;

        // The two label TextViews are left alone, because the activity looks them up itself in
        // onCreate.
        target.btn_logout = null;
        target.switch_weeklySummary = null;
        target.switch_daily = null;
        target.locationLayout = null;
        target.languageLayout = null;
        target.clean = null;
    }
}
