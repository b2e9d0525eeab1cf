package unnamed;

/**
 * Hears a tap on an action link of a text (AudioUtils.setActionText): the link's URL; true when
 * it was handled.
 */
public interface TextActionListener {
    /**
     * TextLinkClickListener returns false for an empty link or when no app opens it.
     */
    boolean onAction(String url);
}
