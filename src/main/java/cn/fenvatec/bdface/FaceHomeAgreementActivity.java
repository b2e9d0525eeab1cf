/*
 * Shows the agreement text and closes when the return icon is tapped; as a BaseActivity it also
 * runs the face SDK init, the permission request and the token fetch in onCreate.
 */
package cn.fenvatec.bdface;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenvatec.app.R;

public class FaceHomeAgreementActivity extends BaseActivity {
    private void onReturnClicked(View view) {
        finish();
    }

    public final void initView() {
        ImageView iv_return = findViewById(R.id.agreement_return);
        iv_return.setOnClickListener(this::onReturnClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that findViewById can find the return icon.
        setContentView(R.layout.activity_face_home_agreement);
        initView();
    }
}
