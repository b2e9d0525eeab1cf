package cn.fenvatec.app.api;

import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.AddNoteResult;
import cn.fenvatec.app.result.AliOSSParamsResult;
import cn.fenvatec.app.result.AnswerContentChangeResult;
import cn.fenvatec.app.result.AnswerDetailResult;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.AnswerTipNumsResult;
import cn.fenvatec.app.result.AppConstantResult;
import cn.fenvatec.app.result.AppealResult;
import cn.fenvatec.app.result.ApplyDoctorResult;
import cn.fenvatec.app.result.ArticleVideoListResult;
import cn.fenvatec.app.result.AskbdevaluateResult;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.BaseResp;
import cn.fenvatec.app.result.CASignResult;
import cn.fenvatec.app.result.CaseShareConfigResult;
import cn.fenvatec.app.result.CaseShareGuideResult;
import cn.fenvatec.app.result.CaseShareListResullt;
import cn.fenvatec.app.result.ChangePasswordResult;
import cn.fenvatec.app.result.ChangePhoneResult;
import cn.fenvatec.app.result.CheckApplyResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.CheckVersionResult;
import cn.fenvatec.app.result.CheckVoiceVideoAuthResult;
import cn.fenvatec.app.result.CommitAuthVideoResult;
import cn.fenvatec.app.result.ConsAuthResult;
import cn.fenvatec.app.result.ConsDetailResult;
import cn.fenvatec.app.result.ConsHowResult;
import cn.fenvatec.app.result.ConsListResp;
import cn.fenvatec.app.result.ConsListResult;
import cn.fenvatec.app.result.ConsOrderDetail;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.ContactResult;
import cn.fenvatec.app.result.DayProfitResult;
import cn.fenvatec.app.result.DeleteWaitWriteResult;
import cn.fenvatec.app.result.DoctorAuthResult;
import cn.fenvatec.app.result.DoctorAuthStateResult;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.ExamListResp;
import cn.fenvatec.app.result.FastConsGrabOrderResult;
import cn.fenvatec.app.result.GetNoteItemResult;
import cn.fenvatec.app.result.GetNoteListResult;
import cn.fenvatec.app.result.HeadsetSpeechResult;
import cn.fenvatec.app.result.HerbalUsageResult;
import cn.fenvatec.app.result.LiveRoomResult;
import cn.fenvatec.app.result.LiveStartResult;
import cn.fenvatec.app.result.LiveStopResult;
import cn.fenvatec.app.result.LoadingVideoListResult;
import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.MediaVideoMainResult;
import cn.fenvatec.app.result.ModifyNoteDetailResult;
import cn.fenvatec.app.result.ModifyNoteResult;
import cn.fenvatec.app.result.MyEditorResult;
import cn.fenvatec.app.result.NoteHomeResult;
import cn.fenvatec.app.result.NoticeResult;
import cn.fenvatec.app.result.NotificationSettingResult;
import cn.fenvatec.app.result.OutPatientOrderDetailResp;
import cn.fenvatec.app.result.OutPatientOrderListResp;
import cn.fenvatec.app.result.PassNoteResult;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.app.result.PresAddHerbalUsageResult;
import cn.fenvatec.app.result.PresCheckResult;
import cn.fenvatec.app.result.PresCommitResult;
import cn.fenvatec.app.result.PresCreateResult;
import cn.fenvatec.app.result.PresDiagnosisCommitResult;
import cn.fenvatec.app.result.PresDiagnosisResult;
import cn.fenvatec.app.result.PresInfoBResult;
import cn.fenvatec.app.result.PresInfoResult;
import cn.fenvatec.app.result.PresListResult;
import cn.fenvatec.app.result.PresMedicinesAddBResult;
import cn.fenvatec.app.result.PresMedicinesAddResult;
import cn.fenvatec.app.result.PresMedicinesBResult;
import cn.fenvatec.app.result.PresMedicinesRemoveResult;
import cn.fenvatec.app.result.PresMedicinesResult;
import cn.fenvatec.app.result.PresPatientResult;
import cn.fenvatec.app.result.PresSendMessageResult;
import cn.fenvatec.app.result.PresSendSmsResult;
import cn.fenvatec.app.result.QuestionFeedbackResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RecallResult;
import cn.fenvatec.app.result.RecordTestConfigResult;
import cn.fenvatec.app.result.RedCountResp;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.RegisterResult;
import cn.fenvatec.app.result.ReviewNoteResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.SaveNoteDetailResult;
import cn.fenvatec.app.result.ScoreMessageResult;
import cn.fenvatec.app.result.ScriptDetailResult;
import cn.fenvatec.app.result.ScriptListResult;
import cn.fenvatec.app.result.ScriptVideoListResult;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.SearchDiseaseResult;
import cn.fenvatec.app.result.SearchMedicinesDetailBResult;
import cn.fenvatec.app.result.SearchMedicinesDetailResult;
import cn.fenvatec.app.result.SearchMedicinesResult;
import cn.fenvatec.app.result.SetDoctorDiseResult;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.ShowUGCTipsResult;
import cn.fenvatec.app.result.TimeResult;
import cn.fenvatec.app.result.UpdateLoadStatusResult;
import cn.fenvatec.app.result.UserAnswerAmountResult;
import cn.fenvatec.app.result.UserAuditionResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserPhoneResult;
import cn.fenvatec.app.result.UserProtocolResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoAuthTipResult;
import cn.fenvatec.app.result.VideoCallResult;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordCommitResult;
import cn.fenvatec.app.result.VideoRecordConfigResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.result.VideoRecordHelperResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordPassResult;
import cn.fenvatec.app.result.VideoRecordSelectResult;
import cn.fenvatec.app.result.VideoRecordSummaryResult;
import cn.fenvatec.app.result.VideoRecordTellUsResult;
import cn.fenvatec.app.result.WaitWriteNoteResult;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.app.result.YearProfitResult;
import cn.fenvatec.common.result.ShareResult;

