/*
 * A two-way message bridge between Java and JavaScript in a WebView. Page scripts call the
 * "sendToAndroid" interface with a JSON Message. A message with status "JsCallBackAndroid"
 * completes a Java-started request by its responseId. Any other message is routed by handler name
 * to a registered AbstractReportService, and its reply goes back through _handleMessageFromObjC.
 * callBackHandler numbers Java-started requests with androidCallJsId and keeps each handler until
 * the page answers. The bridge script from assets is injected at construction and after every page
 * load.
 */
package net.quarora.crm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.quarora.crm.data.model.Message;
import net.quarora.crm.data.service.AbstractReportService;

import org.apache.commons.lang3.StringUtils;

public class WebViewJavascriptBridge{


    private WebView webView;
    private BridgeWebViewClient bridgeWebViewClient;
    private Context context;
    private Map<String,AbstractReportService> services;
    private Map<String,CallBackAndroidHandler> callBackAndroidHandlers;
    /**
     * Static, so all bridge instances share one counter, and each constructor resets it to 1.
     */
    public static  int androidCallJsId ;

    /**
     * The caller's client is wrapped so page events still reach it while the wrapper re-injects
     * the bridge script.
     */
    private WebViewJavascriptBridge(WebView webView, WebViewClient webViewClient, Context context) {
        this.webView = webView;
        bridgeWebViewClient = new BridgeWebViewClient(webViewClient);
        this.context = context;
        this.webView.setWebViewClient(bridgeWebViewClient);
        // Set here because the BridgeWebViewClient constructor takes only the wrapped client, and
        // onPageFinished needs the context to read the asset.
        bridgeWebViewClient.context=context;
        services = new HashMap<>();
        androidCallJsId=1;
        callBackAndroidHandlers = new HashMap<>();
        // init runs last because the JavaScript interface it registers uses both maps.
        init();

    }

    private void init() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Methods marked @JavascriptInterface are called on a WebView background thread, which is
        // why replies are posted to the WebView rather than loaded directly.
        webView.addJavascriptInterface( new ReceivedMessageFromJS() {
            @Override
            @JavascriptInterface
            public void receivedMessage(String json) {

                Gson gson = new Gson();
                Message message = gson.fromJson(json, Message.class);
                // The status tells a page reply to a Java request apart from a page request to a
                // Java service.
                if (message.getStatus().equalsIgnoreCase("JsCallBackAndroid")) {
                    String responseId = message.getResponseId();
                    Hashtable data = message.getResponseData();
                    CallBackAndroidHandler androidHandler = callBackAndroidHandlers.get(responseId);
                    androidHandler.callBack(data);
                }else{
                    final String callbackId = message.getCallbackId();
                    AbstractReportService r = services.get(message.getHandlerName());
                    // A handler name with no registered service gets no reply.
                    if (r!=null){
                        r.execute(message.getHandlerName(), message.getData(), new CallBackJSHandler() {
                            @Override
                            public void callBack(Hashtable responseData) {
                                // The single-argument form sends keepResponse as false.
                                callBack(responseData, false);
                            }

                            @Override
                            public void callBack(Hashtable responseData, boolean keepResponse) {
                                Message m = new Message();
                                m.setResponseData(responseData);
                                m.setKeepResponse(keepResponse);
                                // The request's callbackId is echoed as responseId so the page can
                                // match the reply.
                                m.setResponseId(callbackId);
                                Gson gson = new Gson();
                                String messageJson = gson.toJson(m);
                                // Escaping is needed because the JSON is embedded in a
                                // single-quoted JavaScript literal inside a javascript: URL.
                                messageJson = escapeForJsString(messageJson);
                                System.gc();
                                final String callJsString = "WebViewJavascriptBridge._handleMessageFromObjC('" + messageJson + "')";
                                // Posted because WebView methods must run on the UI thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + callJsString);
                                    }
                                });
                            }
                        });
                    }
                }

            }
        }, "sendToAndroid");
        String js = geFileFromAssets(context,"WebViewJavascriptBridge.js.txt");
        webView.loadUrl("javascript:" + js);

    }

    /**
     * Reads the whole asset line by line and appends "\n" after each line, including the last.
     * Returns null for a null context, an empty name or a read error.
     */
    public String geFileFromAssets(Context context, String fileName) {
        if (context == null || StringUtils.isEmpty(fileName) ) {
            return null;
        }
        StringBuilder s = new StringBuilder("");
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader br = new BufferedReader(in);

            while (true) {
                String line = br.readLine();
                if (line == null) break;
                s.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s.toString();
    }

    /**
     * For example, it's becomes it\'s. A % becomes \x25 so the javascript: URL does not
     * percent-decode it, and U+2028 and U+2029 are escaped because they end lines inside
     * JavaScript string literals.
     */
    private static String escapeForJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Factory method; the constructor is private, so this is how a bridge is made.
     */
    public static WebViewJavascriptBridge BridgeForWebView(WebView webView, WebViewClient webViewClient, Context context) {
        return new WebViewJavascriptBridge(webView, webViewClient, context);
    }


    /**
     * Each handler name the service reports maps to that service, and a name registered again
     * replaces the earlier service.
     */
    public void registerHandlers(AbstractReportService r){
        ArrayList<String> handlerNames = (ArrayList<String>) r.getHandlerNames();
        for (String s :handlerNames ){
            services.put(s,r);
        }
    }

    public void callBackHandler(String handlerName ,Hashtable args ,CallBackAndroidHandler handler){
        Message m = new Message();
        m.setData(args);
        // The first call after construction uses id "1" and leaves the counter at 2, so each
        // pending request has its own key in callBackAndroidHandlers.
        m.setCallbackId("" + androidCallJsId);
        m.setHandlerName(handlerName);
        callBackAndroidHandlers.put(""+androidCallJsId,handler);
        androidCallJsId++;
        Gson gson = new Gson();
        String json = gson.toJson(m);
        json = escapeForJsString(json);
        final String callJsString = "WebViewJavascriptBridge._handleMessageFromObjC('"+json+"')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + callJsString);
            }
        });
    }


    public interface CallBackJSHandler{
        public void callBack(Hashtable responseData);
        public void callBack(Hashtable responseData,boolean keepResponse);
    }

    public interface CallBackAndroidHandler{
        public void callBack(Hashtable data);
    }

    public interface ReceivedMessageFromJS {
        public void receivedMessage(String jsonMessages);
    }



    class BridgeWebViewClient extends WebViewClient {

        private WebViewClient webViewClient;
        private Context context=null;

        public BridgeWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            webViewClient.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // inject javaScript here
            String js = geFileFromAssets(this.context,"WebViewJavascriptBridge.js.txt");
            // The script is loaded into the outer webView field, not the view argument, before the
            // wrapped client hears that the page finished.
            webView.loadUrl("javascript:" + js);
            webViewClient.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webViewClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }


    }


}
