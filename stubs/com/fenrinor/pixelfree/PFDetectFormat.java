// Stand-in for the face-beauty engine, which no registry serves: the kinds of frame input.
package com.fenrinor.pixelfree;

public enum PFDetectFormat {
    PFFORMAT_IMAGE_TEXTURE
}
