/*
 * Keeps a disk cache of a frame's image in a "frames_cache" folder under the app's files
 * directory, named by the part of getSuitableImage() from its last "/" onward. Lookups return null
 * when no file exists and set imageCached to true when one is found. Saves write a temp file,
 * rename it into place and store the outcome in imageCached. That flag travels with the object
 * through a Parcel, written and read in one fixed field order.
 */
package cards.davno.frames.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CacheableFrame extends Frame implements Parcelable {

    /**
     * One stateless helper shared by every instance; it holds no fields, so sharing it needs no
     * locking.
     */
    private static CachingAssistant cachingAssistant = new CachingAssistant();

    /**
     * Copies the six Frame fields by reference, and imageCached starts false until a lookup or
     * save on this copy succeeds.
     */
    public CacheableFrame(Frame frame) {
        this.id = frame.id;
        this.name = frame.name;
        this.priority = frame.priority;
        this.preview = frame.preview;
        this.image = frame.image;
        this.bigImage = frame.bigImage;
    }

    /**
     * Creates the folder on first use; the result of mkdirs is not checked, so a failure shows up
     * later as a missing file or a failed write.
     */
    private static File getCardsCacheDir(Context context) {
        File cacheDir = new File(context.getFilesDir(), "frames_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Reports the last lookup or save on this instance and does not check the disk again.
     */
    public boolean isImageCached() {
        return imageCached;
    }

    private boolean imageCached;

    /**
     * The name keeps the leading slash, e.g. ".../frames/a.png" gives "/a.png"; a path with no "/"
     * makes lastIndexOf return -1 and substring throw. A miss returns null but leaves the flag
     * unchanged.
     */
    public Bitmap getCachedImage(Context context) {
        String suffix = getSuitableImage().substring(getSuitableImage().lastIndexOf("/"));
        Bitmap bitmap = cachingAssistant.getCachedBitmap(context, suffix);
        if (bitmap != null) {
            imageCached = true;
        }
        return bitmap;
    }

    /**
     * Returns null when no cached file exists, otherwise its absolute path.
     */
    public String getCachedImagePath(Context context) {
        File cachedImageFile = getCachedImageFile(context);
        if (cachedImageFile == null) {
            return null;
        } else {
            return cachedImageFile.getAbsolutePath();
        }
    }

    public File getCachedImageFile(Context context) {
        String suffix = getSuitableImage().substring(getSuitableImage().lastIndexOf("/"));
        File file = cachingAssistant.getCachedFile(context, suffix);
        if (file != null) {
            imageCached = true;
        }
        return file;
    }

    /**
     * The flag takes the save result, so a failed save clears an earlier true.
     */
    public void saveCachedImage(Context context, Bitmap bitmap) {
        String suffix = getSuitableImage().substring(getSuitableImage().lastIndexOf("/"));
        imageCached = cachingAssistant.saveCachedBitmap(context, suffix, bitmap);
    }

    public void saveCachedImage(Context context, byte[] bytes) {
        String suffix = getSuitableImage().substring(getSuitableImage().lastIndexOf("/"));
        imageCached = cachingAssistant.saveCachedBytes(context, suffix, bytes);
    }

    private static class CachingAssistant {

        private Bitmap getCachedBitmap(Context context, String id) {
            File cardsCacheDir = getCardsCacheDir(context);
            File cachedImg = new File(cardsCacheDir, id);
            if (cachedImg.exists() == false) {
                return null;
            }
            return BitmapFactory.decodeFile(cachedImg.getAbsolutePath());
        }

        private File getCachedFile(Context context, String id) {
            File cardsCacheDir = getCardsCacheDir(context);
            File cachedImg = new File(cardsCacheDir, id);
            if (cachedImg.exists() == false) {
                return null;
            }
            return cachedImg;
        }

        /**
         * PNG is lossless, so the quality value 100 has no effect on the output.
         */
        private boolean saveCachedBitmap(Context context, String id, Bitmap bitmap) {
            File imgFile = new File(getCardsCacheDir(context), id);
            try {
                // Written beside the cache file and renamed to it, so a reader finds it whole or
                // not at all.
                File tmpFile = File.createTempFile("frame", ".tmp", getCardsCacheDir(context));
                try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                // renameTo reports failure as false instead of throwing, and that value is
                // returned as the save result.
                return tmpFile.renameTo(imgFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Writes the bytes unchanged, by the same temp-then-rename scheme as saveCachedBitmap.
         */
        private boolean saveCachedBytes(Context context, String id, byte[] bytes) {
            File file = new File(getCardsCacheDir(context), id);
            try {
                File tmpFile = File.createTempFile("frame", ".tmp", getCardsCacheDir(context));
                try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    bos.write(bytes);
                    // The buffered stream is never closed, so this flush pushes its data into fos
                    // before try-with-resources closes fos; without it the bytes could stay in the
                    // buffer.
                    bos.flush();
                }
                return tmpFile.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later field.
     */
    protected CacheableFrame(Parcel in) {
        id = in.readInt();
        name = in.readString();
        priority = in.readInt();
        preview = in.readString();
        image = in.readString();
        bigImage = in.readString();
        imageCached = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(priority);
        dest.writeString(preview);
        dest.writeString(image);
        dest.writeString(bigImage);
        // Parcel has no boolean writer here, so the flag goes as 1 or 0 and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (imageCached ? 1 : 0));
    }

    /**
     * Android uses this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CacheableFrame> CREATOR = new Parcelable.Creator<CacheableFrame>() {
        @Override
        public CacheableFrame createFromParcel(Parcel in) {
            return new CacheableFrame(in);
        }

        @Override
        public CacheableFrame[] newArray(int size) {
            return new CacheableFrame[size];
        }
    };
}
