package unnamed;

/**
 * A part of the app that its application lists (BaseApplication.getModuleList); the app lists
 * none, so a module has no members of its own.
 */
public interface Module {
}
