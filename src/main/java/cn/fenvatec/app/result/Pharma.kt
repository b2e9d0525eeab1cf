/*
 * Serializable value holding an id, name, notice count and integer type.
 */
package cn.fenvatec.app.result

import java.io.Serializable

data class Pharma(
        val id: String,
        val name: String,
        val notice_count: Int,
        val type: Int) : Serializable
