package com.dalritec.core.im;

import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

/**
 * The input bar's module: the default board items (the image item as the app's ConsImagePlugin)
 * followed by the ones the listener gives.
 */
public class IMExtensionModule extends DefaultExtensionModule {
    private final IMExtensionModuleListener mListener;

    public IMExtensionModule(IMExtensionModuleListener listener) {
        mListener = listener;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = super.getPluginModules(conversationType);
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i).getClass() == ImagePlugin.class) {
                plugins.set(i, new ConsImagePlugin());
            }
        }
        if (mListener != null) {
            List<IPluginModule> extra = mListener.onCreatePluginModules(conversationType);
            if (extra != null) {
                plugins.addAll(extra);
            }
        }
        return plugins;
    }
}
