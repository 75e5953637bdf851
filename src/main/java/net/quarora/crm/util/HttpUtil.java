/*
 * Sends the app's HTTP requests through HttpUtilCore, adding the header sets the server expects,
 * and turns responses into body text. The three- and two-argument post/get calls send device,
 * version and Authorization headers and use execute. The userno variants and the interact calls
 * add a timestamp and a path signature to the URL with appendSecurity, build headers with
 * setHeaders, and the interact ones read replies with interactExecute, which starts a re-login on
 * 401. readBody unzips gzip bodies for both readers. The upload methods build multipart part
 * headers by hand and pass them to HttpUtilCore, and the header values are read from the app
 * context: language, account, device id and enterprise number.
 */
package net.quarora.crm.util;

import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreMD5Util;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.exception.WebServiceException;

import okhttp3.MediaType;
import okhttp3.Response;

import org.apache.http.util.ByteArrayBuffer;

public class HttpUtil {


    /**
     * Media type for every JSON post made here.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");


    /**
     * Language is sent only when a language type is set and UserId only when an account is stored;
     * Vernum joins version name and code, e.g. "3.2" and 45 give "3.2.45", and Sysmark joins
     * brand, model and OS version with commas.
     */
    public static String postToService(String url, String json, String sign) throws Exception {
        Map<String, String> addition = new HashMap<String, String>();
        if (CrmAppContext.getInstance().getLastLanguageType() != null) {
            addition.put("Language", CrmAppContext.getInstance().getLastLanguageType().typeKey);
        }
        addition.put("Authorization", sign);
        addition.put("Device", "Android");
        addition.put("DeviceId", CoreCommonUtil.getDeviceUUID(CrmAppContext.getContext()));
        if (!TextUtils.isEmpty(CrmAppContext.getInstance().getLastOriginalAccount())) {
            addition.put("UserId", CrmAppContext.getInstance().getLastOriginalAccount());
        }
        addition.put("Accept-Encoding", "gzip, deflate");
        addition.put("Vernum", CoreCommonUtil.getVersion(CrmAppContext.getContext()) + "." + CoreCommonUtil.getVersionCode(CrmAppContext.getContext()));
        addition.put("Sysmark", CoreCommonUtil.getDeviceBrand() + "," + CoreCommonUtil.getDeviceModel() + "," + CoreCommonUtil.getDeviceVersion());
        return execute(HttpUtilCore.postToService(JSON, url, json, addition));
    }

    /**
     * Same header set as the post above, built in a separate map.
     */
    public static String getToService(String url, String sign) throws Exception {
        Map<String, String> addition = new HashMap<String, String>();
        if (CrmAppContext.getInstance().getLastLanguageType() != null) {
            addition.put("Language", CrmAppContext.getInstance().getLastLanguageType().typeKey);
        }
        addition.put("Authorization", sign);
        addition.put("Device", "Android");
        addition.put("Accept-Encoding", "gzip, deflate");
        addition.put("DeviceId", CoreCommonUtil.getDeviceUUID(CrmAppContext.getContext()));
        if (!TextUtils.isEmpty(CrmAppContext.getInstance().getLastOriginalAccount())) {
            addition.put("UserId", CrmAppContext.getInstance().getLastOriginalAccount());
        }
        addition.put("Vernum", CoreCommonUtil.getVersion(CrmAppContext.getContext()) + "." + CoreCommonUtil.getVersionCode(CrmAppContext.getContext()));
        addition.put("Sysmark", CoreCommonUtil.getDeviceBrand() + "," + CoreCommonUtil.getDeviceModel() + "," + CoreCommonUtil.getDeviceVersion());
        return execute(HttpUtilCore.getToService(url, addition));
    }

    /**
     * Signed variant: the URL gains ts, ex and si parameters and the headers come from setHeaders.
     */
    public static String postToService(String url, String json, String sig, String userno) throws Exception {
        // 微服务接口安全验证规则
        url = appendSecurity(url);
        //获取Headers
        HashMap<String, String> addition = setHeaders(sig, userno);

        return execute(HttpUtilCore.postToService(JSON, url, json, addition));
    }

