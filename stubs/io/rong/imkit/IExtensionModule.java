// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: a module that adds items (plugins) to
// the conversation input bar's board.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    /** The board items for a conversation of this type, in display order. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
