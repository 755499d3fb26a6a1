// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission; feedback goes to stdout.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.server = server;
    }

    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permission >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** broadcastToAdmins is moot here: there is one console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // The supplier is always called here; Minecraft calls it only when someone will get the
        // feedback.
        System.out.println(ChatFormatting.stripFormatting(message.get().getString()));
    }

    /**
     * Minecraft shows a failure in red; here it prints as plain text like any other feedback.
     */
    public void sendFailure(Component message) { System.out.println(ChatFormatting.stripFormatting(message.getString())); }

    public void sendSystemMessage(Component message) { System.out.println(ChatFormatting.stripFormatting(message.getString())); }
}
