package unnamed;

/**
 * options and values are separate arrays, and nothing here keeps their lengths equal.
 */
public class FieldSpec {

  // Field type
  public int type;
  // Field label
  public String label;
  // Field key
  public String key;
  // Field options
  public String[] options;
  // Field option values
  public int[] values;
}
