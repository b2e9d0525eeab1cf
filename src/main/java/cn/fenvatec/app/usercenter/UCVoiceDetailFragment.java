/*
 * Shows one voice answer or knowledge entry as a three-row list: the question, the answer with an
 * audio player, and a status row. onViewCreated reads the "Voice" and "From" arguments and starts
 * a refresh; createRefreshCall builds the detail request from that voice; onRefreshSuccess copies
 * the response into fields and sets the item count from 0 to 3. The row holders read those fields
 * when bound and reach this fragment through getFragment. AnswerHolder registers itself as the
 * player listener and drives the shared AudioPlayer and LocalRecordManager singletons. FailHolder
 * lets the user re-edit or delete the entry, depending on which list opened the screen.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SimpleAudioRecorderFragment;
import cn.fenvatec.app.base.SimplePlayerView;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VoiceKnowledgeDetailResult;
import cn.fenvatec.app.result.VoiceKnowledgeListResult;
import cn.fenvatec.app.workstation.WSNewKnowledgeFragment;
import cn.fenvatec.app.workstation.WSVoiceListFragment;
import cn.fenvatec.app.workstation.WSVoiceRecordFragment;

import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.PlayProgressListener;
import retrofit2.Call;
import com.dalritec.core.base.ApiClient;
import unnamed.ApiCallback;
import unnamed.LocalRecordManager;

/**
 * Both generic parameters are VoiceKnowledgeDetailResult, so the refresh call and all of its
 * callbacks are typed by the detail response.
 */
