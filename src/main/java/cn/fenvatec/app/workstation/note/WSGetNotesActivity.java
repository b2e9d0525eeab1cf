/*
 * Activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package cn.fenvatec.app.workstation.note;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public class WSGetNotesActivity extends BaseActivity<ActivityViewModel> {
}
