/*
 * Holds one doctor's profile fields, and @get:JvmName gives snake_case properties camelCase Java
 * getters, such as getDoctorId for doctor_id.
 */
package cn.fenvatec.app.result

data class DoctorInfo(
    @get:JvmName("getDoctorId")
    val doctor_id: Long,
    @get:JvmName("getHeadImage")
    val head_image: String,
    val puid: Long,
    @get:JvmName("getMedicalTitle")
    val medical_title: String,
    val name: String,
    @get:JvmName("getDeptName")
    val dept_name: String,
    @get:JvmName("getOrgDoctorId")
    val org_doctor_id: Long,
    @get:JvmName("getHospitalName")
    val hospital_name: String
)
