/*
 * Fills a three-column grid with videos found through a MediaStore query, newest first by date
 * taken, handing a list of VideoItem to a VideoAdapter. On API 29 and later it keeps rows whose
 * file path contains the public Downloads directory path and opens each one by that path. On older
 * versions it keeps rows whose path contains a fixed folder name and opens each one through a
 * FileProvider URI. Each video is opened with MediaPlayer only to read its length. The list and
 * adapter are rebuilt on every onCreateView, and nothing refreshes them later.
 */
package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.download.adapter.VideoAdapter;
import app.media.download.model.VideoItem;

import com.welteria.downloadvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class VideoGalleryFragment extends Fragment {
    /**
     * A three-column grid, created anew on each onCreateView.
     */
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    public VideoAdapter adapter;

    /**
     * Each branch of onCreateView replaces this with a fresh list, so entries from an earlier view
     * creation do not pile up.
     */
    public ArrayList<VideoItem> videoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        Context gridContext = getContext();
        // getContext is null while the fragment is not attached, and the method then throws
        // instead of building the grid.
        if (gridContext == null) {
            throw new NullPointerException();
        }
        this.layoutManager = new GridLayoutManager(gridContext, 3);
        RecyclerView targetView = this.recyclerView;
        // If the layout has no view with this id, no query runs and the method ends in the
        // NullPointerException at its end.
        if (targetView != null) {
            targetView.setLayoutManager(this.layoutManager);
            if (Build.VERSION.SDK_INT >= 29) {
                // Android 10 and later: videos stored under the public Downloads folder
                Log.e("Dx", ">========== 10");
                Context context = getContext();
                if (context != null) {
                    FragmentActivity activity = requireActivity();
                    this.videoList = new ArrayList<>();
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] selectionArgs = new String[1];
                    StringBuilder sb = new StringBuilder();
                    // The argument is the Downloads path wrapped in % so that LIKE matches it
                    // anywhere in _data; a Downloads directory at /x/Download gives %/x/Download%.
                    sb.append("%");
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    sb.append(externalStoragePublicDirectory);
                    sb.append("%");
                    selectionArgs[0] = sb.toString();
                    // Five columns are requested, the single ? is bound to the pattern above, and
                    // ordering by datetaken descending puts the newest video first.
                    Cursor query = context.getContentResolver().query(uri, new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "duration"}, "_data like?", selectionArgs, "datetaken DESC");
                    // ContentResolver.query may return null, and this branch then throws instead
                    // of showing an empty grid.
                    if (query == null) {
                        throw new NullPointerException();
                    } else {
                        int pathColumn = query.getColumnIndexOrThrow("_data");
                        int folderColumn = query.getColumnIndexOrThrow("bucket_display_name");
                        int idColumn = query.getColumnIndexOrThrow("_id");
                        // This reads the same _data column as pathColumn, so each item's thumbnail
                        // is the video's own file path.
                        int thumbnailColumn = query.getColumnIndexOrThrow("_data");
                        int durationColumn = query.getColumnIndexOrThrow("duration");
                        // Counts only videos actually added, so skipped rows leave no gaps: if the
                        // second row is skipped, the third row gets position 1.
                        int position = 0;
                        while (query.moveToNext()) {
                            String string = query.getString(pathColumn);
                            Log.e("Column", Uri.parse(string).toString());
                            Log.e("Folder", query.getString(folderColumn));
                            Log.e("column_id", query.getString(idColumn));
                            Log.e("thum", query.getString(thumbnailColumn));
                            // create gives null for a file MediaPlayer cannot open; that video is
                            // left out of the list, as in the branch below.
                            MediaPlayer player = MediaPlayer.create(activity, Uri.parse(string));
                            if (player == null) {
                                continue;
                            }
                            // The length in milliseconds comes from the opened file rather than
                            // from the MediaStore duration column, which is only logged. The
                            // player is released right away because it is needed for nothing else.
                            int duration = player.getDuration();
                            player.release();
                            Log.e("duration", "" + query.getString(durationColumn));
                            Log.e("durationnew", String.valueOf(duration));
                            TimeUnit.MILLISECONDS.toMinutes(duration);
                            TimeUnit.MILLISECONDS.toSeconds(duration);
                            VideoItem videoItem;
                            if (string.contains("All Social Video Downloader")) {
                                Log.d("tester", "okok");
                                videoItem = new VideoItem();
                            } else {
                                videoItem = new VideoItem();
                            }
                            videoItem.path = string;
                            videoItem.thumbnail = query.getString(thumbnailColumn);
                            // Milliseconds, as returned by MediaPlayer.getDuration.
                            videoItem.duration = duration;
                            videoItem.position = position;
                            this.videoList.add(videoItem);
                            position++;
                        }
                        // The cursor is closed once every row is read and before the adapter is
                        // built from the finished list.
                        query.close();
                        // The adapter gets the attached context and this same list object, so it
                        // sees exactly the items gathered above.
                        this.adapter = new VideoAdapter(context, this.videoList);
                        RecyclerView adapterView = this.recyclerView;
                        if (adapterView != null) {
                            adapterView.setAdapter(this.adapter);
                            RecyclerView.Adapter<?> currentAdapter = this.adapter;
                            if (currentAdapter == null) {
                                throw new NullPointerException();
                            }
                            currentAdapter.notifyDataSetChanged();
                        } else {
                            throw new NullPointerException();
                        }
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                // older versions: videos whose path contains the app's download folder name
                Log.e("Dx", "<<<<<<<<<<< 10");
                Context context = getContext();
                if (context != null) {
                    FragmentActivity activity = requireActivity();
                    this.videoList = new ArrayList<>();
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // A fixed folder name wrapped in % matches any _data that contains it, in the
                    // same newest-first order as the branch above.
                    Cursor query = context.getContentResolver().query(uri, new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "duration"}, "_data like?", new String[]{"%AIO_Video_Downloader%"}, "datetaken DESC");
                    if (query == null) {
                        throw new NullPointerException();
                    } else {
                        int pathColumn = query.getColumnIndexOrThrow("_data");
                        int folderColumn = query.getColumnIndexOrThrow("bucket_display_name");
                        int idColumn = query.getColumnIndexOrThrow("_id");
                        int thumbnailColumn = query.getColumnIndexOrThrow("_data");
                        int durationColumn = query.getColumnIndexOrThrow("duration");
                        int position = 0;
                        while (query.moveToNext()) {
                            String string = query.getString(pathColumn);
                            Log.e("Column", string);
                            Log.e("Folder", query.getString(folderColumn));
                            Log.e("column_id", query.getString(idColumn));
                            Log.e("thum", query.getString(thumbnailColumn));
                            Log.e("duration", query.getString(durationColumn));
                            // Any exception inside the try skips only the current row, and the
                            // loop goes on with the next one.
                            try {
                                Context providerContext = getContext();
                                if (providerContext != null) {
                                    StringBuilder authorityBuilder = new StringBuilder();
                                    Context packageContext = getContext();
                                    if (packageContext != null) {
                                        Context applicationContext = packageContext.getApplicationContext();
                                        // The authority is the package name plus ".provider"; a
                                        // package named com.example.app gives
                                        // com.example.app.provider, and it must match a
                                        // FileProvider declared for that authority or
                                        // getUriForFile throws.
                                        authorityBuilder.append(applicationContext.getPackageName());
                                        authorityBuilder.append(".provider");
                                        String authority = authorityBuilder.toString();
                                        // FileProvider.getUriForFile throws
                                        // IllegalArgumentException for a file outside the
                                        // provider's configured paths. A null player from
                                        // MediaPlayer.create makes getDuration below throw, and
                                        // either case ends in the catch.
                                        MediaPlayer player = MediaPlayer.create(activity, FileProvider.getUriForFile(providerContext, authority, new File(string)));
                                        int duration = player.getDuration();
                                        player.release();
                                        VideoItem videoItem = string.contains("All Social Video Downloader") ? new VideoItem() : new VideoItem();
                                        videoItem.path = string;
                                        videoItem.thumbnail = query.getString(thumbnailColumn);
                                        videoItem.duration = duration;
                                        videoItem.position = position;
                                        this.videoList.add(videoItem);
                                        // Incremented only after a successful add, keeping
                                        // positions contiguous as in the other branch.
                                        position++;
                                    } else {
                                        throw new NullPointerException();
                                    }
                                } else {
                                    throw new NullPointerException();
                                }
                            } catch (Exception e) {
                                // a video that cannot be opened is left out of the list
                            }
                        }
                        // Closed after the loop, whether or not any row was added.
                        query.close();
                        this.adapter = new VideoAdapter(context, this.videoList);
                        RecyclerView adapterView = this.recyclerView;
                        if (adapterView != null) {
                            adapterView.setAdapter(this.adapter);
                            RecyclerView.Adapter<?> currentAdapter = this.adapter;
                            if (currentAdapter == null) {
                                throw new NullPointerException();
                            }
                            currentAdapter.notifyDataSetChanged();
                        } else {
                            throw new NullPointerException();
                        }
                    }
                } else {
                    throw new NullPointerException();
                }
            }
            // Reached only after one of the two branches has set the adapter on the grid.
            return rootView;
        }
        throw new NullPointerException();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Only logs, so the grid keeps the videos found at view creation until the view is created
        // again.
        super.onResume();
        Log.e("resume", "12412535");
    }
}
