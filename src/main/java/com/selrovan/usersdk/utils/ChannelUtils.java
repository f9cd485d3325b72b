/*
 * Resolves a channel string for the host app and caches it in memory. getChannel checks a static
 * cache first; on a miss, resolveChannel tries its sources in a fixed order: a saved preference,
 * ChannelProvider, a content provider query, TicketStorage, and finally another installed
 * package's compiled manifest. That manifest is turned into text by dumpXml and searched for the
 * channel key. The first non-empty result is written back to preferences, so later processes stop
 * at the first source, and "default" is used when every source comes up empty.
 */
package com.selrovan.usersdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selrovan.usersdk.account.ChannelProvider;
import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.account.TicketStorage;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

/**
 * 渠道数据读取工具类
 */
public class ChannelUtils {

    /**
     * Process-wide cache written only by getChannel; it ends up holding "default" rather than
     * staying empty when nothing is found, so later calls in the same process do not search again.
     */
    private static String channel;

    /**
     * resolveChannel is synchronized, so a second thread that also saw an empty cache reads back
     * the value the first thread saved.
     */
    public static String getChannel(Context context) {
        String value = channel;
        if (TextUtils.isEmpty(value)) {
            value = resolveChannel(context);
            // The fallback is cached but never persisted, because resolveChannel saves only a
            // value it actually found.
            if (TextUtils.isEmpty(value)) {
                value = "default";
            }
            Logger.debug(String.format("channel: %s", value));

            channel = value;
        }
        return value;
    }

    /**
     * Walks the parser from its current event to END_DOCUMENT and rebuilds readable XML: each
     * start and end tag starts a new line, indented one space per nesting level. Attributes come
     * from buildAttributes. Any exception stops the walk and returns the text built so far.
     */
    private static String dumpXml(XmlResourceParser parser, Resources res) {
        StringBuffer sb = new StringBuffer();
        try {
            int level = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    level++;
                    sb.append("\n");
                    appendIndent(sb, level);
                    sb.append("<").append(parser.getName());
                    sb.append(buildAttributes(parser, res));
                    sb.append(">");
                    break;
                case XmlPullParser.END_TAG:
                    level--;
                    sb.append("\n");
                    appendIndent(sb, level);
                    sb.append("</").append(parser.getName()).append(">");
                    break;
                case XmlPullParser.TEXT:
                    sb.append(parser.getText());
                    break;
                case XmlPullParser.CDSECT:
                    sb.append("<!CDATA[").append(parser.getText()).append("]]>");
                    break;
                case XmlPullParser.COMMENT:
                    sb.append("<!--").append(parser.getText()).append("-->");
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    sb.append("<?").append(parser.getText()).append("?>");
                    break;
                case XmlPullParser.START_DOCUMENT:
                    break;
                default:
                    break;
                }
                // nextToken, unlike next, also reports comments, CDATA and processing
                // instructions, which the cases above write out.
                eventType = parser.nextToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Writes one space per level; a level of zero or below writes nothing.
     */
    private static void appendIndent(StringBuffer sb, int level) {
        if (sb != null) {
            for (int i = 0; i < level; i++) {
                sb.append(" ");
            }
        }
    }

    private static CharSequence buildAttributes(XmlResourceParser parser, Resources res) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            sb.append("\n").append(parser.getAttributeName(i)).append("=\"").append(resolveResourceRef(parser.getAttributeValue(i), res))
                    .append("\"");
        }
        return sb;
    }

    private static String resolveResourceRef(String ref, Resources res) {
        String value = ref;
        if (value != null && value.startsWith("@") && res != null) {
            try {
                value = res.getString(Integer.parseInt(ref.substring(1)));
            } catch (NumberFormatException e) {
            } catch (RuntimeException e) {
            }
        }
        return value;
    }

    /**
     * Stops at the first non-empty source; a saved value returns at once and is not saved again.
     * Only a non-empty result is persisted, so a fruitless search runs again in a later process.
     */
    private static synchronized String resolveChannel(Context context) {
        String value = getSavedChannel(context);
        if (TextUtils.isEmpty(value)) {
            value = getChannelFromConfig(context);
            if (TextUtils.isEmpty(value)) {
                value = getChannelFromProvider(context);
            }
            if (TextUtils.isEmpty(value)) {
                value = TicketStorage.readChannel();
            }
            if (TextUtils.isEmpty(value)) {
                value = getChannelFromMarketApk(context);
            }
            if (!TextUtils.isEmpty(value)) {
                saveChannel(context, value);
            }
        }
        return value;
    }

    /**
     * The empty-string default turns a missing preference into a miss, which makes resolveChannel
     * fall through to the other sources; saveChannel writes the same key.
     */
    private static String getSavedChannel(Context context) {
        return PreferenceStore.getString(context, "yyh_saved_channel_no", "");
    }

    private static void saveChannel(Context context, String value) {
        PreferenceStore.putString(context, "yyh_saved_channel_no", value);
    }

    private static String getChannelFromConfig(Context context) {
        return ChannelProvider.getInstance(context).getChannel();
    }

    /**
     * Takes column 0 of the first row. A null cursor or an empty result yields null, and finally
     * closes the cursor even when the value is returned from inside the try.
     */
    private static String getChannelFromProvider(Context context) {
        Uri uri = Uri.parse("content://com.yingyonghui.provider.PAY");
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Opens another installed package's context to read its compiled AndroidManifest.xml, dumps it
     * to text, and takes the quoted value that follows the channel key. Returns null if the
     * package is missing, the manifest cannot be opened or the key is absent.
     */
    private static String getChannelFromMarketApk(Context context) {
        String str = null;
        AssetManager assetManager = null;
        try {
            Context packageContext = context.createPackageContext("com.yingyonghui.market",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            assetManager = packageContext.getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ChannelUtils", "Application package com.yingyonghui.market not found");
            return str;
        }
        // A Resources over the other package's assets lets resolveResourceRef turn "@id" attribute
        // values into that package's strings; the host's display metrics are reused, since only
        // string lookups are made.
        Resources res = new Resources(assetManager, context.getResources().getDisplayMetrics(), null);
        XmlResourceParser parser;
        try {
            parser = assetManager.openXmlResourceParser("AndroidManifest.xml");
        } catch (IOException e) {
            e.printStackTrace();
            return str;
        }
        String xmlString = dumpXml(parser, res);
        // Closed only after dumpXml has consumed every event.
        parser.close();
        // The first occurrence of the key anywhere in the dump is used, whether it appears in an
        // attribute name or in a value.
        int indexChannelNo = xmlString.indexOf("SELROVAN_CHANNEL");
        if (indexChannelNo == -1) {
            return str;
        }
        // The dump puts each attribute on its own line. For name="SELROVAN_CHANNEL" followed by
        // value="abc", this skips past the key and its closing quote, then takes the next quoted
        // text, giving "abc". The value attribute must come right after the name attribute.
        String tmpStr = xmlString.substring(indexChannelNo + "SELROVAN_CHANNEL".length() + 1, xmlString.length());
        tmpStr = tmpStr.substring(tmpStr.indexOf("\"") + 1);
        str = tmpStr.substring(0, tmpStr.indexOf("\""));
        return str;
    }
}
