// Stand-in for Android's media store provider (authority "media") as it answered apps before scoped
// storage: its rows are the image files under external storage with their _data and bucket columns.
// Registered by the host (AppStart.prepareHost), never by the app's manifest.
package apphost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"};

    /** Every path the store has seen; a path's id is its index + 1, so ids stay stable. */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Always image/jpeg here, even for a .png row or a directory uri; the platform's media
        // store answers with each item's own type.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null) {
            final boolean descending = sortOrder.endsWith(" DESC");
            final int column = column(sortOrder.replace(" DESC", "").replace(" ASC", ""));
            Collections.sort(rows, new Comparator<Object[]>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object[] a, Object[] b) {
                    int order = ((Comparable<Object>) a[column]).compareTo(b[column]);
                    return descending ? -order : order;
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String name : columns) {
                builder.add(row[column(name)]);
            }
        }
        return cursor;
    }

    /** A new item whose file, <external>/Pictures/<id>.jpg, is written through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored and the name is always <id>.jpg, unlike the platform store, which
        // takes the file's name and place from the values.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + (paths.size() + 1) + ".jpg");
        return ContentUris.withAppendedId(uri, idOf(file.getAbsolutePath()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(paths.get((int) ContentUris.parseId(uri) - 1));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and only counts the matching rows, whereas the platform store writes the
        // values into them.
        return rows(uri, selection, selectionArgs).size();
    }

    /** Removes the matching rows together with their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            if (new File((String) row[1]).delete()) {
                count++;
            }
        }
        return count;
    }

    /** The rows of the image files now on external storage that the uri and `column=?` selection name. */
    private List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        collectImages(Environment.getExternalStorageDirectory(), files);
        String item = uri.getLastPathSegment();
        List<Object[]> rows = new ArrayList<>();
        for (File file : files) {
            File parent = file.getParentFile();
            Object[] row = {idOf(file.getAbsolutePath()), file.getAbsolutePath(),
                    (long) parent.getAbsolutePath().hashCode(), parent.getName(), file.lastModified() / 1000};
            boolean itemMatches = !TextUtils.isDigitsOnly(item) || row[0].equals(Long.parseLong(item));
            boolean selectionMatches = selection == null || String.valueOf(
                    row[column(selection.substring(0, selection.indexOf('=')).trim())]).equals(selectionArgs[0]);
            if (itemMatches && selectionMatches) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void collectImages(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collectImages(child, files);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(child);
            }
        }
    }

    private synchronized long idOf(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return paths.indexOf(path) + 1;
    }

    private static int column(String name) {
        return Arrays.asList(COLUMNS).indexOf(name.trim());
    }
}
