package unnamed;

/**
 * The config that the app's screens are typed with (BaseActivity&lt;ActivityViewModel&gt;,
 * BaseFragment&lt;ActivityViewModel&gt;). It adds nothing to PlayerConfig.
 */
public class ActivityViewModel extends PlayerConfig {
}
