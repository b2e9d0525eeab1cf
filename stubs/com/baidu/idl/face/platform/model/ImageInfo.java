/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * one captured image, held as base64 text.
 */
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;

    public ImageInfo() {
    }

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