public class UCVoiceDetailFragment extends SimpleAudioRecorderFragment<VoiceKnowledgeDetailResult,
        VoiceKnowledgeDetailResult> {

    /**
     * List entry passed in as the "Voice" argument. Its id and statuses form the request, and
     * getItemViewType uses its voice status to choose the third row. It stays null when there are
     * no arguments.
     */
    private VoiceKnowledgeListResult.Voice voice;
    /**
     * Name of the list screen that opened this one. It sets the toolbar title and button, the
     * fail-row button background, the editor target and the event codes. It is "" when the
     * argument is missing and null when there are no arguments; neither value matches any branch.
     */
    private String from;

    /**
     * Fields from the last successful response. They stay null, false or 0 until onRefreshSuccess
     * fills them, and every holder is bound from them.
     */
    private VoiceKnowledgeDetailResult.Detail detail;
    private VoiceKnowledgeDetailResult.Doctor doctor;
    private String notice;
    private String msg;
    private boolean canReset;
    private int canResetDay;
    // Number of list rows: none while loading, three once the detail has arrived
    private int state = STATE_LOADING;

    private static final int STATE_LOADING = 0;
    /**
     * Equals the number of positions getItemViewType maps (0 to 2). Raising it without adding a
     * mapping sends the extra rows to the base view type.
     */
    private static final int STATE_LOAD_OK = 3;

    /**
     * The arguments must be read before startRefresh, because createRefreshCall needs voice to
     * build a request.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarBackEnabled(true);
        Bundle args = getArguments();
        if (args != null) {
            voice = args.getParcelable("Voice");
            from = args.getString("From", "");
        }
        // When From is neither list name, the toolbar gets no title and no right view.
        if ("UCVoiceListFragment".equals(from)) {
            setToolbarTitle(R.string.user_voice_detail_title);
            View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_voice,
                    getToolbar(), false);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any playback held by the shared record manager before moving to the
                    // next screen.
                    LocalRecordManager.getInstance().stop();
                    startFragment(WSVoiceListFragment.class);
                }
            });
            setToolbarRightView(rightView);
        } else if ("UCKnowledgeListFragment".equals(from)) {
            setToolbarTitle(R.string.user_voice_detail_title1);
            View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_knowledge,
                    getToolbar(), false);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalRecordManager.getInstance().stop();
                    startFragment(WSNewKnowledgeFragment.class);
                }
            });
            setToolbarRightView(rightView);
        }
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setRefreshEnabled(true);
        // Load-more is off because the response is a single detail, not a page.
        setLoadMoreEnabled(false);
        // Resets the item count to 0, so the list stays empty until a successful response arrives.
        state = STATE_LOADING;
        startRefresh(false);
    }

    /**
     * Sends the same endpoint and parameter set that deleteVoice uses, but with is_del "0". For
     * example, voice id 42 with voice status 3 and audit status 2 sends id=42, voice_status=3,
     * audit_status=2 and is_del=0, plus the stored doctor id and user status. When auth info,
     * status info or voice is missing, the base class decides the call.
     */
    @Override
    public Call<VoiceKnowledgeDetailResult> createRefreshCall() {
        AppConfig config = AppConfig.getInstance();
        UserInfoResult.UserAuthInfo authInfo = config.getUserAuthInfo();
        UserInfoResult.UserStatusInfo statusInfo = config.getUserStatusInfo();
        if (authInfo != null && statusInfo != null && voice != null) {
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(voice.getId()));
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("userstatus", String.valueOf(statusInfo.getUserStatus()));
            params.put("voice_status", String.valueOf(voice.getVoiceStatus()));
            params.put("audit_status", String.valueOf(voice.getAuditStatus()));
            params.put("is_del", "0");
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getVoiceKnowledgeDetail", params, false);
        }
        return super.createRefreshCall();
    }

    @Override
    public void onRefreshStarted(Call<VoiceKnowledgeDetailResult> apiCall) {
        // The loading indicator shown here is hidden again in both onRefreshSuccess and
        // onRefreshFailure.
        showLoading();
    }

    /**
     * Only a successful response updates the fields and sets state to 3. A response marked
     * unsuccessful shows the server message, and a null response shows the network error text. In
     * both of those cases state stays unchanged, so a failed first load leaves the list empty.
     */
    @Override
    public void onRefreshSuccess(Call<VoiceKnowledgeDetailResult> apiCall,
                                    VoiceKnowledgeDetailResult result) {
        hideLoading();
        if (result != null) {
            if (result.isSuccess()) {
                detail = result.getDetail();
                doctor = result.getDoctor();
                notice = result.getVoiceNotice();
                msg = result.getMsg();
                canReset = result.canReset();
                canResetDay = result.getCanResetDay();
                state = STATE_LOAD_OK;
            } else {
                toast(result.getMsg());
            }
        } else {
            toast(getString(R.string.error_network_error_tip));
        }
    }

    @Override
    public void onRefreshFailure(Call<VoiceKnowledgeDetailResult> apiCall, Throwable error) {
        // state is left unchanged, so rows from an earlier successful load stay in place and a
        // first load shows nothing.
        hideLoading();
        toast(getString(R.string.error_network_error_tip));
    }

    @Override
    public int getItemCount() {
        // Returns 0 while loading and 3 after a successful response.
        return state;
    }

    // Row 0 is the question, row 1 the answer, row 2 the review state for the voice status
    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always types 1 and 2. Position 2 is type 5 (success) for voice
        // status 2 and type 4 (fail) for status 3. It is type 3 (reviewing) for status 1, for any
        // other status, and when voice is null. For example, status 3 at position 2 gives 4, which
        // becomes a FailHolder.
        if (voice != null) {
            if (voice.getVoiceStatus() == 1) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 3;
                }
            } else if (voice.getVoiceStatus() == 2) {
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else if (position == 2) {
                    return 5;
                }
            } else if (voice.getVoiceStatus() == 3) {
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
        // Reached only for positions outside 0 to 2.
        return super.getItemViewType(position);
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type codes 1 to 5 each map to one layout and one holder class; any other code goes to
        // the base class.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.view_voice_detail_question, parent, false);
            return new QuestionHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.view_voice_detail_answer, parent, false);
            return new AnswerHolder(v);
        } else if (viewType == 3) {
            View v = inflater.inflate(R.layout.view_voice_detail_state_reviewing, parent, false);
            return new ReviewingHolder(v);
        } else if (viewType == 4) {
            View v = inflater.inflate(R.layout.view_voice_detail_state_fail, parent, false);
            return new FailHolder(v);
        } else if (viewType == 5) {
            View v = inflater.inflate(R.layout.view_voice_detail_state_success, parent, false);
            return new SuccessHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than the position and passes the fields stored by
        // onRefreshSuccess. Only FailHolder also receives From and the reset flags.
        if (holder instanceof QuestionHolder) {
            ((QuestionHolder) holder).bindQuestion(voice, detail, doctor);
        } else if (holder instanceof AnswerHolder) {
            ((AnswerHolder) holder).bindAnswer(voice, detail, doctor);
        } else if (holder instanceof ReviewingHolder) {
            ((ReviewingHolder) holder).bindReviewing(voice, detail, doctor, notice, msg);
        } else if (holder instanceof FailHolder) {
            ((FailHolder) holder).bindFail(voice, detail, doctor, from, notice, msg, canReset, canResetDay);
        } else if (holder instanceof SuccessHolder) {
            ((SuccessHolder) holder).bindSuccess(voice, detail, doctor, notice, msg);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Fills the title and creation time. For voice status 2 it shows praise and listen counts, but
     * only when a doctor is present. For statuses 1 and 3 it hides the action bar. Any other
     * status leaves the action bar's visibility as it was.
     */
    static class QuestionHolder extends BaseSimpleFragment.SimpleViewHolder {

        public QuestionHolder(View itemView) {
            super(itemView);
        }

        public void bindQuestion(VoiceKnowledgeListResult.Voice voice, VoiceKnowledgeDetailResult.Detail detail,
                                 VoiceKnowledgeDetailResult.Doctor doctor) {
            // Before a successful load detail is null, so the row stays as inflated.
            if (getFragment() == null || voice == null || detail == null) {
                return;
            }
            TextView question = (TextView) itemView.findViewById(R.id.question);
            if (question != null) {
                question.setText(detail.getTitle());
            }
            TextView time = (TextView) itemView.findViewById(R.id.time);
            if (time != null) {
                time.setText(detail.getCtime());
            }
            int voiceStatus = voice.getVoiceStatus();
            if (voiceStatus == 1) {
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            } else if (voiceStatus == 2) {
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(doctor != null ? View.VISIBLE : View.GONE);
                    TextView thumb = (TextView) actions.findViewById(R.id.thumb_action);
                    if (thumb != null) {
                        thumb.setText(String.valueOf(detail.getPraises()));
                    }
                    TextView listen = (TextView) actions.findViewById(R.id.listen_action);
                    if (listen != null) {
                        listen.setText(String.valueOf(detail.getViews()));
                    }
                }
            } else if (voiceStatus == 3) {
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Answer row with a SimplePlayerView. It becomes the fragment's PlayProgressListener in
     * bindAnswer, so playback events from the fragment update this player view.
     */
    static class AnswerHolder extends BaseSimpleFragment.SimpleViewHolder implements PlayProgressListener {

        /**
         * URL of the audio this holder has loaded. bindAnswer compares it with the incoming URL so
         * that rebinding the same answer does not stop playback again.
         */
        private String sourceUrl;
        private SimplePlayerView player;

        public AnswerHolder(final View itemView) {
            super(itemView);
            player = (SimplePlayerView) itemView.findViewById(R.id.simple_player);
            // Play button state is read from LocalRecordManager, and commands go to AudioPlayer or
            // the fragment. If playing, it pauses. If paused, it resumes. Otherwise it starts
            // sourceUrl from the beginning, but only when the URL is non-empty.
            player.setOnPlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UCVoiceDetailFragment fragment = (UCVoiceDetailFragment) getFragment();
                    if (fragment == null) {
                        return;
                    }
                    LocalRecordManager recordManager = LocalRecordManager.getInstance();
                    if (recordManager.isPlaying()) {
                        AudioPlayer.getInstance().pause();
                        player.setPlaying(false);
                    } else {
                        if (recordManager.isPaused()) {
                            AudioPlayer.getInstance().resume();
                            player.setPlaying(true);
                        } else if (!TextUtils.isEmpty(sourceUrl)) {
                            fragment.startPlayback(sourceUrl);
                            player.setPlaying(true);
                        }
                    }
                }
            });

            // A drag pauses playback when the touch starts. While dragging, it moves only the
            // displayed position. On release it restarts playback at the chosen progress. The
            // button stays in its not-playing state until onSeekCompleted resumes playback.
            player.setOnPlayProgressSeekChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    UCVoiceDetailFragment fragment = (UCVoiceDetailFragment) getFragment();
                    if (fragment == null) {
                        return;
                    }
                    AudioPlayer.getInstance().pause();
                    player.setPlaying(false);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.setCurrentPosition(progress);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    UCVoiceDetailFragment fragment = (UCVoiceDetailFragment) getFragment();
                    if (fragment == null) {
                        return;
                    }
                    // Passes the SeekBar progress as the start position for the same source URL.
                    fragment.startPlaybackAt(sourceUrl, seekBar.getProgress());
                    player.setPlaying(false);
                }
            });
        }

        @Override
        public void onStarted(int time) {
            // The value passed on start becomes the player's duration.
            player.setDuration(time);
        }

        @Override
        public void onProgress(int duration, int rate, boolean finished) {
            // The first argument is used as the current playback position.
            player.setCurrentPosition(duration);
        }

        @Override
        public void onSeekCompleted() {
            // Pairs with the pause in onStartTrackingTouch: playback resumes only once the seek
            // has finished, and only while the holder is still attached to a fragment.
            UCVoiceDetailFragment fragment = (UCVoiceDetailFragment) getFragment();
            if (fragment != null) {
                AudioPlayer.getInstance().resume();
                player.setPlaying(true);
            }
        }

        @Override
        public void onStopped() {
            // Returns the player view to its initial state after playback stops.
            player.reset();
        }

        public void bindAnswer(VoiceKnowledgeListResult.Voice voice, VoiceKnowledgeDetailResult.Detail detail,
                               VoiceKnowledgeDetailResult.Doctor doctor) {
            // Runs on every bind, even when the method then returns early because of null input.
            LocalRecordManager.getInstance().stop();
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null || voice == null || detail == null) {
                return;
            }
            final UCVoiceDetailFragment detailFragment = (UCVoiceDetailFragment) fragment;
            // Registers this holder so the fragment's playback callbacks update this row's player.
            detailFragment.setPlayerListener(this);
            player.setDurationText(detail.getSourceVoiceLen());
            String voiceUrl = detail.getSourceVoiceUrl();
            // A new, non-empty URL replaces sourceUrl and stops any current or paused playback.
            // For example, on the first bind sourceUrl is null and "a" is stored. Binding "a"
            // again does nothing. Binding "b" later stores "b" and stops playback.
            if (!TextUtils.isEmpty(voiceUrl) && !voiceUrl.equals(sourceUrl)) {
                sourceUrl = voiceUrl;
                LocalRecordManager recordManager = LocalRecordManager.getInstance();
                if (recordManager.isPlaying() || recordManager.isPaused()) {
                    detailFragment.stopPlayback();
                    player.setPlaying(false);
                }
            }
            int voiceStatus = voice.getVoiceStatus();
            // Status 1 shows a plain answer label with no doctor card and no counts.
            if (voiceStatus == 1) {
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(View.GONE);
                }
                TextView answerLabel = (TextView) itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            } else if (voiceStatus == 2) {
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(doctor != null ? View.VISIBLE : View.GONE);
                    if (doctor != null) {
                        SimpleDraweeView image = (SimpleDraweeView) avatarContainer.findViewById(R.id.avatar_image);
                        ApiClient.getInstance().loadImage(image, doctor.getHeadImage());
                        TextView name = (TextView) avatarContainer.findViewById(R.id.avatar_name);
                        if (name != null) {
                            name.setText(doctor.getName());
                        }
                        TextView title = (TextView) avatarContainer.findViewById(R.id.avatar_title);
                        if (title != null) {
                            title.setText(doctor.getMedicalTitle());
                        }
                        TextView where = (TextView) avatarContainer.findViewById(R.id.avatar_where);
                        if (where != null) {
                            where.setText(doctor.getHospitalName() + "  " + doctor.getDept2Name());
                        }
                    }
                }
                TextView answerLabel = (TextView) itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.GONE);
                }
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(doctor != null ? View.VISIBLE : View.GONE);
                    TextView thumb = (TextView) actions.findViewById(R.id.thumb_action);
                    if (thumb != null) {
                        thumb.setText(String.valueOf(detail.getPraises()));
                    }
                    TextView listen = (TextView) actions.findViewById(R.id.listen_action);
                    if (listen != null) {
                        listen.setText(String.valueOf(detail.getViews()));
                    }
                }

            } else if (voiceStatus == 3) {
                View avatarContainer = itemView.findViewById(R.id.avatar_container);
                if (avatarContainer != null) {
                    avatarContainer.setVisibility(View.GONE);
                }
                TextView answerLabel = (TextView) itemView.findViewById(R.id.answer_label);
                if (answerLabel != null) {
                    answerLabel.setVisibility(View.VISIBLE);
                }
                View actions = itemView.findViewById(R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Status row for an entry under review. It needs only voice to be non-null; notice and msg are
     * set as they are, even when null.
     */
    static class ReviewingHolder extends BaseSimpleFragment.SimpleViewHolder {

        public ReviewingHolder(View itemView) {
            super(itemView);
        }

        public void bindReviewing(VoiceKnowledgeListResult.Voice voice, VoiceKnowledgeDetailResult.Detail detail,
                                  VoiceKnowledgeDetailResult.Doctor doctor, String voiceNotice, String msg) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null || voice == null) {
                return;
            }

            TextView notice = (TextView) itemView.findViewById(R.id.voice_notice);
            if (notice != null) {
                notice.setText(voiceNotice);
            }

            TextView msgView = (TextView) itemView.findViewById(R.id.voice_msg);
            if (msgView != null) {
                msgView.setText(msg);
            }
        }

    }

    /**
     * Status row for a rejected entry. It offers a modify or re-record button, plus delete, and
     * both actions route by the From value.
     */
    static class FailHolder extends BaseSimpleFragment.SimpleViewHolder {

        public FailHolder(View itemView) {
            super(itemView);
        }

        public void bindFail(final VoiceKnowledgeListResult.Voice voice, final VoiceKnowledgeDetailResult.Detail detail,
                             VoiceKnowledgeDetailResult.Doctor doctor, final String from, String voiceNotice,
                             String msg, boolean canReset, int canResetDay) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null || voice == null) {
                return;
            }
            View modifyContainer = itemView.findViewById(R.id.modify_container);
            if (modifyContainer != null) {
                // The tip and the modify button are shown only when the response allows a reset.
                modifyContainer.findViewById(R.id.modify_tip).setVisibility(canReset ? View.VISIBLE : View.GONE);
                modifyContainer.findViewById(R.id.action_modify).setVisibility(canReset ? View.VISIBLE : View.GONE);
            }

            TextView notice = (TextView) itemView.findViewById(R.id.voice_notice);
            if (notice != null) {
                notice.setText(voiceNotice);
            }

            TextView msgView = (TextView) itemView.findViewById(R.id.voice_msg);
            if (msgView != null) {
                msgView.setText(msg);
            }

            TextView modifyDay = (TextView) itemView.findViewById(R.id.modify_day);
            if (modifyDay != null) {
                // canResetDay is the only format argument. For example, 7 inserts 7 into the fail
                // tip string.
                modifyDay.setText(fragment.formatResString(R.string.user_voice_detail_state_fail_tip,
                        new Object[]{canResetDay}));
            }

            TextView actionModify = (TextView) itemView.findViewById(R.id.action_modify);
            if (actionModify != null) {
                // Sets the button background according to the screen the user came from. Any other
                // From value keeps the layout's own background.
                if ("UCVoiceListFragment".equals(from)) {
                    actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_rerecord);
                } else if ("UCKnowledgeListFragment".equals(from)) {
                    actionModify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify);
                }
                actionModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // voice, detail and From are captured at bind time, so the click uses the
                        // values from the latest bind.
                        openEditor(voice, detail, from);
                    }
                });
            }

            TextView actionDelete = (TextView) itemView.findViewById(R.id.action_delete);
            if (actionDelete != null) {
                actionDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVoice(voice, from);
                    }
                });
            }
        }

        /**
         * Coming from the voice list, it opens the recorder for the same question and answer, with
         * the pass action hidden. Coming from the knowledge list, it opens the knowledge editor in
         * modify mode, which needs detail for the question id. Each branch then closes this screen
         * and records an event code. An empty or unknown From does nothing.
         */
        private void openEditor(VoiceKnowledgeListResult.Voice voice, VoiceKnowledgeDetailResult.Detail detail,
                                String from) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null || voice == null || TextUtils.isEmpty(from)) {
                return;
            }
            if ("UCVoiceListFragment".equals(from)) {
                Bundle args = new Bundle();
                args.putInt("QuestionId", voice.getQid());
                args.putString("QuestionName", voice.getTitle());
                args.putBoolean("ShowPassAction", false);
                args.putInt("AnswerId", voice.getId());
                fragment.startFragment(WSVoiceRecordFragment.class, args);
                // Closes this detail screen after the editor has been started.
                fragment.finish();
                fragment.trackEvent("430006");
            } else if ("UCKnowledgeListFragment".equals(from) && detail != null) {
                Bundle args = new Bundle();
                args.putString("Input", voice.getTitle());
                args.putBoolean("Modify", true);
                args.putInt("VoiceId", voice.getId());
                args.putInt("QuestionId", detail.getQid());
                fragment.startFragment(WSNewKnowledgeFragment.class, args);
                fragment.finish();
                fragment.trackEvent("440006");
            }
        }

        // The detail endpoint deletes the entry when called with is_del=1
        private void deleteVoice(VoiceKnowledgeListResult.Voice voice, String from) {
            AppConfig config = AppConfig.getInstance();
            UserInfoResult.UserAuthInfo authInfo = config.getUserAuthInfo();
            UserInfoResult.UserStatusInfo statusInfo = config.getUserStatusInfo();
            // The request is skipped entirely when auth info, status info or voice is missing.
            if (authInfo != null && statusInfo != null && voice != null) {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(voice.getId()));
                params.put("doctor_id", statusInfo.getDoctorId());
                params.put("userstatus", String.valueOf(statusInfo.getUserStatus()));
                params.put("voice_status", String.valueOf(voice.getVoiceStatus()));
                params.put("audit_status", String.valueOf(voice.getAuditStatus()));
                params.put("is_del", "1");
                BaseSimpleFragment fragment = getFragment();
                if (fragment != null) {
                    // Callbacks look up the holder's fragment again when they run, because the
                    // screen may have closed since the request was sent.
                    fragment.request(AppCBSApi.class, "getVoiceKnowledgeDetail", params, new ApiCallback<VoiceKnowledgeDetailResult>() {
                        @Override
                        public void onWaiting(Call<VoiceKnowledgeDetailResult> apiCall) {
                        }

                        @Override
                        public void onNoNetwork(Call<VoiceKnowledgeDetailResult> apiCall) {
                            // No network is handled like a failure: the loading indicator is
                            // hidden and the network error text is shown.
                            onFailure(apiCall, null);
                        }

                        @Override
                        public void onRequest(Call<VoiceKnowledgeDetailResult> apiCall) {
                            BaseSimpleFragment fragment = FailHolder.this.getFragment();
                            if (fragment != null) {
                                fragment.showLoading();
                            }
                        }

                        @Override
                        public void onResponse(Call<VoiceKnowledgeDetailResult> apiCall,
                                      @Nullable VoiceKnowledgeDetailResult voiceKnowledgeDetailResult) {
                            BaseSimpleFragment fragment = FailHolder.this.getFragment();
                            if (fragment != null) {
                                fragment.hideLoading();
                                if (voiceKnowledgeDetailResult != null) {
                                    if (voiceKnowledgeDetailResult.isSuccess()) {
                                        // Tells other screens that the entry was deleted, then
                                        // closes this one. An unsuccessful response only shows its
                                        // message and leaves the screen open.
                                        fragment.sendLocalBroadcast("VoiceKnowledgeDeleteSuccess", null);
                                        fragment.finish();
                                    } else {
                                        fragment.toast(voiceKnowledgeDetailResult.getMsg());
                                    }
                                } else {
                                    fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VoiceKnowledgeDetailResult> apiCall, Throwable error) {
                            BaseSimpleFragment fragment = FailHolder.this.getFragment();
                            if (fragment != null) {
                                fragment.hideLoading();
                                fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                            }
                        }
                    });
                    // The event is recorded as soon as the request is issued, whatever its
                    // outcome.
                    if ("UCVoiceListFragment".equals(from)) {
                        fragment.trackEvent("430005");
                    } else if ("UCKnowledgeListFragment".equals(from)) {
                        fragment.trackEvent("440005");
                    }
                }
            }
        }

    }

    /**
     * Status row for an approved entry. Without a doctor it shows the notice and message tip. With
     * a doctor it shows the detail content, and it hides the whole row when that content is empty.
     */
    static class SuccessHolder extends BaseSimpleFragment.SimpleViewHolder {

        public SuccessHolder(View itemView) {
            super(itemView);
        }

        public void bindSuccess(VoiceKnowledgeListResult.Voice voice, VoiceKnowledgeDetailResult.Detail detail,
                                VoiceKnowledgeDetailResult.Doctor doctor, String notice, String msg) {
            if (getFragment() == null || voice == null || detail == null) {
                return;
            }

            View container = itemView.findViewById(R.id.container);
            View tipContainer = itemView.findViewById(R.id.tip_container);
            View contentContainer = itemView.findViewById(R.id.content_container);
            // Nothing changes unless the layout has all three containers.
            if (container != null && tipContainer != null && contentContainer != null) {
                if (doctor == null) {
                    container.setVisibility(View.VISIBLE);
                    tipContainer.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                    TextView noticeView = (TextView) itemView.findViewById(R.id.voice_notice);
                    if (noticeView != null) {
                        noticeView.setText(notice);
                    }
                    TextView msgView = (TextView) itemView.findViewById(R.id.voice_msg);
                    if (msgView != null) {
                        msgView.setText(msg);
                    }
                } else {
                    container.setVisibility(TextUtils.isEmpty(detail.getContent()) ? View.GONE : View.VISIBLE);
                    tipContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    TextView text = (TextView) itemView.findViewById(R.id.text);
                    if (text != null) {
                        // Prefixes the content with eight spaces to indent its first line.
                        text.setText("        " + detail.getContent());
                    }
                }
            }
        }

    }


}
