/*
 * Lists every entry of a fixed folder under the external storage root, sorts it with
 * FileComparator, and shows it in a two-column grid through a StatusAdapter. Each entry becomes a
 * StatusItem with a numbered title, a file URI and its absolute path.
 */
package app.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.download.adapter.StatusAdapter;
import app.media.download.model.StatusItem;

import com.welteria.downloadvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class StatusSaverFragment extends Fragment {
    /**
     * Holds the folder listing from the latest onCreateView, sorted in place; null when that
     * listing failed.
     */
    public File[] files;

    public RecyclerView recyclerView;

    public StatusAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_status_saver_gallery, viewGroup, false);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        if (this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(true);
        }
        if (this.recyclerView != null) {
            // Two columns per row, built on the hosting activity.
            this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        FragmentActivity activity = getActivity();
        ArrayList<StatusItem> arrayList = new ArrayList<>();
        // The folder path is the external storage root plus a fixed folder name with a trailing
        // slash.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AIO_Status_Saver/";
        Log.e("mygsdhdfsdhsjf", folderPath);
        File file = new File(folderPath);
        // listFiles is null when the folder is missing or not a directory. The field then holds
        // null, so files an earlier onCreateView listed are not shown again.
        this.files = file.listFiles();
        // without a readable folder the sort fails and the list stays empty
        try {
            Arrays.sort(this.files, FileComparator.INSTANCE);
            int length = this.files.length;
            int index = 0;
            while (index < length) {
                File current = this.files[index];
                StatusItem statusItem = new StatusItem();
                // The title is the string resource followed by the 1-based index after sorting, so
                // the third sorted file gets the resource text followed by "3".
                statusItem.title = getString(R.string.savedstt) + (index + 1);
                statusItem.uri = Uri.fromFile(current);
                // Reads the same array element as current, so path and uri always name one file.
                statusItem.path = this.files[index].getAbsolutePath();
                arrayList.add(statusItem);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is built even from an empty list, so a missing folder shows an empty grid
        // rather than failing.
        this.adapter = new StatusAdapter(activity, arrayList);
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(this.adapter);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            return rootView;
        }
        throw new NullPointerException();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
