// Stand-in for the game's PacketCodecs.
package net.minecraft;

/**
 * The string codec here sets no length limit, unlike the game's.
 */
public final class class_9135 {
    public static final class_9139<class_9129, String> field_48554 = new class_9139<>() {
        @Override
        public String decode(class_9129 buf) {
            return buf.readString();
        }

        @Override
        public void encode(class_9129 buf, String value) {
            buf.writeString(value);
        }
    };

    private class_9135() {
    }
}
