/*
 * Shows a decision tree inside a Cordova web view. Once the bundled tree page finishes loading, a
 * background event requests the tree data, the result comes back through a Handler, and the JSON
 * data array is passed to the page's initDecisionTree script. The intent's type picks the title
 * and the fields shown on each node, and execute fetches data only for the customer type. Error
 * codes in the response lead to a toast, a re-login or the out-of-date flow.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.tree.TreeCustomerEntity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.util.UICore;

import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionTreeActivity extends CrmReportActivity implements BasicUIEvent, Handler.Callback {
    /**
     * Event ids serve both as the tree type read from the intent and as the event passed to
     * UICore.
     */
    public static final int Event_customer = 10101;
    public static final int Event_custContact = 10102;
    public static final int Event_bizContact = 10103;

    public static final String TAG_ENTITYID = "entityId";
    public static final String TAG_TYPE = "type";
    public static final String TAG_CUSTID = "custid";

    /**
     * Local asset page; initPage compares each finished URL against it to start loading data.
     */
    private static final String page = "file:///android_asset/report/page/decision-tree.android.html";
    protected Handler handler;
    int type;
    String entityId;
    String custId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler uses this activity as its callback, so results posted from execute are
        // handled in handleMessage.
        handler = (new Handler(this));
        setContentView(R.layout.activity_report_newoppor);
        LinearLayout root = (LinearLayout) findViewById(R.id.report_root);
        if (root != null) {
            // Replaces the layout's children with the Cordova web view held by the parent
            // activity.
            root.removeAllViews();
            root.addView(appView);
        }

        entityId = getIntent().getStringExtra(TAG_ENTITYID);
        custId = getIntent().getStringExtra(TAG_CUSTID);
        // When the intent has no type, the customer tree is used.
        type = getIntent().getIntExtra(TAG_TYPE, Event_customer);
        switch (type) {
            case Event_bizContact:
                getDefaultNavigation().setTitle("商机联系人决策树");
                break;
            case Event_custContact:
                getDefaultNavigation().setTitle("客户联系人决策树");
                break;
            case Event_customer:
                getDefaultNavigation().setTitle("客户关系");
                break;
        }


    }

    @Override
    public void refreshView() {
        // The right button stays disabled until handleMessage runs, so a second refresh cannot
        // start while one is pending.
        getDefaultNavigation().getRightButton().setClickable(false);
        showWaitingDialog();
        UICore.eventTask(this, this, type, null, null);
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.obj carries the raw response string posted from execute; message.what is not
        // read.
        String result = (String) message.obj;
        getDefaultNavigation().getRightButton().setClickable(true);
        dismissWaitingDialog();
        // A request that reached no server answers null.
        if (result == null) {
            onToastErrorMsg(getString(R.string.alert_failedconnectserver));
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            // error_code 1 carries a message for the user, and the session and out-of-date codes
            // start their app-wide flows; any other code is treated as success and is expected to
            // hold a data array.
            if (json.getInt("error_code") == 1) {
                onToastErrorMsg(json.getString("error_msg"));
            } else if (json.getInt("error_code") == BaseResponseEntity.Code_Session) {
                new SystemLogicHelper().runReLogin();
            } else if (json.getInt("error_code") == BaseResponseEntity.Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
            } else {
                JSONArray array = json.getJSONArray("data");
                // values are passed as escaped JS string literals
                if (type == Event_customer) {
                    // The customer tree also passes the customer id; String.valueOf turns a null
                    // id into the text null before it is quoted.
                    appView.sendJavascript("initDecisionTree(" + JSONObject.quote(array.toString()) + ", " + "'name'" + "," + "'[\"username\", \"deptname\"]'" + ", " + JSONObject.quote(String.valueOf(custId)) + ")");
                } else {
                    appView.sendJavascript("initDecisionTree(" + JSONObject.quote(array.toString()) + ", " + "'name'" + "," + "'[\"xwposition\", \"xwcontacttypename\"]'" + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onToastErrorMsg(getString(R.string.alert_unusablenetcheckconfig));
        }
        // Returning false hands the message on to the Handler's own handleMessage.
        return false;
    }

    @Override
    public void execute(int event, Object postData) {
        switch (event) {
            case Event_customer:
                TreeCustomerEntity entity = new TreeCustomerEntity();
                // The request result is posted through the handler, with the event id as the
                // message's what value.
                sethandleMessage(Event_customer, entity.request(custId));
                break;
        }
    }

    private void sethandleMessage(int what, Object data) {
        if (handler != null) {
            // Nothing is posted when no handler exists.
            handler.sendMessage(Message.obtain(handler, what, data));
        }
    }


    @Override
    public void initPage() {
        appView.loadUrl(page);
        // Navigation buttons are disabled while any page loads and re-enabled when it finishes.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                getDefaultNavigation().getRightButton().setClickable(false);
                getDefaultNavigation().getLeftButton().setClickable(false);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                getDefaultNavigation().getRightButton().setClickable(true);
                getDefaultNavigation().getLeftButton().setClickable(true);
                // the tree page can draw the tree now: load it
                if (page.equals(url)) {
                    refreshView();
                }
            }
        });
    }

}
