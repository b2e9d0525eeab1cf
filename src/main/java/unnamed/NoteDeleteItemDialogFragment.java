package unnamed;

/**
 * Asks whether to give back a claimed note; the "Title" argument is the note's title. Confirming
 * runs the confirm listener (which deletes it), cancel only closes.
 */
public class NoteDeleteItemDialogFragment extends NoteConfirmDialog {
    public NoteDeleteItemDialogFragment() {
        super("删除笔记", "删除");
    }

    @Override
    protected String message() {
        // With no Title argument, the book-title marks are shown empty: 《》.
        return "确定删除《" + titleArgument() + "》吗？删除后可重新领取其他笔记。";
    }
}
