/*
 * Parses a point from JSON and multiplies both coordinates by the given scale. Arrays and objects
 * are delegated to JsonUtil. A bare number is read as the start of an x,y pair.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class PointFParser implements JsonValueParser<PointF> {
  public static final PointFParser INSTANCE = new PointFParser();

  /**
   * A single shared instance is exposed because the parser keeps no state.
   */
  @Override
  public PointF parse(JsonReader reader, float scale) throws IOException {
    JsonReader.Token token = reader.peek();
    if (token == JsonReader.Token.BEGIN_ARRAY) {
      return JsonUtil.jsonToPoint(reader, scale);
    } else if (token == JsonReader.Token.BEGIN_OBJECT) {
      return JsonUtil.jsonToPoint(reader, scale);
    } else if (token == JsonReader.Token.NUMBER) {
      // Reached when the reader is already positioned inside an array. It takes the next two
      // numbers as x and y: 10, 20 with scale 2 gives (20, 40). Values after them are skipped up
      // to the end of the array.
      PointF point = new PointF(((float) reader.nextDouble() * scale), ((float) reader.nextDouble() * scale));
      while (reader.hasNext()) {
        reader.skipValue();
      }
      return point;
    } else {
      // Any other token, such as a string or null, throws, naming the token.
      throw new IllegalArgumentException("Cannot convert json to point. Next token is " + token);
    }
  }
}
