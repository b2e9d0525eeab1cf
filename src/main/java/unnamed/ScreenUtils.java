/*
 * Reads the screen width and converts dp to pixels for an Android Context.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@SuppressWarnings("unused")
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, so 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
