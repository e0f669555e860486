package com.google.android.gms.internal.ads

/**
 * Checks a child's bounds against its parent's. The flags hold four groups of four bits, from the
 * lowest: child start vs parent start, child start vs parent end, child end vs parent start, child
 * end vs parent end. In a group bit 1 means greater than, 2 equal, 4 less than; a group with no bit
 * set is not checked. boundsMatch() is true when, in every checked group, the bit of the actual
 * comparison is set.
 */
class BoundFlags {
    @JvmField
    var flags = 0
    @JvmField
    var parentStart = 0
    @JvmField
    var parentEnd = 0
    @JvmField
    var childStart = 0
    @JvmField
    var childEnd = 0

    /**
     * 0x6003 keeps the child inside: start >= parent start (3), end <= parent end (6); 10..90 in
     * 0..100 matches.
     */
    fun boundsMatch() = matches(childStart, parentStart, 0) && matches(childStart, parentEnd, 4) &&
            matches(childEnd, parentStart, 8) && matches(childEnd, parentEnd, 12)

    private fun matches(child: Int, parent: Int, shift: Int): Boolean {
        val group = (flags shr shift) and 0xF
        val bit = if (child > parent) 1 else if (child == parent) 2 else 4
        // Infix and binds tighter than !=, so this is (group and bit) != 0.
        return group == 0 || group and bit != 0
    }
}
