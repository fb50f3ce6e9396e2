/*
 * Callback reporting that the object named by ocgId has a new state.
 */
package com.soldebex.pdf.listeners;

import com.soldebex.sdf.Obj;

public interface ObjectListener {

    void onObjectChanged(String ocgId, Obj state);
}
