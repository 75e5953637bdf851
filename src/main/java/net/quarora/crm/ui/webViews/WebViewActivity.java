/*
 * The activity builds its layout in code. A vertical LinearLayout is given the id id_wb_ln so that
 * ButterKnife can bind wb_ln to it after setContentView, and a WebView is then added to fill it.
 * The title extra is read once in onCreate and captured by the chrome client, which lets the
 * page's title replace it only when the extra is empty. The webView field is shared with
 * onBackPressed and onDestroy, and both check it for null.
 */
package net.quarora.crm.ui.webViews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;

/**
 * Shows a web page (Tag_Url) inside the app, titled Tag_Title (else the page's own title); links
 * open in the same view and back goes back in its history.
 */
public class WebViewActivity extends BasicSherlockActivity {
    public static final String Tag_Url = "url";
    public static final String Tag_Title = "title";

    @BindView(R.id.id_wb_ln)
    LinearLayout wb_ln;

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        // The id must be set before ButterKnife.bind, because the BindView lookup of wb_ln
        // searches for this id.
        root.setId(R.id.id_wb_ln);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        ButterKnife.bind(this);

        final String title = getIntent().getStringExtra(Tag_Title);
        getDefaultNavigation().setTitle(title);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Clicked links load in this WebView because a WebViewClient is set. With no client set,
        // the WebView hands them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    getDefaultNavigation().setTitle(pageTitle);
                }
            }
        });
        wb_ln.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra(Tag_Url);
        // With a missing or empty url extra the view stays blank and nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before destroy(), so it is no longer in the
            // hierarchy when its resources are released.
            wb_ln.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
