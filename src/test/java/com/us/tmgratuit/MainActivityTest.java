/*
 * Robolectric tests of MainActivity against a local JDK HttpServer. setUp serves HOME as the body
 * of /homepage.txt and points Constants.HomeUrl at it. It then builds the activity and waits until
 * the WebView has a URL, so every test starts with the home page loaded. The tests cover the tabs,
 * back navigation, download name filtering, file icons and the broadcast loop between the file tab
 * and BackgroundSoundService.
 */
package com.us.tmgratuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the text the server returns, i.e. the URL the app should load. The shadow WebView
     * only records it, so home.test is never contacted.
     */
    static final String HOME = "https://home.test/index.html";
    /**
     * The tests assume this is the folder the file tab lists and downloads are written to.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "TMGratuit");
    HttpServer server;
    MainActivity activity;
    WebView webView;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when HomeUrl is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/homepage.txt", exchange -> {
            // The declared length counts chars while the body is bytes. The two match only because
            // HOME is plain ASCII.
            exchange.sendResponseHeaders(200, HOME.length());
            exchange.getResponseBody().write(HOME.getBytes());
            exchange.close();
        });
        server.start();
        Constants.HomeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/homepage.txt";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.browserFragment.webView;
        // Waits up to 200 rounds of 25 ms, about 5 s, idling the looper so that the posted load
        // can run.
        for (int i = 0; i < 200 && webView.getUrl() == null; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void launchShowsTwoTabsAndStartsService() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Télécharger", text(tabs.getTabAt(0).getCustomView().findViewById(R.id.txtTabName)));
        assertEquals("Mes fichiers", text(tabs.getTabAt(1).getCustomView().findViewById(R.id.txtTabName)));
        // Launch must start BackgroundSoundService and request a runtime permission.
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void homePageFromServerLoadsInBrowserTab() {
        assertEquals(HOME, webView.getUrl());
        // false means the WebView handles link navigation itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://home.test/link.html"));
    }

    @Test
    public void backGoesBackOnBrowserTabAndEndsAppOnFilesTab() {
        // Two history entries make canGoBack true. Back on the browser tab then returns to HOME
        // without finishing the activity, while back on the files tab finishes it.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("https://home.test/next.html");
        activity.onBackPressed();
        assertEquals(HOME, webView.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.mViewPager.setCurrentItem(1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadGoesToMusicFolderUnlessNameClimbsOut() {
        // The first name stays inside the folder and is enqueued. "../x.mp3" would resolve outside
        // the folder and must be dropped, which leaves exactly one request aimed at
        // folder/song.mp3.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://home.test/a", "", "attachment; filename=\"song.mp3\"", "audio/mpeg", 1);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://home.test/b", "", "attachment; filename=\"../x.mp3\"", "audio/mpeg", 1);
        assertEquals(1, shadowOf(activity.downloadManager).getRequestCount());
        Uri destination = shadowOf(shadowOf(activity.downloadManager).getRequest(0)).getDestination();
        assertEquals(new File(folder, "song.mp3").getPath(), destination.getPath());
    }

    RecyclerView showFiles(String... names) throws Exception {
        folder.mkdirs();
        for (String name : names)
            new File(folder, name).createNewFile();
        activity.mViewPager.setCurrentItem(1);
        idle();
        RecyclerView list = activity.fileManagerFragment.recyclerView;
        // Without a measure and a layout the RecyclerView creates no child views, and
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void filesTabListsFolderWithIconByKind() throws Exception {
        RecyclerView list = showFiles("a.mp3", "b.pdf", "c.doc", "d.docx", "e.txt");
        // Expected icons follow the sorted names: mp3 gives first, pdf gives ic_pdf, doc and docx
        // give ic_doc, and any other extension gives ic_file.
        int[] icons = { R.drawable.first, R.drawable.ic_pdf, R.drawable.ic_doc, R.drawable.ic_doc, R.drawable.ic_file };
        assertEquals(icons.length, list.getChildCount());
        assertEquals("a.mp3", text(list.getChildAt(0).findViewById(R.id.textViewTitle)));
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.imageViewIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mp3ClickPlaysInServiceAndControlsFollowIt() throws Exception {
        RecyclerView list = showFiles("song.mp3");
        // Registers the file as media lasting 10000 ms. The seek check below depends on this
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(new File(folder, "song.mp3").getPath())), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ServiceController<BackgroundSoundService> controller = Robolectric.buildService(BackgroundSoundService.class).create();
        BackgroundSoundService service = controller.get();
        FileManagerFragment files = activity.fileManagerFragment;

        list.getChildAt(0).performClick();
        idle();
        assertTrue(service.player.isPlaying() && service.player.isLooping());
        // sendStatus broadcasts the player state. The fragment's controls change only after that
        // broadcast and an idle.
        service.sendStatus();
        idle();
        assertEquals("song.mp3", text(files.txtPlaying));
        assertEquals("Pause", text(files.btnPlay));

        files.btnPlay.performClick();
        idle();
        assertFalse(service.player.isPlaying());
        service.sendStatus();
        idle();
        assertEquals("Play", text(files.btnPlay));
        files.btnPlay.performClick();
        idle();
        assertTrue(service.player.isPlaying());

        // Progress 50 against 10000 ms is expected to seek to 5000, so progress is read as a
        // percentage of the duration.
        shadowOf(files.seekBar).getOnSeekBarChangeListener().onProgressChanged(files.seekBar, 50, true);
        idle();
        assertEquals(5000, service.player.getCurrentPosition());
        service.sendStatus();
        idle();
        assertEquals(50, files.seekBar.getProgress());

        // EMULATE makes calls in a wrong state behave as on a device instead of failing the test.
        // A music broadcast with no path must then leave playback stopped, so the button shows
        // Play.
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.sendBroadcast(new Intent("com.sendplayer.music"));
        idle();
        service.sendStatus();
        idle();
        assertEquals("Play", text(files.btnPlay));

        controller.destroy();
        // Clearing the recorded intents drops those sent before destroy. Waiting 1.1 s with none
        // sent checks that a destroyed service stops its status broadcasts.
        shadowOf(service).clearBroadcastIntents();
        Thread.sleep(1100);
        assertTrue(shadowOf(service).getBroadcastIntents().isEmpty());
    }
}
