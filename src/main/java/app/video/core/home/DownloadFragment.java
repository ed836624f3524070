/*
 * Reads the link field when the download button is pressed and trims it. An empty result shows the
 * enter_link toast. Anything else goes to OverlayState.show with the hosting activity, because the
 * dialog built later needs an activity context; the text need not be a bare link, since
 * OverlayState searches it for one.
 */
package app.video.core.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.download.overlay.OverlayState;
import app.video.core.util.ToastHelper;

import com.welteria.downloadvideo.R;

/** The Download tab: a pasted link goes to the download dialog. */
public class DownloadFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        EditText link = root.findViewById(R.id.link_input);
        root.findViewById(R.id.download_button).setOnClickListener(v -> {
            String text = link.getText().toString().trim();
            if (text.isEmpty()) {
                ToastHelper.show(requireContext(), getString(R.string.enter_link));
            } else {
                OverlayState.show(requireActivity(), text, false);
            }
        });
        return root;
    }
}
