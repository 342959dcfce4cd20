package app.misc;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

public class DownloadCleaner {
    /**
     * Despite the name, the status filter covers every state, so every download this app enqueued
     * is removed, including running and finished ones.
     */
    public static void clearFailedDownloads(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PENDING |
                DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = null;
        try {
            c = dm.query(query);
            // Any exception ends the loop early, leaving the remaining entries in place; the
            // cursor is always closed.
            if (c == null) return;
            while (c.moveToNext()) {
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
