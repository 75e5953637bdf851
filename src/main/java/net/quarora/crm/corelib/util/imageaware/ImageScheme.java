package net.quarora.crm.corelib.util.imageaware;

/**
 * The kinds of image uri the app's loader understands, each written as its prefix plus a path:
 * "file:///sdcard/a.jpg", "headimg://icon.png" (an asset under headimg/), "thum://key" (a signed
 * thumbnail url), and so on.
 */
public class ImageScheme {

    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"),
        THUM("thum"), DETAIL("detail"), HEADIMG("headimg"), PROJECTIMG("projectimg"), UNKNOWN("");

        private final String scheme;
        private final String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = scheme + "://";
        }

        /**
         * The scheme of the uri, or UNKNOWN for null or an unknown prefix.
         */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase().startsWith(uriPrefix);
        }

        /**
         * The prefix of this scheme, e.g. "headimg://".
         */
        public String getScheme() {
            return uriPrefix;
        }

        /**
         * Prepends the prefix, e.g. FILE.wrap("/sdcard/a.jpg") gives "file:///sdcard/a.jpg".
         */
        public String wrap(String path) {
            return uriPrefix + path;
        }

        /**
         * Removes the prefix; a uri of another scheme is returned as it is.
         */
        public String crop(String uri) {
            return uri != null && belongsTo(uri) ? uri.substring(uriPrefix.length()) : uri;
        }
    }
}
