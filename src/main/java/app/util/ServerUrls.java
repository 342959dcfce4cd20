package app.util;

/**
 * The app's server addresses are written into the code. When the system property
 * "flipcarddraw.server" is set (for example http://127.0.0.1:8931), their scheme and host are
 * replaced by it, so the app talks to a server on this machine; unset, the addresses stay as written.
 */
public class ServerUrls {

    public static String resolve(String url) {
        String server = System.getProperty("flipcarddraw.server");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", server.trim().replaceAll("/+$", ""));
    }
}
