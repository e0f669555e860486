package r0

import android.view.View

/**
 * Handed in by the layout that owns the children: the parent's bounds and each child's.
 */
interface BoundsCallback {
    fun parentStart(): Int
    fun parentEnd(): Int
    fun childAt(index: Int): View
    fun childStart(view: View): Int
    fun childEnd(view: View): Int
}
