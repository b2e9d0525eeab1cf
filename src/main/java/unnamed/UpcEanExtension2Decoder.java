/*
 * Decodes the two-digit extension that follows a UPC/EAN barcode in one row, checks its parity and
 * wraps the digits as a result with an issue number. decodeRow clears the shared builder and has
 * decodeExtensionDigits read two digits starting at the start range's end. It then builds metadata
 * from the text and reports points at the start range's middle and at the decoded end. The builder
 * and counter array are instance fields reused on every call, so one instance can decode only one
 * row at a time.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;

import java.util.EnumMap;
import java.util.Map;

public final class UpcEanExtension2Decoder {

    /**
     * Shared across calls; decodeRow empties it before each decode.
     */
    public final StringBuilder resultBuilder = new StringBuilder();
    /**
     * Reused per digit; decodeExtensionDigits zeroes it before the first one.
     */
    public final int[] elementWidths = new int[4];

    public DecodeResult decodeRow(int rowNumber,
                                  BitArray row,
                                  int[] extensionStartRange) throws NotFoundException {
        StringBuilder result = resultBuilder;
        result.setLength(0);

        int end = decodeExtensionDigits(row, extensionStartRange, result);

        String resultString = result.toString();
        Map<ResultMetadataType, Object> extensionData = buildIssueNumberMetadata(resultString);

        // The first x is the midpoint of the start range, e.g. range [100, 110] gives 105; the
        // second is the offset after the last digit.
        Point2D[] resultPoints = {
                new Point2D((float) (extensionStartRange[0] + extensionStartRange[1]) / 2.0f, (float) rowNumber),
                new Point2D((float) end, (float) rowNumber),
        };

        DecodeResult extensionResult = new DecodeResult(resultString, null, resultPoints, BarcodeFormat.UPC_EAN_EXTENSION);
        if (extensionData != null) {
            extensionResult.putAllMetadata(extensionData);
        }
        return extensionResult;
    }

    public final int decodeExtensionDigits(BitArray row, int[] extensionStartRange, StringBuilder result)
            throws NotFoundException {
        int[] counters = elementWidths;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;

        int size = row.g();
        // Digits start where the start range ends.
        int rowOffset = extensionStartRange[1];

        int checkParity = 0;

        // The loop stops early once rowOffset reaches the bound from row.g(); the length check
        // below then rejects the row.
        for (int x = 0; x < 2 && rowOffset < size; x++) {
            int bestMatch = UPCEANReader.decodeDigit(row, counters, rowOffset, UPCEANReader.L_AND_G_PATTERNS);
            // The digit is the index modulo 10, so index 13 yields '3'.
            result.append((char) ('0' + (bestMatch % 10)));
            // Moves past the four element widths just measured into counters.
            for (int counter : counters) {
                rowOffset += counter;
            }
            // An index of 10 or more sets this position's parity bit: bit 1 for the first digit,
            // bit 0 for the second.
            if (bestMatch >= 10) {
                checkParity |= 1 << (1 - x);
            }
            // Only the first digit is followed by a separator.
            if (x != 1) {
                // Read off separator if not last
                rowOffset = row.f(row.e(rowOffset));
            }
        }

        if (result.length() != 2) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The value modulo 4 must equal the parity bits; e.g. "34": 34 % 4 = 2, so only the first
        // digit may come from indexes 10 and above.
        if (Integer.parseInt(result.toString()) % 4 != checkParity) {
            throw NotFoundException.getNotFoundInstance();
        }

        return rowOffset;
    }

    public static Map<ResultMetadataType, Object> buildIssueNumberMetadata(String resultString) {
        // Returns null, not an empty map, for text that is not exactly two characters; decodeRow
        // then adds no metadata.
        if (resultString.length() != 2) {
            return null;
        }
        Map<ResultMetadataType, Object> result = new EnumMap<>(ResultMetadataType.class);
        // Leading zeros are dropped: "07" is stored as 7.
        result.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(resultString));
        return result;
    }
}
