/*
 * Shows a queue of server-provided popups one at a time on an activity and treats app_update
 * entries as update prompts. The list is copied into mPopups, and mCurrentIndex starts at -1. Each
 * dispatchNextPopup call advances the index through hasMorePopups and shows that entry, and every
 * dismissed or skipped entry dispatches again. The chain ends when the index passes the end of the
 * list and the final callback runs. App-update entries launch NewVersionUpdateActivity, the two
 * headset entries are gated by counters in SP, and other entries build their dialog class by
 * reflection.
 */
package cn.fenvatec.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.PopupResult.Popup;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AskHeadsetDialog;
import unnamed.AskHeadsetPrizeDialog;
import unnamed.DefaultPopupDialog;
import unnamed.PopupDialog;

public final class PopupDialogUtils {
    public enum PopupType {
        NONE("none", null),
        DEFAULT("__default__", DefaultPopupDialog.class),
        ASK_HEADSET("ask_headset", AskHeadsetDialog.class),
        ASK_HEADSET_PRIZE("ask_headset_prize", AskHeadsetPrizeDialog.class);

        private String mName;
        private Class<? extends PopupDialog> mDialog;

        private PopupType(String name, Class<? extends PopupDialog> dialog) {
            mName = name;
            mDialog = dialog;
        }

        public static PopupType[] allTypes() {
            return new PopupType[] {
                    NONE, DEFAULT, ASK_HEADSET, ASK_HEADSET_PRIZE
            };
        }

        /**
         * Null, empty and unknown names all give NONE, and matching is case-sensitive:
         * "ask_headset" gives ASK_HEADSET but "Ask_Headset" gives NONE.
         */
        public static PopupType fromName(String name) {
            if (TextUtils.isEmpty(name)) {
                return NONE;
            }
            PopupType[] types = allTypes();
            for (PopupType type : types) {
                if (type.mName.equals(name)) {
                    return type;
                }
            }
            return NONE;
        }

        public Class<? extends PopupDialog> getDialog() {
            return mDialog;
        }
    }
    /**
     * Only handleAppUpdate reads this reference; showing dialogs uses the activity passed in on
     * each call.
     */
    public SoftReference<BaseActivity> mActivityRef;
    public List<Popup> mPopups;

    /**
     * -1 means the queue is before its first entry; hasMorePopups increments before checking, so
     * the first dispatch shows index 0.
     */
    public int mCurrentIndex;

    public static void dispatchNext(PopupDialogUtils utils, BaseActivity activity, Runnable onDismissed) {
        utils.dispatchNextPopup(activity, onDismissed);
    }

