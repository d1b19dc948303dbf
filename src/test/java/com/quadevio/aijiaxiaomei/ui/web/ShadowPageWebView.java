/*
 * Gives tests a small page engine in place of WebView's own behaviour. loadUrl posts open() to the
 * main looper, and open() fetches the page with HttpURLConnection and fills pageUrl, html,
 * pageTitle and status. It then passes each script block to run(), which finds bridge calls and
 * hands them to call() by reflection. All fields describe only the last page opened, and text(),
 * tap() and tapFileInput() read that same html, so they see nothing until the posted open() has
 * run on the looper.
 */
package com.quadevio.aijiaxiaomei.ui.web;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's web engine for the app's WebViews (Robolectric's WebView loads nothing; use with
 * {@code @Config(shadows = ShadowPageWebView.class)}). A page the app loads over http is fetched (from the
 * stand-in), the WebViewClient hears it start and finish, getTitle() is the page's &lt;title&gt;, and the page's
 * calls of the app's script bridge ({@code android.callBackNative('action', 'params')}, string arguments) run
 * when it loads and when a test taps a button whose onclick makes them. A tapped link goes to the WebViewClient
 * first and loads when the client leaves it to the page; a tapped file input opens the WebChromeClient's file
 * chooser, and what the app hands back reaches the page. Scripts are not run beyond those bridge calls.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    /**
     * The patterns work on raw HTML text, not a parsed document. DOTALL lets a title, script, link
     * or button span lines, and the reluctant groups stop at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);
    /**
     * Links and buttons need their href or onclick in double quotes. Group 1 is that attribute and
     * group 2 is the inner HTML, which is used as the visible label.
     */
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);
    private static final Pattern BUTTON = Pattern.compile("<button\\s[^>]*onclick=\"([^\"]*)\"[^>]*>(.*?)</button>",
            Pattern.DOTALL);
    /**
     * Only the first file input is used; ACCEPT then reads its accept attribute from the matched
     * tag alone.
     */
    private static final Pattern FILE_INPUT = Pattern.compile("<input\\s[^>]*type=\"file\"[^>]*>");
    private static final Pattern ACCEPT = Pattern.compile("accept=\"([^\"]*)\"");
    /**
     * Matches name.method( anywhere in a script. Group 1 is looked up as a registered JavaScript
     * interface and group 2 as the method to call on it.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(");

    /**
     * The WebView this shadow belongs to, passed as the view to every client callback.
     */
    @RealObject
    private WebView view;

    /**
     * Loads run later on the main thread rather than inside loadUrl, so a test must step the
     * looper before the page exists.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private String pageUrl;
    private String html;
    private String pageTitle;
    private int status;
    /**
     * Every value the app hands to the chooser callback, in order; a null handed back is kept as
     * an entry.
     */
    private final List<Uri[]> chosenFiles = new ArrayList<>();

    public static ShadowPageWebView of(WebView view) {
        return Shadow.extract(view);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calling super keeps the shadow's own record of the URL. Only http and https addresses
        // are fetched; any other address is recorded but never loaded.
        super.loadUrl(url);
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            main.post(() -> open(url));
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        // Null until a page has opened.
        return pageTitle;
    }

    /** The address of the page shown, or null before one loaded. */
    public String pageUrl() {
        return pageUrl;
    }

    /** The HTTP status the page was served with (0 before one loaded). */
    public int status() {
        return status;
    }

    /** The page's text as a person reads it (tags and scripts left out, one line per block). */
    public String text() {
        if (html == null) {
            return "";
        }
        // Scripts and the head are removed first, so their contents never appear. Block tags then
        // become line breaks and all other tags are dropped. Blank lines are skipped and each line
        // is trimmed, so "<p>a</p><p>b</p>" gives "a\nb\n".
        String body = SCRIPT.matcher(html).replaceAll("");
        body = body.replaceAll("(?s)<head>.*?</head>", "");
        body = body.replaceAll("(?i)</?(p|li|h\\d|div|ul|br|button|a|label)[^>]*>", "\n").replaceAll("<[^>]*>", "");
        StringBuilder sb = new StringBuilder();
        // Entities are decoded only after the tags are gone, so an escaped &lt; in the text is
        // never taken for a tag.
        for (String line : unescape(body).split("\n")) {
            if (!line.trim().isEmpty()) {
                sb.append(line.trim()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the page's link or button that shows this text; false when the page has none. */
    public boolean tap(String text) {
        if (html == null) {
            return false;
        }
        // Links are searched before buttons, so a link wins when both show the text. A label
        // matches only when it equals the text exactly, after inner tags are removed, entities are
        // decoded and the label is trimmed.
        Matcher a = LINK.matcher(html);
        while (a.find()) {
            if (text.equals(unescape(a.group(2).replaceAll("<[^>]*>", "")).trim())) {
                // The href is resolved against the current page, so relative links work. As in a
                // real WebView, the client decides first: true means the app handled the address
                // and the page stays as it is.
                String to = resolve(unescape(a.group(1)));
                WebViewClient client = getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(view, to)) {
                    open(to);
                }
                return true;
            }
        }
        Matcher b = BUTTON.matcher(html);
        while (b.find()) {
            if (text.equals(unescape(b.group(2).replaceAll("<[^>]*>", "")).trim())) {
                // A button only runs the bridge calls in its onclick; it never navigates.
                run(unescape(b.group(1)));
                return true;
            }
        }
        return false;
    }

    /** Taps the page's file input: the app's WebChromeClient is asked for files. */
    public boolean tapFileInput() {
        // Fails when no page is loaded, the page has no file input, or the app set no
        // WebChromeClient.
        Matcher m = html == null ? null : FILE_INPUT.matcher(html);
        if (m == null || !m.find() || getWebChromeClient() == null) {
            return false;
        }
        Matcher acc = ACCEPT.matcher(m.group());
        // Without an accept attribute, a single empty type keeps accept[0] defined for
        // createIntent.
        String[] accept = acc.find() ? acc.group(1).split(",") : new String[] {""};
        // Each callback from the app adds one entry, so repeated choices pile up in order.
        ValueCallback<Uri[]> callback = chosenFiles::add;
        // The result is the client's own answer to whether it takes over the chooser.
        return getWebChromeClient().onShowFileChooser(view, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return accept;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public android.content.Intent createIntent() {
                return new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType(accept[0]);
            }
        });
    }

    /** What the page's file inputs got back from the app, in order (an empty array: nothing chosen). */
    public List<Uri[]> chosenFiles() {
        return chosenFiles;
    }

    // ---------------------------------------------------------------------------------------------------------

    private void open(String url) {
        // The steps follow the order of a real load: onPageStarted, fetch, history, scripts, then
        // onPageFinished. Bridge calls made by scripts therefore land between the start and the
        // finish.
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            status = c.getResponseCode();
            // Error pages are read from the error stream but keep their status, so a caller
            // waiting for 200 keeps waiting on them.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            html = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed fetch leaves status 0 and an empty page, so the title falls back to the
            // address.
            status = 0;
            html = "";
        }
        pageUrl = url;
        Matcher t = TITLE.matcher(html);
        pageTitle = t.find() ? unescape(t.group(1)).trim() : url;
        // Adds the page to the shadow's back and forward history.
        pushEntryToHistory(url);
        Matcher s = SCRIPT.matcher(html);
        while (s.find()) {
            run(s.group(1));
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    /** Runs the calls of script bridges the script makes: name.method('…', "…", …) with string arguments. */
    private void run(String script) {
        Matcher m = CALL.matcher(script);
        // from is where the next search for a call starts; it moves past each name so that name is
        // never matched twice.
        int from = 0;
        while (m.find(from)) {
            from = m.end();
            Object bridge = getJavascriptInterface(m.group(1));
            if (bridge == null) {
                // Names that are not registered bridges are skipped, so a call like
                // document.getElementById( is ignored.
                continue;
            }
            List<String> args = new ArrayList<>();
            // Reads quoted arguments separated by commas and spaces until ')' or the end of the
            // script. A backslash takes the next character literally, so 'it\'s' gives it's.
            int i = m.end();
            while (true) {
                while (i < script.length() && Character.isWhitespace(script.charAt(i))) {
                    i++;
                }
                if (i >= script.length() || script.charAt(i) == ')') {
                    break;
                }
                char q = script.charAt(i);
                // Any argument that is not a string, such as a number or a variable, abandons this
                // call: nothing is invoked, and the search resumes just after the name.
                if (q != '\'' && q != '"') {
                    args = null;
                    break;
                }
                StringBuilder arg = new StringBuilder();
                for (i++; i < script.length() && script.charAt(i) != q; i++) {
                    char c = script.charAt(i);
                    arg.append(c == '\\' && i + 1 < script.length() ? script.charAt(++i) : c);
                }
                args.add(arg.toString());
                i++;
                while (i < script.length() && (Character.isWhitespace(script.charAt(i)) || script.charAt(i) == ',')) {
                    i++;
                }
            }
            // After a call, the search resumes past its arguments, so quoted text that looks like
            // a call, such as 'b.c(', is not run.
            if (args != null) {
                call(bridge, m.group(2), args);
                from = i;
            }
        }
    }

    private static void call(Object bridge, String name, List<String> args) {
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    method.setAccessible(true);
                    method.invoke(bridge, args.toArray());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private String resolve(String href) {
        try {
            return new URL(new URL(pageUrl), href).toString();
        } catch (IOException e) {
            return href;
        }
    }

    private static String unescape(String s) {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads until read returns no bytes, then closes the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
