package unnamed;

/**
 * What a Callback hands over with its status; nothing in the app reads its contents.
 */
public class ResultData {
}
