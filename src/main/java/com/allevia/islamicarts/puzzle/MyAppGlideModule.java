/*
 * Empty AppGlideModule subclass that adds no options or registry changes of its own.
 */
package com.allevia.islamicarts.puzzle;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
