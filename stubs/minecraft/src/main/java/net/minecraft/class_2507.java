// Stand-in for the game's NbtIo: writes and reads a compound as tagged binary (1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array).
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public final class class_2507 {
    private class_2507() {
    }

    public static void write(class_2487 compound, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        writeValue(data, compound);
        data.flush();
    }

    public static class_2487 read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        return (class_2487) readValue(data, data.readByte());
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Byte b) {
            out.writeByte(1);
            out.writeByte(b);
        } else if (value instanceof Integer i) {
            out.writeByte(3);
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeByte(4);
            out.writeLong(l);
        } else if (value instanceof class_2519 string) {
            out.writeByte(8);
            out.writeUTF(string.value());
        } else if (value instanceof class_2499 list) {
            out.writeByte(9);
            out.writeInt(list.size());
            for (class_2520 element : list) {
                writeValue(out, element);
            }
        } else if (value instanceof class_2487 compound) {
            out.writeByte(10);
            // Compounds are written as an entry count, and lists repeat each element's type. The
            // game's format instead ends a compound with an end tag and gives a list's element
            // type once, so the game's own reader cannot read these bytes.
            out.writeInt(compound.values.size());
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeUTF(entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else if (value instanceof int[] ints) {
            out.writeByte(11);
            out.writeInt(ints.length);
            for (int i : ints) {
                out.writeInt(i);
            }
        } else {
            throw new IOException("Unknown NBT value " + value);
        }
    }

    private static Object readValue(DataInputStream in, byte type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 8: return new class_2519(in.readUTF());
            case 9: {
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add((class_2520) readValue(in, in.readByte()));
                }
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (int i = in.readInt(); i > 0; i--) {
                    String key = in.readUTF();
                    compound.values.put(key, readValue(in, in.readByte()));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return ints;
            }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
