/*
 * Plain holder of one status cell: the shown title, the URI whose type picks the viewer, and the
 * file path.
 */
package app.media.download.model;

import android.net.Uri;

public class StatusItem {
    public String title;
    public Uri uri;
    public String path;
}
