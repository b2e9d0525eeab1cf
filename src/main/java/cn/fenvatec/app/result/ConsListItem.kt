/*
 * Holds one list entry as a data class whose constructor requires every field, with no defaults.
 */
package cn.fenvatec.app.result

/**
 * Only doctor_noread_count, accepts_state and last_replay_time_format are var; changing one also
 * changes equals and hashCode for that instance.
 */
data class ConsListItem(

        val id: Int,
        val order_no: String?,
        val order_type: Int,
        val cuid: Int,
        val create_time: String,
        val over_time: String,
        val patient_id: Int,
        val order_amount: String,
        val pay_time: String,
        var doctor_noread_count: Int,
        val name: String,
        val sex: Int,
        val age: Int,
        val age_str: String,
        val ill_desc: String,
        val to_uid: String,
        val surplus_second: Int,
        val history_url: String,
        val order_estimate_amount: String,
        var accepts_state: Int,
        val last_time: String,
        val timeout_notice: String,
        val can_update_time: Int,
        var last_replay_time_format: String,
        val create_time_format: String
)
