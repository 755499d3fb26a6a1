/*
 * Builds the set of condition tags that hold for Todd right now (camp, tent, fire, day or night,
 * rain and the current act's doing()), or takes tags given directly. It then filters pools of text
 * lines by their leading bracketed tags and returns the lines that pass, with the tags removed.
 */
package com.example.toddfang.world;

import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.Act;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * 约束层:把一池选项筛到与当前状态相符的那些。每个选项行可携带可选的条件标签
 * {@code [camp,night] ……},标签前加 {@code !} 表示要求该条件不成立;见 {@link #filter}。
 */
public final class Truth {

    private final Set<String> yes = new HashSet<>();

    private Truth() {
    }

    /** 按 Todd 当前的营地、昼夜、天气和正在做的事组装成立的条件。**/
    public static Truth of(Todd t) {
        Truth out = new Truth();
        ServerLevel level = (ServerLevel) t.level();

        if (t.camp != null) {
            out.yes.add("camp");
            if (Camp.tentUp(level, t.camp, t.campQuarter)) out.yes.add("tent");
            BlockPos fire = Camp.pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.CAMPFIRE);
            // "fire" is added only when the campfire piece has a position and that piece is
            // actually built.
            if (fire != null && Camp.isBuiltPiece(level, t.camp, t.campQuarter, fire))
                out.yes.add("fire");
        }
        out.yes.add(level.isNight() ? "night" : "day");
        if (level.isRaining()) out.yes.add("rain");

        // 当前动作报告的事也算一个成立的条件
        Act act = t.director.act();
        // Whatever string the act reports becomes a condition tag as-is.
        if (act != null && act.doing() != null) out.yes.add(act.doing());

        return out;
    }

    /** 用给定的条件直接组装。**/
    public static Truth with(String... tags) {
        Truth out = new Truth();
        out.yes.addAll(java.util.List.of(tags));
        return out;
    }

    public boolean has(String tag) {
        return yes.contains(tag);
    }

    /** 行首 {@code [a,b,...]} 里的条件标签;无标签则为空表。**/
    public static List<String> tags(String line) {
        int end = line.startsWith("[") ? line.indexOf(']') : -1;
        // "[camp,!rain]Hi" gives ["camp", "!rain"]; tags are not trimmed, so spaces after commas
        // stay part of the tag.
        return end < 0 ? List.of() : List.of(line.substring(1, end).split(","));
    }

    /** 去掉行首的条件标签,返回正文。**/
    public static String strip(String line) {
        int end = line.startsWith("[") ? line.indexOf(']') : -1;
        return end < 0 ? line : line.substring(end + 1);
    }

    /** 行上所有标签都满足才放行:普通标签须成立,带 {@code !} 的须不成立。无标签的行总是放行。**/
    public boolean allows(String line) {
        for (String t : tags(line))
            if (t.startsWith("!") == yes.contains(t.replace("!", ""))) return false;
        return true;
    }

    /** 按约束筛一池选项,返回放行的行(已去掉标签)。**/
    public String[] filter(String[] pool) {
        List<String> out = new ArrayList<>();
        for (String s : pool)
            if (allows(s)) out.add(strip(s));
        return out.toArray(new String[0]);
    }
}
