package com.renrafen.callerlive.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The option type GlideRequests stores (what Glide's annotation processor would generate); this
 * app adds no extensions, so it is plain RequestOptions.
 */
public final class GlideOptions extends RequestOptions {
}
