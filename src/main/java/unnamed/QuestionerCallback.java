package unnamed;

import com.dalritec.core.base.BaseApplication;

/**
 * The owner of a request (an activity, a fragment or a service). ApiClient delivers a response
 * only while responseCallbackable() is true, and reports errors the questioner answers for. By
 * default a questioner is named by its class and identity, and answers for errors by handing them
 * to the application.
 */
public interface QuestionerCallback {
    default String giveRequestId() {
        // Class name plus identity hash, e.g. "a.B@1f2e3d", so two instances of one class get
        // different ids as a rule.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    boolean responseCallbackable();

    default boolean questionerResponsable() {
        return true;
    }

    default void onQuestionerError(int errorCode, String errorMsg) {
        BaseApplication app = BaseApplication.getInstance();
        // With no application instance the error is dropped.
        if (app != null) {
            app.onQuestionerError(errorCode, errorMsg);
        }
    }

    default void onQuestionerResponseSuccess() {
    }
}
