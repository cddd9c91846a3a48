/*
 * Robolectric tests of the util helpers and URLHelper, each fixing behaviour with concrete inputs.
 * The cases cover the "NoData" marker (treated as empty in every tested casing), number and string
 * formatting, query strings and bundles built from maps, text editing and highlighting on real
 * views, DeviceConfig's first-init rule, LoggingUtils' dev switch, ToastUtils' reused toast, and
 * Utils' WebView cache deletion and device id.
 */
package com.calrorix.joonangdaily.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrorix.joonangdaily.network.URLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stringUtilsEmptinessCountsNoData() {
        // isEmpty is true only when every argument is null, empty or NoData. isNotEmpty needs
        // every argument filled, and containsEmpty needs just one empty.
        assertTrue(StringUtils.isEmpty(null, "", "nodata"));
        assertFalse(StringUtils.isEmpty("a", null));
        assertTrue(StringUtils.isNotEmpty("a", "b"));
        assertFalse(StringUtils.isNotEmpty("a", "NoData"));
        assertTrue(StringUtils.containsEmpty("a", null));
        assertEquals("d", StringUtils.getString("NODATA", "d"));
        // limit gives "" for NoData rather than cutting it to three characters plus the suffix.
        assertEquals("", StringUtils.limit("NoData", 3, "..."));
        // isNullOrEmpty trims, so blanks count as empty, but unlike isEmpty it does not count
        // NoData as empty.
        assertTrue(StringUtils.isNullOrEmpty("  "));
        assertFalse(StringUtils.isNullOrEmpty("NoData"));
        assertEquals("d", StringUtils.NullOrEmptyToString("", "d"));
    }

    @Test
    public void stringUtilsFormatsAndParses() throws Exception {
        // The extension is taken after the last dot. A trailing dot gives "", and a name that is
        // only a leading dot gives null.
        assertEquals("jpg", StringUtils.getImageExtenstion("a.b.jpg"));
        assertEquals("", StringUtils.getImageExtenstion("a."));
        assertNull(StringUtils.getImageExtenstion(".png"));
        // 1234567.6 rounds to 1234568 and is grouped in thousands. Input that is not a number
        // gives "0".
        assertEquals("1,234,568", StringUtils.getNumberToMoney("1234567.6"));
        assertEquals("0", StringUtils.getNumberToMoney("abc"));
        // Empty pieces between separators are dropped, so ",," acts as a single separator.
        assertEquals("a/b", StringUtils.changeSap("a,,b", ",", "/"));
        // A string is padded to two digits, while an int of three digits stays as it is.
        assertEquals("05", StringUtils.addZero("5"));
        assertEquals("123", StringUtils.addZero(123));
        assertEquals("abc...", StringUtils.limit("abcdef", 3, "..."));
        assertEquals("hi there", StringUtils.removeHtml("<b>hi</b> <i>there</i>"));
        assertEquals("abc", StringUtils.removeAllSpace(" a\tb\nc "));
        // replaceAll and split take the dot and the pipe literally, not as regular expressions.
        assertEquals("a-b-c", StringUtils.replaceAll("a.b.c", ".", "-"));
        assertArrayEquals(new String[]{"a", "b"}, StringUtils.split("a|b", "|"));
        // %u escapes are decoded, while a plain %41 stays as written.
        assertEquals("A$ %41", StringUtils.decode("%u0041%u0024 %41"));
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // Each entry is written as quoted key="value" followed by a comma and a space, trailing
        // one included.
        assertEquals("\"k\"=\"v\", ", StringUtils.toString(bundle));
        // The stream is read as UTF-8, and a null stream gives "".
        assertEquals("한글", StringUtils.convertStreamToString(new ByteArrayInputStream("한글".getBytes(StandardCharsets.UTF_8))));
        assertEquals("", StringUtils.convertStreamToString(null));
    }

    @Test
    public void queryStringsEncodeValuesAndBundlesCopyEntries() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("p", "1");
        params.put("e", "");
        // Values are form-encoded (a space becomes + and & becomes %26), map order is kept, and an
        // empty value gives e=. Both helpers give the same result.
        assertEquals("q=a+b%26c&p=1&e=", DataUtil.getURLParamsFromMap(params));
        assertEquals("q=a+b%26c&p=1&e=", UrlDataParseUtil.getURLParamsFromMap(params));
        // Both helpers turn a null map into "".
        assertEquals("", DataUtil.getURLParamsFromMap(null));
        assertEquals("", UrlDataParseUtil.getURLParamsFromMap(null));
        assertEquals("a b&c", DataUtil.getBundleFromMap(params).getString("q"));
        assertEquals("1", UrlDataParseUtil.getBundleFromMap(params).getString("p"));

        // addParam joins with ? when the URL has no query and with & when it has one. NoData adds
        // nothing.
        assertEquals("https://news.example/a?p=1", URLHelper.addParam("https://news.example/a", "p=1"));
        assertEquals("https://news.example/a?b=2&p=1", URLHelper.addParam("https://news.example/a?b=2", "p=1"));
        assertEquals("https://news.example/a", URLHelper.addParam("https://news.example/a", "NoData"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textUtilInsertsWrapsAndHighlights() throws Exception {
        EditText edit = new EditText(app);
        edit.setText("hello world");
        // The selection runs backwards, from 11 to 6. insertText still replaces "world" as the
        // selected text.
        Selection.setSelection(edit.getText(), 11, 6);
        TextUtil.insertText(edit, "there");
        assertEquals("hello there", edit.getText().toString());

        TextView view = new TextView(app);
        // setText shows NoData as empty text.
        TextUtil.setText(view, "NoData");
        assertEquals("", view.getText().toString());
        assertEquals("\"a\"", TextUtil.replaceDoubleQuotes("“a”"));
        // The background span covers 4 to 8, exactly the characters of "news".
        TextUtil.highlightTextPart(view, "top news today", "news");
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals(4, text.getSpanStart(span));
        assertEquals(8, text.getSpanEnd(span));
        // When the keyword is absent, the view keeps its earlier text untouched.
        TextUtil.highlightTextPart(view, "other", "news");
        assertEquals("top news today", view.getText().toString());
        // not laid out yet: width 0 still gives each line a character
        FutureTask<String> wrap = new FutureTask<>(() -> TextUtil.getNewLineCharacter(view, "ab", 0));
        Thread thread = new Thread(wrap);
        thread.setDaemon(true);
        thread.start();
        // At width 0 each character gets its own line: "ab" becomes "a\nb".
        assertEquals("a\nb", wrap.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void deviceConfigKeepsTheFirstInit() {
        // Clearing appContext makes the next INIT count as the first one.
        DeviceConfig.appContext = null;
        DeviceConfig.INIT(app);
        assertTrue(DeviceConfig.screenWidth > 0);
        // The ratio is the screen width over 320. For example, a width of 1080 gives 3.375.
        assertEquals(DeviceConfig.screenWidth / 320F, DeviceConfig.widthRatioByResolution, 0.0001);
        // A second INIT with a different context is ignored, and appContext stays the application.
        DeviceConfig.INIT(new android.content.ContextWrapper(app));
        assertEquals(app, DeviceConfig.appContext);
        assertEquals("android_" + android.os.Build.VERSION.RELEASE, DeviceConfig.getDeviceOS());
    }

    @Test
    public void loggingUtilsLogsOnlyInDevModeWithTheCaller() {
        // Outside dev mode, error logs nothing under its tag.
        LoggingUtils.error("quiet");
        assertTrue(ShadowLog.getLogsForTag("LoggingUtils").isEmpty());
        LoggingUtils.setDev(true);
        try {
            LoggingUtils.error("boom");
        } finally {
            LoggingUtils.setDev(false);
        }
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("LoggingUtils").get(0);
        assertEquals(Log.ERROR, item.type);
        // The message is prefixed with [Class.method:line] of the caller.
        assertTrue(item.msg, item.msg.matches("\\[HelpersTest\\.loggingUtilsLogsOnlyInDevModeWithTheCaller:\\d+]boom"));
    }

    @Test
    public void toastUtilsReusesOneToast() {
        // true asks for LENGTH_LONG.
        ToastUtils.showToast(app, "first", true);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        ToastUtils.showToast(app, "second", false);
        // The second call reuses the same Toast object and only replaces its text.
        assertEquals(toast, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utilsDeletesTheWebViewCacheAndGivesAnId() throws Exception {
        File page = new File(app.getCacheDir(), "WebView/Cache/page.bin");
        // A file under cacheDir/WebView/Cache gives the deletion something to remove.
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
        // deleteWebViewDiskCache is a suspend function, so Java calls it inside runBlocking and
        // passes the block's continuation as the last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> Utils.INSTANCE.deleteWebViewDiskCache(app, done));
        // The whole WebView directory is removed, not just the file inside it.
        assertFalse(new File(app.getCacheDir(), "WebView").exists());
        assertFalse(Utils.INSTANCE.getDevicesUUID().isEmpty());
    }
}
