/*
 * Plain holder of one video cell; duration is in milliseconds, as VideoAdapter divides it by 1000.
 */
package app.media.download.model;

public class VideoItem {
    public String path;
    public String thumbnail;
    public int duration;
    public int position;
}
