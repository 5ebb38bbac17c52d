// Stand-in for Minecraft's TagKey: a tag that blocks carry, equal by identity.
package net.minecraft.tags;

public final class TagKey {
}
