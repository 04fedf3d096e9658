// Stand-in for the Pokemon mod: registers its items and stats, and does on the game's behalf what the mod does
// when a Pokemon is caught, evolves, is beaten, fished up or spawns (counts the stat, posts the event), and its
// spawnpokemon command.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleActor;
import com.cobblemon.mod.common.battles.BattlePokemon;
import com.cobblemon.mod.common.entity.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.PokemonEntity;
import com.cobblemon.mod.common.pokemon.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1536;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cobblemon implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");
    public static final class_2960 CAPTURES = class_2960.method_60655("cobblemon", "captures");
    public static final class_2960 EVOLUTIONS = class_2960.method_60655("cobblemon", "evolutions");
    public static final class_2960 BATTLES_WON = class_2960.method_60655("cobblemon", "battles_won");
    private static final String ITEMS = "poke_ball great_ball ultra_ball quick_ball dusk_ball timer_ball repeat_ball luxury_ball moon_ball dream_ball"
            + " beast_ball cherish_ball safari_ball sport_ball master_ball rare_candy exp_candy_s exp_candy_m exp_candy_l ability_patch ability_capsule"
            + " fire_stone water_stone thunder_stone leaf_stone moon_stone sun_stone dawn_stone dusk_stone shiny_stone ice_stone link_cable everstone"
            + " protein calcium carbos zinc hp_up pp_up adamant_mint modest_mint jolly_mint timid_mint razor_claw razor_fang kings_rock metal_coat"
            + " protector electirizer magmarizer dubious_disc prism_scale deep_sea_scale";
    private static final String HELD_ITEMS = "leftovers life_orb choice_band choice_specs choice_scarf focus_sash eviolite rocky_helmet assault_vest"
            + " scope_lens mirror_herb white_herb";

    @Override
    public void onInitialize() {
        for (String path : ITEMS.split(" ")) {
            register(path, 64);
        }
        for (String path : HELD_ITEMS.split(" ")) {
            register(path, 1);
        }
        for (class_2960 stat : List.of(CAPTURES, EVOLUTIONS, BATTLES_WON)) {
            class_7923.field_41183.register(stat, stat);
        }
        // Unlike the mod's spawnpokemon, which takes one free-form Pokemon properties argument,
        // this stub accepts only an optional literal shiny, one species word and one level= word
        // of 1 to 3 digits.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("spawnpokemon")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("shiny").then(spawnArguments(true)))
                .then(spawnArguments(false))));
    }

    /** {@code <species> level=<n>}: that Pokemon spawns beside the source's player, as a wild spawn would. */
    private static RequiredArgumentBuilder<class_2168, String> spawnArguments(boolean shiny) {
        return class_2170.method_9244("species", StringArgumentType.word()).then(class_2170.method_9244("level", StringArgumentType.word()).executes(context -> {
            String level = StringArgumentType.getString(context, "level");
            if (!level.matches("level=[0-9]{1,3}")) {
                throw new CommandSyntaxException("Invalid level '" + level + "'");
            }
            class_3222 player = context.getSource().method_9207();
            String name = StringArgumentType.getString(context, "species").toLowerCase(Locale.ROOT);
            Species known = PokemonSpecies.INSTANCE.getByName(name);
            Pokemon pokemon = new Pokemon(known != null ? known : new Species(name, List.of("normal"), Set.of(), List.of()), shiny, "normal");
            pokemon.setLevel(Integer.parseInt(level.substring(6)));
            LOGGER.info("Spawned a level {} {}{} beside {}", pokemon.getLevel(), shiny ? "shiny " : "", name, player.method_7334().getName());
            spawn(player, pokemon);
            return 1;
        }));
    }

    private static void register(String path, int maxCount) {
        String name = String.join(" ", java.util.Arrays.stream(path.split("_")).map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).toList());
        class_7923.field_41178.register(class_2960.method_60655("cobblemon", path), new class_1792(name, maxCount));
    }

    private static void count(class_3222 player, class_2960 stat) {
        player.method_14248().increaseStat(class_3468.field_15419.method_14956(stat), 1);
    }

    /**
     * Unlike the mod, a capture here puts the Pokemon in no party or storage: it only sets owner
     * and ball, counts the capture stat and posts the event.
     */
    public static void capture(class_3222 player, Pokemon pokemon, String ball) {
        pokemon.setOwnerUUID(player.method_5667());
        pokemon.setCaughtBall(new PokeBall(class_2960.method_60655("cobblemon", ball)));
        count(player, CAPTURES);
        EmptyPokeBallEntity ballEntity = new EmptyPokeBallEntity(pokemon.getCaughtBall(), new PokemonEntity(player, pokemon));
        CobblemonEvents.POKEMON_CAPTURED.post(new CobblemonEvents.PokemonCapturedEvent(player, pokemon, ballEntity));
    }

    public static void evolve(class_3222 player, Pokemon pokemon) {
        pokemon.setOwnerUUID(player.method_5667());
        count(player, EVOLUTIONS);
        CobblemonEvents.EVOLUTION_COMPLETE.post(new CobblemonEvents.EvolutionCompleteEvent(pokemon));
    }

    /** The player's side beats the given Pokemon; an NPC opponent comes with its entity. */
    public static void winBattle(class_3222 player, List<Pokemon> defeated, Object opponentEntity, boolean wasWildCapture) {
        count(player, BATTLES_WON);
        BattleActor winner = new BattleActor(List.of(player.method_5667()), List.of(), player);
        BattleActor loser = new BattleActor(List.of(), defeated.stream().map(pokemon -> new BattlePokemon(pokemon, pokemon)).toList(), opponentEntity);
        CobblemonEvents.BATTLE_VICTORY.post(new CobblemonEvents.BattleVictoryEvent(List.of(winner), List.of(loser), wasWildCapture));
    }

    public static void fish(class_3222 player, Pokemon pokemon) {
        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.post(new CobblemonEvents.BobberSpawnPokemonEvent(new class_1536(player), new PokemonEntity(player, pokemon)));
    }

    public static void spawn(class_1297 near, Pokemon pokemon) {
        CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new CobblemonEvents.SpawnEvent(new PokemonEntity(near, pokemon)));
    }
}
