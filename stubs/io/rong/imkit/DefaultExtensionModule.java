// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the input bar's default module,
// whose board offers sending an image (ImagePlugin). Subclasses may add items to super's list.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (conversationType != Conversation.ConversationType.CHATROOM) {
            plugins.add(new ImagePlugin());
        }
        return plugins;
    }
}
