/*
 * A final activity binding BaseActivity to ActivityViewModel, adding no members.
 */
package cn.fenvatec.core;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public final class UniversalActivity extends BaseActivity<ActivityViewModel> {
    
}
