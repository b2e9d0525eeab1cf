/*
 * Shows one answer's detail page as a short list whose rows are chosen from the answer's voice
 * status. onViewCreated reads the answer, its source tag and its answer method from the fragment
 * arguments, then starts a refresh; createRefreshCall builds the detail request, and
 * onRefreshSuccess copies the response into the public fields and sets listState to 3 so the list
 * shows three rows. getItemViewType maps each position to a view type, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder passes the shared fields to that holder's bind method.
 * The holders reach back to this fragment through getFragment for playback, the screen-on flag,
 * navigation, dialogs and the delete request.
 */
package cn.fenvatec.app.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleAudioRecorderFragment;
import cn.fenvatec.app.base.SimplePlayerView;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.AnswerDetailResult;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.WSAnswerRequiredDetailFragment;
import cn.fenvatec.app.workstation.WSAnswerWithTextFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceRerecordContentFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceReviewFragment;
import cn.fenvatec.app.workstation.WSQuestionListFragment;
import cn.fenvatec.app.workstation.WSQuestionListRequiredFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.media.audio.AudioPlayerManager;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UIExpandTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.AppealDialog;
import unnamed.PlayProgressListener;
import cn.fenvatec.core.dialog.SimpleConfirmDialog;

/**
 * The refresh call and onRefreshSuccess both work with AnswerDetailResult, the type given for both
 * type arguments.
 */
public class UCAnswerDetailFragment extends SimpleAudioRecorderFragment<AnswerDetailResult, AnswerDetailResult> {
    /**
     * Bundle key under which the AppealSuccess result carries the new appeal notice, read in
     * onFragmentResult.
     */
    private static final String KEY_APPEAL_NOTICE = "AppealNotice";

    /**
     * Source tag from the arguments. UserCenterTabList enables the toolbar action and the modify
     * navigation; both it and UCKnowledgeListFragment choose tracking events and modify button
     * backgrounds.
     */
    public String from;
    /**
     * Answer entry from the arguments. Its voice status drives the row layout and its id keys both
     * the detail and the delete request. When it is null, createRefreshCall falls back to the
     * superclass call and every bind method returns early.
     */
    public AnswerListResult.Answer answer;
    /**
     * detail, doctor, voiceNotice, msg and the fields down to msg_img are filled only by a
     * successful refresh, and stay null, false or zero until then.
     */
    public AnswerDetailResult.Detail detail;
    public AnswerDetailResult.Doctor doctor;
    public String voiceNotice;
    public String msg;
    /**
     * canReset switches the fail row between the modify action and the delete tip; canResetDay is
     * formatted into the remaining-days text of that row.
     */
    public boolean canReset;
    public int canResetDay;
    /**
     * A non-empty appealNotice replaces the remaining-days text in the fail row and hides its
     * label.
     */
    public String appealNotice;
    public int appealType; // 0代表无申诉入口，1代表可以新建申诉，2代表有申诉,需要查看申诉详情
    public List<AnswerDetailResult.MsgImgBean> msg_img;//医生自定义图片

    /**
     * Row count returned by getItemCount: 0 until a successful refresh sets it to 3, so no row is
     * bound before the detail data exists. onViewCreated resets it to 0 before starting the
     * refresh.
     */
    public int listState = 0;
    /**
     * Most recently created player holder; onFragmentPause uses it to pause playback. It stays
     * null while only text rows have been created.
     */
    public PlayerHolder playerHolder;

    /**
     * Starts as VOICE and is set back to VOICE when the arguments carry no method, so the VOICE
     * branches also act as the default.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    /**
     * Set by a successful text-answer refresh whose voiceNotice matches the literal checked in
     * onRefreshSuccess; while true, onFragmentPause skips the RefreshQuestionList broadcast.
     * Nothing in this class sets it back to false.
     */
    public boolean needsModify = false;

    /**
     * Static wrappers the nested holders call with the fragment they cast from getFragment, to set
     * or clear the screen-on window flag.
     */
    public static void releaseScreenLock(UCAnswerDetailFragment fragment) {
        fragment.clearKeepScreenOn();
    }

    public static void acquireScreenLock(UCAnswerDetailFragment fragment) {
        fragment.addKeepScreenOn();
    }

    /**
     * Read by the toolbar click listener to pick which question list to open.
     */
    public static AnswerMethod getAnswerMethod(UCAnswerDetailFragment fragment) {
        return fragment.answerMethod;
    }

    /**
     * Top row, view type 1: the question title and time, plus the praise and view counts in the
     * actions block when that block is shown.
     */
    public static class QuestionHolder extends BaseSimpleFragment.SimpleViewHolder {
        public QuestionHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns without touching any view if the holder is detached or answer or detail is null.
         * Each findViewById result is null-checked, so a layout lacking one of these views still
         * binds the rest.
         */
        public void bindQuestion(AnswerMethod answerMethod, AnswerListResult.Answer answer,
                                 AnswerDetailResult.Detail detail, AnswerDetailResult.Doctor doctor) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null) {
                return;
            }

            TextView question = itemView.findViewById(R.id.question);
            if (question != null) {
                question.setText(detail.getTitle());
            }
            TextView time = itemView.findViewById(R.id.time);
            if (time != null) {
                time.setText(detail.getCTime());
            }

