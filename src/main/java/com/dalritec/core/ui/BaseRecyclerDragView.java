/*
 * Gives a view group drag callbacks that always run on the main thread. The post methods send
 * codes 300, 100 or 200 to a DragHandler bound to the main looper, which calls onDragStart,
 * onItemMoved or onDragEnd, empty hooks for subclasses. The handler is built in onInit, which the
 * BaseViewGroup constructors call.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import java.lang.ref.SoftReference;

public abstract class BaseRecyclerDragView extends BaseViewGroup {

    public BaseRecyclerDragView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Created here because onInit runs inside the superclass constructor, before any post
        // method can be called on this view.
        handler = new DragHandler(Looper.getMainLooper(), this);
    }

    /** @noinspection EmptyMethod*/
    public void onDragStart() {
        // do nothing...
    }

    /** @noinspection EmptyMethod*/
    public void onItemMoved(int fromPosition, int toPosition) {
        // do nothing...
    }

    /** @noinspection EmptyMethod*/
    public void onDragEnd() {
        // do nothing...
    }

    public final void postDragStart() {
        handler.sendEmptyMessage(300);
    }

    public final void postDragEnd() {
        handler.sendEmptyMessage(200);
    }

    public final void postItemMoved(int fromPosition, int toPosition) {
        // Both positions travel in arg1 and arg2 and are read back from the same slots by
        // handleMessage.
        Message message = handler.obtainMessage(100);
        message.arg1 = fromPosition;
        message.arg2 = toPosition;
        handler.sendMessage(message);
    }

    /**
     * Declared without an initializer, so the value set by onInit during the superclass
     * constructor is not reset when this class's fields initialize.
     */
    public DragHandler handler;

    public static class DragHandler extends Handler {
        /**
         * Soft reference, so a queued message does not by itself keep the view; once it is
         * cleared, pending messages are dropped silently.
         */
        public SoftReference<BaseRecyclerDragView> view;

        public DragHandler(Looper looper, BaseRecyclerDragView view) {
            super(looper);
            this.view = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than 100, 200 and 300 are ignored.
            switch (msg.what) {
                case 200: {
                    BaseRecyclerDragView v = view.get();
                    if (v != null) {
                        v.onDragEnd();
                    }
                    break;
                }
                case 100: {
                    BaseRecyclerDragView v = view.get();
                    if (v != null) {
                        v.onItemMoved(msg.arg1, msg.arg2);
                    }
                    break;
                }
                case 300: {
                    BaseRecyclerDragView v = view.get();
                    if (v != null) {
                        v.onDragStart();
                    }
                    break;
                }
            }
        }
    }

    public BaseRecyclerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
