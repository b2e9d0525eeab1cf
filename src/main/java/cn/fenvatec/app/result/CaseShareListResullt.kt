/*
 * Models a paged result of CaseShareBeen entries as a YLResult whose fields are mutable and start
 * at defaults, so they can be filled by assignment after construction. The nested Data holds the
 * paging values, the entry list and a ListStatus of four counts. Only ListStatus is Parcelable:
 * writeToParcel and its Parcel constructor use the same four-int order, and its CREATOR companion
 * rebuilds instances from a Parcel.
 */
package cn.fenvatec.app.result

import android.os.Parcel
import android.os.Parcelable
import cn.fenvatec.common.result.YLResult

class CaseShareListResullt : YLResult() {
    var data: Data? = null

    class Data {
        var page = 1
        var page_size: Int = 0
        var count: Int = 0
        var tips: String = ""
        /**
         * Starts as an empty list rather than null, so iterating it needs no null check when no
         * entries were assigned.
         */
        var list: List<CaseShareBeen> = ArrayList<CaseShareBeen>()
        var review_statics:ListStatus? = null
    }

    class CaseShareBeen {
        var online_id: String? = null
        /**
         * aid, doctor_answer_num, review_status, withdraw_status and video_seq start at -1, so an
         * unassigned value differs from a real 0.
         */
        var aid: Int = -1
        var created: String? = null
        var appeal_content: String? = null
        var title: String? = null
        var video_litpic: String? = null
        var review_remark: String? = null
        var doctor_answer_num: Int = -1
        var online_video_url: String? = null
        var native_video_url: String? = null
        var video_seq_title: String? = null
        var review_status: Int = -1
        var shot_time_str: String? = null
        var shot_time: Long = 0
        var check_reason: String? = null
        var notice_msg: String? = null
        var withdraw_tag: String? = null
        var withdraw_status: Int = -1
        var video_seq: Int = -1
        var withdraw_reason: String? = null
        var withdraw_refuse: String? = null
        var online_h5_url: String? = null
        var shot_time_str_start: String? = null
        var shot_time_str_end: String? = null
        var clip_video_url: String? = null
        var watermark_video_url: String? = null
        var merge_video_url: String? = null
        var direction: Int = 0
        var appeal_num: Int = 0
        var appeal_status: Boolean = true
    }

    class ListStatus() :Parcelable{
        var wait_num:Int = 0
        var accept_num:Int = 0
        var deny_num:Int = 0
        var online_num:Int = 0

        /**
         * Parcel stores values by position, so this write order must match the reads in the Parcel
         * constructor; swapping two lines would swap the counts on the receiving side.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel?.writeInt(wait_num)
            parcel?.writeInt(accept_num)
            parcel?.writeInt(deny_num)
            parcel?.writeInt(online_num)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }
        /**
         * Calls the no-argument primary constructor first, which sets all counts to 0, then
         * overwrites them in write order.
         */
        constructor(parcel: Parcel) : this() {
            wait_num = parcel.readInt()
            accept_num = parcel.readInt()
            deny_num = parcel.readInt()
            online_num = parcel.readInt()
        }

        /**
         * The companion is named CREATOR so Android finds it as the static field it looks up when
         * unparceling ListStatus.
         */
        companion object CREATOR : Parcelable.Creator<ListStatus> {
            override fun createFromParcel(parcel: Parcel): ListStatus {
                return ListStatus(parcel)
            }

            override fun newArray(size: Int): Array<ListStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
