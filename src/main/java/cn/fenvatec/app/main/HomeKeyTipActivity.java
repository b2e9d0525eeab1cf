/*
 * Watches for the system broadcast sent when system dialogs close while this activity exists. A
 * receiver is registered in onCreate and unregistered in onDestroy, and it reacts only when the
 * broadcast's reason extra is "homekey".
 */
package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.fenvatec.common.ResizeActivity;

public class HomeKeyTipActivity extends ResizeActivity {
    public HomeKeyReceiver receiver;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        receiver = new HomeKeyReceiver();
        // This registration must stay paired with the unregister call in onDestroy.
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate has assigned the receiver.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume(Bundle savedInstances) {
        super.onResume(savedInstances);
    }
    @Override
    public void onPause(Bundle savedInstance) {
        super.onPause(savedInstance);
    }

    /**
     * Returns its argument unchanged.
     */
    public static boolean passFlag(boolean flag) {
        return flag;
    }

    public static void doNothing() {
    }

    public static void noOp() {}

    // Reacts to the home key via the system dialog close broadcast
    public static class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                // Other reasons for closing system dialogs fall through without any effect.
                if ("homekey".equals(reason)) {
                    passFlag(true);
                }
            }
        }
    }
}
