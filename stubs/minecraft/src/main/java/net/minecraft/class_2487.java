// Stand-in for the game's NbtCompound: typed values under string keys (ints, longs, booleans as bytes, UUIDs as int arrays, elements).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> method_10541() {
        return values.keySet();
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Number number && number.byteValue() != 0;
    }

    public void method_25927(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found none under " + key);
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public void method_10566(String key, class_2520 element) {
        values.put(key, element);
    }

    public String method_10558(String key) {
        return values.get(key) instanceof class_2519 string ? string.value() : "";
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** A list whose elements are of the given type (10: compounds), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        // For any type but 10, a non-empty list comes back as an empty one here; the game returns
        // the list whenever its element type matches.
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || type == 10 && list.get(0) instanceof class_2487)) {
            return list;
        }
        return new class_2499();
    }
}
