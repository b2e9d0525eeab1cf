package unnamed;

import com.dalritec.core.base.ApiClient;

/**
 * Addresses of the server's web pages (agreements, guides, help, authentication, bank card...), on
 * the same server as the API.
 */
public final class WebUrls {
    private WebUrls() {
    }

    /**
     * Reads the base URL on each call and appends "/h5/" and the name unencoded. For example, name
     * "terms" gives the base followed by "/h5/terms". A base ending in "/" yields a double slash.
     */
    public static String page(String name) {
        return ApiClient.getInstance().getBaseUrl() + "/h5/" + name;
    }

    /**
     * These constants are computed once, when WebUrls is first used, so ApiClient must already
     * have its base URL then. A later base change does not reach them, only fresh page calls.
     */
    public static final String ARTICLE_HOME_URL = page("article-home");
    public static final String AUTH_URL = page("auth");
    public static final String AUTH_VIDEO_URL = page("auth-video");
    public static final String BANK_CARD_URL = page("bank-card");
    public static final String BEST_HELP_URL = page("best-help");
    public static final String BIND_WX = page("bind-wx");
    public static final String CONSULT_ACTIVITY_URL = page("consult-activity");
    public static final String DEFAULT_URL = page("default");
    public static final String DOCTOR_AUTH = page("doctor-auth");
    public static final String DOCTOR_HOME_URL = page("doctor-home");
    public static final String EDITORIAL_URL = page("editorial");
    public static final String IDENTITY_AUTH = page("identity-auth");
    public static final String IDENTITY_INFO_PAGE = page("identity-info-page");
    public static final String ID_CARD_VERIFY = page("id-card-verify");
    public static final String INCOME_SETTING_URL = page("income-setting");
    public static final String KNOWLEDGE_SAMPLE = page("knowledge-sample");
    public static final String LIVE_URL = page("live");
    public static final String POLICY_PAGE_URL = page("policy-page");
    public static final String PRIVACY_GUIDE_URL = page("privacy-guide");
    public static final String PRIVACY_POLICY_URL = page("privacy-policy");
    public static final String QUESTION_RULE = page("question-rule");
    public static final String RECORD_HOW_TO = page("record-how-to");
    public static final String RECORD_RULE = page("record-rule");
    public static final String SERVICE_AGREEMENT_URL = page("service-agreement");
    public static final String SERVICE_PAGE = page("service-page");
    public static final String SET_BANK_CARD = page("set-bank-card");
    public static final String SHARE_PAGE_URL = page("share-page");
    public static final String TERMS_URL = page("terms");
    public static final String TEXT_ANSWER_GUIDE_ALERT_URL = page("text-answer-guide-alert");
    public static final String TEXT_ANSWER_GUIDE_URL = page("text-answer-guide");
    public static final String TEXT_HELP_URL = page("text-help");
    public static final String USER_AGREEMENT_URL = page("user-agreement");
    public static final String USER_VIDEO_PAGE = page("user-video-page");
    public static final String VIDEO_RECORD_EXAMPLE = page("video-record-example");
    public static final String VOICE_ANSWER_GUIDE_URL = page("voice-answer-guide");
    public static final String VOICE_GUIDE_URL = page("voice-guide");
    public static final String bankCardFirstUrl = page("bank-card-first");
    public static final String bankCardSecondUrl = page("bank-card-second");
    public static final String doctorAuthSupplementUrl = page("doctor-auth-supplement");
    public static final String interestUrl = page("interest");
    public static final String kpgxzUrl = page("kpgxz");
    public static final String mykpzlUrl = page("mykpzl");
    public static final String registerResultUrl = page("register-result");
    public static final String registerSuccessUrl = page("register-success");
    public static final String signAuthorizationUrl = page("sign-authorization");
    public static final String supplementBankCardUrl = page("supplement-bank-card");
    public static final String textAnswerUrl = page("text-answer");
    public static final String voiceAnswerUrl = page("voice-answer");
}
