package unnamed;

/**
 * The config that the older recording and voice screens are typed with
 * (BaseFragment&lt;RecordSettings&gt;). Like ActivityViewModel it adds nothing to PlayerConfig.
 */
public class RecordSettings extends PlayerConfig {
}
