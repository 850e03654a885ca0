// Stand-in for Minecraft's ShaderInstance, written from this project's callers (stub host).
// Reads the program's JSON and the GLSL sources it names from the resources; nothing is compiled
// (there is no GL), so a missing or malformed file fails the construction as in the game.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat vertexFormat) throws IOException {
        this.name = name;
        ResourceLocation id = ResourceLocation.parse(name);
        JsonObject json;
        try (Reader reader = new InputStreamReader(
                provider.open(shaderFile(id.getNamespace(), id.getPath(), ".json")), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException exception) {
            throw new IOException("Invalid shader program " + name, exception);
        }
        // The sources are read only so a missing file fails. Unlike the game, nothing is compiled
        // and the vertex format is ignored.
        readProgram(provider, json, "vertex", ".vsh");
        readProgram(provider, json, "fragment", ".fsh");
    }

    private static String readProgram(ResourceProvider provider, JsonObject json, String key, String extension) throws IOException {
        if (!json.has(key)) {
            throw new IOException("Shader program has no " + key + " shader");
        }
        ResourceLocation program = ResourceLocation.parse(json.get(key).getAsString());
        try (InputStream stream = provider.open(shaderFile(program.getNamespace(), program.getPath(), extension))) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static ResourceLocation shaderFile(String namespace, String path, String extension) {
        return ResourceLocation.fromNamespaceAndPath(namespace, "shaders/core/" + path + extension);
    }

    public String getName() {
        return name;
    }
}
