/*
 * Checks the Gallery and Status Saver tabs against files written straight into the emulated
 * storage. video builds a minimal MP4 movie header with a chosen duration, and write places a file
 * with a fixed modification time so ordering is predictable. grid switches the pager to a tab and
 * returns that tab's RecyclerView once the main looper has idled. The tests then check column
 * counts, which files are listed, their order and labels, and the intent a tap starts.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welteria.downloadvideo.MainActivity;
import com.welteria.downloadvideo.MainActivityTest;
import com.welteria.downloadvideo.R;

import device.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Before
    public void registerDevice() throws Exception {
        DeviceStandIns.register();
    }

    /** The start of an mp4 file whose movie header gives this duration. */
    public static byte[] video(int millis) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.write(new byte[12]);
        out.writeInt(1000);
        out.writeInt(millis);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    static File write(File dir, String name, byte[] bytes, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        // The fixed time, not the write order, decides where the file sorts.
        file.setLastModified(modified);
        return file;
    }

    static RecyclerView grid(MainActivity activity, int tab, int id) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    @Test
    public void galleryShowsDownloadedVideosNewestFirstAndPlaysThem() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AIO_Video_Downloader");
        write(folder, "old.mp4", video(65000), 1_000_000);
        File newest = write(folder, "new.mp4", video(3_725_000), 2_000_000);
        // broken.mp4 has no movie header, and other.mp4, though newest, lies outside the app
        // folder; the grid must leave both out, so only 2 items remain.
        write(folder, "broken.mp4", "<html>".getBytes(), 1_500_000);
        write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "other.mp4", video(1000), 3_000_000);

        MainActivity activity = MainActivityTest.started(null).get();
        RecyclerView grid = grid(activity, 1, R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest first: new.mp4 at 2_000_000 lasts 3_725_000 ms and shows "62:05" before old.mp4's
        // "1:05".
        assertEquals("62:05", ((TextView) grid.getChildAt(0).findViewById(R.id.video_duration)).getText().toString());
        assertEquals("1:05", ((TextView) grid.getChildAt(1).findViewById(R.id.video_duration)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The URI must come from the app's FileProvider, not a file path, and must carry the read
        // grant checked below.
        assertTrue(play.getData().toString().startsWith("content://com.welteria.downloadvideo.provider/"));
        assertTrue(play.getData().getPath().endsWith(newest.getName()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void statusSaverNumbersFilesNewestFirstInTwoColumns() throws Exception {
        MainActivity empty = MainActivityTest.started(null).get();
        // An empty or absent status folder gives an empty grid without closing the activity.
        assertEquals(0, grid(empty, 2, R.id.recycler_view).getAdapter().getItemCount());
        assertFalse(empty.isFinishing());

        File folder = new File(Environment.getExternalStorageDirectory(), "AIO_Status_Saver");
        write(folder, "a.jpg", new byte[]{1}, 1_000_000);
        write(folder, "b.jpg", new byte[]{2}, 3_000_000);
        write(folder, "c.mp4", new byte[]{3}, 2_000_000);
        RecyclerView grid = grid(MainActivityTest.started(null).get(), 2, R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Titles follow sorted position, not file names: b.jpg at 3_000_000, c.mp4 at 2_000_000,
        // then a.jpg at 1_000_000 become Status #1 to #3.
        String[] expected = {"Status #1", "Status #2", "Status #3"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((TextView) grid.getChildAt(i).findViewById(R.id.status_title)).getText().toString());
        }
        grid.getChildAt(0).performClick();
        // The grid belongs to a second activity, so the started intent is read from the
        // application both activities share; the first cell must open b.jpg.
        assertTrue(shadowOf(empty.getApplication()).getNextStartedActivity().getData().getPath().endsWith("b.jpg"));
    }
}
