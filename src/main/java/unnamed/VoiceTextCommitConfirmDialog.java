package unnamed;

/**
 * Asks whether to submit a voice answer with its text, as CommitConfirmDialog does.
 */
public class VoiceTextCommitConfirmDialog extends CommitConfirmDialog {
}
