/*
 * Serializable holder pairing a Pharma list with one Ugc value.
 */
package cn.fenvatec.app.result

import java.io.Serializable

data class Data(
    val pharma: List<Pharma>,
    val ugc: Ugc
): Serializable
