/*
 * Holds one quest's counter and its completed and rewarded flags, and converts them to and from a
 * compound tag under the keys amount, completed and rewarded.
 */
package com.obnevio.battlepass.data;

import net.minecraft.class_2487;

public class QuestProgress {
    public int amount;
    public boolean completed;
    public boolean rewarded;

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("amount", amount);
        nbt.method_10556("completed", completed);
        nbt.method_10556("rewarded", rewarded);
        return nbt;
    }

    /**
     * Reads back exactly the three keys toNbt writes, so renaming a key in one method needs the
     * same change in the other.
     */
    public static QuestProgress fromNbt(class_2487 nbt) {
        QuestProgress progress = new QuestProgress();
        progress.amount = nbt.method_10550("amount");
        progress.completed = nbt.method_10577("completed");
        progress.rewarded = nbt.method_10577("rewarded");
        return progress;
    }
}
