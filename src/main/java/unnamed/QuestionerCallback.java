package unnamed;

/**
 * The owner of a request (an activity, a fragment or a service). ApiClient delivers a response
 * only while responseCallbackable() is true, and reports errors the questioner answers for.
 */
public interface QuestionerCallback {
    String giveRequestId();

    boolean responseCallbackable();

    boolean questionerResponsable();

    void onQuestionerError(int errorCode, String errorMsg);

    void onQuestionerResponseSuccess();
}
