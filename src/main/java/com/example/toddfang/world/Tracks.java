/*
 * Samples each player's position into a fixed 64-cell ring of int fields stored in that player's
 * persistent data, numbering every sample with a rising sequence. Samples taken while a marked
 * Todd is watching go straight into the Habits frequency model and are flagged as counted.
 * Unflagged cells wait for read/readAll, which fold the ones near Todd into Habits at a lower
 * weight. wasNearAtNight and lastKnown look only at counted cells. The habits array lives under
 * the same root key, so wipe clears both.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * 玩家的行迹:每 {@value #EVERY} tick 往一个 {@value #RING} 格的环里写一次玩家当前位置,存在玩家自己的持久数据里。
 *
 * <p>有 Todd 正看着这人时,这一格立即计入 {@link Habits} 频次模型;没看着的格子留在环里,
 * 等 {@link #read} 时按距离批量读回(权重略低)。每格第 5 字段的第 3 位("8")标记"已计入"。
 */
public final class Tracks {

    // 玩家持久数据里的根键。
    private static final String ROOT = "ToddTracks4";

    /** 采样间隔(tick)。每 tick 调一次、取模早退。**/
    public static final int EVERY = 200;
    /** 环长(格)。**/
    public static final int RING = 64;
    /** {@link #read(Todd, ServerPlayer)} 用的读取半径(格)。**/
    public static double readRadius = 48.0;

    /** 亲眼看见时记一格的权重。**/
    private static final double SEEN_WEIGHT = 1.0;
    /** 环读回记忆时用的权重(略低于亲见)。**/
    private static final double TRACK_WEIGHT = 0.6;
    /** 总样本超过这个就衰减。**/
    private static final double FADE_ABOVE = 400.0;

    // 每格字段:x, z, y, seq, 时段|地下(4)|已计入(8)
    private static final int FIELDS = 5;

    private Tracks() {
    }

    public static void tick(ServerPlayer sp) {
        // Called every tick; the modulo check makes real work happen once per EVERY ticks of the
        // player's own tick count.
        if (sp.tickCount % EVERY != 0 || sp.isSpectator()) return;
        if (!ToddConfig.foresight.get()) return;
        if (!Bond.of(sp).met) return;

        CompoundTag t = root(sp);
        int[] ring = ring(t);
        // The first sample gets seq 1, so a seq field of 0 in a slot always means the slot was
        // never written.
        int seq = t.getInt("seq") + 1;
        t.putInt("seq", seq);
        // With seq 65 the slot is (65 mod 64) * 5 = 5, overwriting the cell that held seq 1.
        int slot = Math.floorMod(seq, RING) * FIELDS;

        ServerLevel level = sp.serverLevel();
        BlockPos at = sp.blockPosition();
        // 看不见天且比地表低 6 格以上算在地下
        boolean under = !level.canSeeSky(at)
                && at.getY() < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()) - 6;
        Habits.Part part = Habits.Part.of(level.getDayTime());

        ring[slot] = at.getX();
        ring[slot + 1] = at.getZ();
        ring[slot + 2] = at.getY();
        ring[slot + 3] = seq;
        // Bits 0-1 hold the part-of-day ordinal and bit 2 the underground flag; readers recover
        // them with & 3 and & 4.
        ring[slot + 4] = part.ordinal() | (under ? 4 : 0);

