/*
 * Robolectric tests for loading a playlist text file into a PlaylistBundle kept in a
 * PlaylistOwner's tracker. Loads are triggered by entry and refresh tasks, or deferred and posted
 * to the main looper. setUp writes the file, builds the bundle with a main-looper handler that
 * counts every message sent to it, and wraps the owner in a Bridge for the tasks.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import base.Bridge;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playlist.PlaylistEntry;
import playlist.PlaylistOwner;
import playlist.PlaylistRefresher;

import tracking.PlaylistBundle;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts the messages sent through the bundle's handler, which shows how many deferred loads
     * were posted.
     */
    private int posts;
    private File file;
    private PlaylistBundle bundle;
    private Bridge bridge;

    private void setUp(String text) throws Exception {
        file = folder.newFile("list.m3u8");
        Files.writeString(file.toPath(), text);
        Uri url = Uri.fromFile(file);
        // The override still forwards each message, so posted loads run when the looper idles.
        bundle = new PlaylistBundle(url, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                posts++;
                return super.sendMessageAtTime(message, uptimeMillis);
            }
        });
        PlaylistOwner owner = new PlaylistOwner();
        // The bundle is registered under its URL so that URL lookups find it.
        owner.tracker.bundles.put(url, bundle);
        bridge = new Bridge(owner);
    }

    @Test
    public void entryAndRefreshLoadThePlaylist() throws Exception {
        setUp("#EXTM3U\nfirst.ts\n");
        PlaylistRefresher refresher = new PlaylistRefresher();
        refresher.bridge = bridge;
        PlaylistEntry entry = new PlaylistEntry();
        entry.url = bundle.url;
        // Kind 26 with an entry for the bundle's URL loads the file at once. Kind 17 on the bridge
        // below reloads it after the file changes.
        new DispatchTask(refresher, 26, entry).run();
        assertEquals("#EXTM3U\nfirst.ts\n", bundle.playlist);
        Files.writeString(file.toPath(), "#EXTM3U\nsecond.ts\n");
        new CallbackTask(17, bridge).run();
        assertEquals("#EXTM3U\nsecond.ts\n", bundle.playlist);
    }

    @Test
    public void deferredLoadIsPostedOnce() throws Exception {
        setUp("#EXTM3U\n");
        // Two deferred loads before the looper runs produce a single post. loadPending stays set
        // until that load runs and clears it.
        bundle.load(false);
        bundle.load(false);
        assertTrue(bundle.loadPending);
        assertEquals(1, posts);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bundle.loadPending);
        assertEquals("#EXTM3U\n", bundle.playlist);
    }
}
