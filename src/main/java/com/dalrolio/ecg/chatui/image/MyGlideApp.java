/*
 * Subclasses Glide's AppGlideModule without overriding any of its configuration methods.
 */
package com.dalrolio.ecg.chatui.image;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideApp extends AppGlideModule {

}
