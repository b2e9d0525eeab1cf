/*
 * Declares the Retrofit endpoint set that the app uses to reach its backend. Each method maps one
 * POST route to a Call whose response body decodes into a result class. Every method takes the
 * same three form fields, c, b and sign, so the caller builds those values and Retrofit only
 * form-encodes and sends them. A Retrofit instance turns the interface into a proxy, and each Call
 * it returns runs once through execute or enqueue. Several routes are declared twice with
 * different result types, so separate screens can decode the same response their own way. The
 * /w-api routes also carry a ServiceName of atom.
 */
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
import cn.fenvatec.app.result.VoiceFeedbackResult;
import cn.fenvatec.app.result.VoiceKnowledgeDetailResult;
import cn.fenvatec.app.result.VoiceKnowledgeListResult;
import cn.fenvatec.app.result.VoiceListResult;
import cn.fenvatec.app.result.WaitWriteNoteResult;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.app.result.YearProfitResult;
import cn.fenvatec.common.result.ShareResult;

import com.dalritec.core.base.result.IMInfoResult;

import retrofit2.Call;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;
import unnamed.ServiceName;

/**
 * All members are abstract annotated methods, so the interface holds no state and one proxy can be
 * shared. Each returned Call is single-use: once executed or enqueued, it must be cloned before
 * another attempt.
 */
public interface AppCBSApi {

