/*
 * Inflates the Extras layout and wires its extra_settings entry to start SettingsActivity.
 * requireContext is called inside the click, when the fragment is attached, rather than when the
 * view is built.
 */
package app.video.core.extras;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welteria.downloadvideo.R;
import com.welteria.downloadvideo.extraFeatures.instagramHashtagGenarator.SettingsActivity;

/** The Extras tab: one entry per extra feature. */
public class ExtraFeaturesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extras, container, false);
        root.findViewById(R.id.extra_settings).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));
        return root;
    }
}
