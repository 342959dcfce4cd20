/*
 * Stores roster item pictures in one folder per roster id under roster_images in the app's private
 * files directory. Each picture is saved as a JPEG pair named <millis>_<uuid>_full.jpg and
 * _thumb.jpg. Saving shrinks the bitmap so its longer side is at most 800 px, writes it, then
 * writes a 200 px thumbnail derived from the shrunk copy. Lookups and deletes get the thumbnail
 * path by replacing _full.jpg with _thumb.jpg, so that suffix is the only link between the two
 * files. Cleanup compares what is on disk with the rosters loaded through DatabaseHelper.
 */
package app.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 图片存储管理器
 * 负责JPG图片保存、缩略图生成和存储清理
 */
public class ImageStorageManager {

    /**
     * Deletes disk content that no loaded roster references. A subfolder whose name is not a long
     * is removed outright. A numeric folder matching no roster id is removed with its contents.
     * Inside a matching folder, any file whose absolute path is neither a recorded full path nor
     * its derived thumbnail path is deleted. Plain files lying directly in roster_images are left
     * alone. Any exception stops the pass part-way and goes to the logger.
     */
    public static void cleanupOrphanImages(Context context) {
        try {
            File baseDir = new File(context.getFilesDir(), "roster_images");
            if (!baseDir.exists() || !baseDir.isDirectory()) {
                return;
            }

            List<Roster> allRosters = DatabaseHelper.getInstance().getAllRosters(true);
            Set<Long> activeRosterIds = new HashSet<>();
            Set<String> referencedImagePaths = new HashSet<>();

            for (Roster roster : allRosters) {
                activeRosterIds.add(roster.getId());
                List<RosterItem> items = roster.getItemList();
                if (items != null) {
                    for (RosterItem item : items) {
                        String imagePath = item.getImagePath();
                        if (imagePath != null && !imagePath.isEmpty()) {
                            referencedImagePaths.add(imagePath);
                            // Keeps each thumbnail beside its full image; for example,
                            // .../7/12_ab_full.jpg also protects .../7/12_ab_thumb.jpg. Matching
                            // later is exact string comparison with getAbsolutePath, so stored
                            // paths must be absolute in that same form or their files get deleted.
                            referencedImagePaths.add(imagePath.replace("_full.jpg", "_thumb.jpg"));
                        }
                    }
                }
            }

            // listFiles returns null when the directory cannot be read, and then nothing is
            // deleted.
            File[] rosterDirs = baseDir.listFiles();
            if (rosterDirs == null) {
                return;
            }

            int deletedDirs = 0;
            int deletedFiles = 0;
            for (File rosterDir : rosterDirs) {
                if (!rosterDir.isDirectory()) {
                    continue;
                }
                long rosterId;
                try {
                    // Folder names are roster ids as produced by getRosterImageDir; a name such as
                    // "tmp" fails to parse, and the whole folder is treated as orphaned.
                    rosterId = Long.parseLong(rosterDir.getName());
                } catch (NumberFormatException e) {
                    deleteRecursively(rosterDir);
                    deletedDirs++;
                    continue;
                }

                if (!activeRosterIds.contains(rosterId)) {
                    deleteRecursively(rosterDir);
                    deletedDirs++;
                    AppLogger.logInfo("ImageStorageManager", "cleanupOrphanImages: deleted orphan dir " + rosterId);
                } else {
                    File[] files = rosterDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String filePath = file.getAbsolutePath();
                            if (!referencedImagePaths.contains(filePath)) {
                                //noinspection ResultOfMethodCallIgnored
                                file.delete();
                                deletedFiles++;
                                AppLogger.logInfo("ImageStorageManager", "cleanupOrphanImages: deleted orphan file " + filePath);
                            }
                        }
                    }
                }
            }

