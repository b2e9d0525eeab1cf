/*
 * Text element that registers its class with TagRegistry when the class loads. It decodes a
 * length-prefixed string from bytes and encodes itself behind a tag byte.
 */
package unnamed;

public class EncodedText extends Element {

    static {
        TagRegistry.register(EncodedText.class);
    }

    public TextSettings table;
    public String text;

    public EncodedText(final String text) {
        this.text = text;
    }

    public EncodedText(final TextSettings table) {
        this.table = table;
    }


    /**
     * The layout at offset is a character-count byte, then a flag byte whose low bit selects
     * two-byte characters, then the characters. With count 5 and flag 1 it reads 10 bytes and
     * returns 12.
     */
    public int readFrom(final byte[] data, final int offset) {
        final int length;
        final int charCount = data[offset] & 0xFF;
        if ((data[offset + 1] & 1) == 0) {
            text = StringCodec.fromBytes(data, charCount, offset + 2, table);
            length = charCount;
        } else {
            text = StringCodec.fromUnicodeBytes(data, charCount, offset + 2);
            length = charCount * 2;
        }
        return length + 2;
    }

    @Override
    public byte[] toBytes() {
        // Tag, length and flag take three bytes, then two bytes per character, so "ab" yields 7
        // bytes. The length byte keeps only the low 8 bits of text.length().
        final byte[] output = new byte[2 + 1 + 2 * text.length()];
        output[0] = TokenType.STRING.getCode();//Tag
        output[1] = (byte) text.length();
        // flag 1: the text is stored as two bytes per character
        output[2] = 1;
        StringCodec.toUnicodeBytes(text, output, 3);
        return output;
    }

    @Override
    public void appendTo(final StringBuffer buffer) {
        buffer.append("\"");
        buffer.append(text);
        buffer.append("\"");
    }
}
