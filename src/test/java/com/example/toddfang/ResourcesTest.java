/*
 * The mod's resources against what it registers: the loader loads it as META-INF/neoforge.mods.toml
 * declares it, and every item, entity, effect and sound it registers has its name in the English
 * lang file, every item its model, every sound its sounds.json entry and .ogg files.
 */
package com.example.toddfang;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {
    @Test
    void everyRegistrationHasItsResources(@TempDir Path world) throws Exception {
        // Booting fills the registries that the loops below read.
        Main.Host host = Main.boot(world);
        // The line must name the mod id as the loader read it from the toml.
        assertTrue(host.output().contains("Loading mod toddfang 4"), "read from neoforge.mods.toml");

        // json() itself fails the test when a file is missing, so both files must exist before any
        // id is checked.
        JsonObject lang = json("assets/toddfang/lang/en_us.json"), sounds = json("assets/toddfang/sounds.json");
        // The gamerule key is not a registry entry, so it is checked by name.
        assertTrue(lang.has("gamerule.toddEnabled"));
        for (ResourceLocation id : ids(BuiltInRegistries.ITEM)) {
            assertTrue(lang.has("item.toddfang." + id.getPath()), id.toString());
            // The model path uses only the id's path: item toddfang:x needs
            // assets/toddfang/models/item/x.json.
            assertNotNull(json("assets/toddfang/models/item/" + id.getPath() + ".json"), id.toString());
        }
        for (ResourceLocation id : ids(BuiltInRegistries.ENTITY_TYPE)) assertTrue(lang.has("entity.toddfang." + id.getPath()), id.toString());
        for (ResourceLocation id : ids(BuiltInRegistries.MOB_EFFECT)) assertTrue(lang.has("effect.toddfang." + id.getPath()), id.toString());
        for (ResourceLocation id : ids(BuiltInRegistries.SOUND_EVENT)) {
            assertTrue(sounds.has(id.getPath()), id.toString());
            // Each entry of the sounds array is read as a string, so an entry written as a JSON
            // object throws here and fails the test.
            for (JsonElement s : sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
                // A name with no namespace parses as minecraft:, so its .ogg is looked up under
                // assets/minecraft.
                ResourceLocation file = ResourceLocation.parse(s.getAsString());
                assertNotNull(open("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg"), file.toString());
            }
        }
    }

    private static Iterable<ResourceLocation> ids(Registry<?> r) {
        // Only this mod's ids; the vanilla entries in the same registries are left out.
        return r.keySet().stream().filter(id -> id.getNamespace().equals("toddfang")).toList();
    }

    /**
     * Null when the class path has no such resource, which json() turns into a failed assertion.
     */
    private static InputStream open(String path) { return ResourcesTest.class.getClassLoader().getResourceAsStream(path); }

    private static JsonObject json(String path) throws Exception {
        try (InputStream in = open(path)) {
            assertNotNull(in, path);
            // Read as UTF-8, and the top level must be a JSON object; a file holding an array
            // fails here.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
