package unnamed;

/**
 * Told when claiming a note fails because the doctor holds as many claimed notes as allowed: the
 * confirm button (go and write them) runs the confirm listener, cancel only closes.
 */
public class GetNoteMaxNumDialog extends NoteConfirmDialog {
    public GetNoteMaxNumDialog() {
        // Title first, then the confirm button's text; the message comes from message().
        super("领取已达上限", "去编写");
    }

    @Override
    protected String message() {
        return "您领取的笔记已达上限，请先编写并提交已领取的笔记，再继续领取。";
    }
}
