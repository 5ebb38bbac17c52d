// Stand-in for Minecraft's BlockTags: the one block tag TreeFeller reads.
package net.minecraft.tags;

public final class BlockTags {
	public static final TagKey LOGS = new TagKey();
}
