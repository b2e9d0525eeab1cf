/*
 * Shows titled groups of images, each row holding its own three-column grid, and opens a
 * full-screen viewer when any image is tapped. The viewer is given the flat list passed to
 * updateImgList, and that list must be set before the first tap.
 */
package cn.fenvatec.app.usercenter

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.AnswerDetailResult
import cn.fenvatec.app.workstation.note.LookBigImageActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ModifyAdapter : BaseQuickAdapter<AnswerDetailResult.MsgImgBean, BaseViewHolder>(R.layout.item_answerdetail_layout) {
    /**
     * Every image URL the viewer pages through. It is lateinit, so a tap before updateImgList has
     * run throws.
     */
    lateinit var imgList: ArrayList<String>
    override fun convert(holder: BaseViewHolder, item: AnswerDetailResult.MsgImgBean) {
        val context = holder.itemView.context
        holder.setText(R.id.tv_title, item.title)
        val gridView = holder.getView<RecyclerView>(R.id.gridView)
        gridView.layoutManager = GridLayoutManager(context, 3)
        // A new grid adapter is made on each bind, so a recycled row never keeps the images or
        // click listener of an earlier item.
        var imgAdapter = ModifyImgAdapter()
        gridView.adapter = imgAdapter
        imgAdapter.setNewInstance(item.imgUrl)
        imgAdapter.setOnItemChildClickListener { _, _, position ->


            val get = imgAdapter.data.get(position)
            // Position of the clicked image in the full list, 0 when it is not there
            val index = imgList.withIndex().firstOrNull { it.value == get }?.index ?: 0
            val intent = Intent(context, LookBigImageActivity::class.java)
            intent.putExtra("position", index)
            intent.putStringArrayListExtra("list", imgList)
            context.startActivity(intent)
        }
    }
    fun updateImgList( list:ArrayList<String>){
        imgList=list
        notifyDataSetChanged()

    }
}