            // Text answers always hide the actions block, whatever their voice status.
            if (answerMethod == AnswerMethod.TEXT) {
                // 图文版答案没有视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            } else {
                // Only status 2 can show the counts, and only when a doctor is present; statuses
                // 1, 3 and 5 hide the block, and any other status leaves its visibility as
                // inflated.
                int voiceStatus = answer.getVoiceStatus();
                if (voiceStatus == 1) {
                    // 隐藏视觉信息布局
                    View actions = itemView.findViewById(R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                } else if (voiceStatus == 2) {
                    // 有医生信息时显示视觉信息布局
                    View actions = itemView.findViewById(R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                        TextView thumb = actions.findViewById(R.id.thumb_action);
                        if (thumb != null) {
                            thumb.setText(String.valueOf(detail.getPraises()));
                        }
                        TextView listen = actions.findViewById(R.id.listen_action);
                        if (listen != null) {
                            listen.setText(String.valueOf(detail.getViews()));
                        }
                    }
                } else if (voiceStatus == 3 || voiceStatus == 5) {
                    // 不显示视觉信息布局
                    View actions = itemView.findViewById(R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Answer row, view type 2, for voice answers. It wraps a SimplePlayerView and receives
     * playback callbacks as the fragment's PlayProgressListener, which bindPlayer registers.
     * audioUrl remembers the last bound source so that rebinding the same URL does not interrupt
     * playback.
     */
    public static class PlayerHolder extends BaseSimpleFragment.SimpleViewHolder implements PlayProgressListener {
        public SimplePlayerView player;
        public String audioUrl;

        public PlayerHolder(View itemView) {
            super(itemView);

            player = itemView.findViewById(R.id.simple_player);
            // The tap decides from the AudioPlayerManager singleton's state: while isPlaying it
            // calls pausePlayback and clears the screen-on flag; while isRecording it calls the
            // fragment's stopPlayback, shows the playing state and keeps the screen on; otherwise
            // it starts the bound URL, and does nothing when no URL has been bound.
            player.setOnPlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment f = (UCAnswerDetailFragment) fragment;
                        if (AudioPlayerManager.getInstance().isPlaying()) {
                            pausePlayback();
                            releaseScreenLock(f);
                        } else {
                            if (AudioPlayerManager.getInstance().isRecording()) {
                                f.stopPlayback();
                                player.setPlaying(true);
                                acquireScreenLock(f);
                            } else {
                                if (!TextUtils.isEmpty(audioUrl)) {
                                    f.startPlayback(audioUrl);
                                    player.setPlaying(true);
                                    acquireScreenLock(f);
                                }
                            }
                        }
                    }
                }
            });
            player.setOnPlayProgressSeekChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags move the displayed position; positions reported during
                    // playback arrive through onProgress.
                    if (fromUser) {
                        player.setCurrentPosition(progress);
                    }
                }

                // Touching the thumb makes the same calls as pausePlayback, the fragment's
                // startRecording and the stopped state, so the position is not moved by playback
                // while the user drags.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment f = (UCAnswerDetailFragment) fragment;
                        f.startRecording();
                        player.setPlaying(false);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment f = (UCAnswerDetailFragment) fragment;
                        // Restarts the bound URL at the thumb's released progress; the player
                        // shows the stopped state until onSeekCompleted switches it to playing.
                        f.startPlaybackAt(audioUrl, seekBar.getProgress());
                        player.setPlaying(false);
                    }
                }
            });
        }

        /**
         * The duration and positions reported by the fragment feed the player view; onStopped
         * resets the view and clears the screen-on flag.
         */
        @Override
        public void onStarted(int recorderTime) {
            player.setDuration(recorderTime);
        }

        @Override
        public void onProgress(int secondPosition, int firstPosition, boolean fromSeek) {
            player.setCurrentPosition(secondPosition);
        }

        @Override
        public void onStopped() {
            player.reset();
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                releaseScreenLock((UCAnswerDetailFragment) fragment);
            }
        }

        /**
         * After a seek completes, the fragment's stopPlayback is called and the player switches to
         * the playing state, the same pair of calls as the isRecording branch of the tap handler.
         */
        @Override
        public void onSeekCompleted() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment f = (UCAnswerDetailFragment) fragment;
                f.stopPlayback();
                player.setPlaying(true);
            }
        }

        /**
         * Also called from onFragmentPause; a detached holder does nothing here.
         */
        public final void pausePlayback() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment f = (UCAnswerDetailFragment) fragment;
                f.startRecording();
                player.setPlaying(false);
            }
        }

        /**
         * Binds audio, text and doctor info according to the voice status. stopAll runs before the
         * null checks, so every bind halts the manager's audio even when there is nothing to show.
         */
        @SuppressLint("SetTextI18n")
        public void bindPlayer(AnswerListResult.Answer answer, AnswerDetailResult.Detail detail,
                        AnswerDetailResult.Doctor doctor) {
            AudioPlayerManager.getInstance().stopAll();

            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null) {
                return;
            }

            // 录音播放
            SimpleAudioRecorderFragment f = (UCAnswerDetailFragment) fragment;
            // Registers this holder as the fragment's player listener so the callbacks above
            // update this player.
            f.setPlayerListener(this);
            player.setDurationText(detail.getSourceVoiceLen());
            String audioUrl = detail.getSourceVoiceUrl();
            // Only a new non-empty URL replaces audioUrl, and if audio is active at that moment
            // the fragment stops it so the old track does not keep going under the new one.
            // Example: rebinding with the same URL skips this block and leaves playback alone.
            if (!TextUtils.isEmpty(audioUrl) && !audioUrl.equals(this.audioUrl)) {
                this.audioUrl = audioUrl;
                if (AudioPlayerManager.getInstance().isPlaying() ||
                        AudioPlayerManager.getInstance().isRecording()) {
                    f.stopPlaybackIfActive();
                    player.setPlaying(false);
                }
            }

            // 显示文字内容
            // 语音文字
            View contentContainer = itemView.findViewById(R.id.content_container);
            if (contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
            // Both text views receive the content first; the status branches below only choose
            // which one is visible, except that empty content puts the tip_text_v string into
            // text_success.
            TextView successText = itemView.findViewById(R.id.text_success);
            if (successText != null) {
                successText.setText(detail.getContent());
            }
            // 历史文字
            UIExpandTextView text = itemView.findViewById(R.id.text);
            if (text != null) {
                text.setText(detail.getContent());
            }

            // Statuses 1, 3 and 5 hide the doctor block and actions and show the answer and text
            // labels; status 2 fills the doctor block and the counts when a doctor exists; any
            // other status changes only the two text views.
            int voiceStatus = answer.getVoiceStatus();
            if (voiceStatus == 1) {
                // 隐藏医生信息
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(View.GONE);
                }
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                // 隐藏视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
                // 文字标签
                View textLabel = itemView.findViewById(R.id.text_label);
                if (textLabel != null) {
                    textLabel.setVisibility(View.VISIBLE);
                }
                // 文字显示
                if (TextUtils.isEmpty(detail.getContent())) {
                    if (successText != null) {
                        successText.setText(fragment.getResString(R.string.tip_text_v));
                        successText.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (successText != null) {
                        successText.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.VISIBLE);
                    }
                }
            } else if (voiceStatus == 2) {
                // 显示医生信息
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                    // Avatar, name, title and the hospital plus department line are filled only
                    // for a non-null doctor; otherwise the container is already hidden.
                    if (doctor != null) {
                        ApiClient.getInstance().loadImage(avatarContainer.findViewById(R.id.avatar_image), doctor.getHeadImage());
                        TextView name = avatarContainer.findViewById(R.id.avatar_name);
                        if (name != null) {
                            name.setText(doctor.getName());
                        }
                        TextView title = avatarContainer.findViewById(R.id.avatar_title);
                        if (title != null) {
                            title.setText(doctor.getMedicalTitle());
                        }
                        TextView where = avatarContainer.findViewById(R.id.avatar_where);
                        if (where != null) {
                            where.setText(doctor.getHospitalName() + "  " + doctor.getDept2Name());
                        }
                    }
                }
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.GONE);
                }
                // 显示视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                    TextView thumb = actions.findViewById(R.id.thumb_action);
                    if (thumb != null) {
                        thumb.setText(String.valueOf(detail.getPraises()));
                    }
                    TextView listen = actions.findViewById(R.id.listen_action);
                    if (listen != null) {
                        listen.setText(String.valueOf(detail.getViews()));
                    }
                }
                // 关闭文字标签
                View textLabel = itemView.findViewById(R.id.text_label);
                if (textLabel != null) {
                    textLabel.setVisibility(View.GONE);
                }
                // 文字显示
                if (TextUtils.isEmpty(detail.getContent())) {
                    if (successText != null) {
                        successText.setText(fragment.getResString(R.string.tip_text_v));
                        successText.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    // 永不显示历史文字
                    if (successText != null) {
                        // Under status 2 with content, text_success stays visible and the
                        // expandable text stays hidden.
                        successText.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            } else if (voiceStatus == 3 || voiceStatus == 5) {
                // 隐藏医生信息
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(View.GONE);
                }
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                // 隐藏视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
                // 文字标签
                View textLabel = itemView.findViewById(R.id.text_label);
                if (textLabel != null) {
                    textLabel.setVisibility(View.VISIBLE);
                }
                // 文字显示
                if (TextUtils.isEmpty(detail.getContent())) {
                    if (successText != null) {
                        successText.setText(fragment.getResString(R.string.tip_text_v));
                        successText.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (successText != null) {
                        successText.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // 文字显示
                if (TextUtils.isEmpty(detail.getContent())) {
                    if (successText != null) {
                        successText.setText(fragment.getResString(R.string.tip_text_v));
                        successText.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (successText != null) {
                        successText.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Answer row, view type 2, for text answers: it shows the content either as plain text or
     * inside a padded, tinted failure box.
     */
    public static class TextAnswerHolder extends BaseSimpleFragment.SimpleViewHolder {
        public TextAnswerHolder(View itemView) {
            super(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bindTextAnswer(AnswerListResult.Answer answer, AnswerDetailResult.Detail detail,
                            AnswerDetailResult.Doctor doctor) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null) {
                return;
            }

            // Label and actions visibility follow the same status rules as the voice row; statuses
            // other than 1, 2, 3 and 5 leave both as inflated.
            int voiceStatus = answer.getVoiceStatus();
            if (voiceStatus == 1) {
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                // 隐藏视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            } else if (voiceStatus == 2) {
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.GONE);
                }
                // 显示视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                    TextView thumb = actions.findViewById(R.id.thumb_action);
                    if (thumb != null) {
                        thumb.setText(String.valueOf(detail.getPraises()));
                    }
                    TextView listen = actions.findViewById(R.id.listen_action);
                    if (listen != null) {
                        listen.setText(String.valueOf(detail.getViews()));
                    }
                }
            } else if (voiceStatus == 3 || voiceStatus == 5) {
                TextView answerLabel = itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                // 隐藏视觉信息
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            }

            // Statuses 1 and 2 show the content in the plain text view with zero padding and a
            // transparent background; every other status, unknown ones included, uses the
            // expandable fail view inside a box with 15dp padding on each side and the color_base
            // background.
            if (voiceStatus == 1 || voiceStatus == 2) {
                // 内容区
                LinearLayout container = itemView.findViewById(R.id.content_container);
                if (container != null) {
                    container.setPadding(0, 0, 0, 0);
                    container.setBackgroundColor(0x00000000);
                }
                // 普通文字
                TextView text = itemView.findViewById(R.id.text);
                // 失败文字
                UIExpandTextView failText = itemView.findViewById(R.id.text_fail);
                // 文字显示
                if (text != null) {
                    text.setText(detail.getContent());
                    text.setVisibility(View.VISIBLE);
                }
                if (failText != null) {
                    failText.setVisibility(View.GONE);
                }
            } else {
                // 内容区
                LinearLayout container = itemView.findViewById(R.id.content_container);
                if (container != null) {
                    container.setPadding(dp2px(15.0F), dp2px(15.0F), dp2px(15.0F), dp2px(15.0F));
                    container.setBackgroundResource(R.color.color_base);
                }
                // 普通文字
                TextView text = itemView.findViewById(R.id.text);
                // 失败文字
                UIExpandTextView failText = itemView.findViewById(R.id.text_fail);
                // 文字显示
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
                if (failText != null) {
                    failText.setText(detail.getContent());
                    failText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * State row, view type 3, that only shows the notice and message text; unlike the other
     * binders it still binds when detail is null.
     */
    public static class ReviewingHolder extends BaseSimpleFragment.SimpleViewHolder {
        public ReviewingHolder(View itemView) {
            super(itemView);
        }

        public void bindReviewing(AnswerListResult.Answer answer, AnswerDetailResult.Detail detail,
                           AnswerDetailResult.Doctor doctor, String voiceNotice, String msg) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null) {
                return;
            }

            TextView _voiceNotice = itemView.findViewById(R.id.voice_notice);
            if (_voiceNotice != null) {
                _voiceNotice.setText(voiceNotice);
            }
            TextView _voiceMsg = itemView.findViewById(R.id.voice_msg);
            if (_voiceMsg != null) {
                _voiceMsg.setText(msg);
            }
        }
    }

    /**
     * State row, view type 4, offering modify, delete and appeal actions. Its click handlers
     * capture the values passed to bindFail, so they act on the data from the most recent bind.
     */
    public static class FailHolder extends BaseSimpleFragment.SimpleViewHolder {
        public FailHolder(View itemView) {
            super(itemView);
        }

        /**
         * Static entry points used by the click listeners in this file and by
         * ConfirmDeleteRunnable; each forwards to the instance method on the given holder.
         */
        public static void modifyAnswerFrom(FailHolder holder, AnswerMethod answerMethod, AnswerListResult.Answer answer,
                                            AnswerDetailResult.Detail detail, String from) {
            holder.modifyAnswer(answerMethod, answer, detail, from);
        }

        public static void deleteAnswerFrom(FailHolder holder, AnswerMethod answerMethod, AnswerListResult.Answer answer,
                                            String from) {
            holder.deleteAnswer(answerMethod, answer, from);
        }

        /**
         * Opens the editor matching the answer method and refuse type, but only for the
         * UserCenterTabList source; a detached holder, a null answer or detail, or an empty source
         * returns at once, and any other source passes the checks and then does nothing.
         */
        public final void modifyAnswer(AnswerMethod answerMethod, AnswerListResult.Answer answer,
                                  AnswerDetailResult.Detail detail, String from) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null || TextUtils.isEmpty(from)) {
                return;
            }

            // A detail voice status of "5" blocks editing and shows the uc_str_7 toast instead;
            // onFragmentResult writes "5" through setVoice_status after a successful appeal.
            if ("5".equals(detail.getVoiceStatus())) {
                fragment.toast(fragment.getResString(R.string.uc_str_7));
                return;
            }
            if ("UserCenterTabList".equals(from)) {
                Bundle args = new Bundle();
                args.putString("QuestionId", answer.getQid());
                args.putString("QuestionName", answer.getTitle());
                args.putBoolean("ShowPassAction", false);
                args.putString("AnswerId", answer.getId());
                args.putString("Content", detail.getContent());
                args.putString("SeekCount", detail.getSeekCount());
                args.putString("voiceHint", answer.getVoiceHintMsg());
                // Voice answers go to the required-answer screen when detail.isRequired();
                // otherwise refuse type 1 opens the re-record screen and type 2 opens the review
                // screen with the audio fields added, and any other type opens nothing but still
                // sends the tracking event below.
                if (answerMethod == AnswerMethod.VOICE) {
                    if (detail.isRequired()) {
                        fragment.startFragment(WSAnswerRequiredDetailFragment.class, args);
                    } else {
                        int refuseType = detail.getRefuseType();
                        if (refuseType == 1) {
                            // 只重新录制
                            fragment.startFragment(WSAnswerWithVoiceRerecordContentFragment.class, args);
                        } else if (refuseType == 2) {
                            // 修改文字
                            args.putBoolean("ModifyText", true);
                            // AudioFile and AudioUrl both receive the same source voice URL.
                            args.putString("AudioFile", detail.getSourceVoiceUrl());
                            args.putString("AudioUrl", detail.getSourceVoiceUrl());
                            args.putString("AudioLength", detail.getSourceVoiceLen());
                            args.putString("AudioAveragePCMdB", detail.getVoiceAverageDB());
                            fragment.startFragment(WSAnswerWithVoiceReviewFragment.class,
                                    ResizeActivity.class, args);
                        }
                    }
                } else if (answerMethod == AnswerMethod.TEXT) {
                    // Word limits, the editor flag and the hint message are added only when
                    // getIs_ask_2_editor() returns 1, so isBest is always 1 whenever it is
                    // present.
                    if (answer.getIs_ask_2_editor() == 1) {
                        args.putInt("minNum", answer.getMin_words_num());
                        args.putInt("maxNum", answer.getMax_words_num());
                        args.putInt("isBest", answer.getIs_ask_2_editor());
                        args.putString("hintMsg", answer.getAlter_msg());
                    }
                    fragment.startFragment(WSAnswerWithTextFragment.class, ResizeActivity.class, args);
                }
                // Tracking follows the navigation attempt and is sent even when no screen was
                // opened.
                if (answerMethod == AnswerMethod.VOICE) {
                    fragment.trackEvent("430006");
                } else if (answerMethod == AnswerMethod.TEXT) {
                    fragment.trackEvent("470006");
                }
            }
        }

        /**
         * Deletes by sending the same detail API call as createRefreshCall with is_del set to 1
         * instead of 0. VOICE keys the request by id and adds user status, voice status and audit
         * status; TEXT keys it by aid. Stored user status info and an answer are required,
         * otherwise nothing is sent or tracked.
         */
        public final void deleteAnswer(AnswerMethod answerMethod, AnswerListResult.Answer answer, String from) {
            UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
            if (info == null || answer == null) {
                return;
            }

            String apiName = "";
            Map<String, String> map = new HashMap<>();
            if (answerMethod == AnswerMethod.VOICE) {
                apiName = "getAnswerDetail";
                map.put("id", String.valueOf(answer.getId()));
                map.put("doctor_id", info.getDoctorId());
                map.put("userstatus", String.valueOf(info.getUserStatus()));
                map.put("voice_status", String.valueOf(answer.getVoiceStatus()));
                map.put("audit_status", String.valueOf(answer.getAuditStatus()));
                map.put("is_del", "1");
            } else if (answerMethod == AnswerMethod.TEXT) {
                apiName = "getTextAnswerDetail";
                map.put("aid", String.valueOf(answer.getId()));
                map.put("doctor_id", info.getDoctorId());
                map.put("is_del", "1");
            }

            BaseFragment fragment = getFragment();
            if (fragment != null) {
                // Each callback re-reads getFragment because the holder may be detached by the
                // time it runs; the loading indicator shown on request or wait is hidden on
                // response or failure.
                fragment.request(AppCBSApi.class, apiName, map, new ApiCallback<AnswerDetailResult>() {
                    @Override
                    public void onRequest(Call<AnswerDetailResult> call) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.showLoading();
                        }
                    }

                    @Override
                    public void onResponse(Call<AnswerDetailResult> call, AnswerDetailResult response) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.hideLoading();

                            if (response != null) {
                                // On success a KnowledgeDeleteSuccess local broadcast goes out and
                                // this page refreshes; a failed result shows the server message,
                                // and a null response shows the network error tip.
                                if (response.isSuccess()) {
                                    // 通知删除成功，并刷新当前页面
                                    fragment.sendLocalBroadcast("KnowledgeDeleteSuccess", null);
                                    fragment.onRefresh();
                                } else {
                                    fragment.toast(response.getMsg());
                                }
                            } else {
                                fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AnswerDetailResult> call, Throwable t) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.hideLoading();
                            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onNoNetwork(Call<AnswerDetailResult> call) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                        }
                    }

                    @Override
                    public void onWaiting(Call<AnswerDetailResult> call) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.showLoading();
                        }
                    }

                });

                // Delete tracking is chosen by source and method and is sent right after
                // fragment.request is called, whatever the request's result.
                if ("UserCenterTabList".equals(from)) {
                    if (answerMethod == AnswerMethod.VOICE) {
                        fragment.trackEvent("430005");
                    } else if (answerMethod == AnswerMethod.TEXT) {
                        fragment.trackEvent("470005");
                    }
                } else if ("UCKnowledgeListFragment".equals(from)) {
                    fragment.trackEvent("440005");
                }
            }
        }

        /**
         * Binds the fail row from the fragment's fields; returns early when detached or when
         * answer or detail is null.
         */
        public void bindFail(List<AnswerDetailResult.MsgImgBean> msg_img, AnswerMethod answerMethod, AnswerListResult.Answer answer,
                      AnswerDetailResult.Detail detail, AnswerDetailResult.Doctor doctor,
                      String from, String voiceNotice, String msg, boolean canReset, int canResetDay,
                      int appealType, String appealNotice) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null) {
                return;
            }

            // 修改|删除
            View modifyContainer = itemView.findViewById(R.id.modify_container);
            // canReset true shows the modify tip and modify button and hides the delete tip; false
            // shows only the delete tip.
            if (modifyContainer != null) {
                modifyContainer.findViewById(R.id.modify_tip).setVisibility(canReset ? View.VISIBLE : View.GONE);
                modifyContainer.findViewById(R.id.action_modify).setVisibility(canReset ? View.VISIBLE : View.GONE);
                modifyContainer.findViewById(R.id.delete_tip).setVisibility(canReset ? View.GONE : View.VISIBLE);
            }
            TextView _voiceNotice = itemView.findViewById(R.id.voice_notice);
            if (_voiceNotice != null) {
                _voiceNotice.setText(voiceNotice);
            }
            TextView _voiceMsg = itemView.findViewById(R.id.voice_msg);
            RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
            // For text answers whose voiceNotice equals the literal also checked in
            // onRefreshSuccess, a non-empty msg_img replaces the message with an image list: the
            // adapter receives the beans, then a flat list of every image URL across all beans in
            // order. Example: two beans holding 2 and 1 URLs give a list of 3.
            if (answerMethod == AnswerMethod.TEXT && voiceNotice.equals("待修改")) {
                if (msg_img != null && msg_img.size() > 0) {
                    _voiceMsg.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ModifyAdapter adapter = new ModifyAdapter();
                    recyclerView.setAdapter(adapter);
                    adapter.addData(msg_img);
                    ArrayList<String> imgs = new ArrayList<>();
                    for (int i = 0; i < msg_img.size(); i++) {
                        List<String> img = msg_img.get(i).getImgUrl();
                        for (int j = 0; j < img.size(); j++) {
                            imgs.add(img.get(j).toString());
                        }
                    }
                    adapter.updateImgList(imgs);
                } else {
                    _voiceMsg.setVisibility(View.VISIBLE);
                    _voiceMsg.setText(msg);
                }
            } else {
                _voiceMsg.setVisibility(View.VISIBLE);
                _voiceMsg.setText(msg);
            }

            // The label text depends on the answer method; the remaining-days text formats
            // canResetDay through formatResString.
            TextView modifyTipLabel = itemView.findViewById(R.id.modify_tip_label);
            if (modifyTipLabel != null) {
                if (answerMethod == AnswerMethod.VOICE) {
                    modifyTipLabel.setText(fragment.getResString(R.string.user_answer_detail_state_fail_tip_label));
                }
                if (answerMethod == AnswerMethod.TEXT) {
                    modifyTipLabel.setText(fragment.getResString(R.string.user_answer_detail_state_fail_tip_label1));
                }
            }

            TextView modifyDay = itemView.findViewById(R.id.modify_day);
            if (modifyDay != null) {
                modifyDay.setText(fragment.formatResString(R.string.user_answer_detail_state_fail_tip, canResetDay));
            }
            // 有申诉提示时用它替换剩余天数
            if (!TextUtils.isEmpty(appealNotice)) {
                // A non-empty appeal notice takes priority over the days text and hides the label.
                modifyTipLabel.setVisibility(View.GONE);
                modifyDay.setText(appealNotice);
            }

            // The modify button background depends on source, method and refuse type; refuse types
            // other than 1 and 2 keep the inflated background. The click goes through
            // modifyAnswerFrom, which only acts for UserCenterTabList.
            TextView actionModify = itemView.findViewById(R.id.action_modify);
            if (actionModify != null) {
                if ("UserCenterTabList".equals(from)) {
                    if (answerMethod == AnswerMethod.VOICE) {
                        int refuseType = detail.getRefuseType();
                        if (refuseType == 1) {
                            actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify_voice);
                        } else if (refuseType == 2) {
                            actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify_text);
                        }
                    } else if (answerMethod == AnswerMethod.TEXT) {
                        actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify);
                    }
                } else if ("UCKnowledgeListFragment".equals(from)) {
                    actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify);
                }
                actionModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyAnswerFrom(FailHolder.this, answerMethod, answer, detail, from);
                    }
                });
            }
            TextView actionDelete = itemView.findViewById(R.id.action_delete);
            if (actionDelete != null) {
                // Delete first asks for confirmation through DeleteClickListener.
                actionDelete.setOnClickListener(new DeleteClickListener(FailHolder.this, answerMethod, answer, from));
            }

            TextView appealAction = itemView.findViewById(R.id.appeal_action);
            if (appealAction != null) {
                // appealType 1 and 2 show differently worded actions and any other value hides the
                // action; the click listener is attached in every case.
                if (appealType == 1) {
                    appealAction.setText(R.string.user_answer_detail_appeal_action);
                    appealAction.setVisibility(View.VISIBLE);
                } else if (appealType == 2) {
                    appealAction.setText(R.string.user_answer_detail_appeal_action1);
                    appealAction.setVisibility(View.VISIBLE);
                } else {
                    appealAction.setVisibility(View.GONE);
                }
                appealAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment f = getFragment();
                        if (f != null) {
                            AppealDialog appealDialog = new AppealDialog();
                            String content = detail.getAppealContent();
                            Bundle args = new Bundle();
                            // AnswerId comes from detail for voice answers and from the list
                            // answer for text answers; any existing appeal content is passed as
                            // Content only when non-empty.
                            if (answerMethod == AnswerMethod.VOICE) {
                                args.putString("AnswerId", String.valueOf(detail.getId()));
                            } else if (answerMethod == AnswerMethod.TEXT) {
                                args.putString("AnswerId", String.valueOf(answer.getId()));
                            }
                            if (!TextUtils.isEmpty(content)) {
                                args.putString("Content", content);
                            }
                            appealDialog.setArguments(args);
                            appealDialog.show(f.getChildFragmentManager(), "AppealDialog");
                        }
                    }
                });
            }
        }
    }

    /**
     * State row, view type 5, which getItemViewType uses for voice status 2.
     */
    public static class SuccessHolder extends BaseSimpleFragment.SimpleViewHolder {
        public SuccessHolder(View itemView) {
            super(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bindSuccess(AnswerMethod answerMethod, AnswerListResult.Answer answer,
                         AnswerDetailResult.Detail detail, AnswerDetailResult.Doctor doctor, String voiceNotice, String msg) {
            BaseFragment fragment = getFragment();
            if (fragment == null || answer == null || detail == null) {
                return;
            }

            View container = itemView.findViewById(R.id.container);
            View tipContainer = itemView.findViewById(R.id.tip_container);
            if (container == null || tipContainer == null) {
                return;
            }

            // Without a doctor, both containers show along with the notice and message; with one,
            // voice answers show the container only when the content is non-empty and hide the
            // tip, while text answers hide the container and leave the tip as inflated.
            if (doctor == null) {
                container.setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.VISIBLE);
                TextView _voiceNotice = itemView.findViewById(R.id.voice_notice);
                if (_voiceNotice != null) {
                    _voiceNotice.setText(voiceNotice);
                }
                TextView _voiceMsg = itemView.findViewById(R.id.voice_msg);
                if (_voiceMsg != null) {
                    _voiceMsg.setText(msg);
                }
            } else {
                if (answerMethod == AnswerMethod.VOICE) {
                    container.setVisibility(TextUtils.isEmpty(detail.getContent()) ? View.GONE : View.VISIBLE);
                    tipContainer.setVisibility(View.GONE);
                } else if (answerMethod == AnswerMethod.TEXT) {
                    container.setVisibility(View.GONE);
                }
            }
        }
    }

    public UCAnswerDetailFragment() {
    }

    @Override
    public int getItemCount() {
        return listState;
    }

    /**
     * Position 0 is always type 1 and position 1 type 2; position 2 depends on voice status: 2
     * gives 5, 3 or 5 give 4, and status 1, any other status or a null answer gives 3. Example:
     * status 3 yields types 1, 2 and 4. Positions past 2 fall to the superclass, but getItemCount
     * is never above 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (answer != null) {
            if (answer.getVoiceStatus() == 1) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 3;
                }
            } else if (answer.getVoiceStatus() == 2) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 5;
                }
            } else if (answer.getVoiceStatus() == 3 || answer.getVoiceStatus() == 5) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 4;
                }
            } else {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 3;
                }
            }
        } else {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else if (position == 2) {
                return 3;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Dispatches on the holder's class rather than its position; each bind reads the current field
     * values, so notifyDataChanged after changing fields redraws the rows with them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionHolder) {
            ((QuestionHolder) holder).bindQuestion(answerMethod, answer, detail, doctor);
        } else if (holder instanceof PlayerHolder) {
            ((PlayerHolder) holder).bindPlayer(answer, detail, doctor);
        } else if (holder instanceof TextAnswerHolder) {
            ((TextAnswerHolder) holder).bindTextAnswer(answer, detail, doctor);
        } else if (holder instanceof ReviewingHolder) {
            ((ReviewingHolder) holder).bindReviewing(answer, detail, doctor, voiceNotice, msg);
        } else if (holder instanceof FailHolder) {
            ((FailHolder) holder).bindFail(msg_img, answerMethod, answer, detail, doctor, from, voiceNotice, msg, canReset, canResetDay, appealType, appealNotice);
        } else if (holder instanceof SuccessHolder) {
            ((SuccessHolder) holder).bindSuccess(answerMethod, answer, detail, doctor, voiceNotice, msg);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Builds the detail request with is_del 0, with the same API names and parameters as
     * FailHolder.deleteAnswer. Without stored user info or an answer it falls back to the
     * superclass call.
     */
    @Override
    public Call<AnswerDetailResult> createRefreshCall() {
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        if (info != null && answer != null) {
            String apiName = "";
            Map<String, String> map = new HashMap<>();
            if (answerMethod == AnswerMethod.VOICE) {
                apiName = "getAnswerDetail";
                map.put("id", String.valueOf(answer.getId()));
                map.put("doctor_id", info.getDoctorId());
                map.put("userstatus", String.valueOf(info.getUserStatus()));
                map.put("voice_status", String.valueOf(answer.getVoiceStatus()));
                map.put("audit_status", String.valueOf(answer.getAuditStatus()));
                map.put("is_del", "0");
            } else if (answerMethod == AnswerMethod.TEXT) {
                apiName = "getTextAnswerDetail";
                map.put("aid", String.valueOf(answer.getId()));
                map.put("doctor_id", info.getDoctorId());
                map.put("is_del", "0");
            }
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, apiName, map, false);
        }
        return super.createRefreshCall();
    }

    /**
     * Type 2 builds a player holder for VOICE and for any method other than TEXT and stores it in
     * playerHolder; types outside 1 to 5 go to the superclass.
     */
    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new QuestionHolder(inflater.inflate(R.layout.view_answer_detail_question, parent, false));
        }
        if (viewType == 2) {
            if (answerMethod == AnswerMethod.VOICE) {
                playerHolder = new PlayerHolder(inflater.inflate(R.layout.view_answer_detail_answer_voice, parent, false));
                return playerHolder;
            } else if (answerMethod == AnswerMethod.TEXT) {
                return new TextAnswerHolder(inflater.inflate(R.layout.view_answer_detail_answer_text, parent, false));
            } else {
                playerHolder = new PlayerHolder(inflater.inflate(R.layout.view_answer_detail_answer_voice, parent, false));
                return playerHolder;
            }
        }
        if (viewType == 3) {
            return new ReviewingHolder(inflater.inflate(R.layout.view_answer_detail_state_reviewing, parent, false));
        }
        if (viewType == 4) {
            return new FailHolder(inflater.inflate(R.layout.view_answer_detail_state_fail, parent, false));
        }
        if (viewType == 5) {
            return new SuccessHolder(inflater.inflate(R.layout.view_answer_detail_state_success, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarVisible(true);

        // Arguments are read after super.onViewCreated; a missing AnswerMethod falls back to VOICE
        // and a missing From becomes an empty string.
        Bundle args = getArguments();
        if (args != null) {
            answer = args.getParcelable("Answer");
            from = args.getString("From", "");
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
        }

        // Only the UserCenterTabList source gets a method-specific title and the right-hand
        // toolbar action.
        if ("UserCenterTabList".equals(from)) {
            if (answerMethod == AnswerMethod.VOICE) {
                setToolbarTitle(R.string.user_answer_detail_title);
            } else if (answerMethod == AnswerMethod.TEXT) {
                setToolbarTitle(R.string.user_answer_detail_title2);
            }

            View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_voice,
                    getToolbar(), false);
            View answerAction = rightView.findViewById(R.id.answer_action);
            answerAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar action stops all audio, then opens the required-question list
                    // for voice answers when isRequiredAnswer is set, otherwise the question list
                    // with the current answer method as an argument.
                    AudioPlayerManager.getInstance().stopAll();

                    boolean isDoctorUser = SP.getInstance().isRequiredAnswer();
                    if (getAnswerMethod(UCAnswerDetailFragment.this) == AnswerMethod.VOICE &&
                            isDoctorUser) {
                        startFragment(WSQuestionListRequiredFragment.class);
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable("AnswerMethod", getAnswerMethod(UCAnswerDetailFragment.this));
                        startFragment(WSQuestionListFragment.class, args);
                    }
                }
            });
            setToolbarRightView(rightView);
        }

        setStatusBarColor(getResources().getColor(R.color.color_content_background));
        setLightMode(true);

        // Pull-to-refresh and load-more are off; rows appear only after this first refresh
        // succeeds and sets listState.
        setRefreshEnabled(false);
        listState = 0;
        setLoadMoreEnabled(false);
        startRefresh(false);

        // The deadline reminder is checked against the argument answer right away, without waiting
        // for the refresh.
        showLastTimeDialog();
    }

    /**
     * Shows a one-button reminder when getIs_jingbian() and getHas_expried_time() both return 1,
     * the remaining time is at or below the reminder threshold, and the voice status is not 5.
     * Example: end time 300 with threshold 600 shows the dialog; 900 with threshold 600 does not.
     */
    @SuppressLint("StringFormatInvalid")
    public final void showLastTimeDialog() {
        if (answer != null && answer.getIs_jingbian() == 1 && answer.getHas_expried_time() == 1) {
            if (answer.getEnd_time_length() <= answer.getVoice_remind_time() &&
                    answer.getVoiceStatus() != 5) {
                Bundle args = new Bundle();
                String msg = getString(R.string.voice_lasttime_msg);
                String time = TimeUtil.TimeFormatter.formatDurationCn(answer.getEnd_time_length());
                // The remaining duration is formatted by TimeUtil and substituted into the
                // voice_lasttime_msg format string.
                msg = String.format(msg, time);
                args.putString("Message", msg);
                args.putString("Action", getString(R.string.voice_lasttime_action));
                SimpleConfirmDialog dialog = new SimpleConfirmDialog();
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(), "SimpleConfirmDialog");
                trackEvent("be_lt_001");
            }
        }
    }

    /**
     * Pauses playback through the stored player holder and, unless needsModify is set, broadcasts
     * RefreshQuestionList.
     */
    @Override
    public void onFragmentPause(Bundle args) {
        if (playerHolder != null) {
            playerHolder.pausePlayback();
        }
        if (!needsModify) {
            sendLocalBroadcast("RefreshQuestionList", null);
        }
    }

    @Override
    public void onFragmentResult(String key, Bundle args) {
        // After a successful appeal the fields are updated in place, appealType 2 and detail voice
        // status "5", and the rows are rebound without a new request.
        if ("AppealSuccess".equals(key)) {
            detail.setAppeal_content(args.getString("count"));
            detail.setVoice_status("5");
            appealType = 2;
            appealNotice = args.getString(KEY_APPEAL_NOTICE);
            notifyDataChanged();
        } else if ("RefreshQuestionList".equals(key)) {
            startRefresh();
        }
    }

    @Override
    public void onRefreshStarted(Call<AnswerDetailResult> call) {
        showLoading();
    }

    @Override
    public void onRefreshComplete(Call<AnswerDetailResult> call) {
        showLoading();
    }

    /**
     * Failure hides the loading indicator and shows the network error tip; listState stays as it
     * was.
     */
    @Override
    public void onRefreshFailure(Call<AnswerDetailResult> call, Throwable throwable) {
        hideLoading();
        toast(getResString(R.string.error_network_error_tip));
    }

    /**
     * Copies the response into the fields the binders read; listState becomes 3 only for a
     * successful result, otherwise a toast shows and the row count is left unchanged.
     */
    @Override
    public void onRefreshSuccess(Call<AnswerDetailResult> call, AnswerDetailResult response) {
        hideLoading();

        if (response != null) {
            if (response.isSuccess()) {
                detail = response.getDetail();
                doctor = response.getDoctor();
                voiceNotice = response.getVoiceNotice();
                msg = response.getMsg();
                msg_img = response.getMsg_img();
                //防止角标没有，控制图文跳转
                if (answerMethod == AnswerMethod.TEXT && voiceNotice.equals("待修改")) {
                    needsModify = true;
                }

                // The replacements turn a literal backslash followed by n into a real newline and
                // add a newline after each ASCII or full-width semicolon. Example: "a;b" becomes
                // "a;" with "b" on the next line.
                if (!TextUtils.isEmpty(msg)) {
                    msg = msg.replaceAll("\\n", "\n");
                    msg = msg.replaceAll("\\\\n", "\n");
                    msg = msg.replaceAll(";", ";\n");
                    msg = msg.replaceAll("；", "；\n");
                }
                canReset = response.canReset();
                canResetDay = response.getCanResetDay();
                appealNotice = response.getAppealNotice();
                appealType = response.getAppealType();
                // Three rows: question, answer and state.
                listState = 3;
            } else {
                toast(response.getMsg());
            }
        } else {
            toast(getResString(R.string.error_network_error_tip));
        }
    }

    /**
     * Posts the flag change to the view's message queue so it runs on the UI thread; when getView
     * is null nothing happens, and the posted task checks the activity and window again before
     * setting the flag.
     */
    public final void addKeepScreenOn() {
        View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart of addKeepScreenOn that clears the same window flag, with the same null checks.
     */
    public final void clearKeepScreenOn() {
        View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            });
        }
    }
}
