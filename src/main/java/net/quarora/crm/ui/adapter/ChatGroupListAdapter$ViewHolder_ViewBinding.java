/*
 * Fills the four view fields of a ChatGroupListAdapter.ViewHolder by id from a row view, and
 * clears them again on unbind. findRequiredViewAsType throws if a view is missing or has the wrong
 * type, and the quoted field name appears in the error message.
 */
package net.quarora.crm.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.imageview.GroupIconView;

public class ChatGroupListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChatGroupListAdapter.ViewHolder target;

  @UiThread
  public ChatGroupListAdapter$ViewHolder_ViewBinding(ChatGroupListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_ignore = Utils.findRequiredViewAsType(source, R.id.item_chatgroup_ignore, "field 'iv_ignore'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.item_contact_name, "field 'tv_name'", TextView.class);
    target.iv_department = Utils.findRequiredViewAsType(source, R.id.item_chatgroup_departmenticon, "field 'iv_department'", ImageView.class);
    target.iv_group = Utils.findRequiredViewAsType(source, R.id.item_chatgroup_groupicon, "field 'iv_group'", GroupIconView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_ignore = null;
    target.tv_name = null;
    target.iv_department = null;
    target.iv_group = null;
  }
}
