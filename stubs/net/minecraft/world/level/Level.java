// Stand-in for Minecraft's Level: one dimension's blocks, held in a map.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
	private static final BlockState AIR = new BlockState("air");
	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	private final Map<BlockPos, BlockState> blocks = new HashMap<BlockPos, BlockState>();

	public Level(String dimension, boolean clientSide) {
		this.dimension = new ResourceKey<Level>(new Identifier(dimension));
		this.clientSide = clientSide;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, AIR);
	}

	/**
	 * Unlike Minecraft's setBlock, which takes update flags and returns whether the block changed,
	 * this stub only puts the state into the map.
	 */
	public void setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
	}

	public void destroyBlock(BlockPos pos, boolean drop) {
		BlockState state = blocks.remove(pos);
		// The drop is printed, as the stand-in has no items to spawn.
		if (state != null && drop) {
			System.out.println("broke " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state);
		}
	}
}
