/*
 * Host activity used when opening the medicine search-input fragment; it adds nothing to its base
 * class.
 */
package cn.fenvatec.app.consultation;

import cn.fenvatec.common.SingleTaskResizeInputActivity;

public class PresMedicinesSearchInputActivity extends SingleTaskResizeInputActivity {

}
