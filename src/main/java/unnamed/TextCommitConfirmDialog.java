package unnamed;

/**
 * Asks whether to submit a text answer, as CommitConfirmDialog does.
 */
public class TextCommitConfirmDialog extends CommitConfirmDialog {
}
