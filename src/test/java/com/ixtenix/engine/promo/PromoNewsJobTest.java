/*
 * Runs the promo news flow end to end. A local HTTP server provides the grid JSON and PNG images,
 * and the launcher activity's PromoNewsManager loads them, reports readiness to the engine, opens
 * the auto-news pager, opens the store link on a tap and closes on back. Engine messages are read
 * from UnityPlayer.sentMessages, through engineGot and through count. The test waits with
 * real-time sleeps for background work and idles the main looper for posted UI work.
 */
package com.ixtenix.engine.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtenix.engine.R;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoNewsJobTest {

    @Before
    public void setUp() {
        // Clears static app state, including the session state that openAutoNews checks, so each
        // test starts fresh.
        AppTestSupport.resetStatics();
    }

    /** Grid news config and images from the backend: ready, open, tap, back. */
    @Test
    public void gridNewsGetReadyOpenClickAndCloseByBack() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String base = backend.getBaseUrl();
        // Only a.png and btn.png are served, so the second auto-news item's missing.png download
        // fails; readiness must still be reached with one item.
        AppTestSupport.serve(backend, "/news/a.png", png(Color.rgb(200, 60, 60)));
        AppTestSupport.serve(backend, "/news/btn.png", png(Color.BLUE));
        // org.json accepts the single-quoted keys and strings. The grid lists both "default" and
        // "shop" as manual placements, while the later assertion expects the ready list to be
        // ["shop"] alone.
        JSONObject grid = new JSONObject("{'gts':7,"
                + "'autoNews':{'':[{'id':'a','img':'" + base + "/news/a.png','url':'https://store.example/a',"
                + "'btn':'green','btnTxt':'PLAY'},{'id':'b','img':'" + base + "/news/missing.png'}]},"
                + "'manualNews':{'':[{'id':'m','img':'" + base + "/news/a.png','btnImg':'" + base + "/news/btn.png'}],"
                + "'placements':['default','shop']}}");
        AppTestSupport.serve(backend, "/rest/talkingFriends/v3/grid/android", grid.toString().getBytes("UTF-8"));

        TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
        PromoNewsManager news = activity.getPromoNewsManager();
        news.initNews();
        // Polls every 100 ms for at most 100 rounds, about 10 s, until the engine hears
        // SetNewsReady true; the asserts below fail if it never arrives.
        for (int i = 0; i < 100 && !AppTestSupport.engineGot("SetNewsReady true"); i++) {
            AppTestSupport.waitFor(100);
        }
        assertTrue(AppTestSupport.engineGot("PromoNewsPlugin SetNewsPending true"));
        assertTrue(AppTestSupport.engineGot("PromoNewsPlugin SetNewsReady true"));
        // Manual news is reported separately and later, so there is an extra wait before its
        // messages are checked.
        AppTestSupport.waitFor(300);
        assertTrue(AppTestSupport.engineGot("SetManualNewsReadyForPlacements [\"shop\"]"));
        // The button image is given to the engine as a local file URL; org.json escapes each '/'
        // as "\/", which is why the expected text reads file:\/\/.
        assertTrue(AppTestSupport.engineGot("UpdateManualNewsButton {\"img\":\"file:\\/\\/"));

        news.openAutoNews();
        AppTestSupport.waitFor(300);
        // Runs main-looper tasks posted up to 1.5 s ahead so the pager is attached before it is
        // looked up.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        AppTestSupport.waitFor(300);
        View pager = activity.findViewById(R.id.news_view_pager);
        assertNotNull(pager);
        // Opening the news withdraws readiness, so the engine gets SetNewsReady false.
        assertTrue(AppTestSupport.engineGot("PromoNewsPlugin SetNewsReady false"));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.image_close).getVisibility());
        drawToPng(activity.getWindow().getDecorView(), new File("target/promo-news.png"));

        // paging on keeps only the pages near the current one
        ViewPager pages = (ViewPager) pager.findViewById(R.id.view_pager_news);
        // Pages forward six times without animation and idles after each step so the adapter can
        // drop far pages; setCurrentItem clamps at the last page.
        for (int i = 0; i < 6; i++) {
            pages.setCurrentItem(pages.getCurrentItem() + 1, false);
            ShadowLooper.idleMainLooper();
        }
        // At most the current page and one neighbour on each side stay attached; the message shows
        // the actual count if this fails.
        assertTrue(String.valueOf(pages.getChildCount()), pages.getChildCount() <= 3);
        pages.setCurrentItem(pages.getCurrentItem() - 6, false);
        ShadowLooper.idleMainLooper();

        View viewPager = pager.findViewById(R.id.view_pager_news);
        tap(viewPager, viewPager.getWidth() / 2f, viewPager.getHeight() / 2f);
        Intent target = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/a", target.getDataString());

        activity.onBackPressed();
        AppTestSupport.waitFor(100);
        assertNull(activity.findViewById(R.id.news_view_pager));
        // Closing with back sends SetNewsClosed false exactly once.
        assertEquals(1, count("PromoNewsPlugin SetNewsClosed false"));

        // auto news opens once per session: a second open is closed at once
        news.openAutoNews();
        // The second open adds one more close message and adds no pager.
        assertEquals(2, count("PromoNewsPlugin SetNewsClosed false"));
        assertNull(activity.findViewById(R.id.news_view_pager));
    }

    /**
     * Encodes a solid 320x180 image of the given colour as PNG bytes for the server to return.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Sends DOWN and then UP 50 ms later at the same point, then idles the main looper for 500 ms
     * so any delayed click handling runs before the caller checks the result.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Math.max(1, ...) keeps createBitmap from throwing on a view not yet laid out. The stream is
     * closed in finally even if compress fails.
     */
    private static void drawToPng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Counts messages, not occurrences: a message that contains text twice adds 1. The loop
     * iterates while holding the list's own lock.
     */
    private static int count(String text) {
        int n = 0;
        synchronized (UnityPlayer.sentMessages) {
            for (String message : UnityPlayer.sentMessages) {
                n += message.contains(text) ? 1 : 0;
            }
        }
        return n;
    }
}