        Todd watcher = watcher(sp);
        if (watcher != null) {
            // Flagging the cell as counted stops read() from counting it a second time at the
            // lower weight.
            ring[slot + 4] |= 8;
            Habits h = habits(sp);
            h.observe(Habits.keyAt(at.getX(), at.getZ()), part, under, SEEN_WEIGHT, prevKey(ring, seq));
            saveHabits(sp, h);
        }
        // Writing back is required because ring(t) may return a fresh array that is not yet
        // attached to the tag.
        t.putIntArray("ring", ring);
    }

    /** 64 格内、标记对准这人且此刻看得见的 Todd;没有则 null。**/
    private static @Nullable Todd watcher(ServerPlayer sp) {
        // The search box extends 64 blocks in every direction; a Todd qualifies only if its mark
        // is this player and it currently sees them.
        for (Todd t : sp.serverLevel().getEntitiesOfClass(Todd.class, sp.getBoundingBox().inflate(64.0)))
            if (sp.getUUID().equals(t.markId()) && t.senses.toddSees) return t;
        return null;
    }

    /** 按 {@link #readRadius} 把环里尚未计入的格子读回记忆,返回读了几格。**/
    public static int read(Todd todd, ServerPlayer sp) {
        return read(todd, sp, readRadius);
    }

    /** 不限距离(也不限高差),把环里尚未计入的格子全读回记忆。**/
    public static int readAll(Todd todd, ServerPlayer sp) {
        return read(todd, sp, 1E07);
    }

    /**
     * 把环里尚未计入、且在 todd 周围 radius 格内的格子计入 {@link Habits}。
     * 半径小于 1e6 时还要求高差不超过 24 格。
     **/
    private static int read(Todd todd, ServerPlayer sp, double radius) {
        CompoundTag t = root(sp);
        int[] ring = ring(t);
        int seq = t.getInt("seq");
        Habits h = null;
        int read = 0;
        double r2 = radius * radius;
        // Walks oldest to newest over the last 64 sequence numbers (seq 100 gives 37 to 100), so
        // each cell's prevKey sees the one before it already flagged.
        for (int s = seq - RING + 1; s <= seq; s++) {
            // Non-positive numbers appear while fewer than 64 samples exist.
            if (s <= 0) continue;
            int i = Math.floorMod(s, RING) * FIELDS;
            if (ring[i + 3] != s) continue;            // 被后来者覆盖了
            if ((ring[i + 4] & 8) != 0) continue;      // 已计入的不重复记
            // Distance is measured from the cell's block centre.
            double dx = ring[i] + 0.5 - todd.getX();
            double dz = ring[i + 1] + 0.5 - todd.getZ();
            if (dx * dx + dz * dz > r2) continue;
            // readAll passes 1e7, which is above the 1e6 threshold, so its height check is skipped
            // and its squared radius of 1e14 covers any position.
            if (radius < 1E06 && Math.abs(ring[i + 2] - todd.getY()) > 24) continue;
            // Habits are loaded lazily, only once some cell qualifies.
            if (h == null) h = habits(sp);
            h.observe(Habits.keyAt(ring[i], ring[i + 1]), Habits.Part.values()[ring[i + 4] & 3],
                    (ring[i + 4] & 4) != 0, TRACK_WEIGHT, prevKey(ring, s));
            ring[i + 4] |= 8;
            read++;
        }
        // Nothing is written back when no cell was read.
        if (read > 0) {
            t.putIntArray("ring", ring);
            saveHabits(sp, h);
            ToddFangMod.LOGGER.debug("[Todd] sa: ha letto {} tue tracce ({})", read, h.describe());
        }
        return read;
    }

    /** {@code seq} 前一格的格键——只在前一格仍在环里且已计入时才有,否则 -1。**/
    private static int prevKey(int[] ring, int seq) {
        int i = Math.floorMod(seq - 1, RING) * FIELDS;
        // The seq - 1 > 0 test rejects slot 0's default contents, and the flag test means only
        // counted cells link as predecessors.
        return seq - 1 > 0 && ring[i + 3] == seq - 1 && (ring[i + 4] & 8) != 0
                ? Habits.keyAt(ring[i], ring[i + 1]) : -1;
    }

    /** 环里是否有已计入的傍晚/夜间格子落在 {@code at} 的 radius 格内。**/
    public static boolean wasNearAtNight(Player p, BlockPos at, double radius) {
        int[] ring = ring(root(p));
        double r2 = radius * radius;
        for (int i = 0; i < ring.length; i += FIELDS) {
            // A zero seq means the slot was never written.
            if (ring[i + 3] == 0) continue;
            if ((ring[i + 4] & 8) == 0) continue;       // 只看已计入的格子
            int part = ring[i + 4] & 3;
            if (part != Habits.Part.EVENING.ordinal() && part != Habits.Part.NIGHT.ordinal()) continue;
            double dx = ring[i] - at.getX();
            double dz = ring[i + 1] - at.getZ();
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    /** 最近 maxAge 格内最新的一个已计入位置(格子中心);没有则 null。**/
    public static @Nullable net.minecraft.world.phys.Vec3 lastKnown(Player p, int maxAge) {
        CompoundTag t = root(p);
        int[] ring = ring(t);
        int seq = t.getInt("seq");
        // Newest first, stopping after maxAge numbers or at seq 1; cells already overwritten fail
        // the seq match and are skipped.
        for (int s = seq; s > seq - maxAge && s > 0; s--) {
            int i = Math.floorMod(s, RING) * FIELDS;
            if (ring[i + 3] != s || (ring[i + 4] & 8) == 0) continue;
            // The y value comes from field 2, with x and z moved to the block centre.
            return new net.minecraft.world.phys.Vec3(ring[i] + 0.5, ring[i + 2], ring[i + 1] + 0.5);
        }
        return null;
    }

    /* ===== 习惯底本(存在玩家身上的频次记忆) ===== */

    public static Habits habits(Player p) {
        // With no saved habits, an empty int array is passed to Habits.load.
        return Habits.load(p.getPersistentData().getCompound(ROOT).getIntArray("habits"));
    }

    public static void saveHabits(Player p, Habits h) {
        // Once the total passes 400 samples, every count is scaled by 0.85 before saving, which
        // keeps the model bounded.
        if (h.samples() > FADE_ABOVE) h.fade(0.85);
        root(p).put("habits", new IntArrayTag(h.save()));
    }

    /** 抹掉这人的全部行迹与习惯数据。**/
    public static void wipe(Player p) {
        p.getPersistentData().remove(ROOT);
    }

    /* ===== 底 ===== */

    private static CompoundTag root(Player p) {
        CompoundTag data = p.getPersistentData();
        // The root is attached before it is returned, so writes through it persist instead of
        // landing in a detached default compound.
        if (!data.contains(ROOT, Tag.TAG_COMPOUND)) data.put(ROOT, new CompoundTag());
        return data.getCompound(ROOT);
    }

    private static int[] ring(CompoundTag t) {
        int[] r = t.getIntArray("ring");
        // A missing or wrong-length array is replaced by a zeroed ring, meaning every slot is
        // empty.
        return r.length == RING * FIELDS ? r : new int[RING * FIELDS];
    }

    /* ===== 格键变落脚点 ===== */

    /** 该格键中心处地表附近可站的位置;找不到则 null。**/
    public static @Nullable BlockPos groundAt(ServerLevel level, int key) {
        var c = Habits.center(key);
        int x = (int) Math.floor(c[0]), z = (int) Math.floor(c[1]);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The search starts from the heightmap top at the floored centre of the key.
        return Spots.ground(level, new BlockPos(x, y, z), 6);
    }
}
