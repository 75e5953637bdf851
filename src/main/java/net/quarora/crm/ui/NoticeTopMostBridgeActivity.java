/*
 * Forwards a notice id from the noticeid extra to NoticeInfoActivity under Tag_NoticeID, starting
 * that activity for a result.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NoticeTopMostBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String noticeid = getIntent().getStringExtra(NoticeInfoActivity.Tag_NOTICEINFOID);
        Intent intent = new Intent(this, NoticeInfoActivity.class);
        intent.putExtra(NoticeInfoActivity.Tag_NoticeID, noticeid);
        startActivityForResult(intent,1001);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned result only reaches the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
