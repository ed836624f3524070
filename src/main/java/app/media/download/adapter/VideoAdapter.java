/*
 * Binds each VideoItem to an item_video cell: a frame taken from the video file, its length as
 * minutes and seconds, and a click that plays it. The static open method builds a FileProvider
 * content URI for a path and starts an ACTION_VIEW intent with read permission granted, and
 * StatusAdapter uses it too. When no frame can be extracted, the gallery icon is shown instead.
 */
package app.media.download.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.media.download.model.VideoItem;

import com.welteria.downloadvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** Grid cells of the downloaded videos: a frame and the duration; a tap plays the video. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    private final Context context;
    private final ArrayList<VideoItem> videos;

    public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    /** Opens the file in the app the device picks for it, through the app's FileProvider. */
    static void open(Context context, String path, String type) {
        // The authority is the package name plus ".provider" and must match the provider the app
        // declares; FileProvider rejects a file outside the paths that provider is set up to
        // share.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoItem item = videos.get(position);
        // createVideoThumbnail returns null when the file has no decodable frame, which selects
        // the placeholder.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(item.thumbnail, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame != null) {
            holder.thumb.setImageBitmap(frame);
        } else {
            holder.thumb.setImageResource(R.drawable.ic_gallery_color_24dp);
        }
        // Duration is in milliseconds: 3_725_000 gives 3725 seconds, shown as "62:05", since
        // minutes are not folded into hours; 65000 gives "1:05".
        int seconds = item.duration / 1000;
        // Locale.US keeps ASCII digits even after LocaleHelper changes the default locale.
        holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        holder.itemView.setOnClickListener(v -> open(context, item.path, "video/*"));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_thumb);
            duration = view.findViewById(R.id.video_duration);
        }
    }
}
