/*
 * Binds MySelfFragment's view fields to views in its inflated layout and clears them again. The
 * constructor looks up each id in the given source view and casts it to the field's type; unbind
 * nulls the same fields and can succeed only once per binding object.
 */
package net.quarora.crm.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.myself.MySelfIconLayout;
import net.quarora.crm.widget.myself.MySelfItemView;

public class MySelfFragment_ViewBinding implements Unbinder {
  private MySelfFragment target;

  @UiThread
  public MySelfFragment_ViewBinding(MySelfFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field through the quoted description. A layout change therefore fails at bind time, not
    // at first use.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.crmmyself_scrollview, "field 'mScrollView'", ScrollView.class);
    target.iconLayout = Utils.findRequiredViewAsType(source, R.id.myself_iconlayout, "field 'iconLayout'", MySelfIconLayout.class);
    target.item_sendqueue = Utils.findRequiredViewAsType(source, R.id.myself_item_sendqueue, "field 'item_sendqueue'", MySelfItemView.class);
    target.item_feedback = Utils.findRequiredViewAsType(source, R.id.myself_item_feedback, "field 'item_feedback'", MySelfItemView.class);
    target.item_phone = Utils.findRequiredViewAsType(source, R.id.myself_item_phone, "field 'item_phone'", MySelfItemView.class);
    target.item_checkversion = Utils.findRequiredViewAsType(source, R.id.myself_item_checkversion, "field 'item_checkversion'", MySelfItemView.class);
    target.item_about = Utils.findRequiredViewAsType(source, R.id.myself_item_about, "field 'item_about'", MySelfItemView.class);
    target.item_setting = Utils.findRequiredViewAsType(source, R.id.myself_item_setting, "field 'item_setting'", MySelfItemView.class);
    target.item_download = Utils.findRequiredViewAsType(source, R.id.myself_item_download, "field 'item_download'", MySelfItemView.class);
    target.item_scanner = Utils.findRequiredViewAsType(source, R.id.myself_item_scanner, "field 'item_scanner'", MySelfItemView.class);
    target.item_temporarysave = Utils.findRequiredViewAsType(source, R.id.myself_item_temporarysave, "field 'item_temporarysave'", MySelfItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means the binding no longer holds the fragment after
    // unbind.
    this.target = null;

    // Nulling each field releases the old views; the fragment must not use these fields after
    // unbind.
    target.mScrollView = null;
    target.iconLayout = null;
    target.item_sendqueue = null;
    target.item_feedback = null;
    target.item_phone = null;
    target.item_checkversion = null;
    target.item_about = null;
    target.item_setting = null;
    target.item_download = null;
    target.item_scanner = null;
    target.item_temporarysave = null;
  }
}
