// Stand-in for the Pokemon mod's form: a name ("normal", "alola", ...) and its aspects.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public record FormData(String name, Set<String> aspects) {
}
