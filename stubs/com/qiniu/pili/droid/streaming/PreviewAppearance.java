// Stand-in for the live-streaming SDK, which no registry serves: how a picture is fitted into a
// preview region.
package com.qiniu.pili.droid.streaming;

public class PreviewAppearance {
    public enum ScaleType {
        /** The whole picture is shown inside the region, keeping its aspect ratio. */
        FIT,
        /** The region is filled, cropping the picture and keeping its aspect ratio. */
        FULL
    }
}
