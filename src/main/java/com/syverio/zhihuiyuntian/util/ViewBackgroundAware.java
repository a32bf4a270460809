/*
 * Adapter for universal-image-loader that sets a loaded image as a View's background rather than
 * as its image content.
 */
package com.syverio.zhihuiyuntian.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * 把加载的图片设为 View 的背景
 */
public class ViewBackgroundAware extends ViewAware {

    public ViewBackgroundAware(View view) {
        super(view);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // Passing the view's resources lets the BitmapDrawable size the bitmap for the screen
        // density.
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