    public static String getToService(String url, String sig, String userno) throws Exception {
        url = appendSecurity(url);
        HashMap<String, String> addition = setHeaders(sig, userno);
        return execute(HttpUtilCore.getToService(url, addition));
    }

    /**
     * url追加时间戳与路径签名验证参数
     *
     * @throws MalformedURLException
     */
    private static String appendSecurity(String url) throws MalformedURLException {
        // Throws MalformedURLException for text that is not an absolute URL; only its path is
        // signed.
        URL mURL = new URL(url);
        String path = mURL.getPath();

        // Timestamp in seconds, not milliseconds.
        long ts = System.currentTimeMillis() / 1000;
        // substring(1) drops the leading slash, so "/api/x" signs "api/x" plus the salt; this
        // expects a non-empty path.
        String signature = CoreMD5Util.stringToMD5(path.substring(1) + "YOUR_AUTH_SALT");
        // Appended with '?', so the URL must not already carry a query; e.g. ts=1000 gives
        // "?ts=1000&ex=300&si=<hash>".
        url += String.format("?ts=%d&ex=%d&si=%s", ts, 300, signature);
        return url;
    }

    /**
     * 构建json请求header
     */
    private static HashMap<String, String> setHeaders(String sig, String userno) {
        // Built fresh on each call, so each request gets its own reqid UUID.
        HashMap<String, String> addition = new HashMap<String, String>();

        if (CrmAppContext.getInstance().getLastLanguageType() != null) {
            addition.put("Language", CrmAppContext.getInstance().getLastLanguageType().typeKey);
        }
        addition.put("dv", CoreCommonUtil.getDeviceUUID(CrmAppContext.getContext()));
        addition.put("device", "Android");
        addition.put("Content-Type", "application/json");
        addition.put("Accept", "application/json");
        addition.put("appid", "YOUR_APP_ID");
        addition.put("Accept-Encoding", "gzip, deflate");
        // An empty sig is stored as ""; any other value, null included, is stored as given.
        if (sig != null && sig.isEmpty())
            addition.put("sig", "");
        else
            addition.put("sig", sig);
        addition.put("userno", userno);
        // Concatenating with "" turns the enterprise number into text.
        addition.put("e", CrmAppContext.getInstance().getEnterpriseNumber() + "");
        addition.put("s", "m");
        addition.put("v", "v2");
        addition.put("reqid", UUID.randomUUID().toString());
        return addition;
    }

