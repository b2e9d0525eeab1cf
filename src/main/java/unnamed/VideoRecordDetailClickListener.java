/*
 * Forwards each click to the activity's static applyRedStyleOf, passing the activity, the five
 * image views captured at construction and the view that was clicked. What styling follows is
 * decided there.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordDetailActivity;

public final class VideoRecordDetailClickListener implements View.OnClickListener{
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final ImageView fifthImage;
    public final WSYaoQiVideoRecordDetailActivity activity;

    public VideoRecordDetailClickListener(WSYaoQiVideoRecordDetailActivity activity, ImageView first, ImageView second, ImageView third,
                                   ImageView fourth, ImageView fifth) {
        this.firstImage = first;
        this.secondImage = second;
        this.thirdImage = third;
        this.fourthImage = fourth;
        this.fifthImage = fifth;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clicked) {
        // The five views always go in constructor order, first to fifth, followed by the clicked
        // view, which need not be one of them.
        WSYaoQiVideoRecordDetailActivity.applyRedStyleOf(this.activity,
                this.firstImage,
                this.secondImage,
                this.thirdImage,
                this.fourthImage,
                this.fifthImage,
                clicked);
    }
}
