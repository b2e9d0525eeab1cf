/*
 * Supplies the base application's fragment config: createConfig hands back whatever
 * updateTopActivity returns, which by default is a new UniversalFragmentConfig.
 */
package cn.fenvatec.core;

import android.support.annotation.Nullable;

import unnamed.FragmentConfig;
import unnamed.UniversalFragmentConfig;

public class UniversalApplication extends BaseApplication{


    @Nullable
    @Override
    protected FragmentConfig createConfig() {
        return updateTopActivity();
    }


    @Nullable
    protected UniversalFragmentConfig updateTopActivity(){
        return new UniversalFragmentConfig();
    }
}
