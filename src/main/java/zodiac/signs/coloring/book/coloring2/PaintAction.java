/*
 * Holds one recorded painting step, either a paint at a point with size and alpha or an undo
 * marker, and writes it to or reads it from a ByteBuffer in a fixed 16-byte layout.
 */
package zodiac.signs.coloring.book.coloring2;

import java.nio.ByteBuffer;

class PaintAction {
    private ActionType type;
    private int x;
    private int y;
    private int size;
    private int alpha;

    PaintAction(ActionType type, int x, int y, int size, int alpha) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.size = size;
        this.alpha = alpha;
    }

    public static PaintAction createEmpty() {
        return new PaintAction(ActionType.UNDO, -1, -1, -1, -1);
    }

    public static PaintAction create(int x, int y, int size, int alpha) {
        return new PaintAction(ActionType.PAINT, x, y, size, alpha);
    }

    /**
     * Fields must be read in the same order write puts them: int type, short size, short alpha,
     * int x, int y.
     */
    public static PaintAction read(ByteBuffer buffer) {
        int type = buffer.getInt();
        short size = buffer.getShort();
        short alpha = buffer.getShort();
        int x = buffer.getInt();
        int y = buffer.getInt();
        // The stored ordinal indexes ActionType.values(), so reordering the enum changes what
        // saved data means, and an out-of-range value throws.
        return new PaintAction(ActionType.values()[type], x, y, size, alpha);
    }

    public ActionType getType() {
        return type;
    }

    public void write(ByteBuffer stream) {
        stream.putInt(type.ordinal());
        // Size and alpha are cut to 16 bits, so a size of 70000 would be read back as 4464.
        stream.putShort((short)size).putShort((short)alpha);
        stream.putInt(x).putInt(y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getSize() {
        return size;
    }

    public int getAlpha() {
        return alpha;
    }
}
