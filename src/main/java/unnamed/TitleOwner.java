package unnamed;

/**
 * An item of SimplePushListFragment's list that can be chosen; other items only close the list.
 */
public interface TitleOwner {
}
