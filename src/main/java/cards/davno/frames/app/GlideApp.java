/*
 * Hands out the app's GlideRequests for a context or a fragment by casting what Glide.with
 * returns.
 */
package cards.davno.frames.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry to Glide that hands out the app's GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast holds because the generated module makes Glide build its request managers as
        // GlideRequests.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
