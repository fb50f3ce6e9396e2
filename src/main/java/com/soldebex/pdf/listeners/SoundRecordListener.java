package com.soldebex.pdf.listeners;

import android.graphics.PointF;

/**
 * Receives sound recordings made for placement on a page.
 */
public interface SoundRecordListener {

    /**
     * Fired when a sound record created
     *
     * @param point   Point at which the sound was recorded
     * @param pageNum Page number of the sound
     * @param path    sound file path
     */
    void onSoundRecorded(PointF point, int pageNum, String path);
}
