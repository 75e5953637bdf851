/*
 * Shows an HTML string inside a form field through a WebView. The WebView is destroyed and set to
 * null when the field leaves the window and is rebuilt when it returns. The HTML is kept in the
 * value field, so it survives that cycle and is loaded again. Editing, clearing and validation do
 * nothing: isEmpty is always false and both validators return an empty string.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentEmailWebView extends FormFieldContentBase {
    public static final int Type_EmailWebView = 995;

    @BindView(R.id.webview)
    WebView webview;

    public FormFieldContentEmailWebView(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
        super(context, model, mode);
        initView(context, model.getViewrules().getStyle());
    }

    @Override
    protected void initView(Context context, int style) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_formfield_emailwebview, this);
        ButterKnife.bind(this);
        // Asking the parents not to intercept lets the WebView keep its own scroll gestures inside
        // a scrolling form, and returning false still lets the WebView handle the event.
        webview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A WebView released on an earlier detach is built again and shows the value again.
        if (webview == null) {
            // The old children are removed before the layout is inflated again, so it does not
            // appear twice.
            removeAllViews();
            initView(getContext(), model.getViewrules().getStyle());
            if (value != null)
                setValue(value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is destroyed and nulled on detach; a value set until the next attach is
        // loaded then.
        if (webview != null) {
            // The WebView's children are removed before destroy, and the field is set to null so
            // no other code uses the destroyed instance.
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }

    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
    }

    /**
     * Null until setValue is called, and kept across detach and attach.
     */
    public String value;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // A non-String value throws ClassCastException; null is stored.
        this.value = (String) value;
        // The HTML is loaded with an empty base URL and a UTF-8 HTML MIME type.
        if (webview != null)
            webview.loadDataWithBaseURL("", this.value, "text/html; charset=UTF-8", "", "");
    }

    @Override
    public String getShowValue() {
        return getValue();
    }

    @Override
    public void clearValue() {

    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when value is null.
        return false;
    }

    @Override
    public String fieldValidate() {
        return "";
    }

    @Override
    public String contentValidate() {
        return "";
    }
}
