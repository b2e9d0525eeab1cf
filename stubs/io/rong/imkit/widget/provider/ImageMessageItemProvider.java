// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: draws an ImageMessage (the
// picture, built in code); a tap opens it with the system viewer.
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class, showReadState = true)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        AsyncImageView image = new AsyncImageView(context);
        image.setAdjustViewBounds(true);
        image.setMaxWidth(RongUtils.dip2px(context, 160));
        image.setMaxHeight(RongUtils.dip2px(context, 200));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setMinimumWidth(RongUtils.dip2px(context, 60));
        image.setMinimumHeight(RongUtils.dip2px(context, 60));
        return image;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        Uri uri = content.getImageUri();
        ((AsyncImageView) v).setAvatar(uri == null ? null : uri.toString(), android.R.drawable.ic_menu_gallery);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString("[图片]");
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Uri uri = content.getImageUri();
        if (uri == null) return;
        // Opens the system viewer, unlike the SDK, which opens its own picture screen.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException | android.os.FileUriExposedException ignored) {
        }
    }
}