    /**
     * Form-encoded POST. Retrofit URL-encodes all three values, and it omits any field whose
     * argument is null, so a null encode sends no sign field at all.
     */
    @FormUrlEncoded
    @POST("/v1/login")
    Call<LoginResult> login(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * coderegno1, coderegno2 and coderegno3 differ only in their trailing number, and all three
     * decode into RegisterResult. The caller tells the steps apart only by which method it
     * invoked.
     */
    @FormUrlEncoded
    @POST("/v1/coderegno1")
    Call<RegisterResult> registerStep1(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Second of the three numbered coderegno routes. It returns the same RegisterResult shape as
     * step one.
     */
    @FormUrlEncoded
    @POST("/v1/coderegno2")
    Call<RegisterResult> registerStep2(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Despite its name, this posts to coderegno3, the third of the numbered registration routes,
     * and decodes RegisterResult like the other two.
     */
    @FormUrlEncoded
    @POST("/v1/coderegno3")
    Call<RegisterResult> setDoctorInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Decodes into CheckInviteCodeResult, the same type that checkInviteCode returns, so both
     * checks share one response shape.
     */
    @FormUrlEncoded
    @POST("/v1/verifycaptcha")
    Call<CheckInviteCodeResult> checkSMSCode(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Pairs with checkSMSCode, which posts to verifycaptcha. They are separate Calls, and nothing
     * here makes sending come before verifying. The prescription flow has its own send_captcha
     * route under /v13.
     */
    @FormUrlEncoded
    @POST("/v1/sendcaptcha")
    Call<SMSCodeResult> getSMSCode(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns ChangePasswordResult. Its form fields have the same layout as every other method
     * here.
     */
    @FormUrlEncoded
    @POST("/v1/updatepwd")
    Call<ChangePasswordResult> changePassword(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to updatephone and decodes ChangePhoneResult.
     */
    @FormUrlEncoded
    @POST("/v1/updatephone")
    Call<ChangePhoneResult> changePhone(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to the dreg route and decodes ApplyDoctorResult.
     */
    @FormUrlEncoded
    @POST("/v1/dreg")
    Call<ApplyDoctorResult> applyDoctor(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Shares DoctorAuthResult with doctorAuthSupplement, which posts to extraauthen instead of
     * authenmulti.
     */
    @FormUrlEncoded
    @POST("/v1/authenmulti")
    Call<DoctorAuthResult> doctorAuth(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The only method whose result type, IMInfoResult, comes from the com.dalritec.core package
     * rather than cn.fenvatec.app.result.
     */
    @FormUrlEncoded
    @POST("/v1/ryAppGetToken")
    Call<IMInfoResult> getIMInfos(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to popup and decodes PopupResult.
     */
    @FormUrlEncoded
    @POST("/v1/popup")
    Call<PopupResult> getPopupInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The route is /v1/activity even though the method and result are named for banners.
     */
    @FormUrlEncoded
    @POST("/v1/activity")
    Call<BannerResult> getBanners(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to notice and decodes NoticeResult.
     */
    @FormUrlEncoded
    @POST("/v1/notice")
    Call<NoticeResult> getNotices(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns ShareResult from cn.fenvatec.common.result, not from the app result package.
     */
    @FormUrlEncoded
    @POST("/v1/recodoc")
    Call<ShareResult> getShareDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to cjMessage and decodes ScoreMessageResult.
     */
    @FormUrlEncoded
    @POST("/v1/cjMessage")
    Call<ScoreMessageResult> getScoreMessage(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to version and decodes CheckVersionResult.
     */
    @FormUrlEncoded
    @POST("/v1/version")
    Call<CheckVersionResult> checkVersion(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to appconst and decodes AppConstantResult.
     */
    @FormUrlEncoded
    @POST("/v1/appconst")
    Call<AppConstantResult> getAppConstants(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The route is selectapply, and the method decodes CheckApplyResult.
     */
    @FormUrlEncoded
    @POST("/v1/selectapply")
    Call<CheckApplyResult> checkApply(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns CheckInviteCodeResult, the same type as checkSMSCode.
     */
    @FormUrlEncoded
    @POST("/v1/checkinvitecode")
    Call<CheckInviteCodeResult> checkInviteCode(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to contact and decodes ContactResult.
     */
    @FormUrlEncoded
    @POST("/v1/contact")
    Call<ContactResult> contact(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Uses the same path as getVoiceList just below. The two calls differ only in the class
     * Retrofit decodes the body into. This is one of five methods that return QuestionListResult.
     */
    @FormUrlEncoded
    @POST("/v1/all/getQuestionList")
    Call<QuestionListResult> getQuestionList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * getQuestionList as the voice library reads it (VoiceListResult).
     */
    @FormUrlEncoded
    @POST("/v1/all/getQuestionList")
    Call<VoiceListResult> getVoiceList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The appoint_ prefix marks the "Required" variants: appoint_questions here, with appoint_info
     * and appoint_voice_word_upd further down.
     */
    @FormUrlEncoded
    @POST("/v1/appoint_questions")
    Call<QuestionListResult> getQuestionListRequired(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The live routes use the /live prefix instead of /v1, and they resolve against the same base
     * URL host.
     */
    @FormUrlEncoded
    @POST("/live/getDoctorRoom")
    Call<LiveRoomResult> getDoctorRoom(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Start and stop have separate result types, LiveStartResult and LiveStopResult, even though
     * their routes are siblings.
     */
    @FormUrlEncoded
    @POST("/live/startLive")
    Call<LiveStartResult> startDoctorLive(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Stops the live session and decodes LiveStopResult.
     */
    @FormUrlEncoded
    @POST("/live/stopLive")
    Call<LiveStopResult> stopDoctorLive(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Shares the voicedetail path with getVoiceKnowledgeDetail. AnswerDetailResult is also what
     * getTextAnswerDetail returns from /v1/text/answerInfo.
     */
    @FormUrlEncoded
    @POST("/v1/voicedetail")
    Call<AnswerDetailResult> getAnswerDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * getAnswerDetail as the knowledge screens read it (VoiceKnowledgeDetailResult).
     */
    @FormUrlEncoded
    @POST("/v1/voicedetail")
    Call<VoiceKnowledgeDetailResult> getVoiceKnowledgeDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The getheadinfo route decodes into UserInfoResult, the same type as getUserInfo, so a caller
     * may receive the full user shape with only some fields filled.
     */
    @FormUrlEncoded
    @POST("/v1/getheadinfo")
    Call<UserInfoResult> getUserAvatarInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns UserInfoResult, the same type as getUserAvatarInfo.
     */
    @FormUrlEncoded
    @POST("/v1/getuserinfo")
    Call<UserInfoResult> getUserInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to setuserinfo and decodes SetUserInfoResult.
     */
    @FormUrlEncoded
    @POST("/v1/setuserinfo")
    Call<SetUserInfoResult> setUserInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getphone and decodes UserPhoneResult.
     */
    @FormUrlEncoded
    @POST("/v1/getphone")
    Call<UserPhoneResult> getUserPhone(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getuserstatus and decodes UserStatusResult.
     */
    @FormUrlEncoded
    @POST("/v1/getuserstatus")
    Call<UserStatusResult> getUserStatus(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns DoctorAuthStateResult, which getDoctorAuthSupplementInfo also returns.
     */
    @FormUrlEncoded
    @POST("/v1/getauthen")
    Call<DoctorAuthStateResult> getDoctorAuth(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Decodes into ConsReceiveResult, the type shared by five methods here: this one, giveUserNum,
     * putConsultationReceiveStatus, putConsultationSuggest and putConsultationReject.
     */
    @FormUrlEncoded
    @POST("/v1/openjisuservice ")
    Call<ConsReceiveResult> openJiSuService(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to giveusernum and decodes ConsReceiveResult.
     */
    @FormUrlEncoded
    @POST("/v1/giveusernum")
    Call<ConsReceiveResult> giveUserNum(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


    /**
     * Day and year profit come back as separate types, DayProfitResult and YearProfitResult.
     */
    @FormUrlEncoded
    @POST("/v1/getdayprofit")
    Call<DayProfitResult> getDayProfit(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getyearprofit and decodes YearProfitResult.
     */
    @FormUrlEncoded
    @POST("/v1/getyearprofit")
    Call<YearProfitResult> getYearProfit(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to publishTipMessage. It shares VideoCallResult with pushVideoCallInfo.
     */
    @FormUrlEncoded
    @POST("/v1/publishTipMessage")
    Call<VideoCallResult> pushStartVideoCall(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to setCallIdOrderId and decodes the same VideoCallResult as pushStartVideoCall.
     */
    @FormUrlEncoded
    @POST("/v1/setCallIdOrderId")
    Call<VideoCallResult> pushVideoCallInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


    /**
     * Posts to editorlist and decodes MyEditorResult.
     */
    @FormUrlEncoded
    @POST("/v1/editorlist")
    Call<MyEditorResult> getEditorList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The answerprogresstip and answerprogressinfo routes both decode RedPacketResult.
     */
    @FormUrlEncoded
    @POST("/v1/answerprogresstip")
    Call<RedPacketResult> getRedPacketInfos(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to answerprogressinfo and returns the same RedPacketResult as getRedPacketInfos.
     */
    @FormUrlEncoded
    @POST("/v1/answerprogressinfo")
    Call<RedPacketResult> getQuestionRedPacketInfos(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to word_question. The similarly named getTextQuestionList posts to word_question_v2,
     * and both return QuestionListResult.
     */
    @FormUrlEncoded
    @POST("/v1/word_question")
    Call<QuestionListResult> getSearchTextQuestionList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to word_question_v2, the second version of the text-question route.
     */
    @FormUrlEncoded
    @POST("/v1/word_question_v2")
    Call<QuestionListResult> getTextQuestionList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to check_word_question and decodes CheckTextQuestionResult.
     */
    @FormUrlEncoded
    @POST("/v1/check_word_question")
    Call<CheckTextQuestionResult> checkTextQuestion(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The path is /v1/all/questionList, which differs from getQuestionList's
     * /v1/all/getQuestionList only by the get prefix.
     */
    @FormUrlEncoded
    @POST("/v1/all/questionList")
    Call<QuestionListResult> getSearchQuestionList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to skipQid. It shares PassQuestionResult with passTextQuestion at skip_word_question.
     */
    @FormUrlEncoded
    @POST("/v1/all/skipQid")
    Call<PassQuestionResult> passQuestion(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to skip_word_question and returns PassQuestionResult.
     */
    @FormUrlEncoded
    @POST("/v1/skip_word_question")
    Call<PassQuestionResult> passTextQuestion(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


    /**
     * Posts to updise and decodes SetDoctorDiseResult.
     */
    @FormUrlEncoded
    @POST("/v1/updise")
    Call<SetDoctorDiseResult> setDoctorDise(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * doctordise and caidise both decode DoctorDiseResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctordise")
    Call<DoctorDiseResult> getDoctorDise(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to caidise and returns DoctorDiseResult, the same type as getDoctorDise.
     */
    @FormUrlEncoded
    @POST("/v1/caidise")
    Call<DoctorDiseResult> getDoctorLikeDise(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns SearchDiseResult, which is a different class from the SearchDiseaseResult that
     * searchDisease returns.
     */
    @FormUrlEncoded
    @POST("/v1/diseSearch")
    Call<SearchDiseResult> searchDise(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The first of the /w-api/ylmz routes. Each of them carries ServiceName atom in addition to
     * its path.
     */
    @FormUrlEncoded
    @POST("/w-api/ylmz/d/order/get-exam-list")
    @ServiceName(name = "atom")
    Call<ExamListResp> getExamList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * order_accepts and order_wait decode ConsListResp, a different class from the ConsListResult
     * used by the consultation list routes.
     */
    @FormUrlEncoded
    @POST("/v1/order_accepts")
    Call<ConsListResp> getOrderAcceptList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to order_wait and returns ConsListResp.
     */
    @FormUrlEncoded
    @POST("/v1/order_wait")
    Call<ConsListResp> getOrderWaitList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * This is one of eleven list methods that decode ConsListResult, so one list adapter can serve
     * every list of this kind.
     */
    @FormUrlEncoded
    @POST("/v1/fwdoctorasklist")
    Call<ConsListResult> getConsultationList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctorfwlist and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctorfwlist")
    Call<ConsListResult> getConsultationProList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to graborder and decodes FastConsGrabOrderResult.
     */
    @FormUrlEncoded
    @POST("/v1/graborder")
    Call<FastConsGrabOrderResult> fastConsGrabOrder(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctortakinglist and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctortakinglist")
    Call<ConsListResult> getConsultationTakingList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctoroverlist and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctoroverlist")
    Call<ConsListResult> getConsultationOverList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The ...new routes sit beside older routes of similar name, and both decode ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctorfwlistnew")
    Call<ConsListResult> getConsultationNewFastList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctortakinglistnew and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctortakinglistnew")
    Call<ConsListResult> getConsultationReceivingList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctorjisulistnew and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctorjisulistnew")
    Call<ConsListResult> getConsultationFastList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doctoroverlistnew and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/v1/doctoroverlistnew")
    Call<ConsListResult> getConsultationEndList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ryorder and decodes ConsDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/ryorder")
    Call<ConsDetailResult> getConsultationDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ryreceive and returns ConsReceiveResult.
     */
    @FormUrlEncoded
    @POST("/v1/ryreceive")
    Call<ConsReceiveResult> putConsultationReceiveStatus(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * TimeResult is shared by four methods: this get/reset pair and the /d-app video time pair.
     */
    @FormUrlEncoded
    @POST("/v1/getphonecansettime")
    Call<TimeResult> getConsultationTime(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to phoneresettime and returns TimeResult.
     */
    @FormUrlEncoded
    @POST("/v1/phoneresettime")
    Call<TimeResult> modifyConsultationTime(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Decodes only into BaseResp, as updateOutPatientOrder also does.
     */
    @FormUrlEncoded
    @POST("/v1/initiatephonecall")
    Call<BaseResp> makePhoneCall(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The wenzheninstructions and readinstructions routes both return ConsHowResult.
     */
    @FormUrlEncoded
    @POST("/v1/wenzheninstructions")
    Call<ConsHowResult> getConsultationHowInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to readinstructions and returns ConsHowResult.
     */
    @FormUrlEncoded
    @POST("/v1/readinstructions")
    Call<ConsHowResult> readConsultationHowInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The route is consultActivity, and the method decodes ConsAuthResult.
     */
    @FormUrlEncoded
    @POST("/v1/consultActivity")
    Call<ConsAuthResult> getConsultationAuthState(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getauthenvideo and decodes VideoAuthTipResult.
     */
    @FormUrlEncoded
    @POST("/v1/getauthenvideo")
    Call<VideoAuthTipResult> getVideoAuthTip(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to addauthenvideo and decodes CommitAuthVideoResult.
     */
    @FormUrlEncoded
    @POST("/v1/addauthenvideo")
    Call<CommitAuthVideoResult> commitAuthVideoInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Shares the yuyinFeedback path with sendVoiceFeedback, which decodes the reply as
     * VoiceFeedbackResult instead.
     */
    @FormUrlEncoded
    @POST("/v1/yuyinFeedback")
    Call<QuestionFeedbackResult> sendQuestionFeedback(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * sendQuestionFeedback as the voice library sends it (VoiceFeedbackResult).
     */
    @FormUrlEncoded
    @POST("/v1/yuyinFeedback")
    Call<VoiceFeedbackResult> sendVoiceFeedback(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to headsetspeech and decodes HeadsetSpeechResult.
     */
    @FormUrlEncoded
    @POST("/v1/headsetspeech")
    Call<HeadsetSpeechResult> commitHeadsetSpeech(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to askbdevaluate and decodes AskbdevaluateResult.
     */
    @FormUrlEncoded
    @POST("/v1/askbdevaluate")
    Call<AskbdevaluateResult> getAskbdevaluate(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Shares the voicelist path with getVoiceKnowledgeList. AnswerListResult is also returned by
     * getTextAnswerList.
     */
    @FormUrlEncoded
    @POST("/v1/voicelist")
    Call<AnswerListResult> getAnswerList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * getAnswerList as the knowledge screens read it (VoiceKnowledgeListResult).
     */
    @FormUrlEncoded
    @POST("/v1/voicelist")
    Call<VoiceKnowledgeListResult> getVoiceKnowledgeList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to answerNum and decodes AnswerTipNumsResult.
     */
    @FormUrlEncoded
    @POST("/v1/answerNum")
    Call<AnswerTipNumsResult> getAnswerTipNums(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * answersummaryinfo and appoint_info both decode AnswerSummaryResult.
     */
    @FormUrlEncoded
    @POST("/v1/answersummaryinfo")
    Call<AnswerSummaryResult> getAnswerSummary(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to appoint_info and returns AnswerSummaryResult.
     */
    @FormUrlEncoded
    @POST("/v1/appoint_info")
    Call<AnswerSummaryResult> getAnswerSummaryRequired(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to appoint_voice_word_upd, the third appoint_ route.
     */
    @FormUrlEncoded
    @POST("/v1/appoint_voice_word_upd")
    Call<AnswerContentChangeResult> commitAnswerContentRequired(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns AddAnswerResult, the type shared with addOutpatient and addTextAnswer.
     */
    @FormUrlEncoded
    @POST("/v1/addAnswer")
    Call<AddAnswerResult> addAnswer(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The audition and getUserAudition routes both decode UserAuditionResult.
     */
    @FormUrlEncoded
    @POST("/v1/audition")
    Call<UserAuditionResult> commitUserAudition(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getUserAudition and returns UserAuditionResult.
     */
    @FormUrlEncoded
    @POST("/v1/getUserAudition")
    Call<UserAuditionResult> getUserAudition(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getUserAmount and decodes UserAnswerAmountResult.
     */
    @FormUrlEncoded
    @POST("/v1/getUserAmount")
    Call<UserAnswerAmountResult> getUserAnswerAmount(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Reading and committing the protocol both return UserProtocolResult.
     */
    @FormUrlEncoded
    @POST("/v1/getUserProtocol")
    Call<UserProtocolResult> getUserProtocol(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to protocol and returns UserProtocolResult.
     */
    @FormUrlEncoded
    @POST("/v1/protocol")
    Call<UserProtocolResult> commitUserProtocol(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts under the /v1/text/ sub-path and reuses the AnswerListResult type of the voicelist
     * routes.
     */
    @FormUrlEncoded
    @POST("/v1/text/answer")
    Call<AnswerListResult> getTextAnswerList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to /v1/text/answerInfo and reuses AnswerDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/text/answerInfo")
    Call<AnswerDetailResult> getTextAnswerDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


    /**
     * The route is getappinfo, and the method decodes NotificationSettingResult, the same type as
     * getNotificationSetting.
     */
    @FormUrlEncoded
    @POST("/v1/getappinfo")
    Call<NotificationSettingResult> uploadAppInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to message_set and returns NotificationSettingResult.
     */
    @FormUrlEncoded
    @POST("/v1/message_set")
    Call<NotificationSettingResult> getNotificationSetting(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getStsToken and decodes AliOSSParamsResult.
     */
    @FormUrlEncoded
    @POST("/v1/getStsToken")
    Call<AliOSSParamsResult> getAliOSSParams(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to checkneedvideoauthen and decodes CheckVoiceVideoAuthResult.
     */
    @FormUrlEncoded
    @POST("/v1/checkneedvideoauthen")
    Call<CheckVoiceVideoAuthResult> isCheckVideoAuth(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The first of the /d-app/dts routes. It returns ConsOrderDetail, which has no Result suffix.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/order/detail")
    Call<ConsOrderDetail> getConsultationOrderDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    @FormUrlEncoded
    @POST("/d-app/dts/order/video/todo-list")
    Call<ConsListResult> getConsultationTodoList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to doing-list and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/order/video/doing-list")
    Call<ConsListResult> getConsultationDoingList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to done-list and returns ConsListResult.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/order/video/done-list")
    Call<ConsListResult> getConsultationDoneList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to reset-video-time and returns the same TimeResult as the phone time routes.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/vc/doctor/reset-video-time")
    Call<TimeResult> setConsultationVideoTime(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to get-video-can-set-time and returns TimeResult.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/vc/doctor/get-video-can-set-time")
    Call<TimeResult> getConsultationVideoTime(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to add-consultation-suggestion and returns ConsReceiveResult.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/vc/doctor/add-consultation-suggestion")
    Call<ConsReceiveResult> putConsultationSuggest(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to withdraw under /d-app/dts/vc/doctor and returns ConsReceiveResult.
     */
    @FormUrlEncoded
    @POST("/d-app/dts/vc/doctor/withdraw")
    Call<ConsReceiveResult> putConsultationReject(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


    /**
     * A /v13 route. Its counterpart addHerbalUsage decodes a different type,
     * PresAddHerbalUsageResult.
     */
    @FormUrlEncoded
    @POST("/v13/getHerbalInfo")
    Call<HerbalUsageResult> getHerbalUsageB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The note routes all sit under /v1/note/. This one decodes GetNoteListResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/question-list")
    Call<GetNoteListResult> getNoteDataList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getnotepasslist and decodes PassNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getnotepasslist")
    Call<PassNoteResult> getPassNoteList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to note/home and decodes NoteHomeResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/home")
    Call<NoteHomeResult> noteHomeData(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getnoteauditlist and decodes ReviewNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getnoteauditlist")
    Call<ReviewNoteResult> getReviewNoteList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getnotewritelist and decodes WaitWriteNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getnotewritelist")
    Call<WaitWriteNoteResult> getWaitWriteDataList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to precheck and decodes DeleteWaitWriteResult, the same type as deleteWaitWriteItem at
     * delnote.
     */
    @FormUrlEncoded
    @POST("/v1/note/precheck")
    Call<DeleteWaitWriteResult> checkIsedit(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getnoteupdatelist and decodes ModifyNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getnoteupdatelist")
    Call<ModifyNoteResult> getModifyNoteList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to addOutpatient and returns AddAnswerResult, like addAnswer.
     */
    @FormUrlEncoded
    @POST("/v1/addOutpatient")
    Call<AddAnswerResult> addOutpatient(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to question_answer and returns AddAnswerResult.
     */
    @FormUrlEncoded
    @POST("/v1/question_answer")
    Call<AddAnswerResult> addTextAnswer(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to /v13/addHerbalUsage and decodes PresAddHerbalUsageResult.
     */
    @FormUrlEncoded
    @POST("/v13/addHerbalUsage")
    Call<PresAddHerbalUsageResult> addHerbalUsage(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getnoteinfo and decodes ModifyNoteDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getnoteinfo")
    Call<ModifyNoteDetailResult> getModifyNoteData(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * editnote, addnote and savenote all decode AddNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/editnote")
    Call<AddNoteResult> addModifyNoteData(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to addnote and returns AddNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/addnote")
    Call<AddNoteResult> addCommitNote(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getsavedetail and decodes SaveNoteDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/getsavedetail")
    Call<SaveNoteDetailResult> getSaveNoteData(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to savenote and returns AddNoteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/savenote")
    Call<AddNoteResult> saveNote(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to delnote and returns DeleteWaitWriteResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/delnote")
    Call<DeleteWaitWriteResult> deleteWaitWriteItem(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to question-bind and decodes GetNoteItemResult.
     */
    @FormUrlEncoded
    @POST("/v1/note/question-bind")
    Call<GetNoteItemResult> getItemNoteData(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to extraauthen and returns DoctorAuthResult, like doctorAuth.
     */
    @FormUrlEncoded
    @POST("/v1/extraauthen")
    Call<DoctorAuthResult> doctorAuthSupplement(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getextraauthen and returns DoctorAuthStateResult, like getDoctorAuth.
     */
    @FormUrlEncoded
    @POST("/v1/getextraauthen")
    Call<DoctorAuthStateResult> getDoctorAuthSupplementInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to auditionConfig and decodes RecordTestConfigResult.
     */
    @FormUrlEncoded
    @POST("/v1/auditionConfig")
    Call<RecordTestConfigResult> getAuditionConfig(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * AppealResult is shared by three methods: this one, caseSahreAppeal and appealVideoRecord.
     */
    @FormUrlEncoded
    @POST("/v1/appeal")
    Call<AppealResult> getAppealInfos(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to article and decodes ArticleVideoListResult.
     */
    @FormUrlEncoded
    @POST("/v1/article")
    Call<ArticleVideoListResult> getArticleVideoList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Tagged ServiceName atom, like the other /w-api routes.
     */
    @FormUrlEncoded
    @POST("/w-api/ylmz/d/order/list")
    @ServiceName(name = "atom")
    Call<OutPatientOrderListResp> getOutPatientOrderList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Tagged ServiceName atom. It decodes RedCountResp.
     */
    @FormUrlEncoded
    @POST("/w-api/ylmz/d/order/get-red-count")
    @ServiceName(name = "atom")
    Call<RedCountResp> getOutPatientRedCount(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Tagged ServiceName atom. It decodes OutPatientOrderDetailResp.
     */
    @FormUrlEncoded
    @POST("/w-api/ylmz/d/order/detail")
    @ServiceName(name = "atom")
    Call<OutPatientOrderDetailResp> getOutPatientOrderDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Tagged ServiceName atom. It returns only BaseResp.
     */
    @FormUrlEncoded
    @POST("/w-api/ylmz/d/order/update-order-status")
    @ServiceName(name = "atom")
    Call<BaseResp> updateOutPatientOrder(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The /v1/pharma routes mirror the /v1/ugc and /v1/bingli families and reuse the same
     * VideoRecord result types.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/pharma-list")
    Call<YaoQiPharmaListResult> yaoQiPharmaList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * VideoRecordCheckResult is shared by four check routes across the pharma, bingli, ugc and
     * wemedia families.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/check-question-info")
    Call<VideoRecordCheckResult> yaoQiCheckVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * VideoRecordCommitResult is shared by four submit routes, commitVideoUrl included.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/submit-video")
    Call<VideoRecordCommitResult> yaoQiCommitVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The /v1/bingli family begins here.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/getconfig")
    Call<CaseShareConfigResult> getCaseShareConfig(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns CaseShareListResullt, whose class name has a doubled l.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/shot-list")
    Call<CaseShareListResullt> getCaceShareList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to bingli/check-info and returns VideoRecordCheckResult.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/check-info")
    Call<VideoRecordCheckResult> checkCaseShareVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to bingli/submit-video and returns VideoRecordCommitResult.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/submit-video")
    Call<VideoRecordCommitResult> commitCaseShareVideo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to bingli/appeal and returns AppealResult.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/appeal")
    Call<AppealResult> caseSahreAppeal(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * RecallResult is shared with recallVideoRecord at ugc/withdraw.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/withdraw")
    Call<RecallResult> caseSahreWithdraw(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to bingli/transcribe_info but decodes CaseShareGuideResult, while the ugc
     * transcribe_info route decodes VideoRecordSummaryResult.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/transcribe_info")
    Call<CaseShareGuideResult> getCaseShareMoney(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * This is one of five methods that decode VideoRecordDialogResult.
     */
    @FormUrlEncoded
    @POST("/v1/bingli/read-new-use")
    Call<VideoRecordDialogResult> showedCaseShareVideoRecordHelper(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The /v1/ugc family begins here.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/ugc_config")
    Call<VideoRecordConfigResult> getVideoRecordConfig(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to shot-help and decodes VideoRecordHelperResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/shot-help")
    Call<VideoRecordHelperResult> getVideoRecordHelpInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The wait-shot-list, shot-list and question-list routes all decode VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/wait-shot-list")
    Call<VideoRecordListResult> getVideoRecordWaitList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/shot-list and returns VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/shot-list")
    Call<VideoRecordListResult> getVideoRecordDoneList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/question-list and returns VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/question-list")
    Call<VideoRecordListResult> getVideoRecordSelectList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/transcribe_info and decodes VideoRecordSummaryResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/transcribe_info")
    Call<VideoRecordSummaryResult> getVideoRecordSummary(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/check-question-info and returns VideoRecordCheckResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/check-question-info")
    Call<VideoRecordCheckResult> checkVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/submit-video and returns VideoRecordCommitResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/submit-video")
    Call<VideoRecordCommitResult> commitVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * VideoRecordPassResult is shared with the pharma skip-question and del-question routes.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/skip-question")
    Call<VideoRecordPassResult> passVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * lock-question and unlock-question both decode VideoRecordSelectResult, so a caller reads
     * both replies the same way.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/lock-question")
    Call<VideoRecordSelectResult> selectVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to unlock-question and returns VideoRecordSelectResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/unlock-question")
    Call<VideoRecordSelectResult> unselectVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to tell-us and decodes VideoRecordTellUsResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/tell-us")
    Call<VideoRecordTellUsResult> videoRecordSelectTellUs(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to expand-time and decodes VideoRecordExpandTimeResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/expand-time")
    Call<VideoRecordExpandTimeResult> expandVideoRecordTime(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/withdraw and returns RecallResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/withdraw")
    Call<RecallResult> recallVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to ugc/appeal and returns AppealResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/appeal")
    Call<AppealResult> appealVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The new-use and read-new-use routes form a pair in which only the path changes.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/new-use")
    Call<VideoRecordDialogResult> checkVideoRecordHelperDialog(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to read-new-use and returns VideoRecordDialogResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/read-new-use")
    Call<VideoRecordDialogResult> showedVideoRecordHelperDialog(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * answer-notice and read-answer-notice form the same kind of check/read pair.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/answer-notice")
    Call<VideoRecordDialogResult> checkVideoRecordAnswerDialog(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to read-answer-notice and returns VideoRecordDialogResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/read-answer-notice")
    Call<VideoRecordDialogResult> showedVideoRecordAnswerDialog(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * ScriptDetailResult is returned by six script detail and update methods across the ugc,
     * wemedia and pharma routes.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/script-detail")
    Call<ScriptDetailResult> ugcGetScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The update route returns the same ScriptDetailResult as the detail route.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/script-update")
    Call<ScriptDetailResult> ugcModifyScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Decodes ShowUGCTipsResult.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/ugctovoice-list ")
    Call<ShowUGCTipsResult> getUgcDialogTips(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The body type is Object, so no result class is bound. The configured converter decides what
     * runtime type comes back.
     */
    @FormUrlEncoded
    @POST("/v1/ugc/ugctovoice-read ")
    Call<Object> getUgcDialogRead(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The prescription routes sit under /v13. This one posts to up_pres_byca.
     */
    @FormUrlEncoded
    @POST("/v13/up_pres_byca")
    Call<PresCommitResult> commitPres(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to check_pres and decodes PresCheckResult.
     */
    @FormUrlEncoded
    @POST("/v13/check_pres")
    Call<PresCheckResult> checkPres(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Despite its name, this posts to get_prescription_list and decodes PresListResult.
     */
    @FormUrlEncoded
    @POST("/v13/get_prescription_list")
    Call<PresListResult> sendPrescriptionList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Shares get_presinfo with getPresInfoB, which decodes PresInfoBResult instead.
     */
    @FormUrlEncoded
    @POST("/v13/get_presinfo")
    Call<PresInfoResult> getPresInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Pairs with commitPresDiagnosis at add_diseasediag.
     */
    @FormUrlEncoded
    @POST("/v13/get_diseasediag")
    Call<PresDiagnosisResult> getPresDiagnosis(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to get_presdrug. The B variant reads from getDosage instead.
     */
    @FormUrlEncoded
    @POST("/v13/get_presdrug")
    Call<PresMedicinesResult> getPresMedicines(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns PresMedicinesRemoveResult, which removePresMedicinesB also returns.
     */
    @FormUrlEncoded
    @POST("/v13/del_presdrug")
    Call<PresMedicinesRemoveResult> removePresMedicines(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to add_presdrug and decodes PresMedicinesAddResult.
     */
    @FormUrlEncoded
    @POST("/v13/add_presdrug")
    Call<PresMedicinesAddResult> addPresMedicines(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to add_diseasediag and decodes PresDiagnosisCommitResult.
     */
    @FormUrlEncoded
    @POST("/v13/add_diseasediag")
    Call<PresDiagnosisCommitResult> commitPresDiagnosis(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The path segment is spelled creat_prescription.
     */
    @FormUrlEncoded
    @POST("/v13/creat_prescription")
    Call<PresCreateResult> createPrescription(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Returns SearchMedicinesResult, the same type as searchMedicinesB.
     */
    @FormUrlEncoded
    @POST("/v13/getmedicinelist")
    Call<SearchMedicinesResult> searchMedicines(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getonemedicine. Its B counterpart posts to getDosageById.
     */
    @FormUrlEncoded
    @POST("/v13/getonemedicine")
    Call<SearchMedicinesDetailResult> getPresMedicinesDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to sendMessageInfo and decodes PresSendMessageResult.
     */
    @FormUrlEncoded
    @POST("/v13/sendMessageInfo")
    Call<PresSendMessageResult> sendPerfectMessage(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to send_captcha under /v13, which is separate from the /v1/sendcaptcha route.
     */
    @FormUrlEncoded
    @POST("/v13/send_captcha")
    Call<PresSendSmsResult> sendPresSms(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getpatieninfo and decodes PresPatientResult.
     */
    @FormUrlEncoded
    @POST("/v13/getpatieninfo")
    Call<PresPatientResult> getPresPatientInfo(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to /v1/autograph, not to /v13, and decodes CASignResult.
     */
    @FormUrlEncoded
    @POST("/v1/autograph")
    Call<CASignResult> caSignPres(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The /wemedia family begins here. This route returns the shared VideoRecordCheckResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_we_media_shoot_config")
    Call<VideoRecordCheckResult> checkMediaVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to get_we_media_list and decodes MediaVideoMainResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_we_media_list")
    Call<MediaVideoMainResult> getMediaVideMain(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to get_script_list and decodes ScriptListResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_script_list")
    Call<ScriptListResult> getScriptList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to wemedia get_script_detail and returns ScriptDetailResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_script_detail")
    Call<ScriptDetailResult> getScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to get_video_list_by_status and decodes ScriptVideoListResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_video_list_by_status")
    Call<ScriptVideoListResult> getScriptVideoList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to update_download_status and decodes UpdateLoadStatusResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/update_download_status")
    Call<UpdateLoadStatusResult> updateLoadingStatus(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * The path is get_over_video_list, and the method decodes LoadingVideoListResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/get_over_video_list")
    Call<LoadingVideoListResult> getLoadingVideoList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to update_script_detail and returns ScriptDetailResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/update_script_detail")
    Call<ScriptDetailResult> modifyScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to add_upload_video and returns VideoRecordCommitResult.
     */
    @FormUrlEncoded
    @POST("/wemedia/add_upload_video")
    Call<VideoRecordCommitResult> commitVideoUrl(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/script-update and returns ScriptDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/script-update")
    Call<ScriptDetailResult> yaoQimodifyScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/script-detail and returns ScriptDetailResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/script-detail")
    Call<ScriptDetailResult> yaoQigetScriptDetail(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to del-question but returns VideoRecordPassResult, like the skip routes.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/del-question")
    Call<VideoRecordPassResult> yaoQiDelVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/skip-question and returns VideoRecordPassResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/skip-question")
    Call<VideoRecordPassResult> yaoQiPassVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/lock-question and returns VideoRecordSelectResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/lock-question")
    Call<VideoRecordSelectResult> yaoQiselectVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/unlock-question and returns VideoRecordSelectResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/unlock-question")
    Call<VideoRecordSelectResult> yaoQiunselectVideoRecord(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/shot-list and returns VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/shot-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordDoneList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/question-list and returns VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/question-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordSelectList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to pharma/wait-shot-list and returns VideoRecordListResult.
     */
    @FormUrlEncoded
    @POST("/v1/pharma/wait-shot-list")
    Call<VideoRecordListResult> yaoQigetVideoRecordWaitList(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Uses the same get_presinfo path as getPresInfo, decoded as PresInfoBResult.
     */
    @FormUrlEncoded
    @POST("/v13/get_presinfo")
    Call<PresInfoBResult> getPresInfoB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getDosage and decodes PresMedicinesBResult.
     */
    @FormUrlEncoded
    @POST("/v13/getDosage")
    Call<PresMedicinesBResult> getPresMedicinesB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to delDosageById and returns PresMedicinesRemoveResult.
     */
    @FormUrlEncoded
    @POST("/v13/delDosageById")
    Call<PresMedicinesRemoveResult> removePresMedicinesB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to addHerbalMedicine and decodes PresMedicinesAddBResult.
     */
    @FormUrlEncoded
    @POST("/v13/addHerbalMedicine")
    Call<PresMedicinesAddBResult> addPresMedicinesB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getDosageById and decodes SearchMedicinesDetailBResult.
     */
    @FormUrlEncoded
    @POST("/v13/getDosageById")
    Call<SearchMedicinesDetailBResult> getPresMedicinesDetailB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getPathologyList and decodes SearchDiseaseResult.
     */
    @FormUrlEncoded
    @POST("/v13/getPathologyList")
    Call<SearchDiseaseResult> searchDisease(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);

    /**
     * Posts to getHerbalMedicineList and returns SearchMedicinesResult, like searchMedicines.
     */
    @FormUrlEncoded
    @POST("/v13/getHerbalMedicineList")
    Call<SearchMedicinesResult> searchMedicinesB(@Field("c") String c, @Field("b") String b, @Field("sign") String encode);


}
