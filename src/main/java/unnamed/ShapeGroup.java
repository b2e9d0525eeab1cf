/*
 * Holds a named list of child contents with a hidden flag. When asked for drawable content, it
 * builds a ContentGroup from itself together with the given drawable and layer.
 */
package unnamed;

import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements Content {
  public final String name;
  public final List<Content> shapes;
  public final boolean hidden;

  public ShapeGroup(String name, List<Content> shapes, boolean hidden) {
    this.name = name;
    this.shapes = shapes;
    this.hidden = hidden;
  }

  @Override public DrawableContent createContent(LottieDrawable drawable, BaseLayer layer) {
    return new ContentGroup(drawable, layer, this);
  }

  public List<Content> getShapes() {
    return shapes;
  }

  public String getName() {
    return name;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override public String toString() {
    // Each child is printed through its own toString, so the text grows with the size of the
    // group.
    return "ShapeGroup{" + "name='" + name + "' Shapes: " + Arrays.toString(shapes.toArray()) + '}';
  }
}
