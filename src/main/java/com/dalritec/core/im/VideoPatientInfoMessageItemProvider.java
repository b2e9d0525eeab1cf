/*
 * Shows a VideoPatientInfoMessage in a conversation as a patient line, an illness description, a
 * tip and a three-column image grid whose cells open a full-size image viewer. newView inflates
 * the layout and stores its views in a ViewHolder set as the view tag. bindView reads that tag and
 * refills every view for the bound message, building a new grid adapter on each call.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.workstation.note.LookBigImageActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = VideoPatientInfoMessage.class, showReadState = true)
public class VideoPatientInfoMessageItemProvider extends IContainerItemProvider.MessageProvider<VideoPatientInfoMessage> {

    public static class ViewHolder {
        public TextView tv_info;
        public TextView tv_des;
        public RecyclerView recyclerView_v_info;
        public TextView tv_tip;

        private ViewHolder() {
        }
    }

    private Context mContexxt;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContexxt=context;
        View view = LayoutInflater.from(context).inflate(R.layout.video_info_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
        holder.tv_des = (TextView) view.findViewById(R.id.tv_des);
        holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        holder.recyclerView_v_info=view.findViewById(R.id.recyclerView_v_info);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, VideoPatientInfoMessage content, UIMessage message) {
        // The cast relies on the ProviderTag binding this provider to VideoPatientInfoMessage.
        VideoPatientInfoMessage chat = (VideoPatientInfoMessage) message.getContent();
        Log.d("IM","VideoPatientInfoMessageItemProvider: "+chat.toString());

        ViewHolder holder = (ViewHolder) v.getTag();
        holder.tv_info.setText(Html.fromHtml("<b><font color='#212121'>"+chat.getPatient_key()+"</font></b><font color='#212121'>"+chat.getPatient_val()+"</font>"));
        // When the value is null, tv_des is cleared, so a recycled view does not keep text from an
        // earlier message.
        if(chat.getIll_desc_val()!=null)
        {
            // Raw newlines are turned into <br /> because Html.fromHtml treats them as ordinary
            // whitespace. Without this, multi-line descriptions would lose their breaks.
            holder.tv_des.setText(Html.fromHtml("<b><font color='#212121'>"+chat.getIll_desc_key()+"</font></b><font color='#212121'>"+chat.getIll_desc_val().replace("\n", "<br />")+"</font>"));
        }
        else
        {
            holder.tv_des.setText("");
        }

        // The tip is set as plain text, not HTML, so its value is shown exactly as stored.
        holder.tv_tip.setText(chat.getTip());
        // Three columns match the three-per-row cell width that VideoMessageImageAdapter computes
        // for each image.
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(v.getContext(),3);
        holder.recyclerView_v_info.setLayoutManager(gridLayoutManager3);
        VideoMessageImageAdapter mOrderImgAdapter=new VideoMessageImageAdapter();

        holder.recyclerView_v_info.setAdapter(mOrderImgAdapter);
        // The grid shows the message's own image list, in its stored order.
        mOrderImgAdapter.setNewInstance(chat.getImg_list());
        mOrderImgAdapter.setOnItemClickListener((adapter, view1, position1) -> {
            // The adapter data is copied into an ArrayList because putStringArrayListExtra accepts
            // only that type. The viewer receives the full list and the tapped index under the
            // keys "list" and "position".
            List<String> data= mOrderImgAdapter.getData();
            ArrayList<String> mArrayList=new ArrayList<>();
            mArrayList.addAll(data);
            Intent intent;
            intent = new Intent(view1.getContext(), LookBigImageActivity.class);
            intent.putExtra("position", position1);
            intent.putStringArrayListExtra("list", mArrayList);
            view1.getContext().startActivity(intent);
        });
    }

    @Override
    public Spannable getContentSummary(VideoPatientInfoMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, VideoPatientInfoMessage content, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(Context context, VideoPatientInfoMessage data) {
        return null;
    }
}
