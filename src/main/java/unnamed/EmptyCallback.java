/*
 * Callback whose four handlers all ignore their argument.
 */
package unnamed;

public final class EmptyCallback{
    public void onString(String string){}
    public void onInt(int i){}
    public void onBoolean(boolean b){}
    public void onIntArray(int[] ints){}
}
