package unnamed;

/**
 * Told by UIVideoPlayPositionTouchView while a horizontal drag moves the play position: the
 * distance dragged and the view's width, then the end of the drag.
 */
public interface OnVideoPlayPositionTouchChangeListener {
    void onPositionTouchChange(float dx, int viewWidth);

    void onPositionTouchEnd();
}
