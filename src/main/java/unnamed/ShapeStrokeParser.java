/*
 * Reads one stroke object from Lottie JSON and builds a ShapeStroke from it. Keys are matched by
 * their index in PROPERTY_NAMES, and unmatched keys are skipped. Each element of the "d" array is
 * an object whose "n" gives its role and whose "v" holds scalar keyframes. Role "o" becomes the
 * offset. Roles "d" and "g" are added to the dash list and mark the composition as having a dash
 * pattern.
 */
package unnamed;

import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 ShapeStroke
 * 描边着色效果图
 */
public class ShapeStrokeParser {
    public static JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("nm", "c", "w", "o", "lc", "lj", "ml", "hd", "d");
    public static final JsonReader.Options DASH_KEYS = JsonReader.Options.of("n", "v");

    public static ShapeStroke parseStroke(JsonReader reader, Composition composition) throws IOException {
        String name = null;
        List<ScalarKeyframes> dashes = new ArrayList<>();
        ColorKeyframes color = null;
        OpacityKeyframes opacityAnimation = null;
        ScalarKeyframes widthAnimation = null;
        ScalarKeyframes offset = null;

        ShapeStroke.LineCapType capType = null;
        ShapeStroke.LineJoinType joinType = null;

        // When its key is absent, miterLimit stays 0 and hidden stays false. The other values stay
        // null, and dashes stays an empty list.
        float miterLimit = 0f;

        boolean hidden = false;

        while (reader.hasNext()) {
            // selectName gives the index of the matching entry in PROPERTY_NAMES. Any other key
            // falls to the default case and its value is skipped.
            switch (reader.selectName(PROPERTY_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    color = KeyframesParser.parseColor(reader, composition);
                    break;
                case 2:
                    widthAnimation = KeyframesParser.parseScalar(reader, composition);
                    break;
                case 3:
                    opacityAnimation = KeyframesParser.parseOpacity(reader, composition);
                    break;
                case 4:
                    // Cap and join values are 1-based in the JSON, so 1 picks values()[0]. A value
                    // of 0, or one past the enum's size, throws ArrayIndexOutOfBoundsException.
                    capType = ShapeStroke.LineCapType.values()[reader.nextInt() - 1];
                    break;
                case 5:
                    joinType = ShapeStroke.LineJoinType.values()[reader.nextInt() - 1];
                    break;
                case 6:
                    // Read as a double, then narrowed to float.
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 7:
                    hidden = reader.nextBoolean();
                    break;
                case 8:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String n = null;
                        ScalarKeyframes val = null;
                        while (reader.hasNext()) {
                            int j = reader.selectName(DASH_KEYS);
                            if (j == 0) {
                                n = reader.nextString();
                            } else if (j != 1) {
                                reader.skipName();
                                reader.skipValue();
                            } else {
                                val = KeyframesParser.parseScalar(reader, composition);
                            }
                        }
                        reader.endObject();
                        // A switch on a String throws NullPointerException when an entry has no
                        // "n" key. Roles other than o, d and g are dropped along with their
                        // keyframes.
                        switch (n) {
                            case "o":
                                offset = val;
                                break;
                            case "d":
                            case "g":
                                composition.setHasDashPattern(true);
                                // val is null when the entry has no "v" key, and in that case null
                                // is added to the list.
                                dashes.add(val);
                                break;
                        }
                    }
                    reader.endArray();
                    if (dashes.size() == 1) {
                        // If there is only 1 dash element, copy it
                        dashes.add(dashes.get(0));
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }


        // Absent keys reach the constructor as null, 0 or false. dashes is never null.
        return new ShapeStroke(name, offset, dashes, color, opacityAnimation, widthAnimation,
                capType, joinType, miterLimit, hidden);
    }

}
