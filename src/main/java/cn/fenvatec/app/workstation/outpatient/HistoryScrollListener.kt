/*
 * Scroll listener that overrides no callbacks, so it adds no behaviour.
 */
package cn.fenvatec.app.workstation.outpatient

import androidx.recyclerview.widget.RecyclerView

class HistoryScrollListener : RecyclerView.OnScrollListener() {
}
