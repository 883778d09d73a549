package com.allevia.puzzle;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Typed request builder: every override only casts the superclass result so chained calls keep
 * this type.
 */
public class GlideAppRequestBuilder extends RequestBuilder implements Cloneable {
    public GlideAppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Delegates to the superclass e(), cast to this type.
     */
    public GlideAppRequestBuilder autoCloneOptions() {
        return (GlideAppRequestBuilder) super.e();
    }

    @Override
    public GlideAppRequestBuilder clone() {
        return (GlideAppRequestBuilder) super.clone();
    }

    @Override
    public GlideAppRequestBuilder decode(Class resourceClass) {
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
        return (GlideAppRequestBuilder) super.load(resourceId);
    }

    @Override
    public GlideAppRequestBuilder u0(Object model) {
        return (GlideAppRequestBuilder) super.u0(model);
    }

    @Override
    public GlideAppRequestBuilder load(String url) {

        return (GlideAppRequestBuilder) super.load(url);
    }

    @Override
    public GlideAppRequestBuilder M() {
        return (GlideAppRequestBuilder) super.M();
    }

    @Override
    public GlideAppRequestBuilder N() {
        return (GlideAppRequestBuilder) super.N();
    }

    @Override
    public GlideAppRequestBuilder O() {
        return (GlideAppRequestBuilder) super.O();
    }

    @Override
    public GlideAppRequestBuilder R(int width, int height) {
        return (GlideAppRequestBuilder) super.R(width, height);
    }

    @Override
    public GlideAppRequestBuilder S(d_2 options) {
        return (GlideAppRequestBuilder) super.S(options);
    }

    @Override
    public  GlideAppRequestBuilder set(Option option, Object value) {
        return (GlideAppRequestBuilder) super.set(option, value);
    }

    @Override
    public  GlideAppRequestBuilder X(com.bumptech.glide.load.f_2 transformation) {
        return (GlideAppRequestBuilder) super.X(transformation);
    }

    @Override
    public  GlideAppRequestBuilder Y(float value) {
        return (GlideAppRequestBuilder) super.Y(value);
    }

    @Override
    public  GlideAppRequestBuilder Z(boolean skipMemoryCache) {
        return (GlideAppRequestBuilder) super.Z(skipMemoryCache);
    }

    @Override
    public  GlideAppRequestBuilder a0(com.bumptech.glide.load.i_2 transformation) {
        return (GlideAppRequestBuilder) super.a0(transformation);
    }

    @Override
    public  GlideAppRequestBuilder e0(boolean isRequired) {
        return (GlideAppRequestBuilder) super.e0(isRequired);
    }

    @Override
    public  GlideAppRequestBuilder f0(
            com.bumptech.glide.request.d_2 requestListener) {
        return (GlideAppRequestBuilder) super.f0(requestListener);
    }

    @Override
    public  GlideAppRequestBuilder apply(BaseRequestOptions<?> requestOptions) {
        return (GlideAppRequestBuilder) super.apply(requestOptions);
    }

}
