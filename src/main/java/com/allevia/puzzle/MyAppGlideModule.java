/*
 * Marks the application's Glide module with @GlideModule; it overrides no default settings.
 */
package com.allevia.puzzle;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
