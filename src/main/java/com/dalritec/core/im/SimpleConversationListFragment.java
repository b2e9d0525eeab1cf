/*
 * Subclasses the library conversation list fragment and leaves its behaviour unchanged. onCreate,
 * onCreateView and onViewCreated each only call the superclass version, passing their arguments
 * through and returning its view.
 */
package com.dalritec.core.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.fragment.ConversationListFragment;

public class SimpleConversationListFragment extends ConversationListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
