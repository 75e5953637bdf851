/*
 * Connects LoginActivity's view fields to the views in a layout. The constructors look up each
 * required id in the given root, the window's decor view by default, and assign it. A missing view
 * or a wrong type throws. unbind clears every field again.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import net.quarora.crm.R;
import net.quarora.crm.widget.login.LoginInputView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. A null value marks the bindings as already cleared.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the activity's whole window, so every bound id must be present in the content set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.segmentContainer = Utils.findRequiredViewAsType(source, R.id.login_segment_container, "field 'segmentContainer'", RelativeLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.login_inputview, "field 'inputView'", LoginInputView.class);
    target.loginAnim = Utils.findRequiredViewAsType(source, R.id.login_animation, "field 'loginAnim'", LottieAnimationView.class);
    target.loginVersion = Utils.findRequiredViewAsType(source, R.id.login_version, "field 'loginVersion'", TextView.class);
    target.simpleCall = Utils.findRequiredViewAsType(source, R.id.simple_phonecall, "field 'simpleCall'", TextView.class);
    target.loginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress_text, "field 'loginProgress'", TextView.class);
    target.loginLogo = Utils.findRequiredViewAsType(source, R.id.login_icon, "field 'loginLogo'", ImageView.class);
    target.authentication = Utils.findRequiredViewAsType(source, R.id.layout_authentication, "field 'authentication'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.segmentContainer = null;
    target.inputView = null;
    target.loginAnim = null;
    target.loginVersion = null;
    target.simpleCall = null;
    target.loginProgress = null;
    target.loginLogo = null;
    target.authentication = null;
  }
}
