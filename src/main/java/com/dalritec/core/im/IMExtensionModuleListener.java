package com.dalritec.core.im;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * Gives the input bar's extra board items for a conversation type.
 */
public interface IMExtensionModuleListener {
    List<IPluginModule> onCreatePluginModules(Conversation.ConversationType conversationType);
}
