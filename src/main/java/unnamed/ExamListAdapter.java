package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.ExamListResp;
import cn.fenvatec.app.result.OutPatientExamInfo;
import cn.fenvatec.app.workstation.PDFViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A patient's exam reports (HistoryReport): the current report first, marked, then the earlier
 * ones page by page. Each page is added to the rows (a report already shown is not added twice);
 * tapping a row opens its PDF (PDFViewerActivity).
 */
public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamViewHolder> {
    private final Context context;
    private final List<OutPatientExamInfo> exams = new ArrayList<>();
    private OutPatientExamInfo current;

    public ExamListAdapter(Context context) {
        this.context = context;
    }

    /** Adds one page's reports; null (no answer) leaves the rows as they are. */
    public void setData(ExamListResp.DataBean data) {
        if (data == null) {
            return;
        }
        if (data.getCurrent() != null) {
            current = data.getCurrent();
            if (!contains(current.getId())) {
                exams.add(0, current);
            }
        }
        if (data.getList() != null) {
            for (OutPatientExamInfo exam : data.getList()) {
                if (exam != null && !contains(exam.getId())) {
                    exams.add(exam);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean contains(int id) {
        for (OutPatientExamInfo exam : exams) {
            if (exam.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    @NonNull
    @Override
    public ExamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_report, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamViewHolder holder, int position) {
        OutPatientExamInfo exam = exams.get(position);
        holder.type.setText(exam.getExamination_type());
        holder.hospital.setText("检查医院：" + exam.getOrgan_name());
        holder.doctor.setText("检查医生：" + exam.getDoctor_name() + "  " + exam.getDept_name());
        holder.date.setText("报告日期：" + TimeUtil.TimeFormatter.formatUnixTime(exam.getReport_date(), "yyyy-MM-dd"));
        holder.current.setVisibility(current != null && current.getId() == exam.getId() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> openReport(exam));
    }

    private void openReport(OutPatientExamInfo exam) {
        if (TextUtils.isEmpty(exam.getExam_pdf_url())) {
            Toast.makeText(context, "报告暂未生成", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, PDFViewerActivity.class);
        intent.putExtra("url", exam.getExam_pdf_url());
        context.startActivity(intent);
    }

    static class ExamViewHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView current;
        final TextView hospital;
        final TextView doctor;
        final TextView date;

        ExamViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tv_exam_type);
            current = itemView.findViewById(R.id.tv_exam_current);
            hospital = itemView.findViewById(R.id.tv_exam_hospital);
            doctor = itemView.findViewById(R.id.tv_exam_doctor);
            date = itemView.findViewById(R.id.tv_exam_date);
        }
    }
}
