package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One cell of a note's photo grid (the Note*PhotoAdapter): TYPE_ADD is the add tile, TYPE_PHOTO a
 * photo, with its local or uploaded path and, once uploaded, its URL.
 */
public class PhotoItem implements MultiItemEntity {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_PHOTO = 2;

    /**
     * Fixed at creation: a cell never switches between the add tile and a photo.
     */
    public final int type;
    public String path;
    /**
     * The constructor does not set it, so it stays null until assigned.
     */
    public String url;

    public PhotoItem(int type, String path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
