/*
 * Static helpers for hashing text and for limiting what an EditText accepts. The static block
 * loads the native library jcore when the class is first used, so every helper here, not only
 * getNativeVersion, needs that library to load. Each input helper calls setFilters with a new
 * array, which replaces any filters the field had, so only the last helper applied to a field
 * takes effect.
 */
package com.dalritec.core.base;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NUtils {

    static {
        System.loadLibrary("jcore");
    }

    public static String md5Hex(String message) {
        try {
            char[] hax = new char[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
            byte[] b = message.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b);
            byte[] binaryData = md.digest();
            // MD5 always yields 16 bytes, so the result is 32 characters.
            char[] resultCharArray = new char[binaryData.length * 2];
            int index = 0;

            // Each byte gives two table characters, its high four bits first and then its low
            // four; the mask after the shift keeps a negative byte's index within 0 to 15.
            for (byte b0 : binaryData) {
                resultCharArray[index++] = hax[b0 >>> 4 & 15];
                resultCharArray[index++] = hax[b0 & 15];
            }

            return new String(resultCharArray);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void setNoSpaceLengthFilter(EditText et, final int maxLen) {
        if (et == null) {
            return;
        }
        // Strips spaces from input and, when maxLen > 0, caps the text at maxLen characters
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A lone typed space is dropped; text containing spaces is returned with them
                // removed, without the length check below.
                if (source.equals(" ")) {
                    return "";
                } else if (source != null && source.toString().contains(" ")) {
                    return source.toString().replace(" ", "");
                } else if (maxLen > 0) {
                    // Once the field already holds maxLen characters, new input is rejected.
                    if (dest != null && dest.length() >= maxLen) {
                        return "";
                    }
                    if (dest != null && dstart >= 0 && dstart < maxLen) {
                        // Room left beside the text kept outside dstart..dend, e.g. maxLen 11 with
                        // 8 kept leaves 3, so a 5-character paste keeps its first 3.
                        int count = maxLen - (dest.length() - (dend - dstart));
                        if (count > 0) {
                            String replace = source.toString().replace(" ", "");
                            // Input that fits falls through to return null, which keeps the source
                            // unchanged.
                            if (count < replace.length()) {
                                return replace.substring(0, count);
                            }
                        } else {
                            return "";
                        }
                    }
                } else {
                    // With maxLen 0 or less no cap applies and the source is kept as is.
                    return null;
                }
                return null;
            }
        }});
    }

    public static void setMaxLength(EditText et, int maxLength) {
        if (et != null) {
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * Caps the text at maxLength characters; emoji, spaces and line breaks are dropped from typed
     * or pasted text unless allowed.
     */
    public static void limitInput(EditText et, int maxLength, final boolean allowEmoji, final boolean allowSpaces, final boolean allowLineBreaks) {
        if (et == null) {
            return;
        }
        // Filters run in array order, so the LengthFilter after this one counts the text left
        // after drops.
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int type = Character.getType(c);
                    // Each half of a surrogate pair has type SURROGATE, so both halves of an emoji
                    // outside the basic plane are dropped; OTHER_SYMBOL also drops many
                    // single-character symbols.
                    boolean drop = (!allowEmoji && (type == Character.SURROGATE || type == Character.OTHER_SYMBOL))
                            || (!allowSpaces && c == ' ')
                            || (!allowLineBreaks && (c == '\n' || c == '\r'));
                    if (drop) {
                        changed = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null keeps the source; returning the builder replaces it with only the
                // kept characters.
                return changed ? kept : null;
            }
        }, new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * The length of a text as the counters show it: one for each character, a surrogate pair
     * (an emoji) counted once.
     */
    public static int countLength(String text) {
        // Counts code points: "ab" followed by one emoji pair has length 4 but counts 3, and null
        // counts 0.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    public static native String getNativeVersion();
}
