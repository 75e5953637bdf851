/*
 * Connects EntityWeeklyDetailActivity's list and tab-menu fields to views in its layout, then
 * clears them again in unbind.
 */
package net.quarora.crm.ui.office;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.dynamic.customize.CustomizeAddDynamicTabMenuContainer;

public class EntityWeeklyDetailActivity_ViewBinding implements Unbinder {
    private EntityWeeklyDetailActivity target;

    @UiThread
    public EntityWeeklyDetailActivity_ViewBinding(EntityWeeklyDetailActivity target) {
        // With only the activity given, views are looked up from its window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EntityWeeklyDetailActivity_ViewBinding(EntityWeeklyDetailActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing or the view is the wrong type.
        target.listView = Utils.findRequiredViewAsType(source, R.id.weeklyinfo_list, "field 'listView'", XRecyclerView.class);
        target.layout_tabmenu = Utils.findRequiredViewAsType(source, R.id.weely_detail_tabmenu, "field 'layout_tabmenu'", CustomizeAddDynamicTabMenuContainer.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EntityWeeklyDetailActivity target = this.target;
        // A second unbind throws, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.layout_tabmenu = null;

    }
}
