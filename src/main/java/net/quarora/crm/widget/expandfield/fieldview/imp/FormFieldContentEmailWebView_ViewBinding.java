/*
 * Finds the required WebView by id inside a source view and stores it in the target's webview
 * field. unbind clears that field and the target reference, and a second unbind throws.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

/**
 * Binds the quoted mail's WebView (the one @BindView of FormFieldContentEmailWebView).
 */
public class FormFieldContentEmailWebView_ViewBinding implements Unbinder {
  private FormFieldContentEmailWebView target;

  @UiThread
  public FormFieldContentEmailWebView_ViewBinding(FormFieldContentEmailWebView target) {
    // Binding to the target alone makes the target itself the view that is searched.
    this(target, target);
  }

  @UiThread
  public FormFieldContentEmailWebView_ViewBinding(FormFieldContentEmailWebView target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentEmailWebView target = this.target;
    // The target reference doubles as the bound flag, which is why it is cleared before the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
