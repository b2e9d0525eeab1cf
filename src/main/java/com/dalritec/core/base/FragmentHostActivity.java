package com.dalritec.core.base;

import unnamed.ActivityViewModel;

/**
 * The default host of startFragment calls that name no activity: a plain BaseActivity showing the
 * fragment from its intent's "fragment" and "args" extras.
 */
public class FragmentHostActivity extends BaseActivity<ActivityViewModel> {
}
