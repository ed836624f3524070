/*
 * Handler that shows the somthing string resource as a toast whenever any message reaches it on
 * the supplied looper, regardless of its contents.
 */
package app.download.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.video.core.util.ToastHelper;

import com.welteria.downloadvideo.R;

public class ErrorHandlerOne extends Handler {
    public ErrorHandlerOne(OverlayState.DownloadHandlerHost host, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // The context comes from OverlayState when the message is handled, so it must be set and
        // non-null by that time.
        Context context = OverlayState.context;
        ToastHelper.show(context, context.getResources().getString(R.string.somthing));
    }
}
