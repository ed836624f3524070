/*
 * Turns a shared or pasted text into a download dialog. show starts a PageReader thread, which
 * finds the text's first http(s) link, fetches that page, and pulls its og:video and og:title meta
 * tags. On success the dialog is built on the main thread; a missing link, an unreadable page or a
 * missing og:video instead messages an error handler on the main looper. Static fields carry state
 * between the threads and classes: showDialog stores the dialog and its video URL, and MediaSaver
 * later reads videoUrl, so a save always uses the dialog shown last. The empty interfaces declare
 * no methods.
 */
package app.download.overlay;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welteria.downloadvideo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The download dialog of a video page's link, and the state its listeners and handlers share.
 */
public final class OverlayState {
    public static Context context;
    public static Dialog dialog;
    public static WindowManager windowManager;
    public static View overlayView;
    /** The video of the dialog shown last; MediaSaver downloads it. */
    static String videoUrl;

    public interface OverlayCallback {
    }

    public interface DownloadHandlerHost {
    }

    public interface ErrorHandlerHost {
    }

    public interface ErrorCallbackHost {
    }

    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    /** Reads the page of the first link in text and offers its video; the dialog shows in context. */
    public static void show(Context context, String text, boolean overlay) {
        // Stored in the shared static field as well as handed to the thread.
        OverlayState.context = context;
        new PageReader(context, text).start();
    }

    /**
     * Returns the content of the first meta tag whose property attribute comes before its content
     * attribute, with single or double quotes. For example, property "og:title" on <meta
     * property="og:title" content="Cat"> gives "Cat". It returns null when no such tag exists.
     */
    static String meta(String page, String property) {
        Matcher m = Pattern.compile("<meta[^>]*property=[\"']" + property + "[\"'][^>]*content=[\"']([^\"']*)").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    private static final class PageReader extends Thread implements ErrorHandlerHost, OverlayCallback {
        private final Context context;
        private final String text;

        PageReader(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void run() {
            // A null text becomes empty, so find fails and the error path below is taken.
            Matcher link = LINK.matcher(text == null ? "" : text);
            String page = null;
            if (link.find()) {
                try (InputStream in = new URL(link.group()).openStream()) {
                    // The \A delimiter makes the whole stream one token; an empty body throws
                    // NoSuchElementException, which the RuntimeException branch catches, leaving
                    // page null.
                    page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } catch (IOException | RuntimeException e) {
                    // an unreadable page is shown as an error below
                }
            }
            // Both a missing page and a page without og:video end here in the same error message.
            String video = page == null ? null : meta(page, "og:video");
            if (video == null) {
                new ErrorHandlerThree(this, Looper.getMainLooper()).sendEmptyMessage(0);
                return;
            }
            String title = meta(page, "og:title");
            String id = Uri.parse(link.group()).getLastPathSegment();
            // The dialog is a view and must be built on the main thread, so the worker hands the
            // values over with a post.
            new Handler(Looper.getMainLooper()).post(() -> showDialog(video, title, id));
        }

        /**
         * Runs on the main thread. It needs the activity context that DownloadFragment passes,
         * since a Dialog needs a window to attach to.
         */
        private void showDialog(String video, String title, String id) {
            Dialog downloadDialog = new Dialog(context);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.dialog_download);
            ((TextView) downloadDialog.findViewById(R.id.download_title)).setText(title);
            downloadDialog.findViewById(R.id.download_save)
                    .setOnClickListener(new SaveClickListener("AIO_Video_Downloader", title, id));
            downloadDialog.findViewById(R.id.download_dismiss).setOnClickListener(new DismissClickListener(this));
            // Both statics are set before show, so a click on save can only read this dialog's
            // video.
            dialog = downloadDialog;
            videoUrl = video;
            downloadDialog.show();
        }
    }
}
