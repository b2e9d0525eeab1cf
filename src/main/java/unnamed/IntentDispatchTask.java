/*
 * Runnable that logs a line and then passes the request's context, intent and source to
 * IntentDispatcher.dispatch on the thread that runs it.
 */
package unnamed;

public class IntentDispatchTask implements Runnable {

    public final IntentRequest request;

    public IntentDispatchTask(IntentRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.log("cde handle intent in sjm");
        IntentDispatcher.dispatch(request.context, request.intent, request.source);
    }
}
