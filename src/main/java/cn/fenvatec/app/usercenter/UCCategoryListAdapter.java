/*
 * Shows voice items in a RecyclerView and opens UCVoiceDetailFragment with the tapped item. The
 * owning fragment is supplied through setFragment and held through SoftReferences, both here and
 * in each view holder. Holders created before setFragment capture null, and their clicks then do
 * nothing. updateVoices replaces the items and the display mode together. bind picks each row's
 * second line from the mode and the item's status fields, and stores the item as the row's tag so
 * that the click listener can read it back.
 */
package cn.fenvatec.app.usercenter;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.VoiceKnowledgeListResult;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentAttachable;

/**
 * Adapter showing a list of voices; tapping an item opens {@link UCVoiceDetailFragment}.
 */
public class UCCategoryListAdapter
        extends RecyclerView.Adapter implements FragmentAttachable {

    /**
     * Starts as a reference to null, so get() before setFragment returns null instead of failing.
     */
    private SoftReference<BaseFragment> t = new SoftReference<>(null);
    private List<VoiceKnowledgeListResult.Voice> voices = new ArrayList<>();
    private int displayMode = 1; // 1 shows recording/audit state, otherwise the play count

    @Override
    public void setFragment(BaseFragment f) {
        // Only holders created after this call see the new fragment. Holders that already exist
        // keep the reference they captured.
        this.t = new SoftReference<>(f);
    }

    /* Invoke here to clear data, then update data */
    public void updateVoices(List<VoiceKnowledgeListResult.Voice> list, int mode) {
        // Clearing first means a null list leaves the adapter empty. Later changes to the caller's
        // list do not appear until updateVoices is called again, because the items are copied in.
        this.voices.clear();
        if (list != null) {
            this.voices.addAll(list);
        }
        this.displayMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.view_category_recycler_item, parent, false);

        // The holder captures the fragment the reference holds at this moment.
        return new CategoryViewHolder(itemView, this.t.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only CategoryViewHolder rows are bound, using the mode stored by the latest
        // updateVoices.
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind(voices.get(position), this.displayMode);
        }
    }

    @Override
    public int getItemCount() {
        return this.voices.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private SoftReference<BaseFragment> fragmentRef;

        CategoryViewHolder(View itemView, BaseFragment fragment) {
            super(itemView);

            this.fragmentRef = new SoftReference<>(fragment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is resolved at click time, so a cleared reference turns the tap
                    // into a no-op.
                    BaseFragment t = fragmentRef.get();
                    if (t == null) {
                        return;
                    }

                    // The item is read back from the tag that bind set on this row.
                    VoiceKnowledgeListResult.Voice voice =
                            (VoiceKnowledgeListResult.Voice) view.getTag();

                    // With audit status 3, the offline notice is shown as a toast and no fragment
                    // is opened. In mode 1, bind draws the same status in its second color.
                    if (voice.getAuditStatus() == 3) {
                        t.toast(voice.getOfflineNotice());
                        return;
                    }

                    // The simple class name is sent as "From" and also selects which tracking
                    // event fires after the start. Any other fragment class tracks nothing.
                    String className = t.getClass().getSimpleName();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Voice", voice);
                    bundle.putString("From", className);
                    t.startFragment(UCVoiceDetailFragment.class, bundle);

                    if ("UCVoiceListFragment".equals(className)) {
                        t.trackEvent("430004");
                    } else if ("UCKnowledgeListFragment".equals(className)) {
                        t.trackEvent("440004");
                    }
                }
            });
        }

        /**
         * A null item returns early, leaving the row's previous text and tag in place.
         */
        void bind(VoiceKnowledgeListResult.Voice voice, int mode) {
            if (voice == null) {
                return;
            }

            itemView.setTag(voice);

            TextView itemText = (TextView) itemView.findViewById(R.id.item_text);
            if (itemText != null) {
                itemText.setText(voice.getTitle());
            }

            TextView itemDesc = (TextView) itemView.findViewById(R.id.item_desc);
            if (itemDesc != null) {
                // Mode 1 path: voice_status 1 shows ct, and voice_status 2 shows the audit notice,
                // colored by audit status (1, 4 or 5 get one color, 3 gets another, any other
                // status falls back to ct). Any other voice_status shows voice_reason. For
                // example, the sample item with voice_status 1 shows "2017-08-23 17:53:51".
                if (mode == 1) {
                    if (voice.getVoiceStatus() == 1) {
                        itemDesc.setText(voice.getCt());
                    } else if (voice.getVoiceStatus() == 2) {
                        int auditStatus = voice.getAuditStatus();
                        if (auditStatus == 1 || auditStatus == 4 || auditStatus == 5) {
                            // The notice text is concatenated into the markup, so any tags it
                            // contains are parsed by Html.fromHtml as well.
                            itemDesc.setText(Html.fromHtml("<font color='#43adc8'>" +
                                    voice.getAuditNotice() + "</font>"));
                        } else if (auditStatus == 3) {
                            itemDesc.setText(Html.fromHtml("<font color='#ff4400'>"
                                    + voice.getAuditNotice() + "</font>"));
                        } else {
                            itemDesc.setText(voice.getCt());
                        }
                    } else {
                        itemDesc.setText(voice.getVoiceReason());
                    }
                } else {
                    // Other modes show the play count from views, formatted through a string
                    // resource. For example, views 1427 fills the resource's argument with 1427.
                    // If the fragment is gone, the row falls back to ct.
                    BaseFragment t = fragmentRef.get();
                    if (t == null) {
                        itemDesc.setText(voice.getCt());
                    } else {
                        itemDesc.setText(t.formatResString(
                                R.string.uc_video_list_item_play_count,
                                new Object[]{voice.getViews()}));
                    }
                }
            }
        }

    }

}
