/*
 * Drives a pull-to-refresh header: after inflation it finds the arrow image, progress bar and
 * status text inside its first child by tag, then updates them from its base class's drag
 * callbacks. onItemMoved compares the drag offset with a height to flip the arrow and switch the
 * prompt. onDragStart and onDragEnd toggle the refreshing flag, which makes onItemMoved show the
 * progress state instead. The header is measured at a fixed 300 pixels high, and onLayout reuses
 * the bounds that onMeasure cached.
 */
package cn.fenvatec.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritec.core.ui.BaseRecyclerDragView;

public class UIRecyclerRefreshView extends BaseRecyclerDragView {
	/**
	 * Child bounds recorded by onMeasure and applied by onLayout; stays empty when there is no
	 * child.
	 */
	private Rect contentBounds = new Rect();
	private View contentView;
	
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView statusText;
	//确保双方的动画都是只执行一次
	private boolean refreshing;
	private boolean arrowFlipped = false; // mark whether the arrow is turned up
	/**
	 * Together with arrowFlipped, this makes a rotation start only when offset crosses height.
	 * With both flags starting false, a first move below height sets this flag without animating.
	 * A later move at or past height then rotates the arrow from 0 to 180.
	 */
	private boolean arrowReset = false;

	public UIRecyclerRefreshView(Context context) {
		super(context);
	}

	public UIRecyclerRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIRecyclerRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onInit() {
		super.onInit();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is searched, and any tagged view may be absent, so every later use
		// checks for null.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
			
			arrowImage = (ImageView)contentView.findViewWithTag("image");
			if (null != arrowImage) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			
			progressBar = (ProgressBar)contentView.findViewWithTag("progress");
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			
			statusText = (TextView) contentView.findViewWithTag("text");
			if (null != statusText) {
				statusText.setText("下拉刷新");
				statusText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onItemMoved(final int offset,int height) {
		if (!refreshing) {
			if (null != arrowImage) {
				arrowImage.setVisibility(View.VISIBLE);
				if (offset < height) {
					// Below the threshold the arrow rotates from 180 back to 0 only if it had been
					// flipped, so repeated moves below height start nothing.
					if (!arrowReset) {
						arrowReset = true;
						if (arrowFlipped) {
							RotateAnimation animation = new RotateAnimation(180, 0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setFillAfter(true);
							animation.setDuration(150);
							animation.setInterpolator(new LinearInterpolator());
							arrowImage.startAnimation(animation);
						}
					}
					arrowFlipped = false;
				} else {
					if (!arrowFlipped) {
						arrowFlipped = true;
						if (arrowReset) {
							RotateAnimation animation = new RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setFillAfter(true);
							animation.setDuration(150);
							animation.setInterpolator(new LinearInterpolator());
							arrowImage.startAnimation(animation);
						}
					}
					arrowReset = false;
				}
			}
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			if (null != statusText) {
				if (offset < height) {
					statusText.setText("下拉刷新");
				} else {
					statusText.setText("松开立即刷新");
				}
			}
		} else {
			if (null != arrowImage) {
				arrowImage.setVisibility(View.GONE);
			}
			if (null != progressBar) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (null != statusText) {
				statusText.setText("正在刷新数据中...");
			}
		}
	}

	@Override
	public void onDragStart() {
		// Stays true until onDragEnd, so onItemMoved keeps the arrow hidden in between.
		refreshing = true;
		if (null != arrowImage) {
			arrowImage.setVisibility(View.GONE);
		}
		if (null != progressBar) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (null != statusText) {
			statusText.setText("正在刷新数据中...");
		}
	}

	@Override
	public void onDragEnd() {
		refreshing = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// bound refresh view
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (contentView != null) {
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
			contentBounds.set(0, 0,contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
		}
		// Height is always 300 whatever the height spec says; width takes the spec's size.
		setMeasuredDimension(width, 300);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (contentView != null) {
			// The child is placed at this view's own origin, ignoring l, t, r and b.
			contentView.layout(contentBounds.left, contentBounds.top,contentBounds.right, contentBounds.bottom);
		}
	}

}
