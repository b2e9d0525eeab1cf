/*
 * Lists claimable notes page by page and lets the user claim one. loadNoteList reads pageNum,
 * which refresh resets to 1 and load-more increments. Page 1 replaces the adapter data, later
 * pages append, and each success also updates bindNum, allowMaxNum, the tip text and the toolbar
 * count. Tapping a claim label calls claimNote. On success it marks that row claimed; code 72001
 * opens GetNoteMaxNumDialog, and any other result reloads from page 1.
 */
package cn.fenvatec.app.workstation.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.GetNoteItemResult
import cn.fenvatec.app.result.GetNoteListResult
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.GetNoteMaxNumDialog
import unnamed.Logger2

class WSGetNotesFragment : BaseFragment<ActivityViewModel>() {
	/**
	 * The page being requested. It is shared by refresh, load-more and both response handlers,
	 * which use it to choose between replacing and appending.
	 */
	private var pageNum = 1
	private var pageSize = 10
	private var allowMaxNum = 0//选择领取最大数
	private var bindNum = 0//已领取数量
	private var editButton: TextView? = null
	private var tipsView: TextView? = null
	private var refreshLayout: SwipeRefreshLayout? = null
	private var recyclerView: RecyclerView? = null
	/**
	 * Lazy, so the same adapter serves onCreate's first load and the RecyclerView set up later.
	 */
	private val noteAdapter : NoteGetAdapter by lazy { NoteGetAdapter() }
	override fun onCreateContentView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.get_note_layout, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		pageNum = 1
		recyclerView?.scrollToPosition(0)

