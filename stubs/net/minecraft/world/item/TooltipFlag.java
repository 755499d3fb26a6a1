// Stand-in for Minecraft's TooltipFlag: named in appendHoverText only.
package net.minecraft.world.item;

public interface TooltipFlag { }
