/*
 * Owns an OpenGL ES framebuffer and texture, plus a list of regions drawn into them. setSize
 * records the size and creates the framebuffer, and also the texture when useRegion is true.
 * addRegion turns fractional coordinates into pixels and returns the new region's index.
 * renderRegion binds the framebuffer with the texture as its colour attachment, clears it, draws
 * one region, rebinds the default framebuffer and returns the texture id. release deletes both GL
 * objects and releases and removes every region. All GL calls need a current context on the
 * calling thread.
 */
package unnamed;

import android.opengl.GLES20;

import com.qiniu.pili.droid.streaming.PreviewAppearance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RenderTarget {
    public List<RenderRegion> regions = new ArrayList<>();
    public int      width;
    public int      height;
    public int      texture;
    public int      framebuffer;
    public int      padding;

    /**
     * Fractions are scaled by the current width and height, so setSize must come first. For
     * example, with width 800, height 1000, left 0.25, top 0.25 and bottom 0.5: left becomes 200,
     * top becomes (int)750 - (int)500 = 250, and bottom becomes 500.
     */
    public int addRegion(int width, int height, float left, float top, float right, float bottom, PreviewAppearance.ScaleType scaleType)
    {
        float dWidth      = this.width;
        float dHeight     = this.height;
        left *= dWidth;
        top = (int) (dHeight * (1 - top)) - (int) (dHeight * bottom);
        right *= dWidth;
        bottom *= dHeight;

        RenderRegion sliceRegion = new RenderRegion();
        sliceRegion.setup(width, height, (int)left, (int)top, (int)right, (int)bottom, scaleType);
        // Padding is copied when a region is added, so changing padding later does not affect
        // existing regions.
        sliceRegion.setPadding(padding);

        regions.add(sliceRegion);
        return regions.size() - 1;
    }

    public void clearRegions()
    {
        regions.clear();
    }

    public void drawRegion(int index, int rotate)
    {
        // An index at or past the region count draws nothing.
        if (regions.size() <= index)
        {
            return;
        }
        // The whole bound target is cleared before each region, so earlier drawing into it is
        // lost.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        regions.get(index).draw(rotate);
    }

    public boolean setSize(int width, int height, boolean useRegion)
    {
        this.width = width;
        this.height = height;

        createFramebuffer();
        // When useRegion is false, no texture is made and texture keeps its earlier id.
        return useRegion ? createTexture(width, height): true;
    }

    // 渲染的区域数
    public int getRegionCount() {
       return regions.size();
    }


    public int renderRegion(int index, int rotate)
    {
        if (regions.size() <= index) {
            // Returns 0, not a texture id, for an index at or past the region count.
            return 0;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        drawRegion(index, rotate);
        // Binding framebuffer 0 sends later drawing back to the default target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return texture;
    }

    public int getHeight() {

        return height;
    }

    public final boolean createTexture(int width, int height) {
        texture = GlHelper.newTexture(null, width, height, GLES20.GL_RGBA);
        return true;
    }

    public int getWidth()
    {
        return width;
    }

    public void release()
    {
        // Zero marks an object as not created, so release can safely be called more than once.
        if (framebuffer != 0)
        {
            GLES20.glDeleteFramebuffers(1, new int[]{ framebuffer }, 0);
            framebuffer = 0;
        }

        if (texture != 0)
        {
            GLES20.glDeleteTextures(1, new int[]{ texture }, 0);
            texture = 0;
        }

        // Each region is released and then removed through the iterator, which leaves the list
        // empty.
        for (Iterator<RenderRegion> iterator = regions.iterator(); iterator.hasNext(); iterator.remove())
        {
            iterator.next().release();
        }

    }


    public final void createFramebuffer()
    {
        framebuffer = GlHelper.newFramebuffer();
    }

}
