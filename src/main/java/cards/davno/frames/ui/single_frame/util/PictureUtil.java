package cards.davno.frames.ui.single_frame.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import cards.davno.frames.app.ThisApp;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Decodes the user's photos and writes pictures to files.
 */
public class PictureUtil {

    public static Single<Bitmap> decodeFromFile(File file) {
        return decode(decoder -> decoder.load(file));
    }

    public static Single<Bitmap> decodeFromUri(ContentResolver contentResolver, Uri uri) {
        return decode(decoder -> decoder.load(uri));
    }

    /**
     * Disposing cancels the decoding; a picture that can't be decoded is an error.
     */
    private static Single<Bitmap> decode(Load load) {
        return Single.create(emitter -> {
            PictureDecoder decoder = new PictureDecoder(ThisApp.context());
            emitter.setCancellable(decoder::cancel);
            try {
                emitter.onSuccess(load.from(decoder));
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
    }

    private interface Load {
        Bitmap from(PictureDecoder decoder) throws Throwable;
    }

    public static File writeBitmapOnSD(Bitmap bitmap, File directory, String name) {
        return writeBitmapOnSD(bitmap, directory, name, false);
    }

    /**
     * Writes the bitmap as a JPEG file and returns it, or null when it can't be written.
     * addToGallery: the file is a download that the user keeps, so the media scanner is told of
     * it and it shows in the gallery.
     */
    public static File writeBitmapOnSD(Bitmap bitmap, File directory, String name, boolean addToGallery) {
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
        if (addToGallery) {
            MediaScannerConnection.scanFile(ThisApp.context(), new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
        }
        return file;
    }
}
