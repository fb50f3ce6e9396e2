/*
 * Stand-in for the PDF SDK (com.soldebex.*): the annotation style dialog, which
 * ToolDialogListener only names as the dismissed fragment.
 */
package com.soldebex.pdf.controls;

import androidx.fragment.app.DialogFragment;

public class AnnotStyleDialogFragment extends DialogFragment {
}
