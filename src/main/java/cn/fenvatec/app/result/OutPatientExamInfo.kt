/*
 * Holds one outpatient examination record with its report date and PDF link; only id and
 * organ_name are read-only.
 */
package cn.fenvatec.app.result

data class OutPatientExamInfo(
        val id: Int,

        val organ_name: String,

        var doctor_name: String,

        var dept_name: String,

        var patient_name: String,

        var examination_type: String,

        var report_date: Long,

        var exam_pdf_url: String
)
