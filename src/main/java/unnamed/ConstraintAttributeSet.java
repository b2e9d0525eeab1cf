/*
 * Abstract base for a set of constraint attributes. Subclasses load them from XML attributes,
 * apply them to spline sets and add their names to a set. Start and end indexes default to
 * NO_VALUE, and an optional regex tag pattern decides which tags match.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.motion.widget.SplineSet;
import androidx.constraintlayout.widget.ConstraintAttribute;

import java.util.HashMap;
import java.util.HashSet;

public abstract class ConstraintAttributeSet {
    public static int NO_VALUE = -1;

    public int startIndex = NO_VALUE;
    public int endIndex = NO_VALUE;
    public String tagPattern = null;
    public HashMap<String, ConstraintAttribute> attributes;

    public abstract void loadAttributes(Context context, AttributeSet attributeSet);

    public void addIndexes(HashMap<String, Integer> indexes) {}

    public abstract void applyAttributes(HashMap<String, SplineSet> values);

    public abstract void collectAttributeNames(HashSet<String> names);

    /**
     * Returns false when either the pattern or the tag is null; otherwise the whole tag must match
     * the regex, as String.matches requires.
     */
    public boolean matchesTagPattern (final String tag) {
        if (tagPattern == null || tag == null) {
            return false;
        }
        return tag.matches(tagPattern);
    }

}
