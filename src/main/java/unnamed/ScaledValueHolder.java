/*
 * Contract for an object with a settable integer level and a readable scale.
 */
package unnamed;

public interface ScaledValueHolder {
    int getLevel();

    float getScale();

    void setLevel(int level);
}
