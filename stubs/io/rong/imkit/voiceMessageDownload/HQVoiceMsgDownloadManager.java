// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the queue that fetches the audio of
// high-quality voice messages ahead of playback. The stand-in keeps every media file on this machine (a
// message's local path is set when it is stored), so only entries whose media has a URL but no local
// copy are kept, high priority first, for a later fetch; the rest need nothing.
package io.rong.imkit.voiceMessageDownload;

import androidx.fragment.app.Fragment;

import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.List;

public class HQVoiceMsgDownloadManager {
    private static final HQVoiceMsgDownloadManager INSTANCE = new HQVoiceMsgDownloadManager();
    private final List<AutoDownloadEntry> pending = new ArrayList<>();

    public static HQVoiceMsgDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueue(Fragment fragment, AutoDownloadEntry entry) {
        if (entry == null || entry.getMessage() == null) return;
        MessageContent content = entry.getMessage().getContent();
        if (!(content instanceof MediaMessageContent)) return;
        MediaMessageContent media = (MediaMessageContent) content;
        if (media.getLocalPath() != null || media.getMediaUrl() == null) return;
        for (AutoDownloadEntry e : pending) {
            if (e.getMessage().getUId().equals(entry.getMessage().getUId())) return;
        }
        if (entry.getPriority() == AutoDownloadEntry.DownloadPriority.HIGH) {
            pending.add(0, entry);
        } else {
            pending.add(entry);
        }
    }

    public synchronized List<AutoDownloadEntry> getPendingEntries() {
        return new ArrayList<>(pending);
    }
}
