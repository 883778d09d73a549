/*
 * A Glide request builder whose option and load methods each call the matching RequestBuilder
 * method and cast the result back to this type, so chained calls keep the subtype. The casts rely
 * on the superclass returning this builder or a clone of it, and a clone keeps the runtime class.
 * GlideAppRequests creates these builders in its as method. CityCardAdapter chains loadResource,
 * autoCloneOptions and into on them.
 */
package com.allevia.puzzle;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public class GlideAppRequestBuilder extends RequestBuilder implements Cloneable {
    public GlideAppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Delegates to the superclass autoClone(), cast to this type.
     */
    public GlideAppRequestBuilder autoCloneOptions() {
        // autoClone locks these options and makes later option calls work on a clone, so this
        // builder's settings stay as they are. The value returned is this same builder.
        return (GlideAppRequestBuilder) super.autoClone();
    }

    @Override
    public GlideAppRequestBuilder clone() {
        // Object.clone keeps the runtime class, which is what lets this cast hold.
        return (GlideAppRequestBuilder) super.clone();
    }

    @Override
    public GlideAppRequestBuilder decode(Class resourceClass) {
        // Sets the class the loaded data is decoded into before any transcoding.
        return (GlideAppRequestBuilder) super.decode(resourceClass);
    }


    @Override
    public GlideAppRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideAppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideAppRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideAppRequestBuilder) super.downsample(downsampleStrategy);
    }


    @Override
    public GlideAppRequestBuilder load(Integer resourceId) {
        // GlideAppRequests.loadResource reaches this overload through RequestManager, because the
        // overridden as there makes this builder type.
        return (GlideAppRequestBuilder) super.load(resourceId);
    }

    @Override
    public GlideAppRequestBuilder load(Object model) {
        return (GlideAppRequestBuilder) super.load(model);
    }

    @Override
    public GlideAppRequestBuilder load(String url) {

        return (GlideAppRequestBuilder) super.load(url);
    }

    @Override
    public GlideAppRequestBuilder optionalCenterInside() {
        return (GlideAppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public GlideAppRequestBuilder optionalCircleCrop() {
        return (GlideAppRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public GlideAppRequestBuilder optionalFitCenter() {
        return (GlideAppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public GlideAppRequestBuilder override(int width, int height) {
        // Fixes the load size in pixels instead of taking it from the target view.
        return (GlideAppRequestBuilder) super.override(width, height);
    }

    @Override
    public GlideAppRequestBuilder priority(Priority priority) {
        return (GlideAppRequestBuilder) super.priority(priority);
    }

    @Override
    public  GlideAppRequestBuilder set(Option option, Object value) {
        return (GlideAppRequestBuilder) super.set(option, value);
    }

    @Override
    public  GlideAppRequestBuilder signature(com.bumptech.glide.load.Key key) {
        return (GlideAppRequestBuilder) super.signature(key);
    }

    @Override
    public  GlideAppRequestBuilder sizeMultiplier(float value) {
        // Scales the target size before loading. For example, 0.5 on a 200×100 target loads at
        // 100×50.
        return (GlideAppRequestBuilder) super.sizeMultiplier(value);
    }

    @Override
    public  GlideAppRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        // true keeps the result out of the memory cache only. The disk cache is governed
        // separately by diskCacheStrategy.
        return (GlideAppRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public  GlideAppRequestBuilder transform(com.bumptech.glide.load.Transformation transformation) {
        return (GlideAppRequestBuilder) super.transform(transformation);
    }

    @Override
    public  GlideAppRequestBuilder useAnimationPool(boolean isRequired) {
        return (GlideAppRequestBuilder) super.useAnimationPool(isRequired);
    }

    @Override
    public  GlideAppRequestBuilder listener(
            com.bumptech.glide.request.RequestListener requestListener) {
        return (GlideAppRequestBuilder) super.listener(requestListener);
    }

    @Override
    public  GlideAppRequestBuilder apply(BaseRequestOptions requestOptions) {
        // Merges the given options into this builder, replacing any values already set here.
        return (GlideAppRequestBuilder) super.apply(requestOptions);
    }

}
