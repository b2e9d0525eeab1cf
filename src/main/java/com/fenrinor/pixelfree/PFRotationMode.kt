/*
 * Quarter-turn rotations, each paired with an integer code from 0 to 3.
 */
package com.fenrinor.pixelfree

enum class PFRotationMode(val intModel: Int) {
    PFRotationMode0(0),
    PFRotationMode90(1),
    PFRotationMode180(2),
    PFRotationMode270(3);
}
