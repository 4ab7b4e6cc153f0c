/*
 * Narrows Glide's request builder so that chained placeholder and load calls keep returning this
 * app's request type.
 */
package cards.davno.frames.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder with the request options that the app sets on a request.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Builds placeholder options from the drawable and applies them to this request. The cast
        // relies on apply returning this same builder, so the chain keeps the GlideRequest type.
        return (GlideRequest<TranscodeType>) apply(RequestOptions.placeholderOf(drawable));
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // Overrides only to narrow the return type; the loading itself is done by the base
        // builder.
        return (GlideRequest<TranscodeType>) super.load(string);
    }
}
