package com.soldebex.pdf.listeners;

import android.graphics.PointF;
import android.net.Uri;

import com.soldebex.pdf.controls.AnnotStyleDialogFragment;

/**
 * Callbacks from a tool/dialog
 */
public interface ToolDialogListener {

    /**
     * Callback fired when an annotation style dialog fragment has been dismissed
     *
     * @param fragment The dialog fragment that was dismissed
     */
    void onAnnotStyleDialogFragmentDismissed(AnnotStyleDialogFragment fragment);

    /**
     * Callback fired when a signature was created
     *
     * @param resourcePath the saved signature path
     * @param isImage      whether the signature is an image
     */
    void onSignatureCreated(String resourcePath, boolean isImage);

    /**
     * Callback fired when a signature is to be created from an image
     *
     * @param point     Point at which the signature is placed
     * @param pageNum   Page number of the signature
     * @param signature Signature identifier
     */
    void onSignatureFromImage(PointF point, int pageNum, Long signature);

    /**
     * Callbacks for changes to the keystore used when signing, kept apart from the tool callbacks
     * above.
     */
    interface KeystoreListener {
        /**
         * Fired when a different keystore file is chosen.
         */
        void onKeystoreFileUpdated(Uri uri);

        /**
         * Fired when the keystore password changes; the argument carries the new password.
         */
        void onKeystorePasswordUpdated(String digitalSignature);
    }
}
