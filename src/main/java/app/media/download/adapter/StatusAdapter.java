/*
 * Binds each StatusItem of the list to an item_status cell: its title, its file decoded as a
 * bitmap, and a click that opens the file. Decoding happens on every bind. Anything BitmapFactory
 * cannot decode, such as a video or a broken file, falls back to the statuspic drawable. Opening
 * goes through VideoAdapter.open with the MIME type the content resolver reports for the item's
 * URI.
 */
package app.media.download.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.download.model.StatusItem;

import com.welteria.downloadvideo.R;

import java.util.ArrayList;

/** Grid cells of the saved statuses: the picture and the title; a tap opens the file. */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.Holder> {
    private final FragmentActivity activity;
    private final ArrayList<StatusItem> statuses;

    /**
     * The list is kept as given, so later changes to it show once the adapter is notified.
     */
    public StatusAdapter(FragmentActivity activity, ArrayList<StatusItem> statuses) {
        this.activity = activity;
        this.statuses = statuses;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StatusItem item = statuses.get(position);
        holder.title.setText(item.title);
        // decodeFile returns null rather than throwing for non-image or unreadable files, which
        // selects the placeholder below.
        Bitmap picture = BitmapFactory.decodeFile(item.path);
        if (picture != null) {
            holder.image.setImageBitmap(picture);
        } else {
            holder.image.setImageResource(R.drawable.statuspic);
        }
        // The listener captures this position's item, so a recycled holder is given a fresh
        // listener on each bind.
        holder.itemView.setOnClickListener(v ->
                VideoAdapter.open(activity, item.path, activity.getContentResolver().getType(item.uri)));
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.status_image);
            title = view.findViewById(R.id.status_title);
        }
    }
}
