/*
 * A RequestManager whose builders are GlideAppRequestBuilder instances. Its as method creates
 * them, so asBitmap, asDrawable and the loads built on them return that type. loadResource starts
 * a request from a resource id.
 */
package com.allevia.puzzle;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideAppRequests extends RequestManager {

    public GlideAppRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Wraps plain request options into GlideOptions before passing them on
    @SuppressWarnings("deprecation")
    @Override
    public void setRequestOptions(RequestOptions defaultOptions) {
        // For example, a plain RequestOptions carrying a placeholder becomes a new GlideOptions
        // with that same placeholder.
        if (defaultOptions instanceof GlideOptions) {
            super.setRequestOptions(defaultOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(defaultOptions));
        }
    }

    @Override
    public GlideAppRequestBuilder as(Class resourceClass) {
        return new GlideAppRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public GlideAppRequestBuilder asBitmap() {
        // This cast holds because RequestManager builds bitmap requests through as, which is
        // overridden here.
        return (GlideAppRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideAppRequestBuilder asDrawable() {
        return (GlideAppRequestBuilder) super.asDrawable();
    }

    public GlideAppRequestBuilder loadResource(Integer resourceId) {
        return (GlideAppRequestBuilder) super.load(resourceId);
    }

}
