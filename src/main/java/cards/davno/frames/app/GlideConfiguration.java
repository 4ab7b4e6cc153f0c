/*
 * Replaces Glide's default disk cache, when Glide applies this module's options, with one in the
 * app's internal cache directory.
 */
package cards.davno.frames.app;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Sets the size of the internal disk cache
 */
public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250000000 bytes is about 238 MiB.
        long diskCacheSizeBytes = 250000000L; // 250 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
    }
}
