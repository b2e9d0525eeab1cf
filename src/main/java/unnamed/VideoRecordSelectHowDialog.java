package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fenvatec.app.R;

/**
 * 选题说明：参数 A（可锁定的题数）、B（锁定时长）、C（审核不通过后的锁定时长）.
 */
public class VideoRecordSelectHowDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_dialog_simple_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String a = args == null ? "" : args.getString("A", "");
        String b = args == null ? "" : args.getString("B", "");
        String c = args == null ? "" : args.getString("C", "");
        TextView message = view.findViewById(R.id.text);
        if (message != null) {
            message.setText(getString(R.string.vr_select_how_message, a, b, c));
        }
        TextView cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        TextView ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setText(R.string.video_record_str_32);
            ok.setOnClickListener(v -> dismissAllowingStateLoss());
        }
    }
}
