// Stand-in for Minecraft's Level: the entities of one world by id. A client level shares them with the server's.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class Level {
    private final Map<Integer, Entity> entities;
    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess();

    public Level() {
        this.entities = new LinkedHashMap<>();
        this.clientSide = false;
    }

    protected Level(Level shared, boolean clientSide) {
        this.entities = shared.entities;
        this.clientSide = clientSide;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
