package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.ui.webViews.WebViewActivity;

/**
 * Opens an H5 page (e.g. one an entity button returns) in the app's web view screen.
 */
public class SimpleWebViewActivity extends WebViewActivity {

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(Tag_Url, url);
        context.startActivity(intent);
    }
}
