// Stand-in for Minecraft's BlockState: a block name and the tags it carries.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

public final class BlockState {
	private final String name;
	private final Set<TagKey> tags = new HashSet<TagKey>();

	public BlockState(String name) {
		this.name = name;
		// Every log block, and only those, carries the LOGS tag.
		if (name.endsWith("_log")) tags.add(BlockTags.LOGS);
	}

	public boolean is(TagKey tag) {
		return tags.contains(tag);
	}

	@Override
	public String toString() {
		return name;
	}
}
