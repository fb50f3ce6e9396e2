package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.store2.IntegerStackHolder
import io.reactivex.Observable
import io.reactivex.subjects.Subject
import java.util.Stack

/**
 * Keeps track of the menu stack
 */
internal class MenuStackImpl(
    private val menuIdSubject: Subject<Int>,
    private val menuStore: IntegerStackHolder
) : MenuManager {

    /**
     * Read through the holder each time, so every manager instance shares the singleton stack.
     */
    private val menuStack: Stack<Int>
        get() { return menuStore.stack; }

    /**
     * Replaces the current menu with a new one
     * @param menuId The identifier of the new menu
     */
    override fun swapMenu(menuId: Int) {
        when {
            // An empty stack is logged and ignored rather than throwing on pop.
            menuStack.empty() -> {
                com.toxicbakery.logging.Arbor.d("swapMenu() - Attempted to pop the menu stack with no menu ids.")
            }
            else -> {
                // Pop then push keeps the stack depth unchanged, e.g. [0, 5] becomes [0, 7].
                menuStack.pop()
                menuStack.push(menuId)
                menuIdSubject.onNext(menuId)
            }
        }
    }

    /**
     * Pops a menu off of the stack and updates the current menu to the one before
     */
    override fun popMenu() {
        when {
            menuStack.size <= 1 -> {
                com.toxicbakery.logging.Arbor.d("popMenu() - Attempted to pop the menu stack with no menu ids.")
            }
            else -> {
                // The root entry is never popped, so peek always has an id to emit.
                menuStack.pop()
                // Observers receive the id now on top, e.g. [0, 5] pops to emit 0.
                menuIdSubject.onNext(menuStack.peek())
            }
        }
    }

    /**
     * Menu ID observable from its underlying subject
     */
    override fun getMenuIdObservable(): Observable<Int> {
        return menuIdSubject
    }

    /**
     * Pushes a new menu id onto the stack and changes to use that menu
     * @param menuId The identifier of the new menu
     */
    override fun pushMenu(menuId: Int) {
        // No duplicate check; pushing the current id again adds another level to pop.
        menuStack.push(menuId)
        menuIdSubject.onNext(menuId)
    }
}
