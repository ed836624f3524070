/*
 * Click handler that dismisses the dialog held in OverlayState, so OverlayState.dialog must be set
 * before any click arrives.
 */
package app.download.overlay;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public DismissClickListener(OverlayState.OverlayCallback callback) {
    }

    @Override
    public void onClick(View v) {
        OverlayState.dialog.dismiss();
    }
}
