/*
 * Models a parenthesized group holding one operand: k pops it from the stack and passes it to j, c
 * prints it wrapped in parentheses, and a writes the operand's bytes followed by the jp1.v token
 * byte.
 */
package unnamed;

import java.util.Stack;

public class GroupNode extends yx0 {

    public int parseAt(byte[] filter, int startPos) {
        return 0;
    }

    public jp1 getTokenType() {
        return jp1.v;
    }

    @Override
    public int m() {
        return 4;
    }

    @Override
    public void c(StringBuffer buffer) {
        xz0[] operands = l();

        buffer.append('(');
        operands[0].c(buffer);
        buffer.append(')');
    }

    @Override
    public void k(Stack operandStack) {
        xz0 suboperand = (xz0)operandStack.pop();
        j(suboperand);
    }

    @Override
    public byte[] a() {
        xz0[] operands = l();
        byte[] subfilter = operands[0].a();
        // One extra byte for the trailing token: a 3-byte operand gives a 4-byte result.
        byte[] result = new byte[subfilter.length + 1];

        System.arraycopy(subfilter, 0, result, 0, subfilter.length);
        result[subfilter.length] = getTokenType().a();
        return result;
    }
}
