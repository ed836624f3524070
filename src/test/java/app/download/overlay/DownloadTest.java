/*
 * Drives the download flow end to end against a local JDK HttpServer bound to loopback on a free
 * port. It serves a page carrying og:title and og:video tags, a page without them, and a video
 * body. Tests start MainActivity with a shared or pasted link and wait for the dialog or toast.
 * They click save or dismiss and check the file in Downloads, its bytes and the gallery count.
 * Background threads post to the paused Robolectric main looper, so waitFor polls and idles that
 * looper until a condition holds.
 */
package app.download.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welteria.downloadvideo.MainActivity;
import com.welteria.downloadvideo.MainActivityTest;
import com.welteria.downloadvideo.R;

import app.gallery.GalleryTest;
import device.DeviceStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer site;
    private String address;
    private byte[] video;

    @Before
    public void serveVideoSite() throws Exception {
        DeviceStandIns.register();
        // A 108-byte MP4 header whose duration is 65 seconds, reused as the served video and its
        // expected contents.
        video = GalleryTest.video(65000);
        // Port 0 lets the system choose a free port; the real port is read back to build the
        // address.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address = "http://127.0.0.1:" + site.getAddress().getPort();
        // The video URL points back at the same server, and property precedes content in each tag,
        // as OverlayState.meta requires.
        serve("/v/abc123", ("<meta property=\"og:title\" content=\"Cat\"><meta property=\"og:video\" content=\""
                + address + "/cat.mp4\">").getBytes(StandardCharsets.UTF_8));
        serve("/plain", "<title>no video</title>".getBytes(StandardCharsets.UTF_8));
        serve("/cat.mp4", video);
        site.start();
    }

    private void serve(String path, byte[] body) {
        site.createContext(path, exchange -> {
            // The exact length is announced, so the client reads the whole body; closing the
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopSite() {
        site.stop(0);
    }

    /**
     * Tries up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round so
     * posted handler messages run. It never fails on timeout; the assertions that follow do. The
     * final idle runs queued work even when the condition held at once.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() throws InterruptedException {
        // Waits for either outcome, so the error tests return quickly with a null dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.shownToastCount() > 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sharedLinkIsSavedWhereTheGalleryFindsIt() throws Exception {
        // The link sits after other words, so the test also checks that OverlayState picks it out
        // of the shared text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this " + address + "/v/abc123");
        MainActivityTest.started(share);
        Dialog dialog = dialog();
        assertEquals("Cat", ((TextView) dialog.findViewById(R.id.download_title)).getText().toString());
        dialog.findViewById(R.id.download_save).performClick();
        assertFalse(dialog.isShowing());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AIO_Video_Downloader/Cat_abc123.mp4");
        // Waiting for the full 108 bytes makes sure the copy is done before the contents are
        // compared.
        waitFor(() -> saved.length() == video.length);
        assertEquals("Starting download", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

        // A fresh activity must list exactly the saved file, so the gallery reads the same folder
        // the download wrote.
        MainActivity restarted = MainActivityTest.started(null).get();
        assertEquals(1, ((RecyclerView) restarted.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void pastedLinkShowsTheDialogAndDismissSavesNothing() throws Exception {
        MainActivity activity = MainActivityTest.started(null).get();
        activity.findViewById(R.id.download_button).performClick();
        // An empty field must give the prompt toast and no dialog.
        assertEquals("Please enter a link", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.link_input)).setText(address + "/v/abc123");
        activity.findViewById(R.id.download_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download_dismiss).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing must not create even the folder, since only the download thread creates it.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "AIO_Video_Downloader").exists());
    }

    @Test
    public void pageWithoutVideoOrTextWithoutLinkShowsTheError() throws Exception {
        MainActivityTest.started(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, address + "/plain"));
        // The page lacks og:video, so no dialog appears and the error toast is shown.
        assertNull(dialog());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        // Resetting the count makes dialog() wait for the second toast instead of returning on the
        // first.
        ShadowToast.reset();
        MainActivityTest.started(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "no link here"));
        assertNull(dialog());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
