// Stand-in for Minecraft's ResolvableProfile (a player head's profile: name and/or id, resolved
// later), written from this project's callers (stub host). Resolution works as an offline server
// does: the name gets its offline UUID and no textures (there is no profile service).
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
    public static final Codec<ResolvableProfile> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ResolvableProfile profile) {
            // Writes no properties, unlike Minecraft, whose codec also stores the profile's
            // properties such as textures.
            T map = ops.emptyMap();
            if (profile.name().isPresent())
                map = ops.set(map, "name", ops.createString(profile.name().get()));
            if (profile.id().isPresent())
                map = ops.set(map, "id", ops.createString(profile.id().get().toString()));
            return DataResult.success(map);
        }

        @Override
        public <T> DataResult<ResolvableProfile> parse(DynamicOps<T> ops, T input) {
            Optional<String> name = ops.get(input, "name").result().flatMap(value -> ops.getStringValue(value).result());
            Optional<String> id = ops.get(input, "id").result().flatMap(value -> ops.getStringValue(value).result());
            if (name.isEmpty() && id.isEmpty())
                return DataResult.error(() -> "Profile has neither name nor id: " + input);
            try {
                return DataResult.success(new ResolvableProfile(name, id.map(UUID::fromString), new PropertyMap()));
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Bad profile id " + id.get());
            }
        }
    };

    public static final StreamCodec<FriendlyByteBuf, ResolvableProfile> STREAM_CODEC = StreamCodec.ofMember(
            (profile, buffer) -> {
                // Properties are neither written nor read, so a decoded profile always carries an
                // empty map.
                buffer.writeBoolean(profile.name().isPresent());
                profile.name().ifPresent(name -> buffer.writeUtf(name, 16));
                buffer.writeBoolean(profile.id().isPresent());
                profile.id().ifPresent(buffer::writeUUID);
            },
            buffer -> {
                Optional<String> name = buffer.readBoolean() ? Optional.of(buffer.readUtf(16)) : Optional.empty();
                Optional<UUID> id = buffer.readBoolean() ? Optional.of(buffer.readUUID()) : Optional.empty();
                return new ResolvableProfile(name, id, new PropertyMap());
            });

    public ResolvableProfile(GameProfile profile) {
        this(Optional.of(profile.getName()), Optional.of(profile.getId()), profile.getProperties());
    }

    /** Resolved once both the name and the id are known. */
    public boolean isResolved() {
        return this.name.isPresent() && this.id.isPresent();
    }

    public GameProfile gameProfile() {
        return new GameProfile(this.id.orElse(new UUID(0L, 0L)), this.name.orElse(""));
    }

    /** Completes off the caller's thread, as the real lookup does. */
    public CompletableFuture<ResolvableProfile> resolve() {
        if (this.isResolved())
            return CompletableFuture.completedFuture(this);
        // An id-only profile stays unresolved here, unlike Minecraft, which looks it up by its id.
        if (this.name.isEmpty())
            return CompletableFuture.completedFuture(this);
        String username = this.name.get();
        return CompletableFuture.supplyAsync(() -> new ResolvableProfile(Optional.of(username),
                Optional.of(UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8))),
                this.properties));
    }
}
