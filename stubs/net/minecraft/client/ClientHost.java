/*
 * Stand-in for Minecraft's client in single player: the client half of the one process. It fires
 * the client mod-bus events and keeps the renderers and extensions they register, makes the client
 * level and the LocalPlayer of the console's player (copied from the server player each tick, as
 * the server's packets would) with the client commands, and each tick posts the client tick and
 * input events, has the client level track and tick its copies of the entities near the player,
 * sends the input on to the server player, and renders a frame: camera, the registered renderers
 * for those copies (and the player's own in third person), the hands and the HUD, with drawing objects that draw nothing.
 */
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public final class ClientHost {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Entities within this many blocks of the player are drawn. */
    private static final double DRAW_RANGE = 64;
    /** Entities within this many blocks of the player have a client copy. */
    private static final double TRACK_RANGE = 128;
    /** The frame is drawn at the tick it follows. */
    private static final DeltaTracker DELTA = DeltaTracker.ONE;
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    private static final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> SKINS = new EnumMap<>(PlayerSkin.Model.class);
    private static final Map<MobEffect, IClientMobEffectExtensions> EFFECTS = new HashMap<>();
    private static final Commands COMMANDS = new Commands();
    private static final MultiBufferSource.BufferSource BUFFERS = new MultiBufferSource.BufferSource();
    /** The last frame's field-of-view modifier, as the mods left it (the projection would take it). */
    public static float fovModifier = 1f;
    /** Entities drawn by a registered renderer in the last frame. */
    public static int drawn;
    /** The server's world the client is connected to. */
    @Nullable private static ServerLevel world;

    private ClientHost() {}

    /** The client mod-bus events, after the common ones: entity renderers, player layers, client extensions. */
    public static void load(IEventBus modBus) {
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(Minecraft.getInstance().getItemRenderer());
        providers.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
        SKINS.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        SKINS.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(SKINS));
        modBus.post(new RegisterClientExtensionsEvent(EFFECTS));
    }

    /** The console's player joins: the client gets its level, his LocalPlayer in it and the client commands. */
    public static void join(ServerLevel level, ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        world = level;
        mc.level = new ClientLevel(level);
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        copy(player, mc.player);
        mc.level.addFreshEntity(mc.player);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS.getDispatcher()));
    }

    /** The client's copy of a server entity, when the client tracks it: where the server's packets about it go. */
    @Nullable
    public static Entity tracked(Entity entity) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null || entity.level().isClientSide ? null : level.getEntity(entity.getId());
    }

    /** A typed command whose name the client dispatcher knows runs on the client; false leaves it to the server. */
    public static boolean command(String line) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || COMMANDS.getDispatcher().getRoot().getChild(line.substring(1).split(" ", 2)[0]) == null) return false;
        COMMANDS.performPrefixedCommand(new CommandSourceStack(p, p.position(), world, 4, world.getServer()), line);
        return true;
    }

    /** One client tick, between the player's keys and the server tick: tick events, input, then a frame. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        LocalPlayer p = mc.player;
        Player server = p == null || world == null ? null : world.getPlayerByUUID(p.getUUID());
        if (server != null) {
            copy(server, p);
            mc.level.track(p, TRACK_RANGE);
            keys(server, p.input);
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(p, p.input));
            mc.level.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (server == null) return;
        // what the client sends back: its movement input and sprint
        server.zza = p.input.forwardImpulse;
        server.xxa = p.input.leftImpulse;
        server.setShiftKeyDown(p.input.shiftKeyDown);
        server.setSprinting(p.isSprinting());
        frame(mc, p);
    }

    /** What the server's packets tell the client about its own player: all they carry of any entity, and the rest it does not tick itself. */
    private static void copy(Player from, LocalPlayer to) {
        to.setId(from.getId());
        to.gameMode = from.isCreative() ? GameType.CREATIVE : from.isSpectator() ? GameType.SPECTATOR : GameType.SURVIVAL;
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.yHeadRotO = from.yHeadRotO;
        to.yBodyRotO = from.yBodyRotO;
        to.walkDistO = from.walkDistO;
        to.walkDist = from.walkDist;
        to.tickCount = from.tickCount;
        ClientLevel.copy(from, to);
        to.hurtTime = from.hurtTime;
        to.deathTime = from.deathTime;
    }

    /** The movement keys as the console's player holds them (the stand-in's walk and sneak commands). */
    private static void keys(Player from, Input in) {
        in.forwardImpulse = from.zza;
        in.leftImpulse = from.xxa;
        in.up = from.zza > 0;
        in.down = from.zza < 0;
        in.left = from.xxa > 0;
        in.right = from.xxa < 0;
        in.shiftKeyDown = from.isShiftKeyDown();
    }

    /** One frame: field of view and camera, the entities near the player, the hands, the HUD. */
    private static void frame(Minecraft mc, LocalPlayer p) {
        float partial = DELTA.getGameTimeDeltaPartialTick(false);
        fovModifier = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(1f)).getNewFovModifier();
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                partial, Mth.lerp(partial, p.yRotO, p.getYRot()), Mth.lerp(partial, p.xRotO, p.getXRot()), 0f));
        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.ZP.rotationDegrees(angles.getRoll()));
        pose.mulPose(Axis.XP.rotationDegrees(angles.getPitch()));
        pose.mulPose(Axis.YP.rotationDegrees(angles.getYaw() + 180f));
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        // in third person the camera backs off 4 blocks and the player himself is drawn
        Vec3 eye = firstPerson ? p.getEyePosition(partial) : p.getEyePosition(partial).subtract(p.getViewVector(partial).scale(4));
        List<Entity> seen = mc.level.getEntities(p, p.getBoundingBox().inflate(DRAW_RANGE));
        if (!firstPerson) seen.add(p);
        drawn = 0;
        for (Entity e : seen) {
            EntityRenderer<Entity> r = rendererFor(e);
            if (r == null) continue;
            pose.pushPose();
            pose.translate((float) (Mth.lerp(partial, e.xo, e.getX()) - eye.x),
                    (float) (Mth.lerp(partial, e.yo, e.getY()) - eye.y), (float) (Mth.lerp(partial, e.zo, e.getZ()) - eye.z));
            try {
                r.render(e, Mth.lerp(partial, e.yRotO, e.getYRot()), partial, pose, BUFFERS, light(mc.level, e));
                drawn++;
            } catch (RuntimeException ex) {
                LOGGER.error("Rendering entity {} failed", e.getType().toShortString(), ex);
            }
            pose.popPose();
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, DELTA));
        // the first-person hands; a cancelled event hides that hand, an uncancelled one has nothing to draw
        if (firstPerson) for (InteractionHand hand : InteractionHand.values())
            NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), BUFFERS, light(mc.level, p), partial, p.getItemInHand(hand)));
        GuiGraphics gui = new GuiGraphics(mc, BUFFERS);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui, DELTA));
        if (!mc.options.hideGui) effectIcons(gui, p);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, DELTA));
        BUFFERS.endBatch();
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity> rendererFor(Entity e) {
        if (e instanceof AbstractClientPlayer cp) return (EntityRenderer<Entity>) (EntityRenderer<?>) SKINS.get(cp.getSkin().model());
        return (EntityRenderer<Entity>) RENDERERS.get(e.getType());
    }

    /** Block and sky light at the entity's eyes, packed as the renderers take it. */
    private static int light(Level level, Entity e) {
        BlockPos at = BlockPos.containing(e.getEyePosition());
        return level.getBrightness(LightLayer.BLOCK, at) << 4 | level.getBrightness(LightLayer.SKY, at) << 20;
    }

    /** The HUD's effect icons, top right: one frame per effect whose client extension shows it. */
    private static void effectIcons(GuiGraphics gui, LocalPlayer p) {
        int x = gui.guiWidth();
        for (MobEffectInstance e : p.getActiveEffects()) {
            IClientMobEffectExtensions ext = EFFECTS.get(e.getEffect().value());
            if (!e.showIcon() || ext != null && !ext.isVisibleInGui(e)) continue;
            x -= 25;
            gui.fill(x, 1, x + 24, 25, 0x80000000);
        }
    }
}
