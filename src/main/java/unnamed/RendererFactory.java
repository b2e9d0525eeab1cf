/*
 * Builds a Renderer that weighs each item by its own getWeight value and passes along the
 * listener, supplier, processor and pool flag. It registers the renderer with the given registry
 * before returning it.
 */
package unnamed;

public class RendererFactory {

    public static Renderer<RenderKey, RenderItem> createRenderer(ValueSupplier<RenderParams> textureFactory, RendererRegistry textureFactoryFactory, ThumbnailProcessor thumbnailProcessor, boolean playerRendererPool, Renderer.Listener rendererListener) {
        Renderer<RenderKey, RenderItem> renderer = new Renderer<>(new Weigher<RenderItem>() {

            @Override
            public int weigh(RenderItem item) {
                return item.getWeight();
            }
        }, rendererListener, textureFactory, thumbnailProcessor, playerRendererPool);
        textureFactoryFactory.register(renderer);
        return renderer;
    }
}