    /**
     * The body's text, unzipped when the server sent it gzip-encoded; the body is closed after.
     */
    private static String readBody(Response response) throws Exception {
        // Only a Content-Encoding of exactly "gzip" is unzipped; other values are read as plain
        // text.
        String gzip = response.header("Content-Encoding");
        boolean isGzip = (gzip != null && gzip.equals("gzip"));
        if (!isGzip) {
            return response.body().string();
        }
        // Grows as chunks are appended; 4096 is only the starting size.
        ByteArrayBuffer baf = new ByteArrayBuffer(4096);
        GZIPInputStream gzipInput = null;
        try {
            gzipInput = new GZIPInputStream(response.body().byteStream());
            byte[] buff = new byte[4096];
            int read = -1;
            while ((read = gzipInput.read(buff)) != -1) {
                baf.append(buff, 0, read);
            }
        } finally {
            // Runs even when reading fails, so both the gzip stream and the body are closed.
            if (gzipInput != null) gzipInput.close();
            response.body().close();
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(baf.toByteArray(), "utf-8");
    }

    /**
     * The body is read before the status is checked, so it is consumed for every code: codes 500
     * and below return it, codes above 500 throw WebServiceException, and a null response gives
     * null.
     */
    public static String execute(Response response) throws Exception {
        if (response != null) {
            String value = readBody(response);
            if ((response.code() >= 200 && response.code() < 400) || response.code() == 500)
                return value;
            else if (response.code() > 500)
                throw new WebServiceException();
            else
                return value;
        } else
            return null;
    }

    //用于公共功能互动专用网址


    public static String interactPostWithServer(String url, String json, UUID sig, String userno, String appid) throws Exception {
        // A null sig is sent as an empty signature.
        url = appendSecurity(url);
        //获取Headers
        String signStr = "";
        if (null != sig) {
            signStr = sig.toString();
        }
        HashMap<String, String> addition = setHeaders(signStr, userno);
        return interactExecute(HttpUtilCore.postToService(JSON, url, json, addition));
    }

    public static String interactGetWithServer(String url, UUID sig, String userno, String appid) throws Exception {
        url = appendSecurity(url);
        String signStr = "";
        if (null != sig) {
            signStr = sig.toString();
        }
        HashMap<String, String> addition = setHeaders(signStr, userno);
        return interactExecute(HttpUtilCore.getToService(url, addition));
    }

    /**
     * Unlike execute, this never throws on status: 200, 500 and other codes up to 500 return the
     * body, 401 starts a re-login and returns null, and codes above 500 return the localized
     * connection-failure text.
     */
    private static String interactExecute(Response response) throws Exception {
        if (response != null) {
            String value = readBody(response);

            if (response.code() == 200) {
                return value;
            } else if (response.code() == 401) {
                SystemLogicHelper mSystemLogicHelper = new SystemLogicHelper();
                mSystemLogicHelper.runReLogin();
                return null;
            } else if (response.code() == 500) {
                return value;
            } else if (response.code() > 500) {
                return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
            } else {
                return value;
            }
        } else {
            return null;
        }
    }

    /**
     * Sends one byte range of a file as a single multipart part whose Content-Disposition carries
     * the file name (file id plus type), the range and the chunk number; exceptions are printed
     * and give null.
     */
    public static String interactUploadWithServer(String path, byte[] bytearry, String range, int chunkindex, FileDALEx dalex, String sig, String userno) {
        String result = null;
        try {
            path = appendSecurity(path);
            String BOUNDARY = "--------------------------acebdf13572468"; // 分割线
            // Boundary lines in the body are the header boundary prefixed with "--"; the end line
            // adds a trailing "--".
            final String MPboundary = "--" + BOUNDARY;
            String startline = "\r\n" + MPboundary + "\r\n";
            // 请求的结束标志，就是数据发送完毕后的标志，即分隔符+--
            String endline = "\r\n" + MPboundary + "--\r\n";
            String paramstr = "Content-Disposition: form-data; name=\"" + "file" + "\";filename=\""
                    + dalex.getFileid() + "." + dalex.getFileType() + "\";range=\""
                    + range + "\";chunknum=\""
                    + chunkindex + "\"\r\n";
            paramstr += "Content-Type: application/octet-stream\r\n\r\n";
            System.out.println(paramstr);

            HashMap<String, String> addition = setProperty(sig, userno, BOUNDARY);
            result = HttpUtilCore.interactUploadWithServer(path,
                    bytearry, addition, startline, endline, paramstr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Header set for the ranged upload; Content-Type names the boundary without the extra "--"
     * used in the body.
     */
    private static HashMap<String, String> setProperty(String sig, String userno, String BOUNDARY) {
        HashMap<String, String> property = new HashMap<String, String>();
        property.put("Charset", "UTF-8");
        property.put("device", "Android");
        property.put("dv", CoreCommonUtil.getDeviceUUID(CrmAppContext.getContext()));
        property.put("Accept", "application/json");
        property.put("sig", sig);
        property.put("appid", "YOUR_APP_ID");
        property.put("userno", userno);
        property.put("e", CrmAppContext.getInstance().getEnterpriseNumber() + "");
        property.put("s", "m");
        property.put("v", "v2");
        property.put("reqid", UUID.randomUUID().toString());
        property.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        return property;
    }

    public static String downloadFile(String path, String sig, String appid, HttpUtilCore.DownloadListener listener) {
        // Downloads into the directory at Constant.PATH.
        return HttpUtilCore.downloadFile(new File(Constant.PATH), path, sig, appid, listener);
    }


    /**
     * Chunked upload with form fields instead of range parameters; this variant does not call
     * appendSecurity and signs only through the Authorization header from the two-argument
     * setProperty.
     */
    public static String interactUploadWithServer(String path, byte[] bytearry, String entityid, int chunkindex, FileDALEx dalex, String sig) {
        String result = null;
        try {
            String BOUNDARY = "--------------------------acebdf13572468"; // 分割线
            final String MPboundary = "--" + BOUNDARY;
            // 请求的结束标志，就是数据发送完毕后的标志，即分隔符+--
            String endline = "\r\n" + MPboundary + "--\r\n";
            String paramstr = "";
            /**构建参数**/

            String oc = MPboundary + "\r\n";
            String vio = "Content-Disposition: form-data; name=\"entityid\"\r\n\r\n" + entityid + "\r\n";
            String filename = "Content-Disposition: form-data; name=\"filename\"\r\n\r\n" + dalex.getFileid() + "." + dalex.getFileType() + "\r\n";
            String chunkindexstr = "Content-Disposition: form-data; name=\"chunkindex\"\r\n\r\n" + chunkindex + "\r\n";
            String chunksize = "Content-Disposition: form-data; name=\"chunksize\"\r\n\r\n" + dalex.getChunksize() + "\r\n";
            String filelength = "Content-Disposition: form-data; name=\"filelength\"\r\n\r\n" + dalex.getLength() + "\r\n";
            String fileid = "Content-Disposition: form-data; name=\"fileid\"\r\n\r\n" + dalex.getFileid() + "\r\n";
            String data = "Content-Disposition: form-data; name=\"data\"; filename=\"" + dalex.getFileid() + "." + dalex.getFileType() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            // Each part is preceded by a boundary line, in the order entityid, filename,
            // chunkindex, chunksize, filelength, fileid, then the data part's headers; the chunk
            // bytes and endline follow in HttpUtilCore.
            paramstr = paramstr.concat(oc).concat(vio).concat(oc).concat(filename).concat(oc).concat(chunkindexstr)
                    .concat(oc).concat(chunksize).concat(oc).concat(filelength)
                    .concat(oc).concat(fileid).concat(oc).concat(data);

            HashMap<String, String> addition = setProperty(sig, BOUNDARY);
            result = HttpUtilCore.interactUploadWithServer(path,
                    bytearry, addition, endline, paramstr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same Device, Vernum, Authorization and DeviceId names as the legacy post/get
     * headers, not the names from setHeaders.
     */
    private static HashMap<String, String> setProperty(String sig, String BOUNDARY) {
        HashMap<String, String> property = new HashMap<String, String>();
        property.put("Device", "Android");
        property.put("Vernum", CoreCommonUtil.getVersion(CrmAppContext.getContext()) + "." + CoreCommonUtil.getVersionCode(CrmAppContext.getContext()));
        property.put("Authorization", sig);
        property.put("DeviceId", CoreCommonUtil.getDeviceUUID(CrmAppContext.getContext()));
        if (!TextUtils.isEmpty(CrmAppContext.getInstance().getLastOriginalAccount())) {
            property.put("UserId", CrmAppContext.getInstance().getLastOriginalAccount());
        }
        property.put("Sysmark", CoreCommonUtil.getDeviceBrand() + "," + CoreCommonUtil.getDeviceModel() + "," + CoreCommonUtil.getDeviceVersion());
        property.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        return property;
    }

    public static String getFileDownLoadUrl(String fileid) {
        // The file id is appended as the fileid value without URL encoding.
        return "http://crm.example:701/api/fileservice/download?fileid=" + fileid;
    }
}
