package com.soldebex.pdf.viewmodels;

import androidx.lifecycle.z;

import com.soldebex.pdf.model.TextStyle;

import j.a.q;
import l.a.a.a.f_2;

import java.util.List;

/**
 * Every toolbar request goes through a single subject, so subscribers get opens, closes, updates
 * and style changes in the order they were called.
 */
public class ToolbarViewModel extends z {

    private final j.a.l0.c<ToolbarAction> actionSubject;

    public ToolbarViewModel() {
        actionSubject = j.a.l0.c.a1();
    }

    public final q<ToolbarAction> observeActions() {
        return actionSubject.A0();
    }

    public void closeToolbar() {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.CLOSE_TOOLBAR);
        actionSubject.e(action);
    }

    /**
     * Sends an action with no payload, for any type that needs none.
     */
    public void dispatch(ToolbarAction.Type type) {
        ToolbarAction action = new ToolbarAction(type);
        actionSubject.e(action);
    }

    public void openToolbar() {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.OPEN_TOOLBAR);
        actionSubject.e(action);
    }

    public void updateToolbar(List<f_2> toolbarButtons) {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.UPDATE_TOOLBAR, toolbarButtons);
        actionSubject.e(action);
    }

    public void setTextStyle(TextStyle textStyle) {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.TEXT_STYLE, textStyle);
        actionSubject.e(action);
    }
}
