/*
 * Shows the doctor-note home screen. One request fetches the earnings amount, four status counts
 * and the bound-note count, fills the bound views and records whether any note is bound. Click
 * handlers are attached once the content view exists. They open either the claim screen or the
 * notes list at a given position. The edit button stays blocked until a response reports a bound
 * count above zero. The request starts from onCreate, so hasBoundNote stays false until a
 * successful response arrives.
 */
package cn.fenvatec.app.workstation.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.NoteHomeResult
import cn.fenvatec.common.AudioUtils
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.Logger2
import unnamed.NoteHomeBinding

class NoteHomeFragment : BaseFragment<ActivityViewModel>() {
	private lateinit var mBinding : NoteHomeBinding
	/**
	 * Set from bind_num in the home response and false until one succeeds, so the edit button
	 * refuses to open the list before then.
	 */
	private var hasBoundNote = false

	override fun onCreateContentView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val root = layoutInflater.inflate(R.layout.note_home_layout, container, false)
		mBinding = NoteHomeBinding.bind(root)
		return root
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Issued once per fragment creation, so the counts are not reloaded when only the content
		// view is rebuilt.
		loadHomeData()
	}

	override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onContentViewCreated(view, savedInstanceState)

		showToolbar()

		setToolbarTitle("医生笔记")

		bindClickListeners()
	}

	/**
	 * 获取接口数据
	 */
	private fun loadHomeData(){
		request(
			AppCBSApi::class.java,
			"noteHomeData",
			HashMap(),
			object : ApiCallback<NoteHomeResult?>{
				override fun onRequest(call: Call<NoteHomeResult?>) {
					Logger2.log("NoteHomeFragment", call.toString());
				}

				override fun onResponse(call: Call<NoteHomeResult?>?, result: NoteHomeResult?) {
					// A null or unsuccessful result leaves the previous texts and hasBoundNote
					// untouched, and no message is shown.
					if (result != null){
						if (result.isSuccess){
							mBinding!!.tvAmount.text = result.data.amount.toString()+"元"
							mBinding!!.tvAuditNum.text = result.data.audit.toString()
							mBinding!!.tvUpdateNum.text = result.data.update.toString()
							mBinding!!.tvPassNum.text = result.data.pass.toString()
							mBinding!!.tvOnlineNum.text = result.data.online.toString()

							// Example: bind_num 3 puts (3) in the label and sets hasBoundNote to
							// true, while bind_num 0 keeps editing blocked.
							mBinding!!.btnEditNote.text = "编写笔记（"+result.data.bind_num+"）"
							hasBoundNote = result.data.bind_num > 0
						}
					}
				}

				override fun onFailure(call: Call<NoteHomeResult?>, throwable: Throwable) {
					Logger2.log("NoteHomeFragment", call.toString())
				}

				override fun onNoNetwork(call: Call<NoteHomeResult?>) {
					toast(getResString(R.string.error_no_network_tip))
				}

				override fun onWaiting(call: Call<NoteHomeResult?>) {
					Logger2.log("NoteHomeFragment", call.toString());
				}

			}
		)
	}

	/**
	 * 响应点击事件
	 */
	private fun bindClickListeners(){

		mBinding!!.btnGetNote.setOnClickListener {
			// Each button uses its own key, so quick repeat taps on one button are dropped without
			// affecting the others.
			if (AudioUtils.isFastClick("btnGetNote")) return@setOnClickListener
			startFragment(WSGetNotesFragment::class.java, WSGetNotesActivity::class.java, null)
		}

		mBinding!!.btnEditNote.setOnClickListener {
			if (AudioUtils.isFastClick("btnEditNote")) return@setOnClickListener
			if (hasBoundNote){
				val args = Bundle()
				// The edit button passes position 0, and the four status tiles below pass 1 to 4
				// in order.
				args.putInt("position",0)
				startFragment(WSMyNotesListFragment::class.java, args)
			}else{
				toast("请先去领取笔记")
			}
		}


		mBinding!!.llBtnDsh.setOnClickListener {
			if (AudioUtils.isFastClick("llBtnDsh")) return@setOnClickListener
			val args = Bundle()
			args.putInt("position",1)
			startFragment(WSMyNotesListFragment::class.java, args)
		}
		mBinding!!.llBtnDxg.setOnClickListener {
			if (AudioUtils.isFastClick("llBtnDxg")) return@setOnClickListener
			val args = Bundle()
			args.putInt("position",2)
			startFragment(WSMyNotesListFragment::class.java, args)
		}
		mBinding!!.llBtnPass.setOnClickListener {
			if (AudioUtils.isFastClick("llBtnPass")) return@setOnClickListener
			val args = Bundle()
			args.putInt("position",3)
			startFragment(WSMyNotesListFragment::class.java, args)
		}
		mBinding!!.llBtnOnline.setOnClickListener {
			if (AudioUtils.isFastClick("llBtnOnline")) return@setOnClickListener
			val args = Bundle()
			args.putInt("position",4)
			startFragment(WSMyNotesListFragment::class.java, args)
		}

	}
}
