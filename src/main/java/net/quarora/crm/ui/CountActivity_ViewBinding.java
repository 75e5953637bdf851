/*
 * Connects CountActivity's list and empty-view fields to views found by id, and clears them again
 * on unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CountActivity_ViewBinding implements Unbinder {

    private CountActivity target;

    @UiThread
    public CountActivity_ViewBinding(CountActivity target) {
        // Searches from the window's decor view, which holds the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CountActivity_ViewBinding(CountActivity target, View source) {
        this.target = target;

        // The view must exist and have the given type; the quoted field name is used only in the
        // error message.
        target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", XRecyclerView.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyLayout'", ListViewEmptyLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CountActivity target = this.target;
        if (target == null) {
            // A second unbind on the same binding fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the view fields are nulled.
        this.target = null;

        target.listview = null;
        target.emptyLayout = null;
    }
}