import com.dalritec.core.base.result.IMInfoResult;

import retrofit2.Call;

import unnamed.FormEncoded;
import unnamed.FormField;
import unnamed.Post;
import unnamed.ServiceName;

/**
 * Every method here follows one shape: a form-encoded POST carrying exactly three fields named
 * "c", "b" and "sign", returning a Retrofit Call. New methods should keep the same three field
 * names, since nothing else in this interface shows any other request shape. A Retrofit Call runs
 * only once, so a retry needs clone() or a fresh call to the method.
 */
public interface AppCBSApi {

    /**
     * The third parameter is named encode but is sent under the field name "sign". The FormField
     * value, not the Java parameter name, decides what goes on the wire.
     */
    @FormEncoded
    @Post("/v1/login")
    Call<LoginResult> login(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The three coderegno endpoints are numbered steps that share RegisterResult. setDoctorInfo is
     * step three even though its name does not say so.
     */
    @FormEncoded
    @Post("/v1/coderegno1")
    Call<RegisterResult> registerStep1(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/coderegno2")
    Call<RegisterResult> registerStep2(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/coderegno3")
    Call<RegisterResult> setDoctorInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This SMS check reuses CheckInviteCodeResult, the same result type as checkInviteCode.
     * Changing that class affects both calls.
     */
    @FormEncoded
    @Post("/v1/verifycaptcha")
    Call<CheckInviteCodeResult> checkSMSCode(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/sendcaptcha")
    Call<SMSCodeResult> getSMSCode(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/updatepwd")
    Call<ChangePasswordResult> changePassword(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/updatephone")
    Call<ChangePhoneResult> changePhone(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/dreg")
    Call<ApplyDoctorResult> applyDoctor(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/authenmulti")
    Call<DoctorAuthResult> doctorAuth(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ryAppGetToken")
    Call<IMInfoResult> getIMInfos(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/popup")
    Call<PopupResult> getPopupInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/activity")
    Call<BannerResult> getBanners(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/notice")
    Call<NoticeResult> getNotices(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/recodoc")
    Call<ShareResult> getShareDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/cjMessage")
    Call<ScoreMessageResult> getScoreMessage(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/version")
    Call<CheckVersionResult> checkVersion(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/appconst")
    Call<AppConstantResult> getAppConstants(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/selectapply")
    Call<CheckApplyResult> checkApply(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/checkinvitecode")
    Call<CheckInviteCodeResult> checkInviteCode(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/contact")
    Call<ContactResult> contact(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/all/getQuestionList")
    Call<QuestionListResult> getQuestionList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/appoint_questions")
    Call<QuestionListResult> getQuestionListRequired(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/live/getDoctorRoom")
    Call<LiveRoomResult> getDoctorRoom(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/live/startLive")
    Call<LiveStartResult> startDoctorLive(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/live/stopLive")
    Call<LiveStopResult> stopDoctorLive(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/voicedetail")
    Call<AnswerDetailResult> getAnswerDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getheadinfo")
    Call<UserInfoResult> getUserAvatarInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getuserinfo")
    Call<UserInfoResult> getUserInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/setuserinfo")
    Call<SetUserInfoResult> setUserInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getphone")
    Call<UserPhoneResult> getUserPhone(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getuserstatus")
    Call<UserStatusResult> getUserStatus(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getauthen")
    Call<DoctorAuthStateResult> getDoctorAuth(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The path string here contains a trailing space inside the quotes. Keep it exactly as written
     * unless the server route is confirmed, because the literal is sent as is.
     */
    @FormEncoded
    @Post("/v1/openjisuservice ")
    Call<ConsReceiveResult> openJiSuService(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This call and openJiSuService share ConsReceiveResult with the consultation receive, suggest
     * and reject calls. Keep any field added to that class optional for all of them.
     */
    @FormEncoded
    @Post("/v1/giveusernum")
    Call<ConsReceiveResult> giveUserNum(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


    @FormEncoded
    @Post("/v1/getdayprofit")
    Call<DayProfitResult> getDayProfit(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getyearprofit")
    Call<YearProfitResult> getYearProfit(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/publishTipMessage")
    Call<VideoCallResult> pushStartVideoCall(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/setCallIdOrderId")
    Call<VideoCallResult> pushVideoCallInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


    @FormEncoded
    @Post("/v1/editorlist")
    Call<MyEditorResult> getEditorList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/answerprogresstip")
    Call<RedPacketResult> getRedPacketInfos(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/answerprogressinfo")
    Call<RedPacketResult> getQuestionRedPacketInfos(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/word_question")
    Call<QuestionListResult> getSearchTextQuestionList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/word_question_v2")
    Call<QuestionListResult> getTextQuestionList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/check_word_question")
    Call<CheckTextQuestionResult> checkTextQuestion(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/all/questionList")
    Call<QuestionListResult> getSearchQuestionList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/all/skipQid")
    Call<PassQuestionResult> passQuestion(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/skip_word_question")
    Call<PassQuestionResult> passTextQuestion(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


    @FormEncoded
    @Post("/v1/updise")
    Call<SetDoctorDiseResult> setDoctorDise(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctordise")
    Call<DoctorDiseResult> getDoctorDise(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/caidise")
    Call<DoctorDiseResult> getDoctorLikeDise(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/diseSearch")
    Call<SearchDiseResult> searchDise(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/w-api/ylmz/d/order/get-exam-list")
    @ServiceName(name = "atom")
    Call<ExamListResp> getExamList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * These two order lists return ConsListResp, while the other consultation lists return
     * ConsListResult. The two types are not interchangeable.
     */
    @FormEncoded
    @Post("/v1/order_accepts")
    Call<ConsListResp> getOrderAcceptList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/order_wait")
    Call<ConsListResp> getOrderWaitList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * Many list endpoints below share ConsListResult. These are the fw, taking, over, "new" and
     * /d-app video lists. A parsing change in that type reaches all of them at once.
     */
    @FormEncoded
    @Post("/v1/fwdoctorasklist")
    Call<ConsListResult> getConsultationList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctorfwlist")
    Call<ConsListResult> getConsultationProList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/graborder")
    Call<FastConsGrabOrderResult> fastConsGrabOrder(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctortakinglist")
    Call<ConsListResult> getConsultationTakingList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctoroverlist")
    Call<ConsListResult> getConsultationOverList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctorfwlistnew")
    Call<ConsListResult> getConsultationNewFastList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctortakinglistnew")
    Call<ConsListResult> getConsultationReceivingList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctorjisulistnew")
    Call<ConsListResult> getConsultationFastList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/doctoroverlistnew")
    Call<ConsListResult> getConsultationEndList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ryorder")
    Call<ConsDetailResult> getConsultationDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ryreceive")
    Call<ConsReceiveResult> putConsultationReceiveStatus(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * getConsultationTime and modifyConsultationTime both return TimeResult. So do the video time
     * pair further down.
     */
    @FormEncoded
    @Post("/v1/getphonecansettime")
    Call<TimeResult> getConsultationTime(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/phoneresettime")
    Call<TimeResult> modifyConsultationTime(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This returns the plain BaseResp, not a dedicated result type. updateOutPatientOrder does the
     * same.
     */
    @FormEncoded
    @Post("/v1/initiatephonecall")
    Call<BaseResp> makePhoneCall(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/wenzheninstructions")
    Call<ConsHowResult> getConsultationHowInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/readinstructions")
    Call<ConsHowResult> readConsultationHowInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/consultActivity")
    Call<ConsAuthResult> getConsultationAuthState(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getauthenvideo")
    Call<VideoAuthTipResult> getVideoAuthTip(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/addauthenvideo")
    Call<CommitAuthVideoResult> commitAuthVideoInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/yuyinFeedback")
    Call<QuestionFeedbackResult> sendQuestionFeedback(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/headsetspeech")
    Call<HeadsetSpeechResult> commitHeadsetSpeech(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/askbdevaluate")
    Call<AskbdevaluateResult> getAskbdevaluate(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * getAnswerList and getTextAnswerList share AnswerListResult. getAnswerDetail and
     * getTextAnswerDetail share AnswerDetailResult.
     */
    @FormEncoded
    @Post("/v1/voicelist")
    Call<AnswerListResult> getAnswerList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/answerNum")
    Call<AnswerTipNumsResult> getAnswerTipNums(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/answersummaryinfo")
    Call<AnswerSummaryResult> getAnswerSummary(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The appoint_* paths are the "Required" variants. They reuse the same result types as their
     * plain counterparts, such as AnswerSummaryResult and QuestionListResult.
     */
    @FormEncoded
    @Post("/v1/appoint_info")
    Call<AnswerSummaryResult> getAnswerSummaryRequired(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/appoint_voice_word_upd")
    Call<AnswerContentChangeResult> commitAnswerContentRequired(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/addAnswer")
    Call<AddAnswerResult> addAnswer(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/audition")
    Call<UserAuditionResult> commitUserAudition(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getUserAudition")
    Call<UserAuditionResult> getUserAudition(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getUserAmount")
    Call<UserAnswerAmountResult> getUserAnswerAmount(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getUserProtocol")
    Call<UserProtocolResult> getUserProtocol(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/protocol")
    Call<UserProtocolResult> commitUserProtocol(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/text/answer")
    Call<AnswerListResult> getTextAnswerList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/text/answerInfo")
    Call<AnswerDetailResult> getTextAnswerDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


    /**
     * uploadAppInfo and getNotificationSetting both parse into NotificationSettingResult, even
     * though their paths differ.
     */
    @FormEncoded
    @Post("/v1/getappinfo")
    Call<NotificationSettingResult> uploadAppInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/message_set")
    Call<NotificationSettingResult> getNotificationSetting(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getStsToken")
    Call<AliOSSParamsResult> getAliOSSParams(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/checkneedvideoauthen")
    Call<CheckVoiceVideoAuthResult> isCheckVideoAuth(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The /d-app/dts paths sit under a different prefix from /v1. They still carry no ServiceName
     * annotation, unlike the /w-api group.
     */
    @FormEncoded
    @Post("/d-app/dts/order/detail")
    Call<ConsOrderDetail> getConsultationOrderDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/order/video/todo-list")
    Call<ConsListResult> getConsultationTodoList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/order/video/doing-list")
    Call<ConsListResult> getConsultationDoingList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/order/video/done-list")
    Call<ConsListResult> getConsultationDoneList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/vc/doctor/reset-video-time")
    Call<TimeResult> setConsultationVideoTime(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/vc/doctor/get-video-can-set-time")
    Call<TimeResult> getConsultationVideoTime(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/vc/doctor/add-consultation-suggestion")
    Call<ConsReceiveResult> putConsultationSuggest(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/d-app/dts/vc/doctor/withdraw")
    Call<ConsReceiveResult> putConsultationReject(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


    /**
     * The "B" methods and the /v13 herbal calls form a separate set from the plain prescription
     * medicine calls. Each has its own result types, except removal, which shares
     * PresMedicinesRemoveResult.
     */
    @FormEncoded
    @Post("/v13/getHerbalInfo")
    Call<HerbalUsageResult> getHerbalUsageB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/question-list")
    Call<GetNoteListResult> getNoteDataList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getnotepasslist")
    Call<PassNoteResult> getPassNoteList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/home")
    Call<NoteHomeResult> noteHomeData(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getnoteauditlist")
    Call<ReviewNoteResult> getReviewNoteList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getnotewritelist")
    Call<WaitWriteNoteResult> getWaitWriteDataList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This precheck and deleteWaitWriteItem share DeleteWaitWriteResult.
     */
    @FormEncoded
    @Post("/v1/note/precheck")
    Call<DeleteWaitWriteResult> checkIsedit(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getnoteupdatelist")
    Call<ModifyNoteResult> getModifyNoteList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * addOutpatient and addTextAnswer reuse AddAnswerResult from addAnswer.
     */
    @FormEncoded
    @Post("/v1/addOutpatient")
    Call<AddAnswerResult> addOutpatient(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/question_answer")
    Call<AddAnswerResult> addTextAnswer(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/addHerbalUsage")
    Call<PresAddHerbalUsageResult> addHerbalUsage(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getnoteinfo")
    Call<ModifyNoteDetailResult> getModifyNoteData(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The note edit, add and save calls all return AddNoteResult.
     */
    @FormEncoded
    @Post("/v1/note/editnote")
    Call<AddNoteResult> addModifyNoteData(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/addnote")
    Call<AddNoteResult> addCommitNote(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/getsavedetail")
    Call<SaveNoteDetailResult> getSaveNoteData(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/savenote")
    Call<AddNoteResult> saveNote(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/delnote")
    Call<DeleteWaitWriteResult> deleteWaitWriteItem(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/note/question-bind")
    Call<GetNoteItemResult> getItemNoteData(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/extraauthen")
    Call<DoctorAuthResult> doctorAuthSupplement(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/getextraauthen")
    Call<DoctorAuthStateResult> getDoctorAuthSupplementInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/auditionConfig")
    Call<RecordTestConfigResult> getAuditionConfig(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/appeal")
    Call<AppealResult> getAppealInfos(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/article")
    Call<ArticleVideoListResult> getArticleVideoList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/w-api/ylmz/d/order/list")
    @ServiceName(name = "atom")
    Call<OutPatientOrderListResp> getOutPatientOrderList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/w-api/ylmz/d/order/get-red-count")
    @ServiceName(name = "atom")
    Call<RedCountResp> getOutPatientRedCount(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/w-api/ylmz/d/order/detail")
    @ServiceName(name = "atom")
    Call<OutPatientOrderDetailResp> getOutPatientOrderDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/w-api/ylmz/d/order/update-order-status")
    @ServiceName(name = "atom")
    Call<BaseResp> updateOutPatientOrder(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/pharma-list")
    Call<YaoQiPharmaListResult> yaoQiPharmaList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The pharma, bingli, ugc and wemedia check calls all return VideoRecordCheckResult. Their
     * submit calls all return VideoRecordCommitResult. The classes are shared across all four
     * families.
     */
    @FormEncoded
    @Post("/v1/pharma/check-question-info")
    Call<VideoRecordCheckResult> yaoQiCheckVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/submit-video")
    Call<VideoRecordCommitResult> yaoQiCommitVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/bingli/getconfig")
    Call<CaseShareConfigResult> getCaseShareConfig(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/bingli/shot-list")
    Call<CaseShareListResullt> getCaceShareList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/bingli/check-info")
    Call<VideoRecordCheckResult> checkCaseShareVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/bingli/submit-video")
    Call<VideoRecordCommitResult> commitCaseShareVideo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The method names here say "Sahre" as written. Callers refer to caseSahreAppeal and
     * caseSahreWithdraw by these exact names.
     */
    @FormEncoded
    @Post("/v1/bingli/appeal")
    Call<AppealResult> caseSahreAppeal(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * Both withdraw calls, bingli and ugc, return RecallResult.
     */
    @FormEncoded
    @Post("/v1/bingli/withdraw")
    Call<RecallResult> caseSahreWithdraw(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/bingli/transcribe_info")
    Call<CaseShareGuideResult> getCaseShareMoney(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The read-new-use, new-use and answer-notice calls share VideoRecordDialogResult, along with
     * their matching read calls.
     */
    @FormEncoded
    @Post("/v1/bingli/read-new-use")
    Call<VideoRecordDialogResult> showedCaseShareVideoRecordHelper(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/ugc_config")
    Call<VideoRecordConfigResult> getVideoRecordConfig(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/shot-help")
    Call<VideoRecordHelperResult> getVideoRecordHelpInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/wait-shot-list")
    Call<VideoRecordListResult> getVideoRecordWaitList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/shot-list")
    Call<VideoRecordListResult> getVideoRecordDoneList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/question-list")
    Call<VideoRecordListResult> getVideoRecordSelectList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/transcribe_info")
    Call<VideoRecordSummaryResult> getVideoRecordSummary(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/check-question-info")
    Call<VideoRecordCheckResult> checkVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/submit-video")
    Call<VideoRecordCommitResult> commitVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/skip-question")
    Call<VideoRecordPassResult> passVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The lock and unlock calls both return VideoRecordSelectResult. The pharma pair does the
     * same.
     */
    @FormEncoded
    @Post("/v1/ugc/lock-question")
    Call<VideoRecordSelectResult> selectVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/unlock-question")
    Call<VideoRecordSelectResult> unselectVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/tell-us")
    Call<VideoRecordTellUsResult> videoRecordSelectTellUs(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/expand-time")
    Call<VideoRecordExpandTimeResult> expandVideoRecordTime(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/withdraw")
    Call<RecallResult> recallVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/appeal")
    Call<AppealResult> appealVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/new-use")
    Call<VideoRecordDialogResult> checkVideoRecordHelperDialog(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/read-new-use")
    Call<VideoRecordDialogResult> showedVideoRecordHelperDialog(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/answer-notice")
    Call<VideoRecordDialogResult> checkVideoRecordAnswerDialog(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/read-answer-notice")
    Call<VideoRecordDialogResult> showedVideoRecordAnswerDialog(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * Script detail and update, across ugc, wemedia and pharma, all return ScriptDetailResult. An
     * update response is parsed as a full detail.
     */
    @FormEncoded
    @Post("/v1/ugc/script-detail")
    Call<ScriptDetailResult> ugcGetScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/ugc/script-update")
    Call<ScriptDetailResult> ugcModifyScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This path literal also ends with a space inside the quotes. It is sent exactly as written.
     */
    @FormEncoded
    @Post("/v1/ugc/ugctovoice-list ")
    Call<ShowUGCTipsResult> getUgcDialogTips(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The response is typed as Object, so no result class shapes it. Whatever the converter yields
     * is returned untyped.
     */
    @FormEncoded
    @Post("/v1/ugc/ugctovoice-read ")
    Call<Object> getUgcDialogRead(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/up_pres_byca")
    Call<PresCommitResult> commitPres(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/check_pres")
    Call<PresCheckResult> checkPres(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * Despite the name sendPrescriptionList, this posts to get_prescription_list and returns
     * PresListResult.
     */
    @FormEncoded
    @Post("/v13/get_prescription_list")
    Call<PresListResult> sendPrescriptionList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * The same path, /v13/get_presinfo, is declared again by getPresInfoB with PresInfoBResult.
     * One endpoint is parsed into two different types depending on which method is called.
     */
    @FormEncoded
    @Post("/v13/get_presinfo")
    Call<PresInfoResult> getPresInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/get_diseasediag")
    Call<PresDiagnosisResult> getPresDiagnosis(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/get_presdrug")
    Call<PresMedicinesResult> getPresMedicines(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/del_presdrug")
    Call<PresMedicinesRemoveResult> removePresMedicines(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/add_presdrug")
    Call<PresMedicinesAddResult> addPresMedicines(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/add_diseasediag")
    Call<PresDiagnosisCommitResult> commitPresDiagnosis(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/creat_prescription")
    Call<PresCreateResult> createPrescription(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * searchMedicines and searchMedicinesB use different paths but share SearchMedicinesResult.
     */
    @FormEncoded
    @Post("/v13/getmedicinelist")
    Call<SearchMedicinesResult> searchMedicines(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getonemedicine")
    Call<SearchMedicinesDetailResult> getPresMedicinesDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/sendMessageInfo")
    Call<PresSendMessageResult> sendPerfectMessage(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/send_captcha")
    Call<PresSendSmsResult> sendPresSms(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getpatieninfo")
    Call<PresPatientResult> getPresPatientInfo(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This /v1 call returns CASignResult. The /v13 commitPres path name ends in "byca", but the
     * two methods are separate requests.
     */
    @FormEncoded
    @Post("/v1/autograph")
    Call<CASignResult> caSignPres(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This wemedia shoot-config call is typed as VideoRecordCheckResult, the same type as the ugc,
     * pharma and bingli check calls.
     */
    @FormEncoded
    @Post("/wemedia/get_we_media_shoot_config")
    Call<VideoRecordCheckResult> checkMediaVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/get_we_media_list")
    Call<MediaVideoMainResult> getMediaVideMain(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/get_script_list")
    Call<ScriptListResult> getScriptList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/get_script_detail")
    Call<ScriptDetailResult> getScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/get_video_list_by_status")
    Call<ScriptVideoListResult> getScriptVideoList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/update_download_status")
    Call<UpdateLoadStatusResult> updateLoadingStatus(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/get_over_video_list")
    Call<LoadingVideoListResult> getLoadingVideoList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/update_script_detail")
    Call<ScriptDetailResult> modifyScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/wemedia/add_upload_video")
    Call<VideoRecordCommitResult> commitVideoUrl(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/script-update")
    Call<ScriptDetailResult> yaoQimodifyScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/script-detail")
    Call<ScriptDetailResult> yaoQigetScriptDetail(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/del-question")
    Call<VideoRecordPassResult> yaoQiDelVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/skip-question")
    Call<VideoRecordPassResult> yaoQiPassVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/lock-question")
    Call<VideoRecordSelectResult> yaoQiselectVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/unlock-question")
    Call<VideoRecordSelectResult> yaoQiunselectVideoRecord(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/shot-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordDoneList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/question-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordSelectList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v1/pharma/wait-shot-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordWaitList(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This shares its path with getPresInfo but returns PresInfoBResult. Keep both result types
     * compatible with what that one endpoint sends.
     */
    @FormEncoded
    @Post("/v13/get_presinfo")
    Call<PresInfoBResult> getPresInfoB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getDosage")
    Call<PresMedicinesBResult> getPresMedicinesB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    /**
     * This removal reuses PresMedicinesRemoveResult from removePresMedicines, even though its path
     * is delDosageById.
     */
    @FormEncoded
    @Post("/v13/delDosageById")
    Call<PresMedicinesRemoveResult> removePresMedicinesB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/addHerbalMedicine")
    Call<PresMedicinesAddBResult> addPresMedicinesB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getDosageById")
    Call<SearchMedicinesDetailBResult> getPresMedicinesDetailB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getPathologyList")
    Call<SearchDiseaseResult> searchDisease(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);

    @FormEncoded
    @Post("/v13/getHerbalMedicineList")
    Call<SearchMedicinesResult> searchMedicinesB(@FormField("c") String c, @FormField("b") String b, @FormField("sign") String encode);


}
