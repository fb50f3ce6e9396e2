/*
 * Stand-in for the PDF SDK (com.soldebex.*): one button of the annotation toolbar, which
 * ToolbarViewModel.updateToolbar passes on in a list (minified l.a.a.a.f_2 in the first commit).
 * Nothing reads it, so it has no members.
 */
package com.soldebex.pdf.widget.toolbar;

public class ToolbarButton {
}
