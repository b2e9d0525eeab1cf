/*
 * Shows the verification success screen; its back button finishes the activity and then calls
 * VerifyFlow.notifyClosed.
 */
package cn.fenvatec.bdface;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenvatec.app.R;

import unnamed.VerifyFlow;

/**
 * activity showing result of verification for successful state
 */
public class VerifySuccessActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_success);
        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this::onClose);
    }

    public void onClose(View view) {
        // finish only schedules the close, so notifyClosed runs while this activity still exists,
        // before onDestroy.
        finish();
        VerifyFlow.notifyClosed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
