package com.obnevio.battlepass.example;

import cobblemon.randomizer.RandomizerEventHandler;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctmod.RctMod;
import com.gitlab.srcmc.rctmod.TrainerNPC;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host's part for the stand-in game: loads the mods on the stand-in loader, starts the
 * server and the client, lets one operator join and turns each line of input into what the player
 * or the game does. Run it twice on one folder for a server restart.
 */
public final class Host {
    private final MinecraftServer server;
    private final class_310 client = class_310.method_1551();
    private final class_3222 player;
    /**
     * How many of the player's chat messages are already printed; print() resumes from there.
     */
    private int printed;
    /**
     * The screen last reported, compared by reference so each change prints once.
     */
    private class_437 shownScreen;

    private Host(Path folder) throws Exception {
        FabricLoader.launch(folder).initClient();
        server = new MinecraftServer(folder.resolve("world"));
        server.start();
        player = server.method_3760().join("Player", 4, client);
    }

    public static void main(String[] args) throws Exception {
        // The game folder is the first argument, or "run" when none is given.
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        host.print();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // Only runtime exceptions are reported and skipped; a checked exception from act, such
            // as a failed image write, leaves main before the save.
            try {
                host.act(line.trim());
            } catch (RuntimeException exception) {
                System.out.println("[error] " + exception.getMessage());
            }
            host.print();
        }
        host.server.save();
        System.out.println("[host] saved and stopped");
    }

    private void act(String line) throws Exception {
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            // The slash is stripped, so "/bp" reaches the client as "bp".
            client.method_1562().method_45730(line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            // substring(8) skips "console" and its space, so "console bp reload" runs "bp reload";
            // a bare "console" throws and main reports it.
            case "console" -> server.method_3734().method_44252(server.getCommandSource(), line.substring(8).trim());
            case "tick" -> {
                // "tick 20" runs 20 rounds of server tick then client tick; no count means 1, and
                // 0 or less runs none.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.tick();
                    client.tick();
                }
            }
            case "give" -> {
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(words[1])), Integer.parseInt(words[2]));
                // When the inventory does not take the stack it goes to method_7328, and "inv"
                // then lists it under dropped().
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
            }
            case "inv" -> {
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    if (!player.method_31548().method_5438(i).isEmpty()) {
                        System.out.println("[inv] slot " + i + ": " + player.method_31548().method_5438(i));
                    }
                }
                player.dropped().forEach(stack -> System.out.println("[inv] dropped: " + stack));
            }
            case "time" -> server.method_30002().setTimeOfDay(Long.parseLong(words[1]));
            case "biome" -> server.method_30002().setBiome(player.method_24515(), class_2960.method_12829(words[1]));
            case "catch" -> {
                Pokemon pokemon = pokemon(words);
                // The first ball= word picks the ball, poke_ball otherwise, e.g. "catch pikachu
                // shiny ball=ultra_ball".
                String ball = option(words, "ball=", "poke_ball");
                Cobblemon.capture(player, pokemon, ball);
            }
            case "evolve" -> Cobblemon.evolve(player, pokemon(words));
            case "beat" -> Cobblemon.winBattle(player, List.of(pokemon(words)), null, false);
            case "fish" -> Cobblemon.fish(player, pokemon(words));
            case "spawn" -> Cobblemon.spawn(player, pokemon(words));
            // Each array puts the species at index 1, where pokemon() reads it.
            case "trainer" -> RctMod.playerBeatTrainer(player, new TrainerNPC(player, List.of(pokemon(new String[]{"", "rattata"}), pokemon(new String[]{"", "pikachu"}))));
            // Presses only the first registered key binding; with none, get(0) throws and main
            // reports it.
            case "key" -> KeyBindingHelper.registered().get(0).press();
            case "screen" -> {
                // Pointer coordinates are used only when both follow the path; "screen out.png 5"
                // renders at 0,0.
                class_332 frame = client.render(words.length > 3 ? Integer.parseInt(words[2]) : 0, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                ImageIO.write(frame.image, "png", Path.of(words[1]).toFile());
                frame.texts.forEach(text -> System.out.println("[text] " + text.x() + "," + text.y() + " " + text.text()));
            }
            case "click" -> {
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                // The frame is rendered at the pointer before the click goes to the open screen,
                // if any, as button 0.
                client.render(x, y);
                if (client.field_1755 != null) {
                    client.field_1755.method_25402(x, y, 0);
                }
            }
            case "scroll" -> {
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                client.render(x, y);
                if (client.field_1755 != null) {
                    client.field_1755.method_25401(x, y, 0, Double.parseDouble(words[3]));
                }
            }
            default -> System.out.println("[host] unknown action: " + words[0]);
        }
    }

    /** A Pokemon of the named species, with the flags of a catch line. */
    private Pokemon pokemon(String[] words) {
        // Every word counts as a flag, so shiny, legendary or final may stand anywhere; Set.of
        // throws on a repeated word, e.g. "catch eevee shiny shiny".
        Set<String> flags = Set.of(words);
        Species known = PokemonSpecies.INSTANCE.getByName(words[1]);
        Set<String> labels = new HashSet<>(known == null ? Set.of() : known.labels());
        if (flags.contains("legendary")) {
            labels.add("legendary");
        }
        // An unknown species gets the normal type and no labels or evolutions; "final" also clears
        // a known species' evolutions, as for a last-stage species in the table.
        List<String> evolutions = known == null || flags.contains("final") ? List.of() : known.evolutions();
        Species species = new Species(words[1].toLowerCase(), known == null ? List.of("normal") : known.types(), labels, evolutions);
        Pokemon pokemon = new Pokemon(species, flags.contains("shiny"), option(words, "form=", "normal"));
        String types = option(words, "types=", "");
        if (!types.isEmpty()) {
            // "types=fire,dragon" hands {"fire", "dragon"} to the randomizer.
            RandomizerEventHandler.assignTypes(pokemon, types.split(","));
        }
        return pokemon;
    }

    private static String option(String[] words, String prefix, String fallback) {
        for (String word : words) {
            // The first matching word wins and its rest is the value, e.g. "form=alola" gives
            // "alola".
            if (word.startsWith(prefix)) {
                return word.substring(prefix.length());
            }
        }
        return fallback;
    }

    private void print() {
        List<String> lines = new ArrayList<>();
        // Messages from index printed onwards are new; subList throws if the list ever shrinks
        // below that index.
        player.messages().subList(printed, player.messages().size()).forEach(message -> lines.add("[chat] " + message.getString()));
        printed = player.messages().size();
        lines.forEach(System.out::println);
        if (client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            System.out.println("[screen] " + (shownScreen == null ? "closed" : shownScreen.getClass().getSimpleName()));
        }
    }
}
