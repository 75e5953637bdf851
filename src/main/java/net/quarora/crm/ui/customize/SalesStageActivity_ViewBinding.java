/*
 * Binds the four views of the sales stage screen into fields of SalesStageActivity, and unbind
 * clears them again.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class SalesStageActivity_ViewBinding implements Unbinder {

    private SalesStageActivity target;

    @UiThread
    public SalesStageActivity_ViewBinding(SalesStageActivity target) {
        // Without an explicit root view, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SalesStageActivity_ViewBinding(SalesStageActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is missing or the view has
        // a different type.
        target.tabStage = Utils.findRequiredViewAsType(source, R.id.tab_stage, "field 'tabStage'", TabLayout.class);
        target.contentPager = Utils.findRequiredViewAsType(source, R.id.pager_content, "field 'contentPager'", ViewPager.class);
        target.tvBtnStage = Utils.findRequiredViewAsType(source, R.id.tv_btn_stage, "field 'tvBtnStage'", TextView.class);
        target.btnStage = Utils.findRequiredViewAsType(source, R.id.btn_stage, "field 'btnStage'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SalesStageActivity target = this.target;
        // A second unbind call throws, since the target was already released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target is released first, so later calls hit the check above.
        this.target = null;

        target.tabStage = null;
        target.contentPager = null;
        target.tvBtnStage = null;
        target.btnStage = null;
    }
}
