/*
 * Base for readers that append a subclass-chosen prefix and then a six-digit zero-padded value,
 * both derived from one numeric field read from the bit array.
 */
package unnamed;

import com.google.zxing.common.BitArray;

public abstract class ParsedNumberReader extends RowReader {

    public ParsedNumberReader(BitArray information) {
        super(information);
    }

    public final void appendPaddedValue(StringBuilder builder, int offset, int length) {
        // The raw field is read once and passed to appendPrefix before parseValue, so the prefix
        // is written from the encoded form.
        int encoded = this.getDecoder().extractNumericValue(offset, length);
        this.appendPrefix(builder, encoded);
        int value = this.parseValue(encoded);

        // pad the value with leading zeros to six digits
        int divisor = 100000;
        // Each divisor larger than the value adds one zero; e.g. 42 adds zeros for 100000, 10000,
        // 1000 and 100 but not for 10, giving "000042".
        for (int i = 0; i < 5; ++i) {
            if (value / divisor == 0) {
                builder.append('0');
            }

            divisor /= 10;
        }

        builder.append(value);
    }

    public abstract void appendPrefix(StringBuilder builder, int encoded);

    public abstract int parseValue(int encoded);


}
