package unnamed;

/**
 * A width and a height, in pixels: the box an image is scaled down to fit
 * (ApiClient.compressImage).
 */
public class ImageSize<T extends Number> {
    /**
     * Values are stored as given; null is accepted.
     */
    private final T width;
    private final T height;

    public ImageSize(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public T getWidth() {
        return width;
    }

    public T getHeight() {
        return height;
    }
}
