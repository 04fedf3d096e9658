// Small working replacement for the command library: parses one argument word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes one whole word, unlike Brigadier, which parses from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
