package com.obnevio.battlepass.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.randomizer.RandomizerEventHandler;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctmod.RctMod;
import com.gitlab.srcmc.rctmod.TrainerNPC;
import com.obnevio.battlepass.BattlePassClient;
import com.obnevio.battlepass.TestGame;
import com.obnevio.battlepass.data.QuestProgress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every default quest is active, with Pikachu as the bounty species. */
class QuestsTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        Path quests = TestGame.folder.resolve("config/Cobblemon-Trainer-Pass/quests.json");
        // Both strings must match the generated file text exactly; if one is absent, replace
        // changes nothing and later quest() lookups throw for quests left inactive.
        Files.writeString(quests, Files.readString(quests).replace("\"activeQuestCount\": 3", "\"activeQuestCount\": 100")
                .replace("\"bountySpeciesPool\": []", "\"bountySpeciesPool\": [\"Pikachu\"]"));
        // The edited file takes effect only after this reload, run through a freshly joined
        // player.
        TestGame.run(TestGame.join(), "bp reload");
    }

    private static QuestDefinition quest(String id) {
        // An id matches only where it continues with "_", so "defeat_trainer_1" cannot match an id
        // starting "defeat_trainer_10"; orElseThrow fails the test when nothing matches.
        return BattlePassClient.snapshot().activeQuests.stream().filter(quest -> quest.id.startsWith(id + "_")).findFirst().orElseThrow();
    }

    private static int progress(class_3222 player, String id) {
        QuestProgress progress = TestGame.data(player).questProgress.get(quest(id).id);
        // A quest with no entry yet reads as 0, which the zero assertions rely on.
        return progress == null ? 0 : progress.amount;
    }

    private static Pokemon pokemon(String species) {
        // Not shiny and in the normal form; a name outside the stub's species table gives a null
        // species.
        return new Pokemon(PokemonSpecies.INSTANCE.getByName(species), false, "normal");
    }

    @Test
    void captureGivesXpAndAdvancesEveryMatchingCaptureQuestType() {
        class_3222 player = TestGame.join();
        // Night time for the night quest; the later capture at 1000 counts as day.
        TestGame.server.method_30002().setTimeOfDay(14000);
        TestGame.server.method_30002().setBiome(player.method_24515(), class_2960.method_12829(quest("catch_8_random_biome").target));
        // Named pikachu to hit the bounty, labelled legendary, and with no evolutions, which
        // advances the fully evolved quest where charmander below does not.
        Species legend = new Species("pikachu", List.of("electric"), Set.of("legendary"), List.of());
        Pokemon pikachu = new Pokemon(legend, true, "alola");
        // The assigned fire and dragon types are why those quests advance while catch_5_electric
        // stays at 0.
        RandomizerEventHandler.assignTypes(pikachu, new String[]{"fire", "dragon"});
        Cobblemon.capture(player, pikachu, quest("catch_5_random_ball").target);
        for (String id : List.of("catch_25_any", "catch_random_species_1", "catch_starter_3", "catch_5_fire", "catch_5_dragon", "catch_10_night",
                "catch_8_random_biome", "catch_5_random_ball", "catch_5_fully_evolved", "catch_regional_form_1", "catch_shiny_1", "catch_legendary_1")) {
            assertEquals(1, progress(player, id), id);
        }
        for (String id : List.of("catch_5_electric", "catch_10_day", "evolve_5_pokemon", "defeat_40_any")) {
            assertEquals(0, progress(player, id), id);
        }
        // 2435 XP in all, of which 10 is the capture itself, as the repeat capture in
        // aQuestCompletesOnceAndPaysOnce shows.
        assertEquals(10 + 175 + 750 + 500 + 1000, TestGame.data(player).xp);

        TestGame.server.method_30002().setTimeOfDay(1000);
        Cobblemon.capture(player, pokemon("charmander"), "poke_ball");
        // A day-time charmander: day reaches 1, night and fully evolved stay at 1 because
        // charmander has an evolution, starter and fire reach 2.
        assertEquals(List.of(1, 1, 1, 2, 2), List.of(progress(player, "catch_10_day"), progress(player, "catch_10_night"),
                progress(player, "catch_5_fully_evolved"), progress(player, "catch_starter_3"), progress(player, "catch_5_fire")));
        assertEquals(2, progress(player, "catch_25_any"));
    }

    @Test
    void aQuestCompletesOnceAndPaysOnce() {
        class_3222 player = TestGame.join();
        Cobblemon.capture(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("rattata"), true, "normal"), "poke_ball");
        int xp = TestGame.data(player).xp;
        assertTrue(TestGame.data(player).questProgress.get(quest("catch_shiny_1").id).completed);
        Cobblemon.capture(player, new Pokemon(PokemonSpecies.INSTANCE.getByName("rattata"), true, "normal"), "poke_ball");
        // The second shiny capture adds only the 10 capture XP; the completed quest neither counts
        // nor pays again.
        assertEquals(xp + 10, TestGame.data(player).xp);
        assertEquals(1, progress(player, "catch_shiny_1"));
    }

    @Test
    void evolutionGivesXpAndAdvancesEvolveQuests() {
        class_3222 player = TestGame.join();
        Cobblemon.evolve(player, pokemon("charmander"));
        assertEquals(50, TestGame.data(player).xp);
        assertEquals(1, progress(player, "evolve_5_pokemon"));
    }

    @Test
    void defeatsCountEachPokemonOnceButNotWildCaptures() {
        class_3222 player = TestGame.join();
        Pokemon rattata = pokemon("rattata");
        Cobblemon.winBattle(player, List.of(rattata, pokemon("mewtwo")), null, false);
        assertEquals(2, progress(player, "defeat_40_any"));
        assertEquals(1, progress(player, "defeat_legendary_1"));
        // 8 + 8 + 900 = 916 XP; mewtwo carries the legendary label in the stub table, so the
        // legendary quest advances too.
        assertEquals(8 + 8 + 900, TestGame.data(player).xp);

        // The same rattata object beaten again at once adds nothing, but after 20 ticks it counts
        // again.
        Cobblemon.winBattle(player, List.of(rattata), null, false);
        assertEquals(2, progress(player, "defeat_40_any"));
        TestGame.tick(20);
        Cobblemon.winBattle(player, List.of(rattata), null, false);
        assertEquals(3, progress(player, "defeat_40_any"));
        // A victory flagged as a wild capture adds no defeat.
        Cobblemon.winBattle(player, List.of(pokemon("eevee")), null, true);
        assertEquals(3, progress(player, "defeat_40_any"));
    }

    @Test
    void fishingAdvancesFishQuests() {
        class_3222 player = TestGame.join();
        Cobblemon.fish(player, pokemon("magikarp"));
        assertEquals(1, progress(player, "fish_5_pokemon"));
        assertEquals(1, progress(player, "fish_10_pokemon"));
        assertEquals(0, TestGame.data(player).xp);
    }

    @Test
    void aBeatenTrainerCountsOnceFromEitherRoute() {
        class_3222 player = TestGame.join();
        TestGame.tick(20);
        // The first of three routes for a trainer win; the trainer mod's BATTLE_ENDED event and a
        // victory against the trainer entity follow, each after 20 ticks and each adding one.
        RctMod.playerBeatTrainer(player, new TrainerNPC(player, List.of(pokemon("rattata"))));
        assertEquals(1, progress(player, "defeat_trainer_3"));
        assertTrue(TestGame.data(player).questProgress.get(quest("defeat_trainer_1").id).completed);

        TestGame.tick(20);
        TrainerNPC trainer = new TrainerNPC(player, List.of());
        Events.BattleState state = new Events.BattleState(List.of(new RctMod.PlayerTrainer(player)), List.of(trainer));
        RCTApi.getInstance("rctmod").getEventContext().post(Events.BATTLE_ENDED, new Events.BattleEnded(state));
        assertEquals(2, progress(player, "defeat_trainer_3"));

        TestGame.tick(20);
        Cobblemon.winBattle(player, List.of(pokemon("pikachu")), trainer, false);
        assertEquals(3, progress(player, "defeat_trainer_3"));
        // The same win with no opponent entity adds no trainer defeat.
        Cobblemon.winBattle(player, List.of(pokemon("pikachu")), null, false);
        assertEquals(3, progress(player, "defeat_trainer_3"));
    }

    @Test
    void itemQuestsFollowTheInventoryScanEveryHundredTicks() {
        class_3222 player = TestGame.join();
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy")), 3));
        // Held candies count only at the next 100-tick scan.
        assertEquals(0, progress(player, "obtain_rare_candies_5"));
        TestGame.tick(100);
        assertEquals(3, progress(player, "obtain_rare_candies_5"));
        // Taking the three candies back out of slot 0 leaves progress at 3; the scan never lowers
        // it.
        player.method_31548().method_5438(0).method_7934(3);
        TestGame.tick(100);
        assertEquals(3, progress(player, "obtain_rare_candies_5"));
    }
}
