/*
 * Queries the download manager for failed entries and removes each one by its id. Any error is
 * swallowed, and the cursor is always closed.
 */
package app.misc;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

public class DownloadCleaner {
    /**
     * Removes the downloads this app enqueued that failed; running and finished ones stay.
     */
    public static void clearFailedDownloads(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_FAILED);
        Cursor c = null;
        try {
            c = dm.query(query);
            if (c == null) return;
            while (c.moveToNext()) {
                // Rows without an id column are skipped rather than ending the loop.
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_ID);
                if (columnIndex >= 0) {
                    long id = c.getLong(columnIndex);
                    dm.remove(id);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
    }
}
