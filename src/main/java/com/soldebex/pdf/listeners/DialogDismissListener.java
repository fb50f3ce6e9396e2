package com.soldebex.pdf.listeners;

/**
 * Lets a caller react after a dialog closes.
 */
public interface DialogDismissListener {

    /**
     * Called when a dialog has been dismissed
     */
    void onDialogDismiss();
}
