package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresMedicinesRemoveResult extends YLResult {

}
