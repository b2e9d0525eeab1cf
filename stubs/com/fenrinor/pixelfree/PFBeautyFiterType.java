// Stand-in for the face-beauty engine, which no registry serves: the beauty parameters the
// recorder sets (values 0..1).
package com.fenrinor.pixelfree;

public enum PFBeautyFiterType {
    PFBeautyFiterTypeFace_EyeStrength,
    PFBeautyFiterTypeFace_thinning,
    PFBeautyFiterTypeFace_narrow,
    PFBeautyFiterTypeFace_chin,
    PFBeautyFiterTypeFace_V,
    PFBeautyFiterTypeFace_small,
    PFBeautyFiterTypeFace_nose,
    PFBeautyFiterTypeFace_forehead,
    PFBeautyFiterTypeFace_mouth,
    PFBeautyFiterTypeFace_philtrum,
    PFBeautyFiterTypeFace_long_nose,
    PFBeautyFiterTypeFace_eye_space,
    PFBeautyFiterTypeFace_smile,
    PFBeautyFiterTypeFace_eye_rotate,
    PFBeautyFiterTypeFace_canthus,
    PFBeautyFiterTypeFaceBlurStrength,
    PFBeautyFiterTypeFaceWhitenStrength,
    PFBeautyFiterTypeFaceRuddyStrength,
    PFBeautyFiterTypeFaceSharpenStrength,
    PFBeautyFiterTypeFaceM_newWhitenStrength,
    PFBeautyFiterTypeFaceH_qualityStrength
}
