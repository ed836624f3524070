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
    public File[] files;

    public RecyclerView recyclerView;

    public StatusAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_status_saver_gallery, viewGroup, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView sizedView = this.recyclerView;
        if (sizedView != null) {
            // Item changes are expected not to resize the RecyclerView itself, which lets it skip
            // relayout of its own bounds.
            sizedView.setHasFixedSize(true);
        }
        RecyclerView layoutTarget = this.recyclerView;
        if (layoutTarget != null) {
            // Two columns per row. getActivity is passed as is and is null if the fragment is
            // detached.
            layoutTarget.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        FragmentActivity activity = getActivity();
        ArrayList<StatusItem> arrayList = new ArrayList<>();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        StringBuilder sb = new StringBuilder();
        sb.append(externalStorageDirectory.getAbsolutePath());
        sb.append("/AIO_Status_Saver/");
        String folderPath = sb.toString();
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("");
        logMessage.append(folderPath);
        String str = "mygsdhdfsdhsjf";
        Log.e(str, logMessage.toString());
        File file = new File(folderPath);
        // listFiles is null when the folder is missing or not a directory. In that case the field
        // is cleared, so files an earlier onCreateView listed are not shown again.
        if (file.listFiles() != null) {
            File[] listFiles = file.listFiles();
            this.files = listFiles;
        } else {
            this.files = null;
        }
        // without a readable folder the sort fails and the list stays empty
        try {
            File[] sortedFiles = this.files;
            // Titles below are numbered in this sorted order, so the comparator decides which file
            // is number 1.
            Arrays.sort(sortedFiles, FileComparator.INSTANCE);
            File[] countedFiles = this.files;
            int length = countedFiles.length;
            int index = 0;
            while (index < length) {
                File current = this.files[index];
                StatusItem statusItem = new StatusItem();
                // The number is the one-based index after sorting. For example, the third file
                // gets the string resource followed by "3".
                statusItem.title = getString(R.string.savedstt) + (index + 1);
                current.getName();
                statusItem.uri = Uri.fromFile(current);
                statusItem.path = this.files[index].getAbsolutePath();
                arrayList.add(statusItem);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even when the list is empty, so the grid shows no items instead of
        // staying without an adapter.
        this.adapter = new StatusAdapter(activity, arrayList);
        RecyclerView adapterView = this.recyclerView;
        if (adapterView != null) {
            adapterView.setAdapter(this.adapter);
        }
        RecyclerView.Adapter<?> currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
            return rootView;
        }
        throw new NullPointerException();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
