/*
 * Two answer modes, voice and text; getAll builds a new two-element array on each call.
 */
package cn.fenvatec.common;

public enum AnswerMethod {
    VOICE, //语音
    TEXT; //文字

    public static AnswerMethod[] getAll() {
        return new AnswerMethod[] {VOICE, TEXT};
    }
}
