package unnamed;

/**
 * Told the positions of the three wheels of an OptionPicker each time one of them settles.
 */
public interface OnOptionsChangeListener {
    /**
     * The positions are zero-based indexes into the lists given to setPicker.
     */
    void onOptionsChanged(int options1, int options2, int options3);
}
