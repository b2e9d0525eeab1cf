/*
 * Declares an empty YLResult subclass with nothing beyond inherited members.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class UserBindPhoneResult extends YLResult {}
