/*
 * Narrows the return type of a set of Glide RequestOptions builder methods to GlideOptions, so a
 * chain of calls started on a GlideOptions keeps that type with no cast at the call site. Each
 * override only delegates to RequestOptions and casts what it returns. The cast holds only while
 * the superclass returns an instance of this class; any other object makes it throw a
 * ClassCastException.
 */
package com.allevia.islamicarts.puzzle;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Methods of RequestOptions that are not overridden here still return the superclass type, so
 * chaining one of them drops the chain back to RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable
{
    @Override
    public GlideOptions skipMemoryCache(boolean flag) { return (GlideOptions) super.skipMemoryCache(flag); }

    /**
     * Merges the options set on arg into this object, and values from arg take precedence over
     * those already set.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> arg) {
        return (GlideOptions) super.apply(arg);
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideOptions decode(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * Width and height are the target size in pixels for the loaded image.
     */
    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        // Glide rejects a multiplier below 0 or above 1 with an IllegalArgumentException.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> value) {
        return (GlideOptions) super.transform(value);
    }

}