    /**
     * hasMorePopups advances the index as a side effect, so every call here moves the queue
     * forward by exactly one entry.
     */
    public final void dispatchNextPopup(BaseActivity activity, Runnable onDismissed) {
        if (hasMorePopups()) {
            showCurrentPopup(activity, onDismissed);
        } else if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /**
     * 检查弹框是否可以显示（询问是否戴耳机弹框）
     * @param popup 弹框Popup
     * @return true:可以显示弹框 false:不可显示弹框
     */
    public final boolean checkAskHeadset(Popup popup) {
        if (popup == null) return false;
        // Popups with other names pass. For ask_headset the answer is read before the counter is
        // incremented, and the counter goes up whether or not the popup ends up shown.
        if (!PopupType.ASK_HEADSET.mName.equals(popup.getName())) return true;
        boolean should = SP.getInstance().shouldAskHeadset();
        SP.getInstance().incrementAskHeadsetCount();
        return should;
    }

    /**
     * 检查弹框是否可以显示（询问是否中奖耳机弹框）
     * @param popup 弹框Popup
     * @return true:可以显示弹框 false:不可显示弹框
     */
    public final boolean checkAskHeadsetPrize(Popup popup) {
        if (popup == null) return false;
        // Same rule as checkAskHeadset, using the prize counter.
        if (!PopupType.ASK_HEADSET_PRIZE.mName.equals(popup.getName())) return true;
        boolean should = SP.getInstance().shouldAskHeadsetPrize();
        SP.getInstance().incrementAskHeadsetPrizeCount();
        return should;
    }

    /**
     * 检查并处理App更新弹框
     * @param p 弹框Popup
     * @param onDismissed 弹框Popup显示直到被Dismiss时的回调
     * @return true:已处理的更新弹框 false:未更新弹框
     */
    public final boolean handleAppUpdate(Popup p, final Runnable onDismissed) {
        if (p == null) return false;
        if (!"app_update".equals(p.getName())) return false;
        // With no activity left, the entry still counts as handled and the chain continues at
        // once.
        Activity activity = mActivityRef == null ? null : mActivityRef.get();
        if (activity == null) {
            if (onDismissed != null) {
                onDismissed.run();
            }
            return true;
        }
        PackageManager pm = activity.getPackageManager();
        String pkg = activity.getPackageName();
        // If the package lookup fails, vc stays 0, so any positive server version code counts as
        // newer.
        int vc = 0;
        try {
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            vc = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // For example, installed code 40 and popup code 41 show the prompt; a popup code of 40
        // skips it, but the method still returns true.
        if (p.getApkVersionCode() > vc) {
            // An update level of 2 forces the update. The finish callback is cleared, so
            // dismissing the dialog does not resume the chain and the queue stops here; it also
            // stops if the application instance is null, since nothing is started.
            boolean froce = p.getApkUpdate() == 2;
            Bundle bundle = new Bundle();
            bundle.putString("VersionName", p.getApkVersionName());
            bundle.putCharSequence("VersionDesc", p.getApkDescription());
            bundle.putString("Url", p.getApkUrl());
            bundle.putBoolean("FroceUpdate", froce);
            if (froce) {
                YLApplication application = (YLApplication) BaseApplication.getInstance();
                if (application != null) {
                    NewVersionUpdateActivity.setFinishCallback(null);
                    Intent intent = new Intent(activity, NewVersionUpdateActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            } else {
                // For an optional update, the chain resumes only once the update dialog is
                // dismissed.
                NewVersionUpdateActivity.setFinishCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (onDismissed != null) {
                            onDismissed.run();
                        }
                    }
                });
                Intent intent = new Intent(activity, NewVersionUpdateActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } else {
            if (onDismissed != null) {
                onDismissed.run();
            }
        }
        // Every app_update entry returns true, so showCurrentPopup never shows it as a normal
        // dialog.
        return true;
    }

    public PopupDialogUtils(BaseActivity activity) {
        mActivityRef = new SoftReference<BaseActivity>(activity);
        mPopups = new ArrayList<Popup>();
        mCurrentIndex = -1;
    }

    public void resetIndex() {
        mCurrentIndex = -1;
    }

    /**
     * The index grows even when the result is false, so it keeps climbing past the end; resetIndex
     * is needed before the list can be replayed.
     */
    public final boolean hasMorePopups() {
        if (mPopups == null) return false;
        mCurrentIndex++;
        return mCurrentIndex >= 0 && mCurrentIndex < mPopups.size();
    }

    /**
     * Replaces the list and at once handles the first app_update entry, passing no callback. The
     * index is left unchanged, so startPopups handles that entry again when the queue reaches it.
     */
    public void showPopupList(List<Popup> popups) {
        updatePopupList(popups);
        Popup popup = null;
        for (Popup p : mPopups) {
            if ("app_update".equals(p.getName())) {
                popup = p;
                break;
            }
        }
        if (popup != null) {
            handleAppUpdate(popup, null);
        }
    }

    public void updatePopupList(List<Popup> popups) {
        // A null or empty list leaves the queue empty, so the next dispatch runs the final
        // callback straight away.
        mPopups.clear();
        if (popups != null && popups.size() > 0) {
            mPopups.addAll(popups);
        }
    }

    public final void showCurrentPopup(final BaseActivity activity, final Runnable onDismissed) {
        if (mPopups == null) {
            if (onDismissed != null) {
                onDismissed.run();
            }
            return;
        }
        // An index outside the list means the queue is finished, so the final callback runs.
        if (mCurrentIndex >= 0 && mCurrentIndex < mPopups.size()) {
            Popup popup = mPopups.get(mCurrentIndex);
            if (popup == null) {
                dispatchNextPopup(activity, onDismissed);
                return;
            }
            // App-update entries are checked first; they carry a callback that continues the chain
            // once the update dialog is dealt with.
            if (handleAppUpdate(popup, new Runnable() {
                @Override
                public void run() {
                    dispatchNextPopup(activity, onDismissed);
                }
            })) {
                // 处理完app更新提示
                return;
            }
            // Entries not marked to pop are skipped without being shown.
            if (!popup.isPop()) {
                dispatchNextPopup(activity, onDismissed);
                return;
            }
            /* 弹框需要根据条件判断是否显示 */
            if (!checkAskHeadset(popup)) {
                dispatchNextPopup(activity, onDismissed);
                return;
            }
            /* 弹框需要根据条件判断是否显示 */
            if (!checkAskHeadsetPrize(popup)) {
                dispatchNextPopup(activity, onDismissed);
                return;
            }
            /* 弹框UI对应的Class */
            final Class<? extends PopupDialog> dialog = popup.getDialog();
            // An entry with no dialog class is skipped, and the chain continues.
            if (dialog == null) {
                dispatchNextPopup(activity, onDismissed);
                return;
            }
            // The dialog is built with its no-argument constructor, and the Popup is passed as a
            // parcelable argument under PopupDialog.Popup; if the class cannot be instantiated,
            // the entry is skipped and the chain goes on.
            try {
                /* 显示弹框需要的参数 */
                final PopupDialog dialogFragment = dialog.newInstance();
                Bundle bundle = new Bundle();
                bundle.putParcelable("PopupDialog.Popup", popup);
                dialogFragment.setArguments(bundle);
                // The next popup is dispatched only from this dismissal, so popups appear one
                // after another, never together.
                dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dispatchNextPopup(activity, onDismissed);
                    }
                });
                // The class simple name is used as the fragment tag.
                dialogFragment.show(activity.getSupportFragmentManager(), dialog.getSimpleName());
            } catch (InstantiationException | IllegalAccessException ignored) {
                dispatchNextPopup(activity, onDismissed);
            }
        } else {
            if (onDismissed != null) {
                onDismissed.run();
            }
        }
    }

    /**
     * popups弹框列表获取之后，可以调用此方法开始显示弹框
     * @param onDismissed 最后一个弹框显示之后，执行的回调
     */
    public void startPopups(BaseActivity activity, Runnable onDismissed) {
        // The index is not reset here, so resetIndex must come first to run an already-finished
        // queue again.
        dispatchNextPopup(activity, onDismissed);
    }
}
