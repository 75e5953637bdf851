/*
 * Shows a team page stored as a local HTML file in a Cordova web view. onCreate starts the info
 * task for the team id taken from the intent extra, then listens for two broadcasts. The info
 * refresh loads index.html and pushes the sender name and time into the page; the photo refresh
 * swaps in a downloaded image. Loading also scans the page's img tags on a background thread and
 * starts an image task for each alt name whose "_dat" file is missing. photoTaskMap tracks these
 * tasks so a running download is not started twice.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.task.CRMTeamImageTask;
import net.quarora.crm.task.CRMTeamTask;

import org.apache.cordova.CordovaWebView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

public class CRMTeamInfoActivity extends CrmWebViewActivity implements
        View.OnClickListener, Handler.Callback {

    public static final String TAG_CRMTEAM = "crmteam";

    protected CordovaWebView webview;
    protected CRMTeamDALEx crmteam;
    protected String crmteamid;
    protected Handler handler;

    protected CRMTeamTask task_info;
    /**
     * Keyed by image alt name; an entry is removed when that image's photo broadcast arrives.
     */
    protected Map<String, CRMTeamImageTask> photoTaskMap = new HashMap<String, CRMTeamImageTask>();
    private LinearLayout notExitLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        handler = new Handler(this);

        setContentView(R.layout.activity_crmteam_info);

        webview = (CordovaWebView) findViewById(R.id.crmteam_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);

        notExitLayout = (LinearLayout) findViewById(R.id.crmteaminfo_empty);

        getDefaultNavigation().setTitle("U客团队详情");

        crmteam = (CRMTeamDALEx) getIntent().getSerializableExtra(TAG_CRMTEAM);
        // The intent must carry a CRMTeamDALEx under TAG_CRMTEAM.
        crmteamid = crmteam.getXwcrmteamid();

        // An empty id leaves the page blank: no task starts and no receiver is registered.
        if (TextUtils.isEmpty(crmteamid)) {
            return;
        }
        startInfoTask(crmteamid);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CRMTEAM_INFO);
        filter.addAction(BroadcastConstants.REFRESH_CRMTEAM_PHOTO);
        registerReceiver(receiver, filter);
    }

    private void startInfoTask(String mid) {
        // A new request while the info task is still running is dropped.
        if (checkTaskIsRunning(task_info))
            return;

        task_info = new CRMTeamTask(this, CRMTeamTask.Task_CRMTeamInfo);
        task_info.startTask(this, new Object[]{mid});
    }

    private boolean refreshView(String mid) {
        try {
            // Pages live at CRMTEAMPATH/<last account>/<team id>/index.html, for example
            // root/acc/42/index.html.
            String url = CrmAppContext.CRMTEAMPATH + "/"
                    + CrmAppContext.getInstance().getLastAccount() + "/" + mid
                    + "/" + "index.html";

            if (CoreFileUtils.isFileExist(url)) {
                webview.loadUrl("file://" + url);
            } else {
                // A missing page shows the empty layout and still returns true, so no failure
                // toast appears.
                notExitLayout.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                return true;
            }

            String sendername = crmteam.getXwcreatorname();

            String senderttime = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", crmteam.getXwsendertime());

            // Both values are quoted with JSONObject.quote so they form valid JavaScript string
            // literals; String.valueOf turns a null into the text "null".
            webview.sendJavascript("refreshTitle(" + JSONObject.quote(String.valueOf(sendername)) + ","
                    + JSONObject.quote(String.valueOf(senderttime)) + ")");

            // Images are checked only after the page has been loaded from an existing file.
            loadPageImage(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void refreshImage(String photoid) {
        // The page receives the photo id and the name of its downloaded file, which is the id plus
        // "_dat".
        webview.sendJavascript("refreshImage(" + JSONObject.quote(String.valueOf(photoid)) + ","
                + JSONObject.quote(photoid + "_dat") + ")");
    }

    private void loadPageImage(final String url) {
        // Reading and parsing the HTML run off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                FileInputStream fis;
                try {
                    fis = new FileInputStream(url);
                    Document doc = Jsoup.parse(CoreFileUtils.readInputStream(fis));
                    Elements imglist = doc.getElementsByTag("img");
                    for (Iterator<Element> itr = imglist.iterator(); itr
                            .hasNext(); ) {
                        Element img = itr.next();
                        String imgid = img.attr("alt");
                        // Skips an img without an alt, or whose alt is no plain file name; images
                        // after it are still checked.
                        if (!CoreFileUtils.isPlainFileName(imgid)) {
                            continue;
                        }

                        // Image data is stored next to index.html as <alt>_dat, and only missing
                        // files are fetched.
                        if (!CoreFileUtils.isFileExist(CrmAppContext.CRMTEAMPATH
                                + "/"
                                + CrmAppContext.getInstance().getLastAccount()
                                + "/" + crmteam.getXwcrmteamid() + "/"
                                + imgid + "_dat")) {
                            System.out.println("photoblank!!!");
                            System.out.println("photoid = " + imgid);

                            CRMTeamImageTask itask = photoTaskMap.get(imgid);
                            // A task still running for this image is left alone; a finished or
                            // pending one is replaced by a new task.
                            if (itask != null
                                    && itask.getStatus() == AsyncTask.Status.RUNNING) {
                                continue;
                            }
                            itask = new CRMTeamImageTask(
                                    CRMTeamInfoActivity.this, imgid);
                            photoTaskMap.put(imgid, itask);
                            itask.startTask(CRMTeamInfoActivity.this,
                                    new Object[]{crmteamid, imgid});
                        }
                    }

                } catch (FileNotFoundException e) {
                    // A missing page file ends the scan without starting any download.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            int what = msg.what;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastConstants.REFRESH_CRMTEAM_INFO)) {
                // A false return means loading threw an exception, which is reported with a toast.
                if(!refreshView(crmteamid)){
                    onToastErrorMsg(getString(R.string.alert_downloadpagefailed));
                }
            } else if (action.equals(BroadcastConstants.REFRESH_CRMTEAM_PHOTO)) {
                String photoid = intent.getStringExtra("taskid");
                // Removing the finished task lets a later scan start a new download for this id.
                photoTaskMap.remove(photoid);
                refreshImage(photoid);
            }
        }
    };

    @Override
    public void execute(int what, Object result) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver is not registered when the team id was empty
            e.printStackTrace();
        }
    }

}
