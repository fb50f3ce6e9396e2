package com.soldebex.pdf.listeners;

/**
 * Callbacks from a control that selects a path, toggles enabled state or is dismissed.
 */
public interface ControlListener {

    /**
     * Fired when a path has been selected
     *
     * @param path Selected path
     */
    void onPathSelected(String path);

    /**
     * Fired when an enable button has been toggled
     *
     * @param isEnabled Whether the button was toggled to enabled
     */
    void onEnabledChanged(boolean isEnabled);

    /**
     * Fired when the dismiss button has been pressed
     */
    void onDismiss();
}
