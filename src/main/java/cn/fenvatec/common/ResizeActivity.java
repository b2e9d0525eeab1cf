package cn.fenvatec.common;

import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityHelper;
import unnamed.ActivityViewModel;

/**
 * Every activity that extends this one has ActivityHelper.setup applied after the base
 * onCreate.
 */
public class ResizeActivity extends BaseActivity<ActivityViewModel> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);
    }
}
