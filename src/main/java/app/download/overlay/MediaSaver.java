/*
 * Saves the video URL of the last shown download dialog into a named subfolder of the public
 * Downloads directory. save builds the target file as Downloads/folder/name+ext and starts a
 * Download thread for it. The thread first messages a handler on the main looper, then creates the
 * folder, copies the URL's bytes into the file in 8 KB chunks, and finally asks the media scanner
 * to index the result. On an I/O failure it deletes the partial file and messages a different
 * main-looper handler instead of scanning.
 */
package app.download.overlay;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads the video of the download dialog into the public Downloads folder. */
public final class MediaSaver {
    public static void save(Context context, String folder, String name, String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
        // The video URL is read from OverlayState when save is called, so a dialog must have been
        // shown first; ext must carry its own dot, e.g. folder "AIO_Video_Downloader", name
        // "Cat_abc123", ext ".mp4" gives Downloads/AIO_Video_Downloader/Cat_abc123.mp4.
        new Download(context, OverlayState.videoUrl, new File(dir, name + ext)).start();
    }

    private static final class Download extends Thread implements OverlayState.DownloadHandlerHost {
        private final Context context;
        private final String url;
        private final File file;

        Download(Context context, String url, File file) {
            this.context = context;
            this.url = url;
            this.file = file;
        }

        @Override
        public void run() {
            // Posted before any network work, so the main thread hears of the start while the copy
            // is still running.
            new StartDownloadHandlerOne(this, Looper.getMainLooper()).sendEmptyMessage(0);
            file.getParentFile().mkdirs();
            // Try-with-resources closes both streams whether the copy finishes or throws.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; a 65000-byte body would
                // take eight 8192-byte reads.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // Removes the partly written file so nothing truncated is left in the folder.
                file.delete();
                new ErrorHandlerOne(this, Looper.getMainLooper()).sendEmptyMessage(0);
                return;
            }
            // Runs only after a complete copy; with no MIME type and no callback, the scanner
            // infers the type and nothing is notified when it finishes.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}
