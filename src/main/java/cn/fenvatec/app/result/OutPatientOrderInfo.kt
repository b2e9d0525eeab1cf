/*
 * Describes one outpatient order, covering patient, doctor, state and timing, and gives Java
 * callers camelCase getters over snake_case Kotlin properties.
 */
package cn.fenvatec.app.result

data class OutPatientOrderInfo(
        @get:JvmName("getOrderNo")
        val order_no: String,
        @get:JvmName("getOverType")
        val over_type: Long,
        val reason: String,
        val cuid: Long,
        @get:JvmName("getCreateTime")
        val create_time: Int,
        @get:JvmName("getExaminationId")
        val examination_id: Long,
        @get:JvmName("getNoReadNumber")
        val no_read_number: Long,
        @get:JvmName("getPatientDesc")
        val patient_desc: String,
        @get:JvmName("getPatientSex")
        val patient_sex: Int,
        @get:JvmName("getPatientId")
        val patient_id: Long,
        @get:JvmName("getPatientName")
        val patient_name: String,
        @get:JvmName("getDeadlineTime")
        val deadline_time: Int,
        val id: Int,
        @get:JvmName("getDoctorInfo")
        val doctor_info: cn.fenvatec.app.result.DoctorInfo,
        @get:JvmName("getPatientAge")
        val patient_age: String,
        @get:JvmName("getOrderState")
        val order_state: Int,
        @get:JvmName("getOverTime")
        val over_time: Long,
        @get:JvmName("getLastReplayTime")
        val last_replay_time: Long,
        @get:JvmName("getToUid")
        val to_uid: String
)
