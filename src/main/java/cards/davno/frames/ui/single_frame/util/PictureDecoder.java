/*
 * Loads a picture from a Uri or a File as a bitmap capped at a fixed size, blocking the caller
 * until Glide delivers it. The pending request is kept so another thread can cancel it, and any
 * failure or cancellation comes back as a null bitmap instead of an exception.
 */
package cards.davno.frames.ui.single_frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.concurrent.Future;

public class PictureDecoder {

    /**
     * Both width and height of the request are overridden to this value.
     */
    private static final int PICTURE_MAX_SIZE = 2160;

    /**
     * Holds only the latest request, so cancel reaches just the most recent load.
     */
    private Future<Bitmap> future;
    private final RequestManager requestManager;

    PictureDecoder(Context context) {
        requestManager = Glide.with(context);
    }

    public Bitmap load(Uri uri) throws Throwable {
        future = requestManager.asBitmap()
                .load(uri)
                .apply(RequestOptions.overrideOf(PICTURE_MAX_SIZE, PICTURE_MAX_SIZE))
                .submit();
        // A request cancelled before the wait starts returns null without calling get.
        if (!future.isCancelled()) {
            try {
                return future.get();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public Bitmap load(File file) throws Throwable {
        future = requestManager.asBitmap()
                .load(file)
                .apply(RequestOptions.overrideOf(PICTURE_MAX_SIZE, PICTURE_MAX_SIZE))
                .submit();
        if (!future.isCancelled()) {
            try {
                return future.get();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Interrupts a waiting load, which then returns null.
     */
    public void cancel() {
        if (future != null){
            future.cancel(true);
        }
    }
}