            if (deletedDirs > 0 || deletedFiles > 0) {
                AppLogger.logInfo("ImageStorageManager", "cleanupOrphanImages: cleaned up " + deletedDirs + " dirs, " + deletedFiles + " files");
            }
        } catch (Exception e) {
            AppLogger.logError("ImageStorageManager", "cleanupOrphanImages failed", e);
        }
    }

    /**
     * 临时拍照文件
     *
     * @return 临时文件
     */
    public static File createTempPhotoFile(Context context) throws IOException {
        // Only builds a name that is unique per millisecond inside the cache directory; the file
        // itself is not created here.
        File cacheDir = context.getCacheDir();
        String fileName = "temp_photo_" + System.currentTimeMillis() + ".jpg";
        return new File(cacheDir, fileName);
    }

    /**
     * Scales so the longer side becomes targetSize, keeping the aspect ratio. Unlike
     * scaleDownBitmap, this also enlarges small inputs: 800x600 gives scale 0.25 and 200x150,
     * while 100x50 gives scale 2 and 200x100. Square images take the height branch with the same
     * result.
     */
    private static Bitmap createThumbnail(Bitmap originalBitmap, int targetSize) {
        if (originalBitmap == null) {
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        float scale;
        if (width > height) {
            scale = (float) targetSize / width;
        } else {
            scale = (float) targetSize / height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory.
     * Failures are ignored, so one undeletable entry leaves its ancestors in place.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * 删除图片
     *
     * @param imagePath 图片路径
     */
    public static void deleteImage(String imagePath) {
        // Null or empty paths return at once, so callers can pass an item's image path without
        // checking it.
        if (imagePath == null || imagePath.isEmpty()) {
            return;
        }

        try {
            // 删除原图
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                imageFile.delete();
            }

            // 删除缩略图
            String thumbPath = imagePath.replace("_full.jpg", "_thumb.jpg");
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                thumbFile.delete();
            }

            AppLogger.logInfo("ImageStorageManager", "deleteImage: " + imagePath);
        } catch (Exception e) {
            AppLogger.logError("ImageStorageManager", "deleteImage failed", e);
        }
    }

    /**
     * 删除名单的所有图片
     *
     * @param rosterId 名单ID
     */
    public static void deleteRosterImages(Context context, long rosterId) {
        // Removes one roster's whole folder, thumbnails included; a missing folder is a no-op.
        File dir = getRosterImageDir(context, rosterId);
        if (dir.exists()) {
            deleteRecursively(dir);
            AppLogger.logInfo("ImageStorageManager", "deleteRosterImages: rosterId=" + rosterId);
        }
    }

    private static String generateImageName() {
        // Combines millisecond time with a UUID stripped of dashes, so names sort by creation time
        // and two saves in the same millisecond still differ.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 查找图片文件（优先缩略图时先找缩略图，否则找原图）
     *
     * @param imagePath 图片路径
     * @param isThumb   是否查找缩略图
     * @return 找到的图片文件，如果不存在返回null
     */
    public static File findImageFile(String imagePath, boolean isThumb) {
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        }

            // With isThumb, the thumbnail is preferred and the full image is the fallback. Without
            // it, only the full image is tried.
            if (isThumb) {
            // 尝试缩略图路径
            String jpgThumbPath = imagePath.replace("_full.jpg", "_thumb.jpg");
            File jpgThumb = new File(jpgThumbPath);
            if (jpgThumb.exists()) {
                return jpgThumb;
            }
        }

        // 尝试原图路径
        File originalFile = new File(imagePath);
        if (originalFile.exists()) {
            return originalFile;
        }

        return null;
    }

    /**
     * 获取名单的图片目录
     *
     * @param rosterId 名单ID
     * @return 图片目录
     */
    public static File getRosterImageDir(Context context, long rosterId) {
        // Computes the path only; the folder is created by saveBitmapImage on the first save.
        File baseDir = new File(context.getFilesDir(), "roster_images");
        return new File(baseDir, String.valueOf(rosterId));
    }

    /**
     * 重命名名单的图片目录
     * 将图片目录从旧rosterId重命名为新rosterId
     *
     * @param oldRosterId 原名单ID
     * @param newRosterId 新名单ID
     */
    public static void renameRosterImageDir(Context context, long oldRosterId, long newRosterId) {
        File oldDir = getRosterImageDir(context, oldRosterId);
        File newDir = getRosterImageDir(context, newRosterId);

        // renameTo reports failure by returning false, for example when a non-empty newDir already
        // exists. The result is only logged, so callers cannot tell whether the images moved.
        if (oldDir.exists()) {
            boolean success = oldDir.renameTo(newDir);
            AppLogger.logInfo("ImageStorageManager",
                    "renameRosterImageDir: " + oldRosterId + " -> " + newRosterId + ", success=" + success);
        }
    }

    /**
     * Writes JPEG at the given quality (0–100). The stream is closed in finally even if compress
     * or flush throws, and close errors are swallowed so they cannot replace the original
     * exception.
     */
    private static void compressToFile(Bitmap bitmap, File outputFile, int quality) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 保存Bitmap图片为JPG格式
     *
     * @param bitmap 要保存的Bitmap
     * @param rosterId 名单ID
     * @return 保存的文件路径，失败返回null
     */
    public static String saveBitmapImage(Context context, long rosterId, Bitmap bitmap) {
        try {
            // If mkdirs fails, opening the output stream throws FileNotFoundException, which the
            // catch below turns into a null result.
            File dir = getRosterImageDir(context, rosterId);
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }

            // When shrinking is needed, scaleDownBitmap recycles the caller's bitmap, so the input
            // may be unusable afterwards. For example, 1600x1200 becomes 800x600 and the input is
            // recycled, while 640x480 comes back as the same object.
            Bitmap scaledBitmap = scaleDownBitmap(bitmap, 800);

            String fileName = generateImageName();
            File fullFile = new File(dir, fileName + "_full.jpg");
            compressToFile(scaledBitmap, fullFile, 85);

            // The thumbnail is taken from the already shrunk bitmap, so an 800x600 copy yields
            // 200x150.
            Bitmap thumbBitmap = createThumbnail(scaledBitmap, 200);
            File thumbFile = new File(dir, fileName + "_thumb.jpg");
            compressToFile(thumbBitmap, thumbFile, 85);

            // Frees only the intermediate bitmaps. An unchanged input is the same object and is
            // skipped; a scaled input was already recycled inside scaleDownBitmap.
            if (scaledBitmap != bitmap && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                thumbBitmap.recycle();
            }

            AppLogger.logInfo("ImageStorageManager", "saveBitmapImage success: " + fullFile.getAbsolutePath());
            // The returned value is the absolute _full.jpg path, the form that cleanupOrphanImages
            // matches and from which findImageFile and deleteImage derive the thumbnail.
            return fullFile.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.logError("ImageStorageManager", "saveBitmapImage failed", e);
            // Any failure yields null, and files already written by this call are not removed.
            return null;
        }
    }

    public static String saveRosterImage(Context context, Bitmap bitmap, long rosterId) {
        // Same as saveBitmapImage, with the bitmap and roster id arguments swapped.
        return saveBitmapImage(context, rosterId, bitmap);
    }

    private static Bitmap scaleDownBitmap(Bitmap original, int maxSize) {
        int width = original.getWidth();
        int height = original.getHeight();

        // Returns the same object when both sides already fit. Otherwise the longer side becomes
        // maxSize; for example, 1000x3000 with 800 gives scale 0.2667, about 267x800.
        if (width <= maxSize && height <= maxSize) {
            return original;
        }

        float scale;
        if (width > height) {
            scale = (float) maxSize / width;
        } else {
            scale = (float) maxSize / height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        // Frees the source's pixel memory at once, which is why callers must not reuse their input
        // after a downscale.
        if (scaledBitmap != original && !original.isRecycled()) {
            original.recycle();
        }
        return scaledBitmap;
    }
}
