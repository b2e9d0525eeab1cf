/*
 * Shows a list of UGC question tips: the adapter library builds each row from one fixed layout,
 * and convert fills that row's title text from the bound item.
 */
package cn.fenvatec.app.dialog.adapter;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.ShowUGCTipsResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class ShowUgcVoiceAdapter extends BaseQuickAdapter<ShowUGCTipsResult.DataBean.ListBean, BaseViewHolder> {

    public ShowUgcVoiceAdapter() {
        super(R.layout.adapter_show_ugc_voice);
    }

    @Override
    public void convert(BaseViewHolder helper, ShowUGCTipsResult.DataBean.ListBean item) {
        helper.setText(R.id.tv_ugc_title, item.getUgc_question_title());
    }
}
