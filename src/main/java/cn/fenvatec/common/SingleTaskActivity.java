/*
 * Routes both the launch intent and every later intent from onNewIntent into handleIntent. Before
 * that, onNewIntent calls setIntent, so later getIntent calls return the newest intent.
 * handleIntent is final and cannot be overridden by subclasses.
 */
package cn.fenvatec.common;

import android.content.Intent;
import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public abstract class SingleTaskActivity extends BaseActivity<ActivityViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.setIntent(intent);
        handleIntent(intent);
    }

    // Intents delivered to this task are currently not processed.
    public final void handleIntent(Intent intent) {
    }
}
