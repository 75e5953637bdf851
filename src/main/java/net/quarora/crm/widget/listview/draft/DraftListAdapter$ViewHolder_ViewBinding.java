/*
 * Binds the four view fields of a draft row holder to views looked up by id in the inflated row,
 * and clears them again on unbind. The constructor fills the fields. unbind may run only once,
 * because it nulls its target reference and a second call throws.
 */
package net.quarora.crm.widget.listview.draft;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class DraftListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DraftListAdapter.ViewHolder target;

  @UiThread
  public DraftListAdapter$ViewHolder_ViewBinding(DraftListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type. The quoted
    // field name only labels that error.
    target.draftImgNav = Utils.findRequiredViewAsType(source, R.id.draft_img_nav, "field 'draftImgNav'", ImageView.class);
    target.draftTextTitle = Utils.findRequiredViewAsType(source, R.id.draft_text_title, "field 'draftTextTitle'", TextView.class);
    target.draftTextGroup = Utils.findRequiredViewAsType(source, R.id.draft_text_group, "field 'draftTextGroup'", TextView.class);
    target.draftTextTime = Utils.findRequiredViewAsType(source, R.id.draft_text_time, "field 'draftTextTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing fields makes any later unbind call fail the check
    // above.
    this.target = null;

    target.draftImgNav = null;
    target.draftTextTitle = null;
    target.draftTextGroup = null;
    target.draftTextTime = null;
  }
}
