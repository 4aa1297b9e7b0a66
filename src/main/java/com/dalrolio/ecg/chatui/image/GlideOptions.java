package com.dalrolio.ecg.chatui.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the chat's own Glide API (GlideRequests, GlideRequest), which Glide's
 * annotation processor would otherwise generate. No options are added to RequestOptions.
 */
public final class GlideOptions extends RequestOptions {
}
