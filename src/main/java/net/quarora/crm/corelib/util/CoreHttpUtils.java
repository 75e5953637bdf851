/*
 * Downloads a URL into a local file and opens HTTP(S) connections with 30-second timeouts.
 * downloadFile gets its connection from getHttpConnection, recreates the target file, streams the
 * body into it and reports whole-percent progress to a DownloadListener. It deletes the file on
 * any exception or size mismatch. trustAllHttpsCertificates installs a process-wide default SSL
 * socket factory built on miTM, which passes certificate checks to the platform's default X509
 * trust manager.
 */
package net.quarora.crm.corelib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CoreHttpUtils {

    /**
     * Captured once at class initialization, so hv never sees a verifier installed later with
     * HttpsURLConnection.setDefaultHostnameVerifier.
     */
    private static final HostnameVerifier platformHostnameVerifier =
            HttpsURLConnection.getDefaultHostnameVerifier();

    public static HostnameVerifier hv = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return platformHostnameVerifier.verify(hostname, session);
        }
    };

    /**
     * onProgress receives a whole percentage that only rises, and onFailed runs only when an
     * exception aborts downloadFile.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onFailed();
    }

    /**
     * Returns "200" when the body matched the announced length, or null otherwise. fileSrc is
     * created as a directory, filePath is the file written, and listener may be null.
     */
    public static String downloadFile(String fileURL, String fileSrc, String filePath,
                                      DownloadListener listener) {
        HttpURLConnection httpUrlConnection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            httpUrlConnection = getHttpConnection(fileURL);
            File f = new File(fileSrc);
            if (!f.exists()) {
                f.mkdirs();
            }
            // Any earlier file is removed so the download starts from an empty file.
            f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            inputStream = httpUrlConnection.getInputStream();
            fileOutputStream = new FileOutputStream(f);

            long totalLength = httpUrlConnection.getContentLength();
            System.out.println("total length = " + totalLength);
            byte[] buffer = new byte[1024*256];
            int len = 0;
            int readLength = 0;
            int process = 0;
            int oldProc = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                readLength += len;

                // -1 when the total length is unknown
                process = -1;
                // getContentLength gives -1 when the length is unknown. The multiply is done in
                // long so readLength*100 cannot overflow int: 250000 of 1000000 bytes gives 25.
                if (totalLength != -1) {
                    process = (int)(((long)readLength*100)/totalLength);
                }

                // With a known length, each new whole percent is reported once. With -1, process
                // stays -1 and never exceeds oldProc (0, then -1), so onProgress is never called.
                if(process > oldProc){
                    if(listener!=null){
                        listener.onProgress(process);
                    }
                }
                oldProc = process;
            }

            // Closed before the size check so the data is written out before the file may be
            // deleted.
            if(fileOutputStream!=null){
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            // A body shorter or longer than announced deletes the file and returns null, and
            // onFailed is not called on this path.
            if(totalLength!=-1 && (readLength != totalLength))
            {
                f = new File(filePath);
                if(f.exists())
                {
                    f.delete();
                }
                return null;
            }

            return "200";
        } catch (Exception e) {
            e.printStackTrace();
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            if(listener!=null){
                listener.onFailed();
            }
            return null;
        }
        finally {
            // Runs after every return. Closing an already closed FileOutputStream has no effect,
            // and each close has its own catch so one failure does not skip the others.
            try{
                if(fileOutputStream!=null){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                if(inputStream!=null){
                    inputStream.close();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            if(httpUrlConnection!=null){
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Only creates and configures the connection, and nothing is sent until getInputStream or a
     * similar call. The case-sensitive "https" test only changes the cast, because the URL's
     * scheme decides the connection class.
     */
    public static HttpURLConnection getHttpConnection(String url) throws Exception {
        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = null;
        if (url.startsWith("https")) {
            httpUrlConnection = (HttpsURLConnection) u.openConnection();
        } else {
            httpUrlConnection = (HttpURLConnection) u.openConnection();
        }
        httpUrlConnection.setConnectTimeout(1000 * 30);
        httpUrlConnection.setReadTimeout(1000 * 30);
        return httpUrlConnection;
    }

    /**
     * Affects only HttpsURLConnection instances created afterwards, so it must run before
     * connections are opened. Null key managers and SecureRandom leave the SSLContext defaults in
     * place.
     */
    public static void trustAllHttpsCertificates() throws Exception {
        // Create a trust manager that validates certificate chains against the platform trust store:
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new miTM();
        trustAllCerts[0] = tm;
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static class miTM implements javax.net.ssl.TrustManager, javax.net.ssl.X509TrustManager {
        /**
         * Rebuilt on every call. A null KeyStore makes the factory use the platform default trust
         * store, and setup errors or the lack of any X509TrustManager become CertificateException.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager t : tmf.getTrustManagers()) {
                    if (t instanceof X509TrustManager) {
                        return (X509TrustManager) t;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        /**
         * These two are not X509TrustManager methods, so the TLS stack never calls them, and trust
         * is decided by the check methods below.
         */
        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(certs, authType);
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(certs, authType);
        }
    }
}
