package com.allevia.islamicarts.puzzle;

import android.graphics.Bitmap;

import b.d.a.d_2;
import b.d.a.i.f_2;
import b.d.a.i.i;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Subclass of RequestOptions whose overrides only narrow the return type, so chained option calls
 * keep returning GlideOptions instead of the base type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable
{
    @Override
    public GlideOptions Y(boolean flag) { return (GlideOptions) super.Y(flag); }

    @Override
    public GlideOptions a(BaseRequestOptions<?> arg) {
        return (GlideOptions) super.a(arg);
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    /**
     * The cast holds because Object.clone keeps the runtime class, so the copy is still a
     * GlideOptions.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions d0(boolean flag) {
        return (GlideOptions) super.d0(flag);
    }

    @Override
    public GlideOptions f(Class<?> clazz) {
        return (GlideOptions) super.f(clazz);
    }

    @Override
    public GlideOptions g(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideOptions h(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.h(downsampleStrategy);
    }

    @Override
    public GlideOptions K() {
        return (GlideOptions) super.K();
    }

    @Override
    public GlideOptions L() {
        return (GlideOptions) super.L();
    }

    @Override
    public GlideOptions M() {
        return (GlideOptions) super.M();
    }

    @Override
    public GlideOptions N() {
        return (GlideOptions) super.N();
    }

    /**
     * Passes both sizes through unchanged; any range checks are the base class's.
     */
    @Override
    public GlideOptions Q(int first, int second) {
        return (GlideOptions) super.Q(first, second);
    }

    @Override
    public GlideOptions R(d_2 value) {
        return (GlideOptions) super.R(value);
    }

    /**
     * The type parameter ties the value to the option's type, so a mismatched pair fails at
     * compile time.
     */
    @Override
    public <Y> GlideOptions V(Option<Y> option, Y value) {
        return (GlideOptions) super.V(option, value);
    }

    @Override
    public GlideOptions W(f_2 value) {
        return (GlideOptions) super.W(value);
    }

    @Override
    public GlideOptions X(float f) {
        return (GlideOptions) super.X(f);
    }

    /**
     * Each override adds no state of its own; the cast is the only work done here.
     */
    @Override
    public GlideOptions Z(i<Bitmap> value) {
        return (GlideOptions) super.Z(value);
    }

}
