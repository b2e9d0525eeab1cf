/*
 * An unchanging description of a shape: a name, an animated position, scale keyframes, and closed
 * and reversed flags. createContent turns it into a renderer for a given drawable and layer.
 */
package unnamed;

import android.graphics.PointF;

public class ShapeContent implements Content {
   public final String name;
   public final boolean reversed;
   public final AnimatedValue<PointF, PointF> position;
   public final PointKeyframes scale;
   public final boolean closed;

   public ShapeContent(String name, AnimatedValue<PointF, PointF> position, PointKeyframes scale, boolean closed, boolean reversed) {
      this.name = name;
      this.position = position;
      this.scale = scale;
      this.closed = closed;
      this.reversed = reversed;
   }

   @Override
   public DrawableContent createContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.a_2 layer) {
      // Each call builds a new renderer and hands it this object along with the drawable and
      // layer.
      return new ShapeContentRenderer(drawable, layer, this);
   }

   public String getName() {
      return this.name;
   }

   public AnimatedValue<PointF, PointF> getPosition() {
      return this.position;
   }

   public PointKeyframes getScale() {
      return this.scale;
   }

   public boolean isReversed() {
      return this.reversed;
   }

   public boolean isClosed() {
      return this.closed;
   }
}
