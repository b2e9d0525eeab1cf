/*
 * Lets drag code report item moves, drag start and drag end, and has the matching hooks run on the
 * main thread. Each post method queues a message to a handler bound to the main looper. That
 * handler calls the matching protected hook, which subclasses override; the default hooks do
 * nothing. The handler is created in init, so the post methods need init to have run first.
 */
package cn.fenvatec.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import java.lang.ref.SoftReference;

/**
 *  recycler 改变的view
 *
 */
public abstract class BaseRecyclerDragView extends BaseViewGroup {

    private DragHandler handler ;

    public BaseRecyclerDragView(Context context) {
        super(context);
    }

    public BaseRecyclerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    static class DragHandler extends Handler {
        /**
         * Held softly, so a queued message does not by itself keep the view alive; if the
         * reference has been cleared, the message is dropped.
         */
        private SoftReference<BaseRecyclerDragView> viewRef;

        public DragHandler(Looper looper, BaseRecyclerDragView view) {
            super(looper);
            this.viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // 100 is a move carrying the old and new positions in arg1 and arg2, 200 is drag start
            // and 300 is drag end; any other code is ignored.
            switch (msg.what){
                case 100:{
                    BaseRecyclerDragView view = viewRef.get();
                    if(view!= null){
                        view.onMove(msg.arg1, msg.arg2);
                    }
                    break;
                }
                case 200:{
                    BaseRecyclerDragView view = viewRef.get();
                    if(view!= null){
                        view.onDragStart();
                    }
                    break;
                }
                case 300:{
                    BaseRecyclerDragView view = viewRef.get();
                    if(view!= null){
                        view.onDragEnd();
                    }
                    break;
                }
            }
        }

    }


    @Override
    protected void init() {
        super.init();
        handler = new DragHandler(Looper.getMainLooper(), this);
    }

    /**
     *  item 交换
     * @param oldPosition
     * @param newPosition
     */
    public final void postMove( int oldPosition,  int newPosition){
        // The hook runs later from the main message queue, after messages already queued, even
        // when this is called on the main thread.
        Message message = handler.obtainMessage(100);
        message.arg1 = oldPosition;
        message.arg2 = newPosition;
        handler.sendMessage(message);
    }

    /**
     *  开始移动
     */
    public final void postDragStart(){
        handler.sendEmptyMessage(200);
    }

    /**
     *  拖动结束
     */
    public final void postDragEnd(){
        handler.sendEmptyMessage(300);
    }

    /**
     *  改变
     * @param oldPosition
     * @param newPosition
     */
    protected void onMove(int oldPosition, int newPosition){

    }

    /**
     *  拖动开始
     */
    protected void onDragStart() {

    }

    /**
     *  拖动结束
     */
    protected void onDragEnd() {

    }
}
