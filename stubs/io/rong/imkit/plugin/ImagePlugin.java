// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the board item that picks images
// (system picker) and sends each as an ImageMessage. The picked file is copied into the app's files so
// the message keeps a readable local copy on this machine.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImagePlugin implements IPluginModule {
    public static final int REQUEST_PICK_IMAGE = 0x2301;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery, context.getTheme());
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        context = extension.getContext().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(intent, REQUEST_PICK_IMAGE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || targetId == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            Uri local = copyToFiles(uri);
            RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, ImageMessage.obtain(local, local)),
                    null, null, null);
        }
    }

    private Uri copyToFiles(Uri uri) {
        if (context == null) return uri;
        File dir = new File(context.getFilesDir(), "im_images");
        if (!dir.isDirectory() && !dir.mkdirs()) return uri;
        File out = new File(dir, UUID.randomUUID() + ".img");
        try (InputStream in = "file".equalsIgnoreCase(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return uri;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return Uri.fromFile(out);
        } catch (Exception e) {
            return uri;
        }
    }
}
