/*
 * Abstract activity that sets the conversation list layout on creation and puts a new
 * SimpleConversationListFragment into its container under a fixed tag.
 */
package com.dalritec.core.im;

import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import unnamed.PlayerConfig;

public abstract class BaseConversationListActivity<CONFIG extends PlayerConfig> extends BaseActivity<CONFIG> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_consultation_list);
        // Every onCreate, including recreation after a configuration change, replaces any fragment
        // in the container with a fresh instance.
        SimpleConversationListFragment mSimpleConversationListFragment = new SimpleConversationListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.conversation_list_container,
                        mSimpleConversationListFragment,
                        "SimpleConversationListFragment")
                .commit();
    }
}
