/*
 * Abstract activity that hosts a conversation detail fragment together with a top container and a
 * mask container. onCreate sets the layout, registers with the IM singleton as a send-message
 * listener and finds both containers. onDestroy unregisters that listener, and each
 * onResume(Bundle) sets this activity as the message-extra listener. The fragment is not created
 * automatically: subclasses call renewConversationDetailFragment, which takes arguments from
 * onCreateConversationDetailFragmentArgs. The update methods do nothing until a fragment exists.
 */
package com.dalritec.core.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalritec.core.base.BaseActivity;

import unnamed.PlayerConfig;

public abstract class BaseConversationDetailActivity<CONFIG extends PlayerConfig>
        extends BaseActivity<CONFIG>
        implements
        IMSendMessageListener,
        IMCreateMessageExtraListener,
        IMCreateMessageListAdapterListener {
    // 对话框Fragment
    public SimpleConversationDetailFragment mSimpleConversationDetailFragment;

    // 对话框Top布局容器
    public FrameLayout mTopContainer;
    // 对话框Mask布局容器
    public FrameLayout mMaskContainer;

    /**
     * 清除Top布局容器所有内容
     */
    public void cleanTopContainer() {
        // mTopContainer is assigned in onCreate, so calling this earlier throws.
        mTopContainer.removeAllViews();
    }

    /**
     * 设置Top布局容器中的布局
     *
     * @param resId 布局文件Id
     * @return 该布局文件的一级子View
     */
    public View setTopContentView(int resId) {
        try {
            // Inflates against the container for its layout params without attaching. Any
            // exception, such as an unknown resource id or a container that is not yet assigned,
            // makes the method return null instead of throwing.
            View view = LayoutInflater.from(this).inflate(resId, mTopContainer, false);
            // Existing content is replaced. The root is added with full width and wrapped height,
            // overriding its own layout size.
            mTopContainer.removeAllViews();
            mTopContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as setTopContentView, but for the mask container.
     */
    public View setMaskContentView(int resId) {
        try {
            View view = LayoutInflater.from(this).inflate(resId, mMaskContainer, false);
            mMaskContainer.removeAllViews();
            mMaskContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_consultation_detail);
        // Paired with the removal in onDestroy, so the listener is held only while the activity
        // exists.
        IM.getInstance().addSendMessageListener(this);
        mTopContainer = findViewById(R.id.top_container);
        mMaskContainer = findViewById(R.id.consultation_detail_mask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IM.getInstance().removeSendMessageListener(this);
    }

    @Override
    public void onKeyboardOpened() {
        super.onKeyboardOpened();
    }

    /**
     * This is BaseActivity's onResume(Bundle), not the framework's no-argument onResume. The extra
     * listener is set again on every such resume.
     */
    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        IM.getInstance().setIMCreateMessageExtraListener(this);
    }

    /**
     * 重新初始化Fragment
     * 子类可以根据情况提前准备新的args
     */
    public void renewConversationDetailFragment() {
        // Each call builds a fresh fragment and replaces whatever occupies the container under the
        // same tag. The field always points to the newest fragment.
        mSimpleConversationDetailFragment = new SimpleConversationDetailFragment();
        mSimpleConversationDetailFragment.setIMCreateMessageListAdapterListener(this);

        Bundle bundle = new Bundle();
        Bundle args = onCreateConversationDetailFragmentArgs();
        // With null args the fragment still receives an empty Bundle.
        if (args != null) {
            bundle.putAll(args);
        }
        mSimpleConversationDetailFragment.setArguments(bundle);
        // commit() is asynchronous, so the fragment is not yet attached when this method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.consultation_detail_container,
                        mSimpleConversationDetailFragment,
                        "SimpleConversationDetailFragment")
                .commit();
    }

    /**
     * 更新对话框可输入状态
     *
     * @param isInputBarClick true-可输入
     */
    public void updateConsultationInputBarVisibility(boolean isInputBarClick) {
        if (mSimpleConversationDetailFragment != null) {
            mSimpleConversationDetailFragment.updateConsultationInputBarVisibility(isInputBarClick);
        }
    }

    /**
     * Only fromUser is forwarded. The call is a no-op until renewConversationDetailFragment has
     * created the fragment.
     */
    public void updateIMSilent(boolean fromUser, String message) {
        if (mSimpleConversationDetailFragment != null) {
            mSimpleConversationDetailFragment.updateIMSilent(fromUser);
        }
    }

    /**
     * 返回自定义参数Bundle
     */
    public Bundle onCreateConversationDetailFragmentArgs() {
        // The default null gives the fragment an empty argument Bundle; override to supply
        // arguments.
        return null;
    }
}
