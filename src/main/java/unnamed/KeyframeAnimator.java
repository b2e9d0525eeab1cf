package unnamed;

import java.util.List;

/**
 * Animatable value built from keyframes of AnimatedValue. It produces a ValueKeyframeAnimation
 * over those keyframes.
 */
public class KeyframeAnimator extends AnimatableValueBase<AnimatedValue, AnimatedValue> {

    public KeyframeAnimator(List<Keyframe<AnimatedValue>> durationFrames) {
        super(durationFrames);
    }

    @Override
    public KeyframeAnimation<AnimatedValue, AnimatedValue> createAnimation() {
        // A new animation is created on each call, sharing the inherited keyframe list.
        return new ValueKeyframeAnimation(keyframes);
    }
}
