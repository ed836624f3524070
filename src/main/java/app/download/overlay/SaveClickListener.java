/*
 * Click handler that removes the overlay view, saves the media through MediaSaver, then dismisses
 * the shared dialog, all using static state in OverlayState.
 */
package app.download.overlay;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public final class SaveClickListener implements View.OnClickListener {
    public final String folder;
    public final String fileTitle;
    public final String videoId;

    public SaveClickListener(String folder, String fileTitle, String videoId) {
        this.folder = folder;
        this.fileTitle = fileTitle;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View v) {
        WindowManager windowManager = OverlayState.windowManager;
        if (windowManager != null) {
            // removeView throws if the view is not attached; the catch only logs, so the save and
            // the dismiss still run.
            try {
                windowManager.removeView(OverlayState.overlayView);
            } catch (Exception e) {
                Log.i("LOGClipboard111111", "error is " + e.getMessage());
            }
        }
        // With fileTitle "clip" and videoId "42", the name passed is "clip_42" with extension
        // ".mp4".
        MediaSaver.save(OverlayState.context, this.folder, this.fileTitle + "_" + this.videoId, ".mp4");
        OverlayState.dialog.dismiss();
    }
}
