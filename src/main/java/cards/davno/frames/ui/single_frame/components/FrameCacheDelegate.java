/*
 * Fills a local image cache for a list of frames on a background thread, skipping any frame that
 * already reports a cached file. Each remaining frame's image is fetched with Glide, decoded to a
 * bitmap and handed back to the frame to store. Starting a new batch disposes the previous one
 * first, so only one batch subscription is held at a time.
 */
package cards.davno.frames.ui.single_frame.components;

import android.content.Context;
import android.graphics.BitmapFactory;

import cards.davno.frames.model.CacheableFrame;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class FrameCacheDelegate {

    private final Context context;
    private Disposable disposable;

    public FrameCacheDelegate(Context context) {
        this.context = context;
    }

    /**
     * Frames are processed one after another on an io thread, since each download blocks until
     * Glide finishes.
     */
    public void framesToCache(List<CacheableFrame> frames) {
        cancel();
        disposable = Observable.create(e -> {
            for (CacheableFrame frame : frames) {
                // A frame that already returns a cached file is skipped.
                if (isCaching(frame)) continue;
                downloadFrame(frame);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private boolean isCaching(CacheableFrame frame) {
        return frame.getCachedImageFile(context) != null;
    }

    private void downloadFrame(CacheableFrame frame) {
        try {
            File localFile = Glide.with(context)
                    .downloadOnly()
                    .load(frame.getSuitableImage())
                    .submit()
                    .get();
            // A failed download or decode is printed and swallowed, so the loop moves on to the
            // next frame.
            if (localFile != null)
                frame.saveCachedImage(context, BitmapFactory.decodeFile(localFile.getPath()));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly or before any batch has started.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
