/*
 * Stand-in for Minecraft's vanilla commands (vanilla syntax, only what setting up or watching the mod
 * needs), authcore's /talk, and one command per player action that in the game comes from keys and
 * mouse (walk/sprint, jump, sneak, hold right click with the held item, look, use, attack, place, break, eat, respawn,
 * the F5 perspective),
 * posting the events the game posts.
 * Coordinates take ~ for relative; targets are @s, @p, @e[type=..,limit=..], a player name, an entity id or UUID.
 */
package net.minecraft.server.commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.rezero.authcore.talk.Talk;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class StandInCommands {
    /** One space-free token; the command reads it as a coordinate, target, id or value. */
    private static final ArgumentType<String> TOKEN = r -> {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != ' ') r.skip();
        return r.getString().substring(start, r.getCursor());
    };
    private static final SimpleCommandExceptionType NO_TARGET = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType NOT_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected double"));

    private final Main.Host host;
    private Vec3 walkTarget;
    private boolean sprinting, jumpQueued;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useTicks;

    public StandInCommands(Main.Host host) { this.host = host; }

    public void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(lit("tp").then(arg("a").executes(c -> tp(c, 1)).then(arg("b").executes(c -> tp(c, 2))
                .then(arg("c").executes(c -> tp(c, 3)).then(arg("d").executes(c -> tp(c, 4)))))));
        d.register(lit("time").then(lit("set").then(arg("time").executes(this::timeSet)))
                .then(lit("query").then(arg("what").executes(this::timeQuery))));
        d.register(lit("weather").then(arg("kind").executes(c -> weather(c, 6000))
                .then(Commands.argument("ticks", IntegerArgumentType.integer(1)).executes(c -> weather(c, IntegerArgumentType.getInteger(c, "ticks"))))));
        // All n ticks run inside the command before it returns; vanilla's tick sprint runs them in
        // the following server loop and reports when done.
        d.register(lit("tick").then(lit("sprint").then(Commands.argument("ticks", IntegerArgumentType.integer(1)).executes(c -> {
            int n = IntegerArgumentType.getInteger(c, "ticks");
            host.ticks(n);
            return ok(c, "Sprinted " + n + " ticks");
        }))));
        d.register(lit("setblock").then(arg("x").then(arg("y").then(arg("z").then(arg("block").executes(c -> {
            BlockPos p = pos(c, "x", "y", "z");
            c.getSource().getLevel().setBlockAndUpdate(p, state(str(c, "block")));
            return ok(c, "Changed the block at " + p.toShortString());
        }))))));
        d.register(lit("fill").then(arg("x1").then(arg("y1").then(arg("z1").then(arg("x2").then(arg("y2").then(arg("z2")
                .then(arg("block").executes(this::fill)))))))));
        d.register(lit("summon").then(arg("type").executes(c -> summon(c, c.getSource().getPosition()))
                .then(arg("x").then(arg("y").then(arg("z").executes(c -> summon(c, vec(c, "x", "y", "z"))))))));
        d.register(lit("kill").executes(c -> kill(c, List.of(c.getSource().getEntity())))
                .then(arg("targets").executes(c -> kill(c, targets(c, "targets")))));
        d.register(lit("gamemode").then(arg("mode").executes(c -> gamemode(c, c.getSource().getPlayerOrException()))
                .then(arg("target").executes(c -> gamemode(c, (ServerPlayer) target(c, "target"))))));
        d.register(lit("give").then(arg("target").then(arg("item").executes(c -> give(c, 1))
                .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        d.register(lit("effect")
                .then(lit("give").then(arg("target").then(arg("effect").executes(c -> effect(c, 30, 0))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"))))))))
                .then(lit("clear").executes(c -> clear(c, c.getSource().getEntity(), null))
                        .then(arg("target").executes(c -> clear(c, target(c, "target"), null))
                                .then(arg("effect").executes(c -> clear(c, target(c, "target"), effect(str(c, "effect"))))))));
        d.register(lit("gamerule").then(arg("rule").executes(c -> gamerule(c, null)).then(arg("value").executes(c -> gamerule(c, str(c, "value"))))));
        d.register(lit("tag").then(arg("target")
                .then(lit("add").then(arg("name").executes(c -> ok(c, target(c, "target").addTag(str(c, "name")) ? "Added tag " + str(c, "name") : "Tag not added"))))
                .then(lit("remove").then(arg("name").executes(c -> ok(c, target(c, "target").removeTag(str(c, "name")) ? "Removed tag " + str(c, "name") : "Tag not removed"))))
                .then(lit("list").executes(c -> ok(c, "Tags: " + target(c, "target").getTags())))));
        d.register(lit("spawnpoint").executes(c -> spawnpoint(c, c.getSource().getPlayerOrException(), c.getSource().getEntity().blockPosition()))
                .then(arg("target").executes(c -> spawnpoint(c, (ServerPlayer) target(c, "target"), target(c, "target").blockPosition()))
                        .then(arg("x").then(arg("y").then(arg("z").executes(c -> spawnpoint(c, (ServerPlayer) target(c, "target"), pos(c, "x", "y", "z"))))))));
        d.register(lit("loot").then(lit("give").then(arg("target").then(lit("loot").then(arg("table").executes(this::loot))))));
        d.register(lit("item").then(lit("replace").then(lit("entity").then(arg("target").then(arg("slot").then(lit("with")
                .then(arg("item").executes(c -> itemReplace(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c -> itemReplace(c, IntegerArgumentType.getInteger(c, "count")))))))))));
        d.register(lit("data").then(lit("get").then(lit("entity").then(arg("target").executes(c -> data(c, null))
                .then(arg("path").executes(c -> data(c, str(c, "path"))))))));
        d.register(lit("talk").then(Commands.argument("n", IntegerArgumentType.integer(1)).executes(c ->
                Talk.pick(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "n")) ? 1 : fail(c, "Nothing to answer"))));

        // The player's own actions.
        d.register(lit("walk").then(lit("stop").executes(c -> walk(c, null, false)))
                .then(arg("x").then(arg("y").then(arg("z").executes(c -> walk(c, vec(c, "x", "y", "z"), false))))));
        d.register(lit("sprint").then(arg("x").then(arg("y").then(arg("z").executes(c -> walk(c, vec(c, "x", "y", "z"), true))))));
        d.register(lit("jump").executes(c -> { jumpQueued = true; return 1; }));
        d.register(lit("sneak").then(arg("on").executes(c -> {
            c.getSource().getPlayerOrException().setShiftKeyDown(Boolean.parseBoolean(str(c, "on")) || str(c, "on").equals("on"));
            return 1;
        })));
        d.register(lit("useitem").then(arg("on").executes(c -> {
            // Holding right click: the main hand's item if it can be used, else the off hand's (a shield raised
            // until off or a blow disables it, a bow or crossbow drawn, a trident aimed, food eaten over 32 ticks).
            ServerPlayer p = c.getSource().getPlayerOrException();
            if (!str(c, "on").equals("on")) { p.stopUsingItem(); return ok(c, "Released right click"); }
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack s = p.getItemInHand(hand);
                if (!usable(s) || p.getCooldowns().isOnCooldown(s.getItem())) continue;
                p.startUsingItem(hand);
                useHand = hand;
                useTicks = 0;
                return ok(c, "Using " + s.getItem());
            }
            return fail(c, "Nothing usable in hand");
        })));
        d.register(lit("look").then(arg("target").executes(c -> look(c.getSource().getPlayerOrException(), target(c, "target").getEyePosition())))
                .then(arg("x").then(arg("y").then(arg("z").executes(c -> look(c.getSource().getPlayerOrException(), vec(c, "x", "y", "z")))))));
        d.register(lit("use").then(arg("target").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            Entity t = target(c, "target");
            String why = unreachable(p, t);
            if (why != null) return fail(c, why);
            return ok(c, "Used on " + t.getName().getString() + ": " + t.interact(p, InteractionHand.MAIN_HAND));
        }))
                .then(arg("x").then(arg("y").then(arg("z").executes(c -> useBlock(c, pos(c, "x", "y", "z")))))));
        d.register(lit("attack").then(arg("target").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            Entity t = target(c, "target");
            String why = unreachable(p, t);
            if (why != null) return fail(c, why);
            p.attack(t);
            p.swing(InteractionHand.MAIN_HAND);
            return ok(c, "Attacked " + t.getName().getString());
        })));
        d.register(lit("place").then(arg("x").then(arg("y").then(arg("z").then(arg("block").executes(c -> {
            BlockPos p = pos(c, "x", "y", "z");
            BlockState s = state(str(c, "block"));
            c.getSource().getLevel().setBlockAndUpdate(p, s);
            // The event is posted after the block is already set, and cancelling it changes
            // nothing here; NeoForge undoes a placement whose EntityPlaceEvent was cancelled.
            NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(c.getSource().getLevel(), p, c.getSource().getEntity()));
            return ok(c, "Placed " + s + " at " + p.toShortString());
        }))))));
        d.register(lit("break").then(arg("x").then(arg("y").then(arg("z").executes(c -> {
            ServerPlayer pl = c.getSource().getPlayerOrException();
            BlockPos p = pos(c, "x", "y", "z");
            ServerLevel level = c.getSource().getLevel();
            if (level.getBlockState(p).isAir()) return ok(c, "Nothing to break");
            // The result of the event is not read, so cancelling the BreakEvent still breaks the
            // block here, unlike NeoForge, where a cancelled BreakEvent keeps it.
            NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, p, pl));
            return ok(c, level.destroyBlock(p, !pl.isCreative(), pl) ? "Broke the block at " + p.toShortString() : "Nothing to break");
        })))));
        d.register(lit("respawn").executes(this::respawn));
        // F5, a client setting: what the one client's frame draws from
        d.register(lit("perspective").then(lit("first").executes(c -> perspective(c, CameraType.FIRST_PERSON)))
                .then(lit("third").executes(c -> perspective(c, CameraType.THIRD_PERSON_BACK))));
        d.register(lit("eat").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            ItemStack held = p.getMainHandItem();
            if (held.isEmpty()) return fail(c, "Nothing in hand");
            String name = held.getItem().toString();
            // Finishes the item at once with no use time, where the game makes the player hold
            // right click until the item's use duration ends.
            p.setItemInHand(InteractionHand.MAIN_HAND, held.getItem().finishUsingItem(held, p.level(), p));
            return ok(c, "Used up " + name);
        }));
    }

    /** Each tick, before the player's own tick: the item in use, the walk, the sprint and a queued jump, as his keys would. */
    public void steer(ServerPlayer p) {
        if (p.isUsingItem() && p.getItemInHand(useHand) != p.getUseItem()) p.stopUsingItem(); // the item left the hand
        else if (p.isUsingItem() && eatable(p.getUseItem()) && ++useTicks >= 32) {
            p.setItemInHand(useHand, p.getUseItem().getItem().finishUsingItem(p.getUseItem(), p.level(), p));
            p.stopUsingItem();
        }
        p.setJumping(jumpQueued);
        jumpQueued = false;
        if (walkTarget == null) return;
        double dx = walkTarget.x - p.getX(), dz = walkTarget.z - p.getZ();
        if (dx * dx + dz * dz < 0.25) {
            stopWalking(p);
            return;
        }
        p.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        p.yHeadRot = p.getYRot();
        p.setSprinting(sprinting);
        p.setSpeed((float) p.getAttributeValue(Attributes.MOVEMENT_SPEED) * (sprinting ? 1.3F : 1.0F));
        p.zza = 1;
        if (p.horizontalCollision && p.onGround()) p.setJumping(true);
    }

    private int walk(CommandContext<CommandSourceStack> c, Vec3 to, boolean sprint) {
        if (to == null) {
            stopWalking(host.player);
            return ok(c, "Stopped");
        }
        walkTarget = to;
        sprinting = sprint;
        return ok(c, (sprint ? "Sprinting" : "Walking") + " to " + BlockPos.containing(to).toShortString());
    }

    private void stopWalking(ServerPlayer p) {
        walkTarget = null;
        p.zza = 0;
        p.setSprinting(false);
    }

    private static boolean eatable(ItemStack s) { return s.has(DataComponents.FOOD) || s.is(Items.MILK_BUCKET); }

    /** What holding right click uses in the game (among the items the host has). */
    private static boolean usable(ItemStack s) {
        return eatable(s) || s.is(Items.SHIELD) || s.getItem() instanceof BowItem || s.getItem() instanceof CrossbowItem
                || s.getItem() instanceof TridentItem;
    }

    /** As the game's server, why the player cannot use or attack the entity, or null: he must be alive and within reach,
     *  3 blocks from his eyes to its box, plus an allowance of 1. */
    private static String unreachable(ServerPlayer p, Entity t) {
        if (p.isDeadOrDying()) return "You are dead";
        return t.getBoundingBox().distanceToSqr(p.getEyePosition()) > 4 * 4 ? t.getName().getString() + " is out of reach" : null;
    }

    private int look(ServerPlayer p, Vec3 at) {
        Vec3 d = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.yHeadRot = p.getYRot();
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        return 1;
    }

    private int useBlock(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        ServerLevel level = c.getSource().getLevel();
        // The event is posted but never checked, so cancelling RightClickBlock does not stop the
        // door, bed or spawn egg below, unlike NeoForge.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos));
        BlockState s = level.getBlockState(pos);
        // Any door toggles here, iron ones too; in the game a door whose block set cannot be
        // opened by hand does not open on right click.
        if (s.getBlock() instanceof DoorBlock door) {
            door.setOpen(p, level, s, pos, !door.isOpen(s));
            return ok(c, door.isOpen(level.getBlockState(pos)) ? "Opened the door" : "Closed the door");
        }
        if (s.getBlock() instanceof BedBlock) {
            p.setRespawnPosition(level.dimension(), pos, p.getYRot(), false, true);
            // Only the time of day is checked; the game also refuses sleep when monsters are near
            // or the bed is too far, and allows it in a thunderstorm.
            if (level.isDay()) return fail(c, "You can sleep only at night");
            p.startSleeping(pos);
            return ok(c, "Sleeping");
        }
        if (p.getMainHandItem().getItem() instanceof DeferredSpawnEggItem egg && egg.spawnOn(level, pos, p, p.getMainHandItem()))
            return ok(c, "Spawned from the egg on " + pos.toShortString());
        return ok(c, "Used " + s);
    }

    /** The death screen's respawn button, as the game's player list does it: a new body at the respawn point takes over. */
    private int respawn(CommandContext<CommandSourceStack> c) {
        ServerPlayer old = host.player;
        if (!old.isDeadOrDying()) return fail(c, "You are not dead");
        ServerLevel level = old.serverLevel();
        ServerPlayer p = new ServerPlayer(host.server, level, old.getGameProfile());
        p.restoreFrom(old);
        old.getTags().forEach(p::addTag);
        BlockPos at = p.getRespawnPosition() != null ? p.getRespawnPosition() : level.getSharedSpawnPos();
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        old.remove(Entity.RemovalReason.DISCARDED);
        host.player = p;
        walkTarget = null;
        level.addNewPlayer(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        return ok(c, "Respawned at " + at.toShortString());
    }

    private int tp(CommandContext<CommandSourceStack> c, int n) throws CommandSyntaxException {
        Entity who = n == 2 || n == 4 ? target(c, "a") : c.getSource().getEntity();
        Vec3 to = switch (n) {
            case 1 -> target(c, "a").position();
            case 2 -> target(c, "b").position();
            case 3 -> vec(c, "a", "b", "c");
            // With a target, ~ is taken from that target's own position; vanilla resolves ~
            // against the command source's position.
            default -> new Vec3(coord(str(c, "b"), who.getX()), coord(str(c, "c"), who.getY()), coord(str(c, "d"), who.getZ()));
        };
        who.teleportTo(to.x, to.y, to.z);
        return ok(c, "Teleported " + who.getName().getString() + String.format(Locale.ROOT, " to %.2f, %.2f, %.2f", to.x, to.y, to.z));
    }

    private int timeSet(CommandContext<CommandSourceStack> c) {
        String t = str(c, "time");
        long time = switch (t) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> t.matches("\\d+") ? Long.parseLong(t) : -1;
        };
        if (time < 0) return fail(c, "Invalid time " + t);
        c.getSource().getLevel().setDayTime(time);
        return ok(c, "Set the time to " + time);
    }

    private int timeQuery(CommandContext<CommandSourceStack> c) {
        ServerLevel l = c.getSource().getLevel();
        // Any word other than gametime or day gives the time of day; vanilla accepts only daytime,
        // gametime and day and rejects anything else.
        long t = str(c, "what").equals("gametime") ? l.getGameTime() : str(c, "what").equals("day") ? l.getDayTime() / 24000 : l.getDayTime() % 24000;
        return ok(c, "The time is " + t);
    }

    private int weather(CommandContext<CommandSourceStack> c, int ticks) {
        ServerLevel l = c.getSource().getLevel();
        switch (str(c, "kind")) {
            case "clear" -> l.setWeatherParameters(ticks, 0, false, false);
            case "rain" -> l.setWeatherParameters(0, ticks, true, false);
            case "thunder" -> l.setWeatherParameters(0, ticks, true, true);
            default -> { return fail(c, "Unknown weather " + str(c, "kind")); }
        }
        return ok(c, "Set the weather to " + str(c, "kind"));
    }

    private int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos a = pos(c, "x1", "y1", "z1"), b = pos(c, "x2", "y2", "z2");
        BlockState s = state(str(c, "block"));
        int n = 0;
        // No volume limit applies here, while vanilla refuses a fill larger than its block limit.
        for (BlockPos p : BlockPos.betweenClosed(a, b)) if (c.getSource().getLevel().setBlockAndUpdate(p.immutable(), s)) n++;
        return ok(c, "Successfully filled " + n + " block(s)");
    }

    private int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.parse(str(c, "type"));
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return fail(c, "Unknown entity type " + id);
        Entity e = BuiltInRegistries.ENTITY_TYPE.get(id).create(c.getSource().getLevel());
        if (e == null) return fail(c, "Cannot summon " + id);
        e.moveTo(at.x, at.y, at.z, 0, 0);
        c.getSource().getLevel().addFreshEntity(e);
        return ok(c, "Summoned new " + e.getName().getString() + " (id " + e.getId() + ")");
    }

    private int kill(CommandContext<CommandSourceStack> c, List<Entity> targets) {
        for (Entity e : targets) e.kill();
        return ok(c, "Killed " + targets.size() + " entities");
    }

    private int gamemode(CommandContext<CommandSourceStack> c, ServerPlayer p) {
        GameType mode = GameType.valueOf(str(c, "mode").toUpperCase(Locale.ROOT));
        p.setGameMode(mode);
        return ok(c, "Set " + p.getName().getString() + "'s game mode to " + mode.name().toLowerCase(Locale.ROOT));
    }

    private int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.parse(str(c, "item"));
        if (!BuiltInRegistries.ITEM.containsKey(id)) return fail(c, "Unknown item " + id);
        Item item = BuiltInRegistries.ITEM.get(id);
        ServerPlayer p = (ServerPlayer) target(c, "target");
        ItemStack stack = new ItemStack(item, count);
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        return ok(c, "Gave " + count + " [" + id + "] to " + p.getName().getString());
    }

    private int itemReplace(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        EquipmentSlot slot = switch (str(c, "slot")) {
            case "armor.head" -> EquipmentSlot.HEAD;
            case "armor.chest" -> EquipmentSlot.CHEST;
            case "armor.legs" -> EquipmentSlot.LEGS;
            case "armor.feet" -> EquipmentSlot.FEET;
            case "weapon.mainhand" -> EquipmentSlot.MAINHAND;
            case "weapon.offhand" -> EquipmentSlot.OFFHAND;
            // Only these six slot names are known; vanilla also accepts inventory slots such as
            // hotbar.0 and container.5.
            default -> null;
        };
        ResourceLocation id = ResourceLocation.parse(str(c, "item"));
        if (slot == null) return fail(c, "Unknown slot " + str(c, "slot"));
        if (!BuiltInRegistries.ITEM.containsKey(id)) return fail(c, "Unknown item " + id);
        if (!(target(c, "target") instanceof LivingEntity l)) return fail(c, "Target cannot hold items");
        l.setItemSlot(slot, new ItemStack(BuiltInRegistries.ITEM.get(id), count));
        return ok(c, "Replaced a slot on " + l.getName().getString() + " with " + count + " [" + id + "]");
    }

    private int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        Holder<MobEffect> effect = effect(str(c, "effect"));
        if (!(target(c, "target") instanceof LivingEntity l) || effect == null) return fail(c, "Unable to apply this effect");
        l.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier));
        return ok(c, "Applied effect " + str(c, "effect") + " to " + l.getName().getString());
    }

    private int clear(CommandContext<CommandSourceStack> c, Entity target, Holder<MobEffect> effect) {
        if (!(target instanceof LivingEntity l)) return fail(c, "No effect to remove");
        boolean removed = effect == null ? l.removeAllEffects() : l.removeEffect(effect);
        return removed ? ok(c, "Removed effects from " + l.getName().getString()) : fail(c, "No effect to remove");
    }

    /** An effect by its id (vanilla or the mod's), or null. */
    private static Holder<MobEffect> effect(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        return BuiltInRegistries.MOB_EFFECT.containsKey(id) ? BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.get(id)) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int gamerule(CommandContext<CommandSourceStack> c, String value) {
        for (GameRules.Key<?> key : GameRules.GAME_RULE_TYPES.keySet()) {
            if (!key.getId().equals(str(c, "rule"))) continue;
            GameRules.Value<?> v = c.getSource().getServer().getGameRules().getRule((GameRules.Key) key);
            // Only true or false is accepted, unlike vanilla, which takes numbers for integer
            // rules such as randomTickSpeed.
            if (value != null && !value.equals("true") && !value.equals("false")) return fail(c, "Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
            if (value != null) v.deserialize(value);
            return ok(c, "Gamerule " + key.getId() + (value != null ? " is now set to: " : " is currently set to: ") + v.serialize());
        }
        return fail(c, "Unknown game rule " + str(c, "rule"));
    }

    private int spawnpoint(CommandContext<CommandSourceStack> c, ServerPlayer p, BlockPos pos) {
        p.setRespawnPosition(p.level().dimension(), pos, 0, true, false);
        return ok(c, "Set spawn point to " + pos.toShortString() + " for " + p.getName().getString());
    }

    private int loot(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Only tables in the host's map resolve, which the loader filled from the four chest ids.
        LootTable table = host.lootTables.get(ResourceLocation.parse(str(c, "table")));
        if (table == null) return fail(c, "Unknown loot table " + str(c, "table"));
        ServerPlayer p = (ServerPlayer) target(c, "target");
        List<ItemStack> drops = table.getRandomItems(p.getRandom());
        for (ItemStack s : drops) if (!p.getInventory().add(s.copy())) p.drop(s, false);
        return ok(c, "Dropped " + drops.size() + " item(s): " + drops);
    }

    private int data(CommandContext<CommandSourceStack> c, String path) throws CommandSyntaxException {
        Entity e = target(c, "target");
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        if (e instanceof LivingEntity l) {
            tag.putFloat("Health", l.getHealth());
            List<String> effects = new ArrayList<>();
            for (MobEffectInstance i : l.getActiveEffects())
                effects.add(BuiltInRegistries.MOB_EFFECT.getKey(i.getEffect().value()) + " amplifier " + i.getAmplifier() + " for " + i.getDuration());
            tag.put("active_effects", StringTag.valueOf(effects.toString()));
            tag.put("SelectedItem", StringTag.valueOf(l.getMainHandItem().toString()));
            tag.putDouble("movement_speed", l.getAttributeValue(Attributes.MOVEMENT_SPEED));
        }
        tag.put("Tags", StringTag.valueOf(e.getTags().toString()));
        // The path is only a top-level key of the tag; vanilla NBT paths with dots, brackets and
        // indexes are not parsed.
        Object shown = path == null ? tag : tag.get(path);
        if (shown == null) return fail(c, "Found no elements matching " + path);
        return ok(c, e.getName().getString() + " has the following entity data: " + shown);
    }

    // ----- arguments -----

    private static LiteralArgumentBuilder<CommandSourceStack> lit(String name) { return Commands.literal(name); }

    private static RequiredArgumentBuilder<CommandSourceStack, String> arg(String name) { return Commands.argument(name, TOKEN); }

    private static String str(CommandContext<CommandSourceStack> c, String name) { return c.getArgument(name, String.class); }

    private static int perspective(CommandContext<CommandSourceStack> c, CameraType type) {
        Minecraft.getInstance().options.setCameraType(type);
        return ok(c, "Perspective: " + type.name().toLowerCase(Locale.ROOT));
    }

    private static int ok(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }

    /** A coordinate: a number, or ~ (plus an offset) relative to base. */
    private static double coord(String t, double base) throws CommandSyntaxException {
        try {
            // Local ^ coordinates are not supported here and fail as "Expected double", unlike
            // vanilla.
            return t.startsWith("~") ? base + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0) : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw NOT_DOUBLE.create();
        }
    }

    private static Vec3 vec(CommandContext<CommandSourceStack> c, String x, String y, String z) throws CommandSyntaxException {
        Vec3 at = c.getSource().getPosition();
        return new Vec3(coord(str(c, x), at.x), coord(str(c, y), at.y), coord(str(c, z), at.z));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c, String x, String y, String z) throws CommandSyntaxException {
        return BlockPos.containing(vec(c, x, y, z));
    }

    /** A block state as typed: namespace:block[prop=value,...]. */
    private static BlockState state(String text) throws CommandSyntaxException {
        int open = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(open < 0 ? text : text.substring(0, open));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown block " + id)).create();
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState s = block.defaultBlockState();
        if (open < 0) return s;
        for (String kv : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] p = kv.split("=", 2);
            // An unknown property or an unparsable value is skipped silently and the default is
            // kept; vanilla's block state parser rejects both with an error.
            for (Property<?> prop : s.getValues().keySet()) if (prop.getName().equals(p[0])) s = with(s, prop, p[1]);
        }
        return s;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> prop, String value) {
        Optional<T> v = prop.getValue(value);
        return v.isPresent() ? s.setValue(prop, v.get()) : s;
    }

    private Entity target(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        List<Entity> found = targets(c, name);
        if (found.isEmpty()) throw NO_TARGET.create();
        return found.get(0);
    }

    /** The entities a selector names, nearest first. */
    private List<Entity> targets(CommandContext<CommandSourceStack> c, String name) {
        String t = str(c, name);
        if (t.equals("@s")) return c.getSource().getEntity() == null ? List.of() : List.of(c.getSource().getEntity());
        Vec3 at = c.getSource().getPosition();
        List<Entity> all = new ArrayList<>();
        c.getSource().getLevel().getAllEntities().forEach(all::add);
        // Sorting nearest first also orders @e here; vanilla's @e without a sort option keeps
        // arbitrary order.
        all.sort(Comparator.comparingDouble(e -> e.distanceToSqr(at)));
        if (t.equals("@p")) return all.stream().filter(e -> e instanceof ServerPlayer).limit(1).toList();
        if (t.startsWith("@e")) {
            String type = null;
            int limit = Integer.MAX_VALUE;
            // Only type and limit are read; any other option is ignored, where vanilla rejects
            // unknown selector options. @a and @r are not handled and fall through to the name
            // match below.
            if (t.startsWith("@e[")) for (String kv : t.substring(3, t.length() - 1).split(",")) {
                String[] p = kv.split("=", 2);
                if (p[0].equals("type")) type = ResourceLocation.parse(p[1]).toString();
                if (p[0].equals("limit")) limit = Integer.parseInt(p[1]);
            }
            String wanted = type;
            return all.stream().filter(e -> wanted == null || BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(wanted))
                    .limit(limit).toList();
        }
        // Matching a bare numeric entity id is an addition; vanilla's entity argument takes only
        // player names, UUIDs and selectors.
        return all.stream().filter(e -> e.getUUID().toString().equals(t) || String.valueOf(e.getId()).equals(t)
                || e instanceof ServerPlayer p && p.getGameProfile().getName().equals(t)).limit(1).toList();
    }
}
