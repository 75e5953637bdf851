/*
 * Shows one notice in a Cordova web view, loading it from an HTML file cached on disk for each
 * account, notice and version. The notice comes either as a full model in the launch intent or is
 * fetched by id. Either way handleNoticeInfo builds the HTML from the bundled template when the
 * file is missing, loads it, starts image downloads and, for an unread notice, sends a mark-read
 * request. Each downloaded image is written into the cached HTML and announced by a
 * REFRESH_NOTICE_PHOTO broadcast. This activity's own receiver turns that broadcast into a
 * JavaScript call that swaps the image in the page already loaded. Tasks are kept in fields so a
 * repeat call cancels the running one and onDestroy can cancel them all.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreHttpUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.notice.NoticeInfoEntity;
import net.quarora.crm.data.entity.notice.NoticeUpdateReadEntity;
import net.quarora.crm.data.model.NoticeListModel;
import net.quarora.crm.data.service.NoticeService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;

import org.apache.cordova.CordovaWebView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;
import net.quarora.crm.receiver.BroadcastConstants;

@SuppressLint("SetJavaScriptEnabled")
public class NoticeInfoActivity  extends CrmWebViewActivity {
    /**
     * Extra key under which NoticeTopMostBridgeActivity reads the notice id before relaunching
     * this activity with Tag_NoticeID; onCreate itself never reads it.
     */
    public static String Tag_NOTICEINFOID = "noticeid";
    public static String Tag_Notice = "Tag_Notice";
    public static String Tag_NoticeID = "Tag_NoticeID";
    public static String Tag_Version = "version";

    private NoticeListModel notice;
    private String noticeid;
    private int version;

    private SimpleDialogTask infotask;
    private SimpleTask updatereadtask,loadimagetask;

    protected CordovaWebView webview;

    /**
     * Launches by id alone, so onCreate must fetch the notice from the server before showing it;
     * recversion goes into the Tag_Version extra.
     */
    public static void startNoticeInfoActivity(Context context, String noticeid, int recversion){
        Intent intent = new Intent();
        intent.setClass(context, NoticeInfoActivity.class);
        intent.putExtra(Tag_NoticeID, noticeid);
        intent.putExtra(Tag_Version, recversion);
        context.startActivity(intent);
    }

    /**
     * Launches with a complete model as a Serializable extra, which onCreate renders directly
     * without a network fetch.
     */
    public static void startNoticeInfoActivity(Context context, NoticeListModel notice){
        Intent intent = new Intent();
        intent.setClass(context, NoticeInfoActivity.class);
        intent.putExtra(Tag_Notice, notice);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);

        webview = (CordovaWebView) findViewById(R.id.notice_webview);
        // JavaScript must be on because refreshImage updates images through sendJavascript; pinch
        // zoom is enabled while the on-screen zoom buttons stay hidden.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);

        getDefaultNavigation().setTitle(getString(R.string.notice_noticedetail));

        // A model extra wins over an id extra; if neither was supplied, getNoticeInfo is called
        // with a null id.
        notice = (NoticeListModel) getIntent().getSerializableExtra(Tag_Notice);
        noticeid = getIntent().getStringExtra(Tag_NoticeID);
        version = getIntent().getIntExtra(Tag_Version,0);
        if(notice != null){
            handleNoticeInfo(notice);
        }else{
            getNoticeInfo(noticeid);
        }

        // Registered here and unregistered in onDestroy; only REFRESH_NOTICE_PHOTO makes the
        // receiver below do anything.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_NOTICE_INFO);
        filter.addAction(BroadcastConstants.REFRESH_NOTICE_PHOTO);
        registerReceiver(receiver, filter);
    }

    private void getNoticeInfo(final String noticeid) {
        // Only a task still in the RUNNING state is cancelled; cancel(true) also interrupts its
        // background thread.
        if (infotask != null && infotask.getStatus() == AsyncTask.Status.RUNNING) {
            infotask.cancel(true);
        }
        infotask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return NoticeService.getNoticeInfo(noticeid);
            }

            @Override
            public void onResult(Object result) {
                String response = (String) result;
                new NoticeInfoEntity().handleResponse(response, new BaseResponseEntity.OnResponseListener<NoticeInfoEntity>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        onToastErrorMsg(msg);
                    }

                    @Override
                    public void onSuccess(String msg, NoticeInfoEntity entity) {
                        // A successful response with no data is treated as a deleted notice: the
                        // deleted-notice message goes to the dialog's dismiss callback and nothing
                        // is rendered.
                        if(entity.data == null){
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.alert_notificationhasdeleted), 1));
                        }else{
                            handleNoticeInfo(entity.data);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        infotask.startTask(getString(R.string.alert_loaddatanow));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All clean-up shares one try block, so if any step throws, the exception is printed and
        // the steps after it are skipped.
        try {
            if (infotask != null && infotask.getStatus() == AsyncTask.Status.RUNNING) {
                infotask.cancel(true);
            }
            if (updatereadtask != null && updatereadtask.getStatus() == AsyncTask.Status.RUNNING) {
                updatereadtask.cancel(true);
            }
            if (loadimagetask != null && loadimagetask.getStatus() == AsyncTask.Status.RUNNING) {
                loadimagetask.cancel(true);
            }
            if(receiver != null){
                unregisterReceiver(receiver);
            }
            if(webview != null){
                webview.handleDestroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    private void refreshImage(String taskId,String path){
        // Calls a refreshImage function that the loaded page must define, passing the image id and
        // the local path as string literals.
        webview.sendJavascript("refreshImage('"+escapeJs(taskId)+"','"+escapeJs(path)+"')");
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not escaped again; a null value becomes the text null. Example: it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void handleNoticeInfo(final NoticeListModel notice) {
        // The version number is part of the file name, so a new version of the same notice gets
        // its own file. Example: account acct, notice 42 and version 3 give
        // NOTICEPATH/acct/42/index_version_3.html.
        String htmlpath = Constant.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastOriginalAccount() + "/" + notice.getNoticeid() + "/index_version_" +  notice.getRecversion()+ ".html";
        // The HTML is built from the template only once per notice version; later openings reuse
        // the file, including image paths rewritten by earlier downloads.
        if(!CoreFileUtils.isFileExist(htmlpath)){
            writeHtmlFile(notice,htmlpath);
        }
        webview.loadUrl("file://" + htmlpath);
        // Scans the same file that was just found or written, looking for images that still need
        // downloading.
        loadPageImage(notice.getNoticeid(),htmlpath);
        // Only an unread notice (readflag 0) sends a mark-read request; every response callback is
        // empty, so the outcome has no effect on this screen.
        if(notice.getReadflag() == 0) {
            if (updatereadtask != null && updatereadtask.getStatus() == AsyncTask.Status.RUNNING) {
                updatereadtask.cancel(true);
            }
            updatereadtask = new SimpleTask() {
                @Override
                protected Object doInBackground(String... params) {
                    return new NoticeUpdateReadEntity().request(notice.getNoticeid());
                }

                @Override
                protected void onPostExecute(Object result) {
                    String response = (String) result;
                    new NoticeUpdateReadEntity().handleResponse(response, new BaseResponseEntity.OnResponseListener() {
                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onSuccess(String msg, BaseResponseEntity entity) {

                        }

                        @Override
                        public void onTimeout() {

                        }
                    });
                }
            };
            updatereadtask.startTask();
        }
    }

    private void loadPageImage(final String noticeid,final String path){
        // A scan that is still running is cancelled before a new one starts; downloads it has
        // already launched are separate tasks and keep going.
        if (loadimagetask != null && loadimagetask.getStatus() == AsyncTask.Status.RUNNING) {
            loadimagetask.cancel(true);
        }
        loadimagetask = new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                try {
                    // Parses the cached HTML file; if it cannot be opened, the
                    // FileNotFoundException below is printed and no image is downloaded.
                    final Document doc = Jsoup.parse(CoreFileUtils.readInputStream(new FileInputStream(path)));
                    for (final Element element:doc.getElementsByTag("img")){
                        // The alt attribute carries the file id that names both the server file
                        // and the local file, because writeHtmlFile replaced every src with a
                        // placeholder.
                        final String photoid = element.attr("alt");
                        // The id becomes part of a local path, so any value that isPlainFileName
                        // rejects is skipped.
                        if(!CoreFileUtils.isPlainFileName(photoid)){
                            continue;
                        }
                        final String photoPath= Constant.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastOriginalAccount() + "/" + noticeid+ "/"+ photoid;
                        // Images already on disk are not fetched again; one nested task is started
                        // for each missing image, and none of these is tracked in loadimagetask.
                        if(!CoreFileUtils.isFileExist(photoPath)){
                            new SimpleTask(){
                                @Override
                                protected Object doInBackground(String... params) {
                                    // The id is URI-encoded into the query string, and the file is
                                    // saved under the notice folder at photoPath.
                                    return CoreHttpUtils.downloadFile("http://crm.example:701/api/fileservice/read?fileid="+Uri.encode(photoid),
                                            Constant.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastOriginalAccount() + "/" + noticeid,
                                            photoPath,null);
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    String code = (String) result;
                                    // Any result other than TAG_SUCCESS leaves both the page and
                                    // the file unchanged.
                                    if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                                        // Every img with the same alt is pointed at the file, so
                                        // an image used twice is downloaded once but shown in both
                                        // places.
                                        for (final Element image:doc.getElementsByTag("img")){
                                            if(image.attr("alt").equals(photoid)){
                                                image.attr("src","" + photoPath);
                                            }
                                        }
                                        // Writes the shared parsed document back to the HTML file,
                                        // so this rewrite and any earlier ones persist for the
                                        // next opening.
                                        CoreFileUtils.writeFile(doc.html(),path);
                                        // Instead of reloading, the broadcast reaches this
                                        // activity's receiver, which calls refreshImage to swap
                                        // the picture in the live page.
                                        Intent intent = new Intent(BroadcastConstants.REFRESH_NOTICE_PHOTO);
                                        intent.putExtra("taskid",photoid);
                                        intent.putExtra("path","" + photoPath);
                                        sendBroadcast(intent);
                                    }
                                }
                            }.startTask();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        loadimagetask.startTask();

    }

    private void writeHtmlFile(NoticeListModel notice,String filepath){
        String path = Constant.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastOriginalAccount();
        File file = new File(path);
        // Bundled notice assets are copied only when the account folder is first created, so they
        // sit one level above each notice folder.
        if (!file.exists()) {
            file.mkdirs();
            CoreFileUtils.CopyAssets(CrmAppContext.getContext(),
                    "notice",path + "/");
        }
        path += "/" + notice.getNoticeid();
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String content = CoreFileUtils.readFromAsset(CrmAppContext.getContext(),"notice/index.html");
        Document document = Jsoup.parse(content);
        // Title, creator and header remark go in through appendText as escaped text, with null
        // shown as empty; the formatted online time is appended as HTML.
        document.getElementById("detailTitle").appendText(notice.getNoticetitle() == null ? "" : notice.getNoticetitle());
        document.getElementById("updateTime").append(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm",notice.getOnlivetime()));
        document.getElementById("createName").appendText(notice.getCreator() == null ? "" : notice.getCreator());
        document.getElementById("headerremark").appendText(notice.getHeadremark() == null ? "" : notice.getHeadremark());

        // The message body is HTML, so it is filtered with the relaxed whitelist and then inserted
        // as markup.
        document.getElementById("detailContent").append(notice.getMsgcontent() == null ? "":Jsoup.clean(notice.getMsgcontent(), Whitelist.relaxed()));

        // Every image src is replaced with ../blank.png, which resolves to the account folder
        // where the assets were copied; the real image is found later through its alt value.
        Elements elements = document.select("img");
        for(int i=0;i<elements.size();i++){
            elements.get(i).attr("src", "../blank.png");
        }
        CoreFileUtils.writeFile(document.html(), filepath);
    }

    /**
     * Handles REFRESH_NOTICE_PHOTO by passing the taskid and path extras to refreshImage; other
     * actions in the filter do nothing here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_NOTICE_PHOTO)) {
                String taskid = intent.getStringExtra("taskid");
                String filepath = intent.getStringExtra("path");
                refreshImage(taskid,filepath);
            }
        }
    };

}
