/*
 * Orders files newest first: arguments are swapped in Long.compare, so a file modified at
 * 2_000_000 sorts before one at 1_000_000, and equal times compare as 0.
 */
package app.gallery;

import java.io.File;
import java.util.Comparator;

/** Newest first, by last modified time. */
public final class FileComparator implements Comparator<File> {
    public static final FileComparator INSTANCE = new FileComparator();

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
