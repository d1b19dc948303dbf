/*
 * Turns a parking hot-area XML into a tree of HotArea objects. A lazily created singleton keeps
 * the application context so readDoc(String) can open either a file on disk or an asset, then
 * hands the stream to readDoc(InputStream). That method pull-parses the document, keeping a stack
 * of open area elements so each new area is attached to its parent. Any error is logged and turns
 * into a null result.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import android.content.Context;
import android.util.Xml;

import com.quadevio.aijiaxiaomei.data.entitys.park.HotArea;
import com.quadevio.aijiaxiaomei.util.L;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 读停车地图的热点图 XML, 得到热点区域树. 格式:
 * <pre>
 * &lt;area id="root"&gt;
 *     &lt;area id="12" title="A-012" isSelf="1" pts="10,20,60,20,60,80,10,80"/&gt;
 *     ...
 * &lt;/area&gt;
 * </pre>
 * area 可嵌套; pts 为多边形顶点 x,y,x,y... (逗号分隔).
 */
public class XMLUtils {

    private static final String TAG_AREA = "area";

    /**
     * Created on the first call; later calls ignore the context they pass.
     */
    private static XMLUtils instance;

    private final Context mContext;

    private XMLUtils(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized XMLUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XMLUtils(context);
        }
        return instance;
    }

    /**
     * path 为文件路径; 不是已有文件时按 assets 中的路径读
     */
    public HotArea readDoc(String path) {
        InputStream in = null;
        try {
            File file = new File(path);
            in = file.exists() ? new FileInputStream(file) : mContext.getAssets().open(path);
            // The inner readDoc does not close the stream; the finally block here does, whether
            // parsing succeeds or fails.
            return readDoc(in);
        } catch (Exception e) {
            L.e("XMLUtils", e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 返回最外层的 area; 读不出时为 null
     */
    public HotArea readDoc(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // The stack holds the area elements that are open, innermost on top, so its top is the
            // parent of the next area found.
            Deque<HotArea> stack = new ArrayDeque<>();
            HotArea root = null;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && TAG_AREA.equals(parser.getName())) {
                    HotArea area = new HotArea();
                    area.setAreaId(parser.getAttributeValue(null, "id"));
                    area.setAreaTitle(parser.getAttributeValue(null, "title"));
                    String isSelf = parser.getAttributeValue(null, "isSelf");
                    // A missing isSelf becomes 0; a value that is not a number throws, and the
                    // whole read then returns null.
                    area.setIsSelf(isSelf == null ? 0 : Integer.parseInt(isSelf));
                    String pts = parser.getAttributeValue(null, "pts");
                    if (pts != null) {
                        // The raw pts string and its separator are passed to HotArea as they are.
                        area.setPts(pts, ",");
                    }
                    // An empty stack means the area is not nested, so it becomes the root. If
                    // there were two top-level areas, the last one would replace the first.
                    if (stack.isEmpty()) {
                        root = area;
                    } else {
                        // Relies on getAreas() returning a list that can be added to.
                        stack.peek().getAreas().add(area);
                    }
                    stack.push(area);
                } else if (type == XmlPullParser.END_TAG && TAG_AREA.equals(parser.getName())) {
                    // Every area push has a matching pop, so the stack depth follows the nesting
                    // depth. Other tags are ignored, so an area inside a non-area element still
                    // attaches to the nearest enclosing area.
                    stack.pop();
                }
                type = parser.next();
            }
            return root;
        } catch (Exception e) {
            L.e("XMLUtils", e.toString());
            return null;
        }
    }
}
