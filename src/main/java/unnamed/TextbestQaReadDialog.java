/*
 * A dialog that shows a title and a text whose content can carry one action link. The title,
 * content and urlStr come from the fragment arguments, with defaults. The content is handed to
 * AudioUtils.setActionText along with a JSON action list. Tapping a call-service action opens the
 * service web page and closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextbestQaReadDialog extends BaseDialogFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_textbest_qa_read, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(0);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        Bundle bundle = getArguments();
        // Without arguments, content and urlStr are empty and the title comes from the string
        // resource; that same resource is the default when the title key is missing.
        String content = bundle == null ? "" : bundle.getString("content", "");
        String title = bundle == null ? getResString(R.string.textbest_qa_read_title) : bundle.getString("title", getResString(R.string.textbest_qa_read_title));
        String urlStr = bundle == null ? "" : bundle.getString("urlStr", "");

        TextView qaContext = (TextView) view.findViewById(R.id.tv_textbest_qa_read_context);
        TextView qaTitle = (TextView) view.findViewById(R.id.tv_textbest_qa_read_title);

        // The title is set before the try, so it shows even if building the action text fails.
        qaTitle.setText(title);
        try {
            // Builds {"actions":[{"name": urlStr, "url": the call-service URL}]}, so urlStr
            // becomes the action's name while its target stays fixed.
            JSONObject jAction = new JSONObject();
            jAction.put("name", urlStr);
            jAction.put("url", "call-service://app.example");
            JSONArray actions = new JSONArray();
            actions.put(jAction);
            JSONObject jActions = new JSONObject();
            jActions.put("actions", actions);
            AudioUtils.setActionText(qaContext, content, jActions.toString(), false, new TextActionListener() {
                @Override
                public boolean onAction(String urlStr) {
                    // This parameter shadows the outer urlStr; true is returned for every action,
                    // including ones that do not start with call-service.
                    if (urlStr.startsWith("call-service")) {
                        final FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            SimpleWebFragment.launchWebPage((BaseActivity) activity, WebUrls.SERVICE_PAGE);
                        }
                        dismiss();
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }
}
