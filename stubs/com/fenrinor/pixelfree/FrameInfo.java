// Stand-in for the face-beauty engine, which no registry serves: one frame handed to
// PixelFree.process (its size, format, rotation and texture).
package com.fenrinor.pixelfree;

public class FrameInfo {
    private int width;
    private int height;
    private PFDetectFormat format = PFDetectFormat.PFFORMAT_IMAGE_TEXTURE;
    private PFRotationMode rotationMode = PFRotationMode.PFRotationMode0;
    private int textureId;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public PFDetectFormat getFormat() {
        return format;
    }

    public void setFormat(PFDetectFormat format) {
        this.format = format;
    }

    public PFRotationMode getRotationMode() {
        return rotationMode;
    }

    public void setRotationMode(PFRotationMode rotationMode) {
        this.rotationMode = rotationMode;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}
