/*
 * Adapts a list of voice questions for a RecyclerView. Each row shows the voice title and a "+"
 * amount label, with the description hidden. Tapping a row opens WSVoiceRecordFragment through the
 * attached fragment, passing the question id, the title and the keyword id. setFragment must be
 * called before rows are created, because each holder captures the fragment when it is built.
 * setVoices replaces the list and the shared keyword id, then refreshes all rows.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.VoiceListResult;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentAttachable;

public class WSVoiceListAdapter extends RecyclerView.Adapter implements FragmentAttachable {
    /**
     * A soft reference, so get() can return null, and clicks in holders built after that point do
     * nothing.
     */
    private SoftReference<BaseFragment> fragmentRef = new SoftReference<>(null);
    private List<VoiceListResult.Voice> voices = new ArrayList<>();
    private String keywordId;

    @Override
    public void setFragment(BaseFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
    }

    /**
     * Copies the items into the adapter's own list, and null data leaves it empty. The one
     * keywordId applies to every row.
     */
    public void setVoices(List<VoiceListResult.Voice> data, String keywordId) {
        this.keywordId = keywordId;

        voices.clear();

        if (data != null) {
            voices.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_ws_voice_recycler_item, parent, false);

        // The holder keeps the fragment as of this moment; a later setFragment does not reach
        // holders already created.
        return new VoiceViewHolder(view, fragmentRef.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VoiceViewHolder) {
            VoiceViewHolder vh = (VoiceViewHolder) holder;
            vh.bindVoice(voices.get(position), keywordId);
        }
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }


    static class VoiceViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> fragmentRef;
        private TextView titleView;
        private TextView descView;
        private TextView rmbLabel;

        VoiceViewHolder(View itemView, BaseFragment fragment) {
            super(itemView);

            fragmentRef = new SoftReference<>(fragment);
            titleView = (TextView) itemView.findViewById(R.id.item_text);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            rmbLabel = (TextView) itemView.findViewById(R.id.rmb_label);
        }

        /**
         * A null voice leaves the tags, listener and text from the row's previous binding
         * unchanged.
         */
        void bindVoice(VoiceListResult.Voice voice, String keywordId) {
            if (voice != null) {
                // The voice and keyword are stored as tags and read back at click time, so a
                // reused row opens whatever item it was bound to last.
                itemView.setTag(R.id.id_voice, voice);
                itemView.setTag(R.id.id_voice_keyword_id, keywordId);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFragment fragment = fragmentRef.get();

                        if (fragment != null) {
                            VoiceListResult.Voice voice = (VoiceListResult.Voice) v.getTag(R.id.id_voice);
                            String keywordId = (String) v.getTag(R.id.id_voice_keyword_id);
                            Bundle args = new Bundle();
                            args.putInt("QuestionId", voice.getId());
                            args.putString("QuestionName", voice.getTitle());
                            args.putString("KeywordId", keywordId);

                            fragment.startFragment(WSVoiceRecordFragment.class, args);

                            fragment.trackEvent("210014");
                        }
                    }
                });

                if (titleView != null) {
                    titleView.setText(voice.getTitle());
                }

                if (descView != null) {
                    // The description is always hidden for these rows.
                    descView.setVisibility(View.GONE);
                }

                if (rmbLabel != null) {
                    // Builds "+", then the rmb string, then the amount; an amount of 5 ends in
                    // "5".
                    rmbLabel.setText("+" + rmbLabel.getResources().getString(R.string.rmb) + voice.getAmount());
                }
            }
        }
    }
}
