package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class UserDetailActivity_ViewBinding implements Unbinder {
  private UserDetailActivity target;

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target) {
    // This overload finds views from the window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target, View source) {
    // Kept so that unbind can clear the same fields later.
    this.target = target;

    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.user_detail_icon, "field 'iv_icon'", RoundedImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.user_detail_name, "field 'tv_name'", TextView.class);
    target.tv_position = Utils.findRequiredViewAsType(source, R.id.user_detail_position, "field 'tv_position'", TextView.class);
    target.iv_sex = Utils.findRequiredViewAsType(source, R.id.user_detail_sex, "field 'iv_sex'", ImageView.class);
    target.let_accountno = Utils.findRequiredViewAsType(source, R.id.user_detail_accountno, "field 'let_accountno'", FormItemView.class);
    target.let_enterprise = Utils.findRequiredViewAsType(source, R.id.user_detail_enterprise, "field 'let_enterprise'", FormItemView.class);
    target.let_phone = Utils.findRequiredViewAsType(source, R.id.user_detail_phone, "field 'let_phone'", FormItemView.class);
    target.let_department = Utils.findRequiredViewAsType(source, R.id.user_detail_department, "field 'let_department'", FormItemView.class);
    target.let_telephony = Utils.findRequiredViewAsType(source, R.id.user_detail_telephony, "field 'let_telephony'", FormItemView.class);
    target.let_email = Utils.findRequiredViewAsType(source, R.id.user_detail_email, "field 'let_email'", FormItemView.class);
    target.btn_changepsw = Utils.findRequiredViewAsType(source, R.id.user_detail_btn_changepsw, "field 'btn_changepsw'", Button.class);
    target.layout_icon = Utils.findRequiredViewAsType(source, R.id.user_detail_layout_icon, "field 'layout_icon'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailActivity target = this.target;
    // unbind is one-shot; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.iv_icon = null;
    target.tv_name = null;
    target.tv_position = null;
    target.iv_sex = null;
    target.let_accountno = null;
    target.let_enterprise = null;
    target.let_phone = null;
    target.let_department = null;
    target.let_telephony = null;
    target.let_email = null;
    target.btn_changepsw = null;
    target.layout_icon = null;
  }
}
