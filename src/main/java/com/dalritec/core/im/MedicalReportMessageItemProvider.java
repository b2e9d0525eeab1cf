/*
 * Renders a custom chat message carrying a medical examination report as a card in the
 * conversation list. newView inflates the card layout and caches its child views in a ViewHolder
 * stored as the view's tag. bindView, called afterwards for each message shown in that view, reads
 * the holder back and fills five labelled fields from the message content. It also wires two click
 * targets that launch other screens by implicit intent action. Item clicks and conversation-list
 * summaries do nothing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = MedicalReportMessage.class, showReadState = true)
public class MedicalReportMessageItemProvider extends IContainerItemProvider.MessageProvider<MedicalReportMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the layout's root parameters are not bound to the list
        // here; the returned view is what bindView later receives, possibly for a different
        // message each time.
        View view = LayoutInflater.from(context).inflate(R.layout.view_medical_report_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_hospital = view.findViewById(R.id.hospital);
        holder.tv_doctor = view.findViewById(R.id.tv_doctor);
        holder.tv_dept = view.findViewById(R.id.tv_dept);
        holder.tv_report_type = view.findViewById(R.id.tv_report_type);
        holder.tv_date = view.findViewById(R.id.tv_date);
        holder.btn_his = view.findViewById(R.id.btn_his_report);
        holder.cur_report = view.findViewById(R.id.cur_report);

        // bindView casts this tag back to ViewHolder, so the tag must be set before the view is
        // returned.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, MedicalReportMessage data, UIMessage uiMessage) {
        // Content is read from the UIMessage rather than the data argument. Each field is a bold
        // label followed by the raw value, and a null getter result is concatenated as the literal
        // text "null".
        MedicalReportMessage content = (MedicalReportMessage) uiMessage.getContent();
        Log.d("IM", "MedicalReportMessageItem:" + new Gson().toJson(uiMessage));
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tv_hospital.setText(Html.fromHtml("<b>检查医院：</b>" + "<font>" + content.getOrganVal() + "</font>"));
        holder.tv_doctor.setText(Html.fromHtml("<b>检查医生：</b>" + "<font>" + content.getDoctorVal() + "</font>"));
        holder.tv_dept.setText(Html.fromHtml("<b>检查科室：</b>" + "<font>" + content.getDeptVal() + "</font>"));
        holder.tv_report_type.setText(Html.fromHtml("<b>检查类型：</b>" + "<font>" + content.getExaminationTypeVal() + "</font>"));
        holder.tv_date.setText(Html.fromHtml("<b>报告日期：</b>" + "<font>" + content.getReportDateVal() + "</font>"));
        // Listeners are replaced on every bind, so a reused view opens the report of the message
        // now bound to it, not the one it showed before; each lambda captures this bind's content.
        holder.btn_his.setOnClickListener(v -> {
            // The target screen is resolved by action string, not by class, and receives the order
            // number under the "order_no" extra; the current-report button below passes the report
            // URL under "url" in the same way.
            Intent intent = new Intent("cn.fenvatec.app.workstation.HistoryReport");
            intent.putExtra("order_no", content.getOrderNo());
            view.getContext().startActivity(intent);
        });
        holder.cur_report.setOnClickListener(v -> {
            Intent intent = new Intent("cn.fenvatec.app.workstation.PDFViewerActivity");
            intent.putExtra("url", content.getExaminationImgUrl());
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public void onItemClick(View view, int i, MedicalReportMessage data, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(MedicalReportMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, MedicalReportMessage data) {
        return null;
    }

    /**
     * Holds the views found once in newView so bindView avoids repeated lookups; the private
     * constructor means only the enclosing provider creates it.
     */
    public static class ViewHolder {
        public TextView tv_hospital;
        public TextView tv_doctor;
        public TextView tv_dept;
        public TextView tv_report_type;
        public TextView tv_date;
        public LinearLayout btn_his;
        public LinearLayout cur_report;

        private ViewHolder() {
        }
    }
}
