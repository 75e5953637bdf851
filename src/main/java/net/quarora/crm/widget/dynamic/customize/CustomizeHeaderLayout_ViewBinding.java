/*
 * Binds the child views of a CustomizeHeaderLayout to its fields and later clears them, using
 * Butter Knife's Utils lookups. The two-argument constructor finds each id under the source view
 * and casts it to the field's type. unbind then nulls every field, and only one unbind is allowed
 * per binding.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class CustomizeHeaderLayout_ViewBinding implements Unbinder {
  private CustomizeHeaderLayout target;

  /**
   * Passes the layout as both the object to fill and the root to search, so the lookups find views
   * among the layout's own children.
   */
  @UiThread
  public CustomizeHeaderLayout_ViewBinding(CustomizeHeaderLayout target) {
    this(target, target);
  }

  @UiThread
  public CustomizeHeaderLayout_ViewBinding(CustomizeHeaderLayout target, View source) {
    // The target is kept so that unbind can later clear the same object's fields.
    this.target = target;

    // findRequiredViewAsType fails when the id is absent under source or the view is not of the
    // given class, and the quoted field description is used in that error message.
    target.relativeEntityLayout = Utils.findRequiredViewAsType(source, R.id.customizedynamic_layout_relatename, "field 'relativeEntityLayout'", LinearLayout.class);
    target.tv_relativeEntityValue = Utils.findRequiredViewAsType(source, R.id.customizedynamic_tv_relatename, "field 'tv_relativeEntityValue'", TextView.class);
    target.tv_relativeEntityKey = Utils.findRequiredViewAsType(source, R.id.customizedynamic_tv_relatekey, "field 'tv_relativeEntityKey'", TextView.class);
    target.layout_dynamic_entity = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_entity, "field 'layout_dynamic_entity'", LinearLayout.class);
    target.layout_key_line1 = Utils.findRequiredViewAsType(source, R.id.layout_key_line1, "field 'layout_key_line1'", LinearLayout.class);
    target.layout_value_line1 = Utils.findRequiredViewAsType(source, R.id.layout_value_line1, "field 'layout_value_line1'", LinearLayout.class);
    target.layout_key_line2 = Utils.findRequiredViewAsType(source, R.id.layout_key_line2, "field 'layout_key_line2'", LinearLayout.class);
    target.layout_value_line2 = Utils.findRequiredViewAsType(source, R.id.layout_value_line2, "field 'layout_value_line2'", LinearLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_entity_title, "field 'tv_title'", TextView.class);
    // This is the only field bound as an ImageView, so it needs a care icon view under this id
    // rather than text.
    target.iv_care = Utils.findRequiredViewAsType(source, R.id.dynamic_iv_care, "field 'iv_care'", ImageView.class);
    target.tv_key1 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_key1, "field 'tv_key1'", TextView.class);
    target.tv_key2 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_key2, "field 'tv_key2'", TextView.class);
    target.tv_key3 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_key3, "field 'tv_key3'", TextView.class);
    target.tv_key4 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_key4, "field 'tv_key4'", TextView.class);
    target.tv_value1 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_value1, "field 'tv_value1'", TextView.class);
    target.tv_value2 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_value2, "field 'tv_value2'", TextView.class);
    target.tv_value3 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_value3, "field 'tv_value3'", TextView.class);
    target.tv_value4 = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tv_value4, "field 'tv_value4'", TextView.class);
  }

  /**
   * The CallSuper annotation means any subclass that overrides unbind must call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled before the views are cleared, so a second call
    // fails the null check.
    CustomizeHeaderLayout target = this.target;
    // A repeated unbind throws instead of passing silently, which shows a binding being cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the layout's references to the views bound above; the fields are
    // cleared in the same order they were bound.
    target.relativeEntityLayout = null;
    target.tv_relativeEntityValue = null;
    target.tv_relativeEntityKey = null;
    target.layout_dynamic_entity = null;
    target.layout_key_line1 = null;
    target.layout_value_line1 = null;
    target.layout_key_line2 = null;
    target.layout_value_line2 = null;
    target.tv_title = null;
    target.iv_care = null;
    target.tv_key1 = null;
    target.tv_key2 = null;
    target.tv_key3 = null;
    target.tv_key4 = null;
    target.tv_value1 = null;
    target.tv_value2 = null;
    target.tv_value3 = null;
    target.tv_value4 = null;
  }
}
