package unnamed;

/**
 * Shown when a claimed note can no longer be written: the "Title" argument is the server's reason;
 * confirming runs the confirm listener (which removes the note from the list), cancel only closes.
 */
public class NoteCheckDialogFragment extends NoteConfirmDialog {
    public NoteCheckDialogFragment() {
        super("提示", "删除");
    }

    @Override
    protected String message() {
        // Shows the server's reason as given; it is empty when no Title argument was set.
        return titleArgument();
    }
}
