/*
 * Forwards Glide's setup to GlideConfiguration, so its options and components apply app-wide. It
 * also supplies a factory that makes each request manager a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import cards.davno.frames.app.GlideConfiguration;
import cards.davno.frames.app.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Glide's generated module for this app, which Glide finds by this name: it applies
 * GlideConfiguration and makes Glide hand out GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * One GlideConfiguration instance serves every forwarded call.
     */
    private final GlideConfiguration appGlideModule = new GlideConfiguration();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest module lookup follows whatever GlideConfiguration reports.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // The set is empty, so no modules are excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's method; this is what makes GlideApp's cast
        // to GlideRequests hold.
        return GlideRequests::new;
    }
}
