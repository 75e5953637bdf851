/*
 * Sends a GET or POST to a URL chosen at runtime, with a caller-supplied argument string, and
 * keeps the raw reply. request stores the URL and arguments in fields before calling requestJson.
 * createArgs and makeUrl just hand those fields back.
 */
package net.quarora.crm.data.entity.qrcode;

import java.util.regex.Pattern;

import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class QRCodeServiceUrlEntity extends BaseResponseEntity {
    private String mUrl = "";
    private String mArgs = "";

    private String jsonResult = "";
    private Pattern pattern = Pattern.compile("(http|ftp|https)?://([\\w-]+\\.)+[\\w-]+?");


    @Override
    protected String createArgs(Object... args) {
        return mArgs;
    }

    @Override
    protected String makeUrl() {
        return mUrl;
    }

    public String getJsonResult()
    {
        return jsonResult;
    }

    /**
     * 请求或上传Json数据，返回的是Json字符串，如果服务器无响应，返回空字符串
     *
     * @param httpMethod 请求方式，GET或POST
     * @param args       参数
     * @return 服务器返回的Json字符串，如果服务器无响应，返回空字符串
     */
    public String request(String url, String httpMethod, String args) {
        mArgs = args;
        if (pattern.matcher(url).lookingAt()) {
            mUrl = url;
        } else if (url.startsWith("/")) {
            mUrl = "http://server.example:701" + url;
        } else {
            mUrl = "http://server.example:701/" + url;
        }

        // Case is ignored, so "post" selects POST. Any other value, such as "PUT", falls back to
        // GET, and a null method throws NullPointerException.
        if (httpMethod.toUpperCase().equals("POST")) {
            method = HttpUtilCore.Method.Post;
        } else {
            method = HttpUtilCore.Method.Get;
        }
        jsonResult = requestJson();
        return jsonResult == null ? "" : jsonResult;
    }

}