		loadNoteList()
	}

	override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onContentViewCreated(view, savedInstanceState)

		showToolbar()

		setToolbarTitle("领取笔记")

		addEditButton()

		refreshLayout = findView<SwipeRefreshLayout>(R.id.swipe_refresh)!!
		recyclerView = findView(R.id.recyclerView_get)
		tipsView = findView(R.id.tv_get_tips3)


		recyclerView?.let { rv ->
			rv.layoutManager = LinearLayoutManager(activity)
			rv.adapter = noteAdapter
			val emptyView = layoutInflater.inflate(R.layout.get_note_layout_empty, rv, false)
			noteAdapter.setEmptyView(emptyView)

			// Advance first so the request asks for the next page; onFailure rolls the number back
			// if that page fails.
			noteAdapter.loadMoreModule.setOnLoadMoreListener {
				pageNum += 1
				loadNoteList()
			}
		}

		noteAdapter.setOnItemChildClickListener { _, view, position ->
			when(view.id){
				R.id.iv_get_select ->{
					// Already-claimed rows ignore taps instead of sending another claim request.
					if ((noteAdapter.data[position]).isGetNote){
						return@setOnItemChildClickListener
					}
					claimNote(position)
				}
			}
		}

		refreshLayout!!.setOnRefreshListener(){
			// Pull-to-refresh restarts at page 1, which makes the response replace the whole list.
			pageNum = 1
			loadNoteList()
		}
	}


	private fun addEditButton(){
		val rightViewLayout = layoutInflater.inflate(R.layout.get_note_layout_right, getToolbar(), false)
		editButton = rightViewLayout.findViewById(R.id.btn_edit)
		editButton?.setOnClickListener {
			// bindNum is 0 until a list response or a successful claim raises it, so this blocks
			// opening the list before then.
			if (bindNum == 0){
				toast("请先领取笔记")
				return@setOnClickListener
			}
			val args = Bundle()
			args.putInt("position",0)
			startFragment(WSMyNotesListFragment::class.java, args)
		}
		setToolbarRightView(rightViewLayout)
	}

	/**
	 * 获取领取列表数据
	 */
	private fun loadNoteList(){
		val params: MutableMap<String, String> = HashMap()
		params["page"] = pageNum.toString()
		params["page_size"] = pageSize.toString()

		request(
			AppCBSApi::class.java,
			"getNoteDataList",
			params,
			object : ApiCallback<GetNoteListResult?> {
				override fun onRequest(call: Call<GetNoteListResult?>) {
					Logger2.log("WSGetNotesFragment", call.toString())
				}

				override fun onResponse(call: Call<GetNoteListResult?>?, result: GetNoteListResult?) {

					// Only page-1 loads are started by pull-to-refresh, so only they stop the
					// spinner.
					if (pageNum == 1 && refreshLayout != null) {
						if (refreshLayout!!.isRefreshing) {
							refreshLayout!!.isRefreshing = false
						}
					}

					if (result != null){
						if (result.isSuccess){
							editButton?.text = "去编写(" + result.data.bind_num + ")"
							allowMaxNum = result.data.allow_max_num
							tipsView?.text = "单次最多可认领"+result.data.allow_max_num+"篇笔记，请编写提交后再继续认领；"
							bindNum = result.data.bind_num

							if (pageNum == 1) {
								noteAdapter.setList(result.data.list)
							}else{
								noteAdapter.addData(result.data.list)
							}
							// Example: with totalPage 3, pageNum 3 ends load-more and shows the
							// end footer, while pageNum 2 marks the page complete so scrolling can
							// fetch page 3.
							if (pageNum == result.data.totalPage) {
								noteAdapter.loadMoreModule.loadMoreEnd(false)
							} else {
								noteAdapter.loadMoreModule.loadMoreComplete()
							}
						}
					}

				}

				override fun onFailure(call: Call<GetNoteListResult?>, throwable: Throwable) {
					Logger2.log("WSGetNotesFragment", call.toString())
					if (pageNum == 1 && refreshLayout != null) {
						if (refreshLayout!!.isRefreshing) {
							refreshLayout!!.isRefreshing = false
						}
					}
					// Undo the load-more increment so a retry asks for the same page. A failed
					// page 3 sets pageNum back to 2, and the next load-more goes to 3 again.
					if (pageNum > 1) {
						pageNum -= 1
						noteAdapter.loadMoreModule.loadMoreFail()
					}
				}

				override fun onNoNetwork(call: Call<GetNoteListResult?>) {
					toast(getResString(R.string.error_no_network_tip))
				}

				override fun onWaiting(call: Call<GetNoteListResult?>) {
					Logger2.log("WSGetNotesFragment", call.toString())
				}

			})
	}

	/**
	 * 领取医生笔记
	 */
	private fun claimNote(position:Int){
		// The row is looked up by adapter position at tap time, and the response writes back to
		// that same position.
		val note = noteAdapter.data[position]
		val param: MutableMap<String,String> = HashMap();
		param["qid"] = note.id

		request(
			AppCBSApi::class.java,
			"getItemNoteData",
			param,
			object : ApiCallback<GetNoteItemResult?>{
				override fun onRequest(call: Call<GetNoteItemResult?>) {
					Logger2.log("WSGetNotesFragment", call.toString())
				}

				override fun onResponse(call: Call<GetNoteItemResult?>?, result: GetNoteItemResult?) {
					if (result != null){
						if (result.isSuccess){
							// Update the row locally instead of reloading, and raise bindNum so
							// the toolbar check passes. The button label takes the server's
							// bind_num.
							noteAdapter.data[position].isGetNote = true
							noteAdapter.notifyItemChanged(position)
							bindNum ++
							editButton?.text = "去编写(" + result.data.bind_num + ")"
						}else if (result.code == 72001){
							val noteMaxNumDialog = GetNoteMaxNumDialog()
							// Confirming the dialog opens the notes list at position 0, the same
							// target as the toolbar button.
							noteMaxNumDialog.setOnConfirmListener {
								val args = Bundle()
								args.putInt("position",0)
								startFragment(WSMyNotesListFragment::class.java, args)
							}
							noteMaxNumDialog.show(activity!!.supportFragmentManager, "GetNoteMaxNumDialog")
						}else{
							toast("数据异常")
							// Any other result reloads from page 1, so the rows and their claim
							// states are fetched fresh.
							pageNum = 1
							loadNoteList()
						}
					}
				}

				override fun onFailure(call: Call<GetNoteItemResult?>, throwable: Throwable) {
					Logger2.log("WSGetNotesFragment", call.toString())
				}

				override fun onNoNetwork(call: Call<GetNoteItemResult?>) {
					toast(getResString(R.string.error_no_network_tip))
				}

				override fun onWaiting(call: Call<GetNoteItemResult?>) {
					Logger2.log("WSGetNotesFragment", call.toString())
				}

			}
		)
	}
}
