/*
 * Stands in for the device under Robolectric: its media store (a ContentProvider for authority
 * "media" over the video files really under external storage) and its video decoder (each
 * existing video file's duration, read from its mp4 "mvhd" box; a file without one cannot be
 * opened).
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public final class DeviceStandIns {
    /** The device's storage: the folder that the property device.storage names, else a new one. */
    public static void register() throws IOException {
        String folder = System.getProperty("device.storage");
        Path storage = folder == null ? Files.createTempDirectory("storage") : Paths.get(folder);
        // Public folders such as Download lie in external storage, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // FileProvider keeps the roots it read first; a new storage folder needs them read again.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(MediaStore.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            // An mkv or webm file has no mvhd box, so here it gets duration 0 and cannot be
            // opened, unlike on a device, which plays it.
            int millis = file.isFile() ? duration(file) : 0;
            return millis > 0 ? new ShadowMediaPlayer.MediaInfo(millis, 0) : null;
        });
    }

    /** The movie's duration in milliseconds from its "mvhd" box. */
    static int duration(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (at < 0) {
                return 0;
            }
            ByteBuffer box = ByteBuffer.wrap(bytes, at + 4, bytes.length - at - 4);
            boolean wide = box.get() == 1;
            box.position(box.position() + 3 + (wide ? 16 : 8));
            long scale = box.getInt() & 0xffffffffL;
            long length = wide ? box.getLong() : box.getInt() & 0xffffffffL;
            return (int) (length * 1000 / scale);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static final class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " _data TEXT, duration INTEGER, datetaken INTEGER)");
            add(db, Environment.getExternalStorageDirectory());
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        private static void add(SQLiteDatabase db, File dir) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isDirectory()) {
                    add(db, file);
                } else if (file.getName().matches("(?i).*\\.(mp4|3gp|mkv|webm)")) {
                    ContentValues row = new ContentValues();
                    row.put("bucket_id", dir.getAbsolutePath().hashCode());
                    row.put("bucket_display_name", dir.getName());
                    row.put("_data", file.getAbsolutePath());
                    row.put("duration", duration(file));
                    row.put("datetaken", file.lastModified());
                    db.insert("video", null, row);
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
