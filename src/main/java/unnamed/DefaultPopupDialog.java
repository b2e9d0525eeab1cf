package unnamed;

/**
 * The server's plain pop-up: title and message; the action opens its page.
 */
public class DefaultPopupDialog extends PopupDialog {
    public DefaultPopupDialog() {
    }
}
