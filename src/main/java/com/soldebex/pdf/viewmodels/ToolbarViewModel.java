/*
 * Relays toolbar commands as ToolbarAction values on a single hot stream. The open, close, update
 * and text-style methods each emit a fixed action type, with the button list or text style as
 * payload where one applies. dispatch emits any type with no payload. Observers subscribe through
 * observeActions and receive only the actions sent after they subscribe.
 */
package com.soldebex.pdf.viewmodels;

import androidx.lifecycle.ViewModel;

import com.soldebex.pdf.model.TextStyle;

import com.soldebex.pdf.widget.toolbar.ToolbarButton;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ToolbarViewModel extends ViewModel {

    private final PublishSubject<ToolbarAction> actionSubject;

    public ToolbarViewModel() {
        actionSubject = PublishSubject.create();
    }

    public final Observable<ToolbarAction> observeActions() {
        return actionSubject.hide();
    }

    public void closeToolbar() {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.CLOSE_TOOLBAR);
        actionSubject.onNext(action);
    }

    /**
     * Builds the action from the type alone, so it carries no button list or text style.
     */
    public void dispatch(ToolbarAction.Type type) {
        ToolbarAction action = new ToolbarAction(type);
        actionSubject.onNext(action);
    }

    public void openToolbar() {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.OPEN_TOOLBAR);
        actionSubject.onNext(action);
    }

    public void updateToolbar(List<ToolbarButton> toolbarButtons) {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.UPDATE_TOOLBAR, toolbarButtons);
        actionSubject.onNext(action);
    }

    public void setTextStyle(TextStyle textStyle) {
        ToolbarAction action = new ToolbarAction(ToolbarAction.Type.TEXT_STYLE, textStyle);
        actionSubject.onNext(action);
    }
}
