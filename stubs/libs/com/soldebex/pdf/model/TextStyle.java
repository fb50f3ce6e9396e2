/*
 * Stand-in for the PDF SDK (com.soldebex.*): a text style that ToolbarViewModel passes on in a
 * ToolbarAction. Nothing reads it, so it has no members.
 */
package com.soldebex.pdf.model;

public class TextStyle {
}
