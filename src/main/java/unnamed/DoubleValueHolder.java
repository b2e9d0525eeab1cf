package unnamed;

/**
 * Interface for holding a value of double.
 */
public interface DoubleValueHolder extends GridCell {

    /**
     * Returns holder's value
     *
     * @return holder's value
     */
    double getValue();

}
