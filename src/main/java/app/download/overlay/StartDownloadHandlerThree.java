/*
 * Handler that shows the starting_download string resource as a toast whenever any message reaches
 * it on the given looper, ignoring its what and data.
 */
package app.download.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.video.core.util.ToastHelper;

import com.welteria.downloadvideo.R;

public class StartDownloadHandlerThree extends Handler {
    public StartDownloadHandlerThree(OverlayState.DownloadHandlerHost host, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // The context is taken from OverlayState when the message is handled, so it must be
        // non-null by then, or getResources throws.
        Context context = OverlayState.context;
        ToastHelper.show(context, context.getResources().getString(R.string.starting_download));
    }
}
