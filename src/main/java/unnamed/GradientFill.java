package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.GradientType;

/**
 * Immutable model of a gradient fill. Every field is set once in the constructor and only read
 * afterwards.
 */
public class GradientFill implements Content {
  public final GradientType gradientType;
  /** 填充的path type */
  public final Path.FillType fillType;
  /** 渐变色 */
  public final GradientColor gradientColor;
  /** 透明度 */
  public final OpacityKeyframes opacity;
  /** 起始位置、绘制的起始坐标 */
  public final PointKeyframes startPoint;
  /** 结束位置、绘制的终点坐标 */
  public final PointKeyframes endPoint;
  public final String name;
  public final boolean hidden;

  /**
   * Parameter order differs from field order: name comes first and hidden last. highlightLength
   * and highlightAngle are taken but not stored.
   */
  public GradientFill(String name, GradientType gradientType, Path.FillType fillType,
                      GradientColor gradientColor, OpacityKeyframes opacity, PointKeyframes startPoint,
                      PointKeyframes endPoint, ScalarKeyframes highlightLength, ScalarKeyframes highlightAngle, boolean hidden) {
    this.gradientType = gradientType;
    this.fillType = fillType;
    this.gradientColor = gradientColor;
    this.opacity = opacity;
    this.startPoint = startPoint;
    this.endPoint = endPoint;
    this.name = name;
    this.hidden = hidden;
  }

  /**
   * Each call builds a new GradientFillContent that is bound to this model and the given layer.
   */
  @Override public ContentItem createContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.a_2 layer) {
    return new GradientFillContent(drawable, layer, this);
  }

  public PointKeyframes getEndPoint() {
    return endPoint;
  }

  public Path.FillType getFillType() {
    return fillType;
  }

  public GradientColor getGradientColor() {
    return gradientColor;
  }

  public GradientType getGradientType() {
    return gradientType;
  }

  public String getName() {
    return name;
  }

  public OpacityKeyframes getOpacity() {
    return opacity;
  }

  public PointKeyframes getStartPoint() {
    return startPoint;
  }

  public boolean isHidden() {
    return hidden;
  }
}
