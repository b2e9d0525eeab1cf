/*
 * Immutable description of a shape: a name, color and opacity keyframes, a shape value and a
 * hidden flag. toContent turns it into a ShapeContent bound to the given drawable and layer,
 * passing itself so the content can read these fields.
 */
package unnamed;

public class ShapeContentModel implements Content {
  public final String name;
  public final ScalarKeyframes color;
  public final ScalarKeyframes opacity;
  public final ShapeValue shape;
  public final boolean hidden;

  public ShapeContentModel(
      String name,
      ScalarKeyframes color,
      ScalarKeyframes opacity,
      ShapeValue shape,
      boolean hidden
      ) {
    this.name = name;
    this.color = color;
    this.opacity = opacity;
    this.shape = shape;
    this.hidden = hidden;
  }

  public String getName() {
    return name;
  }

  @Override
  public LayerContent toContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.a_2 layer) {
    // Creates a new ShapeContent on each call.
    return new ShapeContent(drawable, layer, this);
  }

  public ScalarKeyframes getColor() {
    return color;
  }

  public ScalarKeyframes getOpacity() {
    return opacity;
  }

  public ShapeValue getShape() {
    return shape;
  }

  public boolean isHidden() {
    return hidden;
  }
}
