/*
 * Holds two Views and an int state that starts at 2. Only the first view and the state have
 * setters, so secondView is set through its public field.
 */
package unnamed;

import android.view.View;

@SuppressWarnings("unused")
public class ViewPair {
    public View firstView;
    public int state = 2;
    public View secondView;


    public View getSecondView() {
        return secondView;
    }

    public View getFirstView() {
        return firstView;
    }

    public int getState() {
        return state;
    }

    public void setFirstView(View firstView) {
        this.firstView = firstView;
    }

    public void setState(int state) {
        this.state = state;
    }
}
