/*
 * Binds the language list and its empty view of a LanguageSettingActivity by id under a root view,
 * and clears both fields on unbind. The one-argument constructor uses the window's decor view as
 * the root. A missing or wrongly typed view makes construction fail, and a second unbind throws.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class LanguageSettingActivity_ViewBinding implements Unbinder {
    private LanguageSettingActivity target;

    @UiThread
    public LanguageSettingActivity_ViewBinding(LanguageSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LanguageSettingActivity_ViewBinding(LanguageSettingActivity target, View source) {
        this.target = target;

        // The label string goes into the failure message when this view is missing or has another
        // type.
        target.listview = Utils.findRequiredViewAsType(source, R.id.languagelist, "field 'listview'", CustomizeXRecyclerView.class);
        target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LanguageSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the binding's reference first makes any repeated unbind throw instead of
        // clearing the fields again.
        this.target = null;

        target.listview = null;
        target.emptyview = null;
    }
}
