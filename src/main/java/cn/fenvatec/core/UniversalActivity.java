package cn.fenvatec.core;

import unnamed.UniversalFragmentConfig;

/**
 * Generic activity driven by UniversalFragmentConfig.
 */
public final class UniversalActivity extends BaseActivity<UniversalFragmentConfig> {
    
}
