/*
 * Robolectric tests of the push path. A RemoteMessage built from a Bundle goes into
 * PushService.onMessageReceived, and the notification it posts is read back from the shadow
 * NotificationManager. The image URL points at a local MockWebServer, so each test decides whether
 * the picture arrives, fails, is not an image, or comes too late. NATIVE graphics mode lets
 * Robolectric decode real image bytes into a bitmap. The last test runs FirebaseMessagingService
 * with its static manager and channel cleared.
 */
package com.calrorix.joonangdaily.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calrorix.joonangdaily.MainActivity;
import com.calrorix.joonangdaily.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationsTest {

    /**
     * There is one server per test instance. setUp starts it on loopback with a free port, and
     * tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Bundle data(String image) {
        Bundle data = new Bundle();
        // The title and body carry HTML entities, so a test can tell whether a service unescapes
        // them.
        data.putString("title", "Markets &amp; Money");
        data.putString("body", "Rates &lt;up&gt;");
        data.putString("click_action", "https://news.example/article/7");
        // Without the image key the message names no picture, so no fetch is made.
        if (image != null) data.putString("image", image);
        return data;
    }

    private MockResponse png() throws Exception {
        // The app's own ic_push_w drawable is served as the image body, so the payload is a real
        // decodable image.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_push_w)) {
            return new MockResponse().setBody(new Buffer().readFrom(in));
        }
    }

    private Notification push(Bundle data, Duration wait) throws Exception {
        Robolectric.buildService(PushService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The wait advances the main looper's clock by that span first; Duration.ZERO only runs
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        // The loop polls for up to about two seconds of real time, 200 rounds of 10 ms each idling
        // the looper, and stops at the first posted notification.
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Each push must post exactly one notification.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void pushShowsTheUnescapedMessageAndOpensItsArticle() throws Exception {
        Notification n = push(data(null), Duration.ZERO);
        // The title and body come out with their entities unescaped.
        assertEquals("Markets & Money", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rates <up>", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("joonangdaily", n.getChannelId());
        assertEquals(R.drawable.ic_push_w, n.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity with the same click_action, which
        // MainActivity then loads in place of the home page.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://news.example/article/7", tap.getStringExtra("click_action"));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushImageIsFetchedAndShownBig() throws Exception {
        server.enqueue(png());
        Notification n = push(data(server.url("/img/7.png").toString()), Duration.ZERO);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The request path shows the picture came from the URL in the image key.
        assertEquals("/img/7.png", server.takeRequest().getPath());
    }

    @Test
    public void pushImageThatFailsOrIsSlowGivesNoPicture() throws Exception {
        // The three responses are used in order, one per round: a 404, a body that is not an
        // image, and a valid image.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("not an image"));
        // The image headers are held back five seconds, longer than the one-second wait plus the
        // polling, yet the notification must still appear, only without a picture.
        server.enqueue(png().setHeadersDelay(5, TimeUnit.SECONDS));
        Duration[] waits = {Duration.ZERO, Duration.ZERO, Duration.ofSeconds(1)};
        for (Duration wait : waits) {
            // Clearing first means each round's check for exactly one notification counts only its
            // own post.
            manager.cancelAll();
            Notification n = push(data(server.url("/img.png").toString()), wait);
            assertEquals("Markets & Money", n.extras.getString(Notification.EXTRA_TITLE));
            assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        }
    }

    @Test
    public void olderServiceNeedsTheIconKeyAndTakesTheImageWhenThere() throws Exception {
        // Both statics are set to null so the service starts without a manager or channel from
        // earlier tests.
        FirebaseMessagingService.notificationManager = null;
        FirebaseMessagingService.groupChannel = null;
        FirebaseMessagingService older = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Bundle data = data(null);
        older.onMessageReceived(new RemoteMessage(data));
        // Without an icon key, the service posts nothing.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        data.putString("icon", "ic_push_w");
        older.onMessageReceived(new RemoteMessage(data));
        // With the icon key set, it posts, and no image key means no picture.
        assertNull(shadowOf(manager).getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE));

        server.enqueue(png());
        data.putString("image", server.url("/img.png").toString());
        older.onMessageReceived(new RemoteMessage(data));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The third message does not add a second notification; the count stays at one.
        assertEquals(1, all.size());
        // This service keeps the entity text as written, unlike PushService.
        assertEquals("Markets &amp; Money", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(all.get(0).extras.get(Notification.EXTRA_PICTURE));
    }
}
