// The host's part: Android's HttpURLConnection (the platform's OkHttp) percent-encodes, as UTF-8, the characters
// a URL may not carry as they are (Chinese text, spaces, quotes ...) that apps put into query strings unencoded.
// The JDK's HttpURLConnection sends them raw, and an HTTP server then refuses the request line. Here the JVM's
// http handler is wrapped so that a connection goes to the URL as Android would send it.
package host;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Installs, once per JVM, a URL stream handler factory whose http and https handlers pass each URL
 * through encode and then open it with the JVM's own handler, reached through context URLs built
 * before the factory is set. encode writes every UTF-8 byte that is a control character, a space,
 * non-ASCII or a listed symbol as uppercase %XX.
 */
final class HttpUrls {

    private static boolean installed;

    private HttpUrls() {
    }

    /** Once per JVM (the factory can be set only once; Robolectric's sandboxes share the JVM). */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // made before the factory is set, so they keep the JVM's own handlers
            final URL http = new URL("http://127.0.0.1/");
            final URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if ("http".equals(protocol)) {
                    return new Encoding(http);
                }
                if ("https".equals(protocol)) {
                    return new Encoding(https);
                }
                return null;
            });
        } catch (MalformedURLException | Error e) {
            // another sandbox of this JVM has set it already
        }
    }

    /** Opens the connection with the JVM's handler (through a URL of the same protocol as context). */
    private static final class Encoding extends URLStreamHandler {
        private final URL context;

        Encoding(URL context) {
            this.context = context;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return new URL(context, encode(u.toExternalForm())).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return new URL(context, encode(u.toExternalForm())).openConnection(p);
        }
    }

    /** Characters not allowed in a URL as UTF-8 %XX; what is allowed (and %XX already there) stays. */
    static String encode(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
