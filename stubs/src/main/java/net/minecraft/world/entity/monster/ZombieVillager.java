// Stand-in for Minecraft's ZombieVillager, written from this project's callers (stub host).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends net.minecraft.world.entity.LivingEntity {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }
}
