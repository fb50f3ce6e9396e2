/*
 * Receives a selected stamp's text, optionally with an image object reference.
 */
package com.soldebex.pdf.listeners;

import com.soldebex.sdf.Obj;

public interface RubberStampListener {
    void onRubberStampSelected(String text);
    void onRubberStampSelected(String text, Obj stampImageSdfRef);
}
