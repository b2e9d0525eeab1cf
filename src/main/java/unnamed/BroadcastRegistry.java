package unnamed;

/**
 * The local broadcasts (and their bundle keys) between the case-share screens: the case-share
 * list and its tabs (waiting, passed, sent back, online), the players, the appeal and recall
 * dialogs, and the case-share recorder and its review pages (CloseBroadcast). The callers name
 * the same action or key in several ways; each name below gives the one value.
 */
public final class BroadcastRegistry {
    // The values.
    static final String LIST_STATUS = "CaseShareListStatusChanged";
    /**
     * Every public name below returns one of these constants, so changing a value here changes it
     * for all senders and receivers at once.
     */
    static final String KEY_LIST_STATUS = "ListStatus";
    static final String PLAY_VIDEO = "CaseSharePlayVideo";
    static final String PLAY_PORTRAIT_VIDEO = "CaseSharePlayPortraitVideo";
    static final String KEY_TITLE = "Title";
    static final String KEY_VIDEO_URL = "VideoUrl";
    /**
     * Reached only through doneTypeKey and keyReviewStatus.
     */
    static final String KEY_REVIEW_STATUS = "ReviewStatus";
    static final String KEY_ONLINE_URL = "OnlineH5Url";
    static final String APPEAL = "CaseShareAppeal";
    /**
     * Reached only through Pages.appealEvent; the other appeal names give APPEAL.
     */
    static final String APPEAL_SUCCESS = "CaseShareAppealSuccess";
    static final String KEY_AID = "AnswerId";
    static final String KEY_APPEAL_CONTENT = "AppealContent";
    static final String KEY_POSITION = "Position";
    static final String WITHDRAW = "CaseShareWithdraw";
    /**
     * The withdraw bundles use these plain keys: Status, Reason, Refuse and Source.
     */
    static final String KEY_WITHDRAW_STATUS = "Status";
    static final String KEY_WITHDRAW_REASON = "Reason";
    static final String KEY_WITHDRAW_REFUSE = "Refuse";
    static final String KEY_SOURCE = "Source";
    static final String WAI_CHANGED = "CaseShareWaiListChanged";
    static final String PASS_CHANGED = "CaseSharePassListChanged";
    static final String RE_CHANGED = "CaseShareReListChanged";
    /**
     * Reached only through CloseBroadcast.actionOnlineListChanged.
     */
    static final String ONLINE_CHANGED = "CaseShareOnlineListChanged";
    static final String CASE_SHARE_CHANGED = "CaseShareChanged";
    /**
     * Reached only through CloseBroadcast.getAction.
     */
    static final String CLOSE = "CaseShareVideoClose";

    // The names the waiting tab uses.
    public static final String listStatusAction = LIST_STATUS;
    public static final String statusKey = KEY_LIST_STATUS;
    /**
     * Actions of the list-changed broadcasts; a recall message also carries one under Source (see
     * defaultRecallId).
     */
    public static final String passValue = PASS_CHANGED;
    public static final String waiValue = WAI_CHANGED;
    public static final String reValue = RE_CHANGED;
    public static final String aidKey = KEY_AID;
    public static final String appealContentKey = KEY_APPEAL_CONTENT;
    public static final String appealAction = APPEAL;
    public static final String titleKey = KEY_TITLE;
    public static final String urlKey = KEY_VIDEO_URL;
    public static final String videoPlayAction = PLAY_VIDEO;
    public static final String portraitPlayAction = PLAY_PORTRAIT_VIDEO;
    public static final String withdrawAction = WITHDRAW;
    public static final String withdrawStatusKey = KEY_WITHDRAW_STATUS;
    public static final String withdrawReasonKey = KEY_WITHDRAW_REASON;
    public static final String withdrawRefuseKey = KEY_WITHDRAW_REFUSE;
    /**
     * The same Source key as recallIdKey and keySource.
     */
    public static final String withdrawTypeKey = KEY_SOURCE;

    /** The names the sent-back tab uses. */
    public static final Pages closeBroadcast = new Pages();

    private BroadcastRegistry() {
    }

    // The names the case-share list uses.
    public static String statusUpdateAction() {
        return LIST_STATUS;
    }

    /**
     * The same ListStatus key as statusKey and keyListStatus.
     */
    public static String parcelableKey() {
        return KEY_LIST_STATUS;
    }

    public static String openVideoAction() {
        return PLAY_VIDEO;
    }

    public static String openPortraitAction() {
        return PLAY_PORTRAIT_VIDEO;
    }

    public static String titleKey() {
        return KEY_TITLE;
    }

    public static String videoUrlKey() {
        return KEY_VIDEO_URL;
    }

