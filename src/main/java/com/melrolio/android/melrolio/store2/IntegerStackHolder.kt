/*
 * Owns one mutable Stack of Int that callers push and pop directly.
 */
package com.melrolio.android.melrolio.store2

import java.util.Stack

class IntegerStackHolder {
    val stack: Stack<Int> = Stack()
}
