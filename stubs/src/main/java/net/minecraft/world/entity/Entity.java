// Stand-in for Minecraft's Entity, written from this project's callers (stub host). Server and
// client hold separate instances with the same id; the host copies synced data and position.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /**
     * A plain field here, never sent to clients; Minecraft keeps invisibility as a bit of its
     * synced shared flags.
     */
    private boolean invisible;
    private boolean removed;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /**
     * Empty here, so Entity defines no synced data of its own; in Minecraft this method is
     * abstract.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return this.level;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    /** A height on the entity: 0 is the feet, 1 the top of its box. */
    public double getY(double scale) {
        return this.y + this.getBbHeight() * scale;
    }

    public double getRandomY() {
        return this.getY(this.random.nextDouble());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    /**
     * Always the type's height; Minecraft uses the entity's current dimensions, which change with
     * pose and scale.
     */
    public float getBbHeight() {
        return this.type.getHeight();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.x, other.y, other.z);
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    /** The entity type's translated name, e.g. entity.minecraft.item. */
    public net.minecraft.network.chat.Component getDisplayName() {
        // Ignores custom names and team formatting, which Minecraft's getDisplayName applies.
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(this.type);
        return net.minecraft.network.chat.Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /** Removes the entity from its level (and, on the server, from every client). */
    public void discard() {
        if (!this.removed) {
            this.removed = true;
            this.level.removeEntity(this);
        }
    }

    /** A right click at a point on the entity; entities that do nothing with it pass. */
    public InteractionResult interactAt(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void tick() {
    }

    /** Writes the entity's state (its own fields through addAdditionalSaveData). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only the UUID, as a string; Minecraft writes it as an int array and also saves position,
        // rotation and motion.
        tag.putString("UUID", this.uuid.toString());
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("UUID"))
            this.uuid = UUID.fromString(tag.getString("UUID"));
        this.readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
