package cn.fenvatec.app.result;

/**
 * Response with no payload beyond the base result fields.
 */
public class UserVoiceResult extends YLResult {
}