    /**
     * Gives the ReviewStatus key, not the list status key.
     */
    public static String doneTypeKey() {
        return KEY_REVIEW_STATUS;
    }

    public static String onlineH5UrlKey() {
        return KEY_ONLINE_URL;
    }

    public static String appealAction() {
        return APPEAL;
    }

    public static String answerIdKey() {
        return KEY_AID;
    }

    public static String appealContentKey() {
        return KEY_APPEAL_CONTENT;
    }

    public static String appealIndexKey() {
        return KEY_POSITION;
    }

    public static String recallAction() {
        return WITHDRAW;
    }

    public static String recallStatusKey() {
        return KEY_WITHDRAW_STATUS;
    }

    public static String recallReasonKey() {
        return KEY_WITHDRAW_REASON;
    }

    public static String recallRefuseKey() {
        return KEY_WITHDRAW_REFUSE;
    }

    /**
     * The Source key; its value names the list to refresh, else defaultRecallId applies.
     */
    public static String recallIdKey() {
        return KEY_SOURCE;
    }

    /** The list refreshed after a recall when the message names none: the waiting tab. */
    public static String defaultRecallId() {
        return WAI_CHANGED;
    }

    /**
     * The same action as actionCaseShareChanged and Pages.reviewEvent.
     */
    public static String filterRefreshAction() {
        return CASE_SHARE_CHANGED;
    }

    /** The names the passed and online tabs and the case-share recorder use. */
    public static final class CloseBroadcast {
        private CloseBroadcast() {
        }

        /** Closes the case-share recorder once its video was committed. */
        public static String getAction() {
            return CLOSE;
        }

        /**
         * Apart from getAction, every method here repeats a value the outer names already give.
         */
        public static String actionListStatusChanged() {
            return LIST_STATUS;
        }

        public static String keyListStatus() {
            return KEY_LIST_STATUS;
        }

        public static String actionPlayHorizontalVideo() {
            return PLAY_VIDEO;
        }

        public static String actionPlayVerticalVideo() {
            return PLAY_PORTRAIT_VIDEO;
        }

        public static String keyVideoTitle() {
            return KEY_TITLE;
        }

        public static String keyVideoUrl() {
            return KEY_VIDEO_URL;
        }

        public static String keyReviewStatus() {
            return KEY_REVIEW_STATUS;
        }

        public static String keyOnlineVideoUrl() {
            return KEY_ONLINE_URL;
        }

        public static String actionOpenWithdraw() {
            return WITHDRAW;
        }

        public static String keyAid() {
            return KEY_AID;
        }

        public static String keyWithdrawStatus() {
            return KEY_WITHDRAW_STATUS;
        }

        public static String keyWithdrawReason() {
            return KEY_WITHDRAW_REASON;
        }

        public static String keyWithdrawRefuse() {
            return KEY_WITHDRAW_REFUSE;
        }

        public static String keySource() {
            return KEY_SOURCE;
        }

        public static String actionPassListChanged() {
            return PASS_CHANGED;
        }

        public static String actionOnlineListChanged() {
            return ONLINE_CHANGED;
        }

        public static String actionCaseShareChanged() {
            return CASE_SHARE_CHANGED;
        }
    }

    /** The same values under the sent-back tab's names. */
    public static final class Pages {
        /**
         * Package-private; the one instance is BroadcastRegistry.closeBroadcast, and it holds no
         * state.
         */
        Pages() {
        }

        public String statusKey() {
            return KEY_LIST_STATUS;
        }

        public String statusPage() {
            return LIST_STATUS;
        }

        /**
         * APPEAL_SUCCESS, not the APPEAL action that appealPage returns.
         */
        public String appealEvent() {
            return APPEAL_SUCCESS;
        }

        /**
         * Gives the sent-back list's changed action, not WITHDRAW.
         */
        public String withdrawEvent() {
            return RE_CHANGED;
        }

        /**
         * The same action as filterRefreshAction.
         */
        public String reviewEvent() {
            return CASE_SHARE_CHANGED;
        }

        public String aidKey() {
            return KEY_AID;
        }

        public String appealContentKey() {
            return KEY_APPEAL_CONTENT;
        }

        public String positionKey() {
            return KEY_POSITION;
        }

        public String appealPage() {
            return APPEAL;
        }

        public String titleKey() {
            return KEY_TITLE;
        }

        public String videoUrlKey() {
            return KEY_VIDEO_URL;
        }

        public String videoPlayerPage() {
            return PLAY_VIDEO;
        }

        public String portraitPlayerPage() {
            return PLAY_PORTRAIT_VIDEO;
        }
    }
}
