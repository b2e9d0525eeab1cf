/*
 * Empty subclass; every behaviour comes from SingleTaskResizeInputActivity.
 */
package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SingleTaskResizeInputActivity;

public class WSQuestionSearchInputActivity extends SingleTaskResizeInputActivity {}
