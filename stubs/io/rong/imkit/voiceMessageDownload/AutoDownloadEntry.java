// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: a message whose media is queued for
// download, with its priority.
package io.rong.imkit.voiceMessageDownload;

import io.rong.imlib.model.Message;

public class AutoDownloadEntry {
    public enum DownloadPriority {
        NORMAL, HIGH
    }

    private final Message message;
    private final DownloadPriority priority;

    public AutoDownloadEntry(Message message, DownloadPriority priority) {
        this.message = message;
        this.priority = priority == null ? DownloadPriority.NORMAL : priority;
    }

    public Message getMessage() {
        return message;
    }

    public DownloadPriority getPriority() {
        return priority;
    }
}
