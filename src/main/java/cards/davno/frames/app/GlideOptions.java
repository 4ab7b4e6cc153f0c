package cards.davno.frames.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's type of request options, which GlideRequests keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
