/*
 * A Glide listener tied to one CacheableFrame. When a bitmap finishes loading, it saves that
 * bitmap through saveCachedImage on the RxJava io scheduler, without waiting and without handling
 * the result. Both callbacks return false, so Glide still handles display and failure itself.
 */
package cards.davno.frames.ui.single_frame.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import cards.davno.frames.model.CacheableFrame;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class FrameLoadedListener implements RequestListener<Bitmap> {

    private final CacheableFrame cacheableFrame;
    private final Context context;

    public FrameLoadedListener(Context context, CacheableFrame cacheableFrame) {
        this.cacheableFrame = cacheableFrame;
        this.context = context;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // False lets Glide go on with its own failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

        // The save runs on a background io thread, so writing to disk does not hold up delivery of
        // the bitmap to the view.
        Single.fromCallable(() -> {
            cacheableFrame.saveCachedImage(context, resource);
            return true;
        })
        .subscribeOn(Schedulers.io())
        .subscribe();

        // False means this listener did not consume the resource, so Glide still places the bitmap
        // in the target.
        return false;
    }
}
