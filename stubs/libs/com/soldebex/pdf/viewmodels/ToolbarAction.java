/*
 * Stand-in for the PDF SDK (com.soldebex.*): one toolbar request that ToolbarViewModel sends to
 * its observers.
 */
package com.soldebex.pdf.viewmodels;

import com.soldebex.pdf.model.TextStyle;
import com.soldebex.pdf.widget.toolbar.ToolbarButton;

import java.util.List;

public class ToolbarAction {

    public enum Type {
        OPEN_TOOLBAR,
        CLOSE_TOOLBAR,
        UPDATE_TOOLBAR,
        TEXT_STYLE
    }

    private final Type type;
    private List<ToolbarButton> toolbarButtons;
    private TextStyle textStyle;

    public ToolbarAction(Type type) {
        this.type = type;
    }

    public ToolbarAction(Type type, List<ToolbarButton> toolbarButtons) {
        this(type);
        this.toolbarButtons = toolbarButtons;
    }

    public ToolbarAction(Type type, TextStyle textStyle) {
        this(type);
        this.textStyle = textStyle;
    }
}
