/*
 * Source types with integer codes: filter is 0, detect is 1.
 */
package com.fenrinor.pixelfree

enum class PFSrcType(val intType: Int) {
    PFSrcTypeFilter(0), PFSrcTypeDetect(1);
}
