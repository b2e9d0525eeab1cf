/*
 * Runs a fixed sequence of startup dialogs on an activity, one after another. Each show method
 * either shows a dialog whose dismiss listener runs the continuation it was given, or runs that
 * continuation at once when there is nothing to show, the activity is gone, or a request fails.
 * The step Runnable fields wire the methods into order: server popups, video auth tip, doctor auth
 * supplement, litpic upload, bank card setup, intent check, red packet, score. The activity is
 * held softly and re-read at each step and inside network callbacks, and checkBjcaCert is a static
 * check outside the chain.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.dialog.WSCodeRegisterSuccessDialog;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.app.result.AppConstantResult;
import cn.fenvatec.app.result.DoctorAuthStateResult;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.ScoreMessageResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VideoAuthTipResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PopupFlowHelper {
    /**
     * Soft reference so the helper does not keep the activity alive; the show methods read it with
     * get() and treat null as nothing to show, continuing the chain instead of failing.
     */
    public SoftReference<BaseActivity> activityRef;
    /**
     * Built once from the constructor's activity and reused by showPopups on every call, so its
     * popup list and index are shared across repeated flows.
     */
    public PopupDialogUtils popupUtils;
    /**
     * The video auth tip dialog currently held, or null. It is set just before showing and cleared
     * on dismiss or when the server says no tip is needed, so a later response can see that a tip
     * is already up.
     */
    public VideoAuthDialog videoAuthDialog;

    /**
     * The activity given here supplies the fragment manager for every dialog; popupUtils is built
     * from the same activity.
     */
    public PopupFlowHelper(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
        popupUtils = new PopupDialogUtils(activity);
    }

    /**
     * Returns true only when it shows the cert dialog, and then r runs when that dialog is
     * dismissed; in each false case r has already run synchronously before returning. Example:
     * answerAuth "3,8" splits into ["3","8"], the second entry sets mainAuth, and if no cert
     * exists locally the dialog is shown and true is returned.
     */
    public static boolean checkBjcaCert(BaseActivity activity, Runnable r) {
        if (activity == null) {
            if (r != null) r.run();
            return false;
        }

        // 检测是否需要筛查CA证书
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        // Missing status info becomes an empty string, whose split gives [""], so no entry matches
        // and the check is skipped.
        String answerAuth = userStatusInfo == null ? "" : userStatusInfo.getAnswerAuth();
        boolean mainAuth = false;
        // Guards a null answerAuth from the status info, which is treated the same as an empty
        // list.
        if (answerAuth != null) {
            String[] ansAuth = answerAuth.split(",");
            // Matches whole comma-separated entries with equals, so "18" or " 8" do not count; the
            // loop does not stop early, so a repeated entry changes nothing.
            for (int i = 0; i < ansAuth.length; i++) {
                if (ansAuth[i].equals("8")) {
                    mainAuth = true;
                }
            }
        }
        // 不需要筛查
        if (!mainAuth) {
            if (r != null) r.run();
            return false;
        }

        // A cert that already exists skips the dialog and continues straight away.
        if (PermissionRequester.getInstance().existsCert()) {
            if (r != null) r.run();
            return false;
        }

        CheckBjcaCertDialog dialog = new CheckBjcaCertDialog();
        // Confirming only starts the download; the chain resumes when the dialog is dismissed, not
        // when confirm is pressed.
        dialog.setOnConfirm(new Runnable() {
            @Override
            public void run() {
                PermissionRequester.downloadCert(activity);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (r != null) r.run();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "CheckBJCACertDialog");
        return true;
    }

    /**
     * Link targets for the bank card dialog; both do nothing once the soft reference has been
     * cleared.
     */
    private void openFirstWebPage() {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) return;
        SimpleWebFragment.launchWebPage(activity, WebUrls.bankCardFirstUrl);
    }

    private void openSecondWebPage() {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) return;
        SimpleWebFragment.launchWebPage(activity, WebUrls.bankCardSecondUrl);
    }

    /**
     * First step of the flow. Sends a request with an empty parameter map; a successful, non-empty
     * popup list is handed to popupUtils together with r, which then decides when r runs. Every
     * other outcome, including a null or unsuccessful result, runs r here.
     */
    public final void showPopups(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        Map<String, String> params = new HashMap<>();
        activity.request(AppCBSApi.class, "getPopupInfo", params, new ApiCallback<PopupResult>() {
            @Override
            public void onResponse(retrofit2.Call<PopupResult> call, PopupResult result) {
                if (result != null && result.isSuccess()) {
                    // Re-read because the response can arrive after the activity has been
                    // reclaimed; the shadowing local is the one used below.
                    BaseActivity activity = activityRef == null ? null : activityRef.get();
                    if (activity == null) {
                        if (r != null) r.run();
                        return;
                    }

                    List<PopupResult.Popup> popups = result.getPopups();
                    if (popups == null || popups.isEmpty()) {
                        if (r != null) r.run();
                        return;
                    }
                    // The list is replaced and the index reset before startPopups is called, and r
                    // is passed along as the continuation for the rest of the chain.
                    popupUtils.updatePopupList(popups);
                    popupUtils.resetIndex();
                    popupUtils.startPopups(activity, r);

                } else {
                    if (r != null) r.run();
                }
            }

            // Failure and no-network both continue the chain, so a network problem does not stop
            // the later steps.
            @Override
            public void onFailure(retrofit2.Call<PopupResult> call, Throwable t) {
                if (r != null) r.run();
            }

            @Override
            public void onNoNetwork(retrofit2.Call<PopupResult> call) {
                if (r != null) r.run();
            }

            // The start and waiting callbacks do nothing; only the terminal callbacks advance the
            // chain.
            @Override
            public void onRequest(retrofit2.Call<PopupResult> call) {
            }

            @Override
            public void onWaiting(retrofit2.Call<PopupResult> call) {
            }
        });
    }

    /**
     * Shows the register success dialog only when the intent's "From" extra equals
     * "ApplyDoctorFragment.Success"; the constant is on the left, so a missing extra falls to the
     * else branch and runs r. The goto action opens the register success page, and r runs on
     * dismiss.
     */
    public final void showRegisterSuccess(Intent intent, final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        if (intent == null) {
            if (r != null) r.run();
            return;
        }

        String from = intent.getStringExtra("From");
        if ("ApplyDoctorFragment.Success".equals(from)) {
            WSCodeRegisterSuccessDialog dialog = new WSCodeRegisterSuccessDialog();
            dialog.setGotoAction(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = activityRef == null ? null : activityRef.get();
                    SimpleWebFragment.launchWebPage(activity, WebUrls.registerSuccessUrl);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (r != null) r.run();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "WSCodeRegisterSuccessDialog");
        } else {
            if (r != null) r.run();
        }
    }

    /**
     * Uses the activity's current intent, so the register success check depends on how the
     * activity was last started.
     */
    public final void handleIntent(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        } else {
            showRegisterSuccess(activity.getIntent(), r);
        }
    }

    /**
     * Asks the server for supplement state. Continues at once unless the result is successful and
     * hasNeedSupplement is true; then step 1 shows the need-supplement dialog, step 3 shows the
     * fail dialog, and 0, 2 or any other value continue without a dialog. Example: a successful
     * result needing supplement with step 3 shows the fail dialog, while the same result with step
     * 2 shows nothing.
     */
    public final void showDoctorAuthSupplement(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        Map<String, String> params = new HashMap<>();
        activity.request(AppCBSApi.class, "getDoctorAuthSupplementInfo", params, new ApiCallback<DoctorAuthStateResult>() {
            @Override
            public void onResponse(retrofit2.Call<DoctorAuthStateResult> call, DoctorAuthStateResult result) {
                if (result == null || !result.isSuccess() || !result.hasNeedSupplement()) {
                    if (r != null) r.run();
                    return;
                } else {
                    int step = result.getNeedStepType();
                    if (step == 0) {
                        if (r != null) r.run();
                        return;
                    } else if (step == 1) {
                        // Only the step 1 dialog receives the doctor name as an argument.
                        Bundle args = new Bundle();
                        args.putString("DoctorName", result.getName());
                        UCDoctorAuthNeedSupplementDialog dialog = new UCDoctorAuthNeedSupplementDialog();
                        dialog.setArguments(args);
                        // Both step dialogs open the same supplement page on confirm and resume
                        // the chain only on dismiss.
                        dialog.setOnConfirm(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity activity = activityRef == null ? null : activityRef.get();
                                SimpleWebFragment.launchWebPage(activity, WebUrls.doctorAuthSupplementUrl);
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (r != null) r.run();
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager(), "UCDoctorAuthNeedSupplementDialog");
                    } else if (step == 2) {
                        if (r != null) r.run();
                    } else if (step == 3) {
                        UCDoctorAuthSupplementFailDialog dialog = new UCDoctorAuthSupplementFailDialog();
                        dialog.setOnConfirm(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity activity = activityRef == null ? null : activityRef.get();
                                SimpleWebFragment.launchWebPage(activity, WebUrls.doctorAuthSupplementUrl);
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (r != null) r.run();
                            }
                        });
                        dialog.show(activity.getSupportFragmentManager(), "UCDoctorAuthSupplementFailDialog");
                    } else {
                        if (r != null) r.run();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DoctorAuthStateResult> call, Throwable t) {
                if (r != null) r.run();
            }

            @Override
            public void onNoNetwork(retrofit2.Call<DoctorAuthStateResult> call) {
                if (r != null) r.run();
            }

            @Override
            public void onRequest(retrofit2.Call<DoctorAuthStateResult> call) {
            }

            @Override
            public void onWaiting(retrofit2.Call<DoctorAuthStateResult> call) {
            }
        });
    }

    /**
     * Works from cached data only, with no request. Shows the dialog only when the cached status
     * info exists with isAlertAuth true and the cached bank words are present and valid; any other
     * case runs r at once.
     */
    public void showBankCardSetup(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo == null) {
            if (r != null) r.run();
            return;
        } else if (!userStatusInfo.isAlertAuth()) {
            if (r != null) r.run();
            return;
        }

        // 银行卡提示Words
        AppConstantResult.BankWords bankWords = SP.getInstance().getBankWords();
        if (bankWords == null || !bankWords.isValid()) {
            if (r != null) r.run();
            return;
        }

        Bundle args = new Bundle();
        // Bank words travel as a Parcelable, while the card bank and authorization statuses come
        // from the same cached status snapshot checked above.
        args.putParcelable("BankWords", bankWords);
        args.putInt("CardBankStatus", userStatusInfo.getCardBankStatus());
        args.putInt("AuthorizationStatus", userStatusInfo.getDkDjAuthorizationStatus());
        ICSetBankCardDialog dialog = new ICSetBankCardDialog();
        dialog.setArguments(args);
        // The two link clicks open the first and second bank card pages; r runs on dismiss through
        // runOnDismiss.
        dialog.setOnFirstLinkClick(() -> openFirstWebPage());
        dialog.setOnSecondLinkClick(() -> openSecondWebPage());
        dialog.setOnDismissListener((di) -> {
            runOnDismiss(r, di);
        });
        dialog.show(activity.getSupportFragmentManager(), "ICSetBankCardDialog");
    }

    /**
     * Static adapter for dismiss listeners: the dialog argument is ignored and only r is run, if
     * present.
     */
    public static void runOnDismiss(Runnable r, DialogInterface dialog) {
        if (r != null) r.run();
    }

    /**
     * Asks the server whether to show the video auth tip. When it says yes and no tip dialog is
     * held, shows one and stores it in videoAuthDialog; when it says no, dismisses any held
     * dialog, clears the field and runs r; an unsuccessful or null result just runs r.
     */
    public void showVideoAuthTip(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        Map<String, String> params = new HashMap<>();
        activity.request(AppCBSApi.class, "getVideoAuthTip", params, new ApiCallback<VideoAuthTipResult>() {
            @Override
            public void onResponse(retrofit2.Call<VideoAuthTipResult> call, VideoAuthTipResult result) {
                if (result != null && result.isSuccess()) {
                    if (result.isPopup()) {
                        // 已有弹窗正在显示
                        if (videoAuthDialog != null) {
                            // Returns without showing another dialog and without running r, so
                            // this call leaves continuing to the held dialog's own dismiss
                            // listener.
                            return;
                        }

                        BaseActivity activity = activityRef == null ? null : activityRef.get();
                        if (activity == null) {
                            if (r != null) r.run();
                            return;
                        }

                        Bundle args = new Bundle();
                        args.putString("Title", result.getTitle());
                        args.putString("Content", result.getContent());
                        // Assigned before show, so a response handled while this dialog is on
                        // screen already sees it as held.
                        videoAuthDialog = new VideoAuthDialog();
                        videoAuthDialog.setArguments(args);
                        videoAuthDialog.setOnConfirm(() -> openAuthVideo(activity));
                        // The dismiss listener clears the field before running r, so a later call
                        // can show a new tip.
                        videoAuthDialog.setOnDismissListener((di) ->
                                clearVideoAuthAndContinue(r, di));
                        videoAuthDialog.show(activity.getSupportFragmentManager(), "VideoAuthTipDialog");
                    } else {
                        if (videoAuthDialog != null) {
                            try {
                                // dismissAllowingStateLoss lets the dismissal go through even
                                // after the activity has saved its state; any exception is
                                // swallowed so the field is still cleared and r still runs.
                                videoAuthDialog.dismissAllowingStateLoss();
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                        videoAuthDialog = null;
                        if (r != null) r.run();
                    }
                } else {
                    if (r != null) r.run();
                }
            }

            // Does nothing once the soft reference is cleared; otherwise opens the auth video page
            // of type 2 with the activity captured when the response arrived.
            private void openAuthVideo(BaseActivity activity) {
                BaseActivity current = activityRef == null ? null : activityRef.get();
                if (current == null) return;
                UCDoctorAuthVideoFragment.openWebPageByType(activity, 2);
            }

            // Clears the held dialog first, then continues the chain.
            private void clearVideoAuthAndContinue(Runnable r, DialogInterface dialog) {
                videoAuthDialog = null;
                if (r != null) r.run();
            }

            @Override
            public void onFailure(retrofit2.Call<VideoAuthTipResult> call, Throwable t) {
                if (r != null) r.run();
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoAuthTipResult> call) {
                if (r != null) r.run();
            }

            @Override
            public void onRequest(retrofit2.Call<VideoAuthTipResult> call) {
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoAuthTipResult> call) {
            }
        });
    }

    /**
     * Requires a MainActivity because the dialog's dismiss action calls its gallery picker; a null
     * activity also fails instanceof and continues. Shows only when the SP enabled flag is set and
     * the status info has ugc auth but no video litpic.
     */
    public final void showLitpicUpload(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (!(activity instanceof MainActivity)) {
            if (r != null) r.run();
            return;
        }

        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        boolean litpic = userStatusInfo != null && userStatusInfo.isUgcAuth() && !userStatusInfo.hasVideoLitpic();
        if (!SP.getInstance().isEnabled() || !litpic) {
            if (r != null) r.run();
            return;
        }

        // The flag is cleared before showing, so later flows skip this dialog while it stays
        // false, whether or not an image was picked.
        SP.getInstance().setEnabled(false);
        CheckUserLitpicDialog dialog = new CheckUserLitpicDialog();
        // The dismiss action opens the gallery picker; r is run separately by the dismiss listener
        // below.
        dialog.setDismissAction(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) activity).pickImageFromGallery();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (r != null) r.run();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "CheckUserLitpicDialog");
    }

    /**
     * Shows the score dialog only for a successful result whose show() is true, passing the score
     * as an int argument; r runs on dismiss, or at once in every other case.
     */
    public final void showScore(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        Map<String, String> params = new HashMap<>();
        activity.request(AppCBSApi.class, "getScoreMessage", params, new ApiCallback<ScoreMessageResult>() {
            @Override
            public void onResponse(retrofit2.Call<ScoreMessageResult> call, ScoreMessageResult result) {
                if (result == null || !result.isSuccess() || !result.show()) {
                    if (r != null) r.run();
                    return;
                }

                BaseActivity activity = activityRef == null ? null : activityRef.get();
                if (activity == null) {
                    if (r != null) r.run();
                    return;
                }

                Bundle args = new Bundle();
                args.putInt("Score", result.getScore());
                ScoreDialog dialog = new ScoreDialog();
                dialog.setArguments(args);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (r != null) r.run();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "ScoreDialog");
            }

            @Override
            public void onFailure(retrofit2.Call<ScoreMessageResult> call, Throwable t) {
                if (r != null) r.run();
            }

            @Override
            public void onNoNetwork(retrofit2.Call<ScoreMessageResult> call) {
                if (r != null) r.run();
            }

            @Override
            public void onRequest(retrofit2.Call<ScoreMessageResult> call) {
            }

            @Override
            public void onWaiting(retrofit2.Call<ScoreMessageResult> call) {
            }
        });
    }

    /**
     * Picks one of three dialogs by the type string: "1", "2" and "3" select the none, ing and
     * done dialogs, each given the result's red packet info and resuming r on dismiss. Any other
     * type, including null, runs r at once. Example: type "2" shows RedPacketIngDialog.
     */
    public final void showRedPacket(final Runnable r) {
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (r != null) r.run();
            return;
        }

        Map<String, String> params = new HashMap<>();
        activity.request(AppCBSApi.class, "getRedPacketInfos", params, new ApiCallback<RedPacketResult>() {
            @Override
            public void onResponse(retrofit2.Call<RedPacketResult> call, RedPacketResult result) {
                if (result == null || !result.isSuccess()) {
                    if (r != null) r.run();
                    return;
                }

                // Re-read after the response, since the activity may have been reclaimed while the
                // request was in flight.
                BaseActivity activity = activityRef == null ? null : activityRef.get();
                if (activity == null) {
                    if (r != null) r.run();
                    return;
                }

                String type = result.getType();
                if ("1".equals(type)) {
                    RedPacketNoneDialog dialog = new RedPacketNoneDialog();
                    dialog.setRedPacketInfo(result.getRedPacketInfo());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (r != null) r.run();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "RedPacketNoneDialog");
                } else if ("2".equals(type)) {
                    RedPacketIngDialog dialog = new RedPacketIngDialog();
                    dialog.setRedPacketInfo(result.getRedPacketInfo());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (r != null) r.run();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "RedPacketIngDialog");
                } else if ("3".equals(type)) {
                    RedPacketDoneDialog dialog = new RedPacketDoneDialog();
                    dialog.setRedPacketInfo(result.getRedPacketInfo());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (r != null) r.run();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "RedPacketDoneDialog");
                } else {
                    if (r != null) r.run();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<RedPacketResult> call, Throwable t) {
                if (r != null) r.run();
            }

            @Override
            public void onNoNetwork(retrofit2.Call<RedPacketResult> call) {
                if (r != null) r.run();
            }

            @Override
            public void onRequest(retrofit2.Call<RedPacketResult> call) {
            }

            @Override
            public void onWaiting(retrofit2.Call<RedPacketResult> call) {
            }
        });
    }


    // 各弹窗按顺序依次展示，前一个结束后再展示下一个
    public Runnable videoAuthStep = new Runnable() {
        // Each step's run reads the next step field only when called, so referring to fields
        // declared further down works; the chain starts after construction, when all of them are
        // set.
        @Override
        public void run() {
            showVideoAuthTip(doctorAuthStep);
        }
    };

    /**
     * Doctor auth supplement, then litpic upload.
     */
    public Runnable doctorAuthStep = new Runnable() {
        @Override
        public void run() {
            showDoctorAuthSupplement(litpicStep);
        }
    };

    /**
     * Litpic upload, then bank card setup.
     */
    public Runnable litpicStep = new Runnable() {
        @Override
        public void run() {
            showLitpicUpload(bankCardStep);
        }
    };

    /**
     * Bank card setup, then the intent check.
     */
    public Runnable bankCardStep = new Runnable() {
        @Override
        public void run() {
            showBankCardSetup(intentStep);
        }
    };

    /**
     * Register success check from the intent, then the red packet.
     */
    public Runnable intentStep = new Runnable() {
        @Override
        public void run() {
            handleIntent(redPacketStep);
        }
    };

    /**
     * Red packet, then score.
     */
    public Runnable redPacketStep = new Runnable() {
        @Override
        public void run() {
            showRedPacket(scoreStep);
        }
    };

    /**
     * Score is the last dialog; it continues into the no-op step.
     */
    public Runnable scoreStep = new Runnable() {
        @Override
        public void run() {
            showScore(noopStep);
        }
    };

    /**
     * Ends the chain, so showScore can run its continuation on every path like the other steps
     * without a null check mattering.
     */
    public Runnable noopStep = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * popupsStep has the same effect as startFlow() and is not referenced anywhere in this class.
     */
    private final Runnable popupsStep = new Runnable() {
        @Override
        public void run() {
            showPopups(videoAuthStep);
        }
    };

    /**
     * Each call starts a full pass from the server popups; nothing here prevents a second pass
     * from running alongside one already in progress, apart from the videoAuthDialog check.
     */
    public void startFlow() {
        // 首先请求张贴
        showPopups(videoAuthStep);
    }
}
