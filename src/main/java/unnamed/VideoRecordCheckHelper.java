/*
 * Checks with the server whether the user may record a video before opening a recording screen,
 * with one static entry point for case-share, media and pharma-linked recording. Each check calls
 * f.request with an endpoint name and a parameter map, and an ApiCallback shows the loading
 * indicator while the request waits. On success the callback copies limits and beautify values
 * from the result into the static AppInitializer and the SP singleton, then starts the matching
 * activity. Failure codes lead to dialogs, a network error toast or a return to MainActivity. The
 * class holds no state; later screens read what was written to AppInitializer and SP.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.workstation.WSCaseShareVideoActivity;
import cn.fenvatec.app.workstation.WSCaseShareVideoHelperActivity;
import cn.fenvatec.app.workstation.WSCaseShareVideoHelperFragment;
import cn.fenvatec.app.workstation.WSCaseShareVideoVerticalHelperActivity;
import cn.fenvatec.app.workstation.WSCaseShareVideoVerticalHelperFragment;
import cn.fenvatec.app.workstation.mediavideos.WSMediaVideoActivity;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordDetailActivity;
import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VideoRecordCheckHelper {

    /**
     * Sends the case-share check and, on success, opens either a tutorial fragment or the
     * case-share recording activity, depending on videoStudyStatus().
     */
    public static void checkCaseShareVideoRecord(final BaseFragment f, String aid) {
        Map<String, String> api = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so an absent or blank aid is left out of
        // the request.
        if (!TextUtils.isEmpty(aid)) {
            api.put("aid", aid);
        }
        f.request(AppCBSApi.class,"checkCaseShareVideoRecord", api, new ApiCallback<VideoRecordCheckResult>() {
            @Override
            public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult result) {
                // Hides the indicator shown by onRequest before any branch, so every response
                // path, the null result included, clears it.
                f.hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // The max duration goes to both AppInitializer and SP, but the min
                        // duration goes only to SP.
                        AppInitializer.setRecordDurationMax(result.getBingliDurationMax());
                        SP.getInstance().setCaseShareDurationMax(result.getBingliDurationMax());
                        SP.getInstance().setCaseShareDurationMin(result.getBingliDurationMin());
                        SP.getInstance().saveVideoBeautifySettings(result);
                        SP.getInstance().saveVideoNsLevel(result);
                        // Called after the two SP saves. It pushes the beautify values into
                        // AppInitializer, so both stores hold the server's settings before any
                        // screen opens.
                        VideoRecordCheckHelper.applyRecordSettings(result);
                        if (result.videoStudyStatus()) {//教程
                            Bundle bundle = new Bundle();
                            // Only the exact string "1" picks the horizontal tutorial with
                            // getVideoStudyUrl. Any other value, such as "0", picks the vertical
                            // fragment with getVideoVerticalStudyUrl.
                            if(result.getFlipScreens().equals("1")){
                                bundle.putString("VideoUrl",result.getVideoStudyUrl());
                                f.startFragment(WSCaseShareVideoHelperFragment.class, WSCaseShareVideoHelperActivity.class, bundle);
                            }else {
                                bundle.putString("VideoUrl",result.getVideoVerticalStudyUrl());
                                f.startFragment(WSCaseShareVideoVerticalHelperFragment.class, WSCaseShareVideoVerticalHelperActivity.class, bundle);
                            }

                        } else {//拍摄
                            // The record type is written to shared static state before the
                            // activity starts, so it is already set when the new screen is
                            // created.
                            AppInitializer.setRecordType("case");
                            // flipScreens is stored in SP and also sent as an intent extra, so the
                            // recording screen can read it either way.
                            SP.getInstance().setFlipScreens(result.getFlipScreens());
                            Intent intent = new Intent(f.getContext(), WSCaseShareVideoActivity.class);
                            intent.putExtra("title", result.getVideoShareTitle());
                            intent.putExtra("time", result.getVideoShareTime());
                            // Both tutorial URLs are passed whatever the flipScreens value, so the
                            // recording screen can offer either one.
                            intent.putExtra("flipScreens",result.getFlipScreens());
                            intent.putExtra("isShowBtn",result.isShowScreenBtn());
                            intent.putExtra("videoUrl",result.getVideoStudyUrl());
                            intent.putExtra("verticalVideoUrl",result.getVideoVerticalStudyUrl());
                            // Same blank test as the request, so the recording screen gets an aid
                            // only when the server check was made with one.
                            if (!TextUtils.isEmpty(aid)) {
                                intent.putExtra("aid", aid);
                            }
                            f.startActivity(intent);
                        }
                    } else {
                        // The 45001 branch is empty only so that the generic confirm dialog at the
                        // final else is skipped for this code.
                        if (result.getCode() == 45001) {
                            // handled after this block
                        } else if (result.getCode() == 46000) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                // The dialog, and the finish() tied to it, happens only when the
                                // message is non-empty. A blank message leaves the screen open
                                // with no feedback.
                                SP.getInstance().showErrorDialog(f, m, () -> f.finish());
                            }
                        } else if (result.getCode() == 46010) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                // Offers a button labelled with video_record_str_33 whose action
                                // opens the avatar editor through SP. The fragment is not finished
                                // here.
                                SP.getInstance().showShortVideoErrorDialog(f, true, m, "", f.getResString(R.string.video_record_str_33),
                                        () -> SP.getInstance().openAvatarEditor(f));
                            }
                        } else {
                            // Any other failure code shows the message, even a null one, with a
                            // single button. Dismissing the dialog finishes the fragment.
                            f.showConfirmDialog(result.getMsg(), f.getResString(R.string.video_record_str_17), null, dialog -> f.finish());
                        }
                    }
                } else {
                    // A null body is reported with the same text as a transport failure in
                    // onFailure.
                    f.toast(f.getResString(R.string.error_network_error_tip));
                }

                // Runs after the whole success and failure block. Only a non-null result with code
                // 45001 gets through, and with a non-empty message the dialog's action opens
                // MainActivity and then finishes this screen.
                if (result != null && result.getCode() == 45001) {
                    String m = result.getMsg();
                    if (!TextUtils.isEmpty(m)) {
                        SP.getInstance().showErrorDialog(f, m, () -> {
                            f.startActivity(new Intent(f.getContext(), MainActivity.class));
                            f.finish();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
                f.hideLoading();
                // Transport errors use the generic network error text, and the user stays on the
                // current screen.
                f.toast(f.getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordCheckResult> call) {
                f.hideLoading();
                // A missing connection has its own message string, separate from the failure text.
                f.toast(f.getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<VideoRecordCheckResult> call) {
                f.showLoading();
            }

            @Override
            public void onWaiting(Call<VideoRecordCheckResult> call) {
                // Waiting is treated as a new request, so a queued call also shows the loading
                // indicator.
                onRequest(call);
            }

        });
    }

    /**
     * Sends the media check with an empty parameter map. id, title, script and from are never sent
     * to the server and are only forwarded to WSMediaVideoActivity on success.
     */
    public static void checkMediaVideoRecord(final BaseFragment f,
                                             final String id, final String title, final String script, final int from) {
        Map<String, String> api = new HashMap<>();
        f.request(AppCBSApi.class,"checkMediaVideoRecord", api, new ApiCallback<VideoRecordCheckResult>() {
            @Override
            public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult result) {
                f.hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Unlike the other two checks, this path saves no duration limits and no
                        // noise level, only the beautify settings.
                        SP.getInstance().saveVideoBeautifySettings(result);
                        VideoRecordCheckHelper.applyRecordSettings(result);
                        // The record type is set before the activity is created, as in the other
                        // checks.
                        AppInitializer.setRecordType("media");
                        Intent intent = new Intent(f.getContext(), WSMediaVideoActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("title", title);
                        intent.putExtra("script", script);
                        intent.putExtra("from", from);
                        f.startActivity(intent);
                        // The broadcast is sent right after startActivity, with no payload.
                        f.sendLocalBroadcast("mediaVideoCloseScript", null);
                    } else {
                        // Error handling matches checkCaseShareVideoRecord code for code,
                        // including the deferred 45001 case.
                        if (result.getCode() == 45001) {
                            // handled after this block
                        } else if (result.getCode() == 46000) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                SP.getInstance().showErrorDialog(f, m, () -> f.finish());
                            }
                        } else if (result.getCode() == 46010) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                SP.getInstance().showShortVideoErrorDialog(f, true, m, "", f.getResString(R.string.video_record_str_33),
                                        () -> SP.getInstance().openAvatarEditor(f));
                            }
                        } else {
                            f.showConfirmDialog(result.getMsg(), f.getResString(R.string.video_record_str_17), null, dialog -> f.finish());
                        }
                    }
                } else {
                    f.toast(f.getResString(R.string.error_network_error_tip));
                }

                // As in the case-share callback, 45001 is handled only after all other branches,
                // and only when a message is present.
                if (result != null && result.getCode() == 45001) {
                    String m = result.getMsg();
                    if (!TextUtils.isEmpty(m)) {
                        SP.getInstance().showErrorDialog(f, m, () -> {
                            f.startActivity(new Intent(f.getContext(), MainActivity.class));
                            f.finish();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
                f.hideLoading();
                f.toast(f.getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordCheckResult> call) {
                f.hideLoading();
                f.toast(f.getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<VideoRecordCheckResult> call) {
                f.showLoading();
            }

            @Override
            public void onWaiting(Call<VideoRecordCheckResult> call) {
                onRequest(call);
            }

        });
    }

    /**
     * Sends the pharma-linked check. qid is added only when id is non-empty, but pharma_id is
     * always put, even when it is null or blank.
     */
    public static void checkYaoQiVideoRecord(final BaseFragment f,
                                             final String id, final String title, final int script_status, final String script, final String pharma_id) {
        Map<String, String> api = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            api.put("qid", id);
        }
        api.put("pharma_id", pharma_id);
        // The callback is stored in a local and passed to f.request at the end. Its success path
        // does the same saves as the case-share check, without the tutorial branch.
        ApiCallback cb = new ApiCallback<VideoRecordCheckResult>() {
            @Override
            public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult result) {
                f.hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        AppInitializer.setRecordDurationMax(result.getBingliDurationMax());
                        SP.getInstance().setCaseShareDurationMax(result.getBingliDurationMax());
                        SP.getInstance().setCaseShareDurationMin(result.getBingliDurationMin());
                        SP.getInstance().saveVideoBeautifySettings(result);
                        SP.getInstance().saveVideoNsLevel(result);
                        VideoRecordCheckHelper.applyRecordSettings(result);
                        // This path sets the record type "ugc", and the intent uses
                        // f.getActivity() rather than f.getContext().
                        AppInitializer.setRecordType("ugc");
                        Intent intent = new Intent(f.getActivity(), WSYaoQiVideoRecordDetailActivity.class);
                        // The extra keys "Id" and "Title" are capitalized, unlike the lowercase
                        // keys in the media check, so the receiving activity must read these exact
                        // names.
                        intent.putExtra("Id", id);
                        intent.putExtra("Title", title);
                        intent.putExtra("script", script);
                        // script_status is an int extra, so the receiver must read it with an int
                        // getter.
                        intent.putExtra("script_status", script_status);
                        f.startActivity(intent);
                    } else {
                        if (result.getCode() == 45001) {
                            // handled after this block
                        } else if (result.getCode() == 46000) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                SP.getInstance().showErrorDialog(f, m, () -> f.finish());
                            }
                        } else if (result.getCode() == 46010) {
                            String m = result.getMsg();
                            if (!TextUtils.isEmpty(m)) {
                                SP.getInstance().showShortVideoErrorDialog(f, true, m, "", f.getResString(R.string.video_record_str_33),
                                        () -> SP.getInstance().openAvatarEditor(f));
                            }
                        } else {
                            f.showConfirmDialog(result.getMsg(), f.getResString(R.string.video_record_str_17), null, dialog -> f.finish());
                        }
                    }
                } else {
                    f.toast(f.getResString(R.string.error_network_error_tip));
                }

                if (result != null && result.getCode() == 45001) {
                    String m = result.getMsg();
                    if (!TextUtils.isEmpty(m)) {
                        SP.getInstance().showErrorDialog(f, m, () -> {
                            f.startActivity(new Intent(f.getContext(), MainActivity.class));
                            f.finish();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
                f.hideLoading();
                f.toast(f.getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordCheckResult> call) {
                f.hideLoading();
                f.toast(f.getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<VideoRecordCheckResult> call) {
                f.showLoading();
            }

            @Override
            public void onWaiting(Call<VideoRecordCheckResult> call) {
                onRequest(call);
            }

        };

        // The request starts only here, after the callback and both parameters are in place.
        f.request(AppCBSApi.class,"yaoQiCheckVideoRecord", api, cb);
    }

    /**
     * Delegates entirely to saveBeautifySettings. All three checks call this entry point, so a
     * setting added there reaches every recording type.
     */
    public static void applyRecordSettings(VideoRecordCheckResult result) {
        saveBeautifySettings(result);
    }

    /**
     * Copies each beautify and face value from the result into static AppInitializer setters, with
     * no null checks. The result must be non-null, and callers call this only after isSuccess() on
     * a non-null result.
     */
    public static void saveBeautifySettings(VideoRecordCheckResult result) {
        AppInitializer.setBeautifyModeOn(result.getBeautify_mode_on_new());
        AppInitializer.setFaceEyeStrength(result.getFace_eyestrength());
        AppInitializer.setFaceThinning(result.getFace_thinning());
        AppInitializer.setFaceNarrow(result.getFace_narrow());
        AppInitializer.setFaceChin(result.getFace_chin());
        AppInitializer.setFaceV(result.getFace_v());
        AppInitializer.setFaceSmall(result.getFace_small());
        AppInitializer.setFaceNose(result.getFace_nose());
        AppInitializer.setFaceForehead(result.getFace_forehead());
        AppInitializer.setFaceMouth(result.getFace_mouth());
        AppInitializer.setFacePhiltrum(result.getFace_philtrum());
        AppInitializer.setFaceLongNose(result.getFace_long_nose());
        AppInitializer.setFaceEyeSpace(result.getFace_eye_space());
        AppInitializer.setFaceSmile(result.getFace_smile());
        AppInitializer.setFaceEyeRotate(result.getFace_eye_rotate());
        AppInitializer.setFaceCanthus(result.getFace_canthus());

        // In the second group, getter and setter names differ: getRunddy feeds setRuddy and
        // getWriten feeds setWhiten. Renaming either side must keep each pair matched.
        AppInitializer.setRuddy(result.getRunddy());
        AppInitializer.setWhiten(result.getWriten());
        AppInitializer.setBlur(result.getBlur());
        AppInitializer.setSharpen(result.getSharpen());
        AppInitializer.setNewWhitenStrength(result.getNewwhitenstrength());
        AppInitializer.setQualityStrength(result.getQualitystrength());
    }
}
