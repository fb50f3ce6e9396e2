/*
 * Stand-in for the PDF SDK (com.soldebex.*): the annotation tools of a PDFViewCtrl. The stand-in
 * has no tools to run; it keeps the settings and receives the view's scrolls and taps, which is
 * what the app overrides.
 */
package com.soldebex.pdf.tools;

import android.app.Activity;
import android.view.MotionEvent;

import com.soldebex.pdf.PDFViewCtrl;

import java.util.Collections;
import java.util.EnumSet;

public class ToolManager {

    public enum ToolMode {
        PAN, TEXT_SELECT, TEXT_HIGHLIGHTER, LINK_ACTION, ANNOT_EDIT, INK_CREATE, TEXT_ANNOT_CREATE, FREE_TEXT_CREATE
    }

    private final PDFViewCtrl pdfViewCtrl;
    private final EnumSet<ToolMode> disabledToolModes = EnumSet.noneOf(ToolMode.class);
    private boolean autoSelectAnnotation;
    private boolean showAnnotIndicators = true;
    private Activity currentActivity;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    /** Called by the view when it scrolls. */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /** Called by the view on a single tap; true if the tap was used. */
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean isAutoSelectAnnotation() {
        return autoSelectAnnotation;
    }

    public void setAutoSelectAnnotation(boolean autoSelectAnnotation) {
        this.autoSelectAnnotation = autoSelectAnnotation;
    }

    public boolean isShowAnnotIndicators() {
        return showAnnotIndicators;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void disableToolMode(ToolMode[] modes) {
        Collections.addAll(disabledToolModes, modes);
    }
}
