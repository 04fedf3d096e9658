// Stand-in for the mod loader API's command registration event.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> listeners.forEach(listener -> listener.register(dispatcher, registryAccess, environment)));

    /**
     * The last two parameters are typed Object here, where Fabric passes typed values.
     */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
