package net.quarora.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;

/**
 * Tells the user the session has expired. Tapping the button or anywhere on the root closes it.
 * Every close then reaches registerLogion through onDestroy; a rotation does not.
 */
public class SessionFailedActivity extends Activity {

    public final static String Tag_text = "Tag_text";
    public static final String Tag_clearData = "Tag_clearData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        CrmObjectCache.getInstance().putActivityTree(this);
        setContentView(R.layout.activity_system_sessionfailed);

        String text = getIntent().getStringExtra(Tag_text);
        // A missing or empty text falls back to the default expired-login message.
        text = TextUtils.isEmpty(text)?"登录已过期，请重新登录":text;
        ((TextView)findViewById(R.id.sessionfailed_text)).setText(text);

        findViewById(R.id.sessionfailed_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sessionfailed_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy but a configuration change, so the button, the root tap and the
        // back key all lead here.
        if (!isChangingConfigurations()) {
            CrmAppContext.getInstance().registerLogion();
        }
    }
}
