/*
 * Holds an animation's eased output and readiness flags; subclasses supply prepare, which isReady
 * calls lazily. update maps progress t through the curve chosen by setEasing and stores it in
 * value for getValue; reset restores linear easing with factor 1 and clears every flag.
 */
package unnamed;

public abstract class EasingAnimation {
    public float value;
    public boolean prepared = false;
    public boolean valid = false;
    public int easingType = 0;
    public float easingFactor = 1.0F;
    public boolean started;
    public boolean finished;

    public EasingAnimation() {
        this.prepared = false;
        this.valid = false;
        this.started = false;
        this.finished = false;
    }

    public float getValue() {
        return this.value;
    }

    /**
     * prepare runs on each call until it sets prepared; readiness also needs valid, which only the
     * subclass sets.
     */
    public boolean isReady() {
        if (!this.prepared) {
            this.prepare();
        }

        return this.prepared && this.valid;
    }

    public void reset() {
        this.prepared = false;
        this.valid = false;
        this.easingType = 0;
        this.easingFactor = 1.0F;
        this.prepared = false;
        this.valid = false;
        this.started = false;
        this.finished = false;
    }

    public void setEasing(int type, float factor) {
        this.easingType = type;
        this.easingFactor = factor;
    }

    /**
     * Only case 6 handles t outside 0 to 1; the other curves evaluate their formula on any t.
     */
    public void update(float t) {
        float result;
        switch(this.easingType) {
            case 0:
                result = t;
                break;
            case 1:
                // With the default factor 1 this is t squared: t = 0.5 gives 0.25.
                result = (float)Math.pow((double)t, (double)(this.easingFactor * 2.0F));
                break;
            case 2:
                if (this.easingFactor == 1.0F) {
                    // Ease-out: t = 0.5 gives 0.75.
                    result = 1.0F - (1.0F - t) * (1.0F - t);
                } else {
                    result = (float)(1.0D - Math.pow((double)(1.0F - t), (double)(this.easingFactor * 2.0F)));
                }
                break;
            case 3:
                // Equals 0.5 - cos(t·π)/2: t = 0, 0.5 and 1 give 0, 0.5 and 1.
                result = (float)(1.0D * (0.5D + Math.cos((double)(t + 1.0F) * Math.PI) / 2.0D));
                break;
            case 4:
                // Four parabola arcs over a stretched input; t = 1 lands in the last arc, giving
                // about 0.95 + 8·0.0791² ≈ 1.0.
                float scaled = t * 1.1226F;
                if (scaled < 0.3535F) {
                    result = scaled * scaled * 8.0F;
                } else if (scaled < 0.7408F) {
                    result = (scaled - 0.54719F) * (scaled - 0.54719F) * 8.0F + 0.7F;
                } else if (scaled < 0.9644F) {
                    result = (scaled - 0.8526F) * (scaled - 0.8526F) * 8.0F + 0.9F;
                } else {
                    result = (scaled - 1.0435F) * (scaled - 1.0435F) * 8.0F + 0.95F;
                }
                break;
            case 5:
                scaled = t - 1.0F;
                // Overshoots: t = 0.5 gives 0.25·0.5 + 1 = 1.125, while t = 0 and 1 give 0 and 1.
                result = scaled * scaled * (3.0F * scaled + 2.0F) + 1.0F;
                break;
            case 6:
                // Triangle wave peaking at 1 at t = 0.25 and 0.75, back to 0 at 0.5 and 1, and 0
                // outside 0 to 1.
                if (t < 0.0F) {
                    result = 0.0F;
                } else if (t < 0.25F) {
                    result = 4.0F * t;
                } else if (t < 0.5F) {
                    result = 2.0F - 4.0F * t;
                } else if (t < 0.75F) {
                    result = 4.0F * t - 2.0F;
                } else if (t <= 1.0F) {
                    result = 4.0F - 4.0F * t;
                } else {
                    result = 0.0F;
                }
                break;
            default:
                result = 0.0F;
        }

        this.value = result;
    }

    public static float bounce(float t) {
        return t * t * 8.0F;
    }

    public abstract void prepare();
}
