/*
 * Turns scheme-prefixed image identifiers into loadable URLs. getUri asks ImageScheme for the
 * scheme. Asset-like schemes become Android asset file URLs, and file, content and HTTP(S) URIs
 * pass through unchanged. THUM and DETAIL become signed, expiring server URLs built from the
 * static host and secretKey, which setHost and setSecretKey must set beforehand.
 */
package net.quarora.crm.corelib.util;

import net.quarora.crm.corelib.util.imageaware.ImageScheme;

public class CoreImageURLUtils {

    private static String host;
    private static String secretKey;

    public static String getUri(String uri){
        ImageScheme.Scheme scheme = ImageScheme.Scheme.ofUri(uri);
        // Unrecognized schemes yield an empty string, not null.
        switch (scheme){
            case ASSETS:
                return getUriFromAssets(uri);
            case THUM:
                return getUriFromThum(uri);
            case DETAIL:
                return getUriFromDetail(uri);
            case CONTENT:
            case FILE:
            case HTTP:
            case HTTPS:
                return uri;
            case HEADIMG:
                return getUriFromHeadImg(uri);
            case PROJECTIMG:
                return getUriFromProjectImg(uri);
            default:
                return "";
        }
    }

    private static String getUriFromDetail(String uri) {
        String realPath = ImageScheme.Scheme.DETAIL.crop(uri);
        return CoreImageURLUtils.getDetailPhoto(realPath, host, secretKey);
    }

    private static String getUriFromThum(String uri) {
        String realPath = ImageScheme.Scheme.THUM.crop(uri);
        return CoreImageURLUtils.getThumPhoto(realPath, 200,  host, secretKey);
    }

    private static String getUriFromAssets(String uri) {
        return "file:///android_asset/" + ImageScheme.Scheme.ASSETS.crop(uri);
    }

    private static String getUriFromHeadImg(String uri) {
        return "file:///android_asset/headimg/" + ImageScheme.Scheme.HEADIMG.crop(uri);
    }

    private static String getUriFromProjectImg(String uri) {
        return "file:///android_asset/projectimg/" + ImageScheme.Scheme.PROJECTIMG.crop(uri);
    }


    /**
     * If host or secretKey is still unset when a signed URL is built, string concatenation puts
     * the text "null" into the URL and the signed string.
     */
    public static void setHost(String host) {
        CoreImageURLUtils.host = host;
    }

    public static void setSecretKey(String secretKey) {
        CoreImageURLUtils.secretKey = secretKey;
    }

    /**
     * Only the last path segment is kept: "a/b/k1.jpg" gives "k1.jpg", and because split drops
     * trailing empty parts, "a/b/" gives "b". With ts 1000 and scale 200, the string hashed by
     * CoreMD5Util is "/bs/k1.jpg?ts=1000&sc=200&ex=300" plus secretKey, without the host. The hash
     * is appended as "&si=".
     */
    public static String getThumPhoto(String imgUrl, int argScale, String host, String secretKey) {

        String[] splitArrar = imgUrl.split("/");
        String fileKey = splitArrar[splitArrar.length - 1];

        long timestamp = System.currentTimeMillis() / 1000;
        int expireSeconds = 300;
        String paramStr = String.format("/bs/%s?ts=%d&sc=%d&ex=%d", fileKey, timestamp, argScale, expireSeconds);
        String imageUrl = host + paramStr;

        String sW = paramStr + secretKey;

        String sig = CoreMD5Util.stringToMD5(sW);

        imageUrl = imageUrl + "&si=" + sig;
        return imageUrl;
    }

    /**
     * Signed the same way as getThumPhoto, but with no scale and under "/b/". ts is seconds since
     * the epoch.
     */
    public static String getDetailPhoto(String imgUrl, String host, String secretKey) {

        String[] splitArrar = imgUrl.split("/");
        String fileKeyStr = splitArrar[splitArrar.length - 1];

        long timestamp = System.currentTimeMillis() / 1000;
        int expireSeconds = 300;

        String paramStr = String.format("/b/%s?ts=%d&ex=%d", fileKeyStr, timestamp, expireSeconds);
        String imageUrl = host + paramStr;

        String sW = paramStr + secretKey;

        String sig = CoreMD5Util.stringToMD5( sW);

        imageUrl = imageUrl + "&si=" + sig;
        return imageUrl;
    }

}
