package com.soldebex.pdf.listeners;

import android.graphics.Bitmap;

/**
 * Receives bitmaps produced for pages or captured from the view.
 */
public interface BitmapListener {
    /**
     * Fired when a bitmap for a page is ready.
     * @param bitmap the bitmap
     */
    void onBitmapReady(Bitmap bitmap, int pageNum);

    /**
     * Fired when a bitmap has been captured.
     * @param bitmap the captured bitmap
     */
    void onBitmapCaptured(Bitmap bitmap);
}
