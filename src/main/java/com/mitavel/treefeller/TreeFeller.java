package com.mitavel.treefeller;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Shift-break a log in a natural tree and the connected logs are felled
// (breadth-first across all 26 neighbouring natural logs, stopping once
// MAX_LOGS have been collected), a few per server tick.
// Logs placed by a player are remembered in a small on-disk set
// (treefeller_placed.log) so player builds are never felled.
@Mod(TreeFeller.MODID)
public class TreeFeller {
	public static final String MODID = "treefeller";

	// PENDING is FIFO - a cap-sized tree (512 logs at 3 per tick, ~170 ticks)
	// holds the queue for that long and any tree broken meanwhile queues
	// behind it.
	private static final int MAX_LOGS = 512;
	// Spreads the felling over several ticks instead of breaking everything at once.
	private static final int BREAKS_PER_TICK = 3;

	// Placement tracker store: one record per line, "P dim:x:y:z" or
	// "R dim:x:y:z" (place/remove), loaded into a HashSet on first use and
	// compacted back to the live set on load so the append-only journal does
	// not keep growing across sessions. Keys include the full dimension
	// identifier (e.g. "minecraft:overworld") so equal coordinates in
	// different dimensions are tracked separately.
	private static final Path STORE = Paths.get("treefeller_placed.log");
	private static final Set<String> PLACED = new HashSet<String>();
	private static boolean loaded = false;

	// Queued fell jobs, drained BREAKS_PER_TICK per server tick.
	private static final ArrayDeque<Job> PENDING = new ArrayDeque<Job>();

	public TreeFeller(IEventBus modEventBus, ModContainer modContainer) {
		// Only gameplay events are handled, so everything goes on the game bus.
		NeoForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onPlace(BlockEvent.EntityPlaceEvent event) {
		// Only server-side levels are handled.
		Level level = asServerLevel(event.getLevel());
		if (level == null) return;
		BlockState placed = event.getState();
		if (!isLog(placed)) return;
		BlockPos p = event.getPos();
		track(dimOf(level), p.getX(), p.getY(), p.getZ());
	}

	@SubscribeEvent
	public void onBlockBreak(BreakBlockEvent event) {
		// Only server-side levels are handled.
		Level level = asServerLevel(event.getLevel());
		if (level == null) return;
		BlockState state = event.getState();
		if (!isLog(state)) return;
		BlockPos origin = event.getPos();
		String dim = dimOf(level);
		int ox = origin.getX(), oy = origin.getY(), oz = origin.getZ();

		// Player-placed logs never fell - breaking one only forgets the flag.
		if (isPlaced(dim, ox, oy, oz)) {
			untrack(dim, ox, oy, oz);
			return; // normal single break, drops already vanilla
		}

		Player player = event.getPlayer();
		if (player == null || !player.isShiftKeyDown()) return;

		Set<Long> visited = new HashSet<Long>();
		ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
		List<int[]> toFell = new ArrayList<int[]>();
		// The origin is marked visited but never added to toFell, since the player's own break
		// removes it.
		visited.add(key(ox, oy, oz));
		queue.add(new int[] { ox, oy, oz });

		// The cap is tested before each expansion and before each log is added, so toFell ends with
		// at most MAX_LOGS entries, the ones nearest the origin.
		while (!queue.isEmpty() && toFell.size() < MAX_LOGS) {
			int[] c = queue.poll();
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						if (dx == 0 && dy == 0 && dz == 0) continue;
						int nx = c[0] + dx, ny = c[1] + dy, nz = c[2] + dz;
						long k = key(nx, ny, nz);
						if (visited.contains(k)) continue;
						// Non-log positions are marked too, so each block state is read at most
						// once per fell.
						visited.add(k);
						BlockState ns = level.getBlockState(new BlockPos(nx, ny, nz));
						if (!isLog(ns)) continue;
						if (isPlaced(dim, nx, ny, nz)) continue;
						if (toFell.size() == MAX_LOGS) break;
						toFell.add(new int[] { nx, ny, nz });
						queue.add(new int[] { nx, ny, nz });
					}
				}
			}
		}

		// Fell bottom-up.
		toFell.sort(Comparator.comparingInt(a -> a[1]));
		for (int[] p : toFell) {
			PENDING.add(new Job(level, p[0], p[1], p[2]));
		}
	}

	// Jobs re-check the live block before breaking it, since it may have
	// changed after the job was queued.
	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		if (PENDING.isEmpty()) return;
		int n = 0;
		while (!PENDING.isEmpty() && n < BREAKS_PER_TICK) {
			Job j = PENDING.poll();
			// Skipped jobs still count toward the per-tick budget.
			n++;
			BlockPos pos = new BlockPos(j.x, j.y, j.z);
			// The block may already be gone (broken by someone else or by an
			// overlapping fell) or be a log a player placed since - skip silently.
			BlockState current = j.level.getBlockState(pos);
			if (!isLog(current) || isPlaced(dimOf(j.level), j.x, j.y, j.z)) continue;
			// Passing true makes the block drop its items.
			j.level.destroyBlock(pos, true);
		}
	}

	// Jobs left when the server stops point at its closed levels, so they are dropped.
	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		PENDING.clear();
	}

	private static Level asServerLevel(LevelAccessor accessor) {
		// Returns null for client levels and for accessors that are not a Level.
		if (accessor instanceof Level l && !l.isClientSide()) return l;
		return null;
	}

	private static String dimOf(Level level) {
		return level.dimension().identifier().toString();
	}

	// Packs x (26 bits), y (12 bits) and z (26 bits) into one long for the visited set.
	private static long key(int x, int y, int z) {
		// Example: key(1, 64, -1) = (1 << 38) | (64 << 26) | 0x3FFFFFF. Negative coordinates keep
		// their low bits, so two positions share a key only when x or z differ by a multiple of
		// 2^26 or y by a multiple of 4096.
		return ((long) (x & 0x3FFFFFF) << 38)
			| ((long) (y & 0xFFF) << 26)
			| (long) (z & 0x3FFFFFF);
	}

	/**
	 * Example: "minecraft:overworld:10:64:-5". The key is only compared, never split, so the colon
	 * inside the dimension does no harm.
	 */
	private static String pkey(String dim, int x, int y, int z) {
		return dim + ":" + x + ":" + y + ":" + z;
	}

	private static boolean isLog(BlockState state) {
		return state.is(BlockTags.LOGS);
	}

	private static synchronized void ensureLoaded() {
		if (loaded) return;
		// Set before reading, so a failed load is never retried and PLACED keeps whatever was read
		// before the failure.
		loaded = true;
		try {
			// Without a store file nothing is rewritten, and the first append creates the file.
			if (Files.exists(STORE)) {
				List<String> lines = Files.readAllLines(STORE, StandardCharsets.UTF_8);
				for (String line : lines) {
					if (line.length() < 2) continue;
					char op = line.charAt(0);
					// Skips the op letter and the separating space.
					String k = line.substring(2);
					if (op == 'P') PLACED.add(k);
					else if (op == 'R') PLACED.remove(k);
				}
				// Compaction: rewrite the store down to just the currently-live
				// set, dropping the place/remove history.
				StringBuilder sb = new StringBuilder();
				for (String k : PLACED) sb.append("P ").append(k).append('\n');
				Files.write(STORE, sb.toString().getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			}
		} catch (IOException e) {
			System.out.println("[TreeFeller] WARN could not load placement store: " + e.getMessage());
		}
	}

	private static boolean isPlaced(String dim, int x, int y, int z) {
		ensureLoaded();
		return PLACED.contains(pkey(dim, x, y, z));
	}

	private static void track(String dim, int x, int y, int z) {
		ensureLoaded();
		String k = pkey(dim, x, y, z);
		// Appends only when the set changed, so placing at the same spot twice writes one record.
		if (PLACED.add(k)) append("P " + k);
	}

	private static void untrack(String dim, int x, int y, int z) {
		ensureLoaded();
		String k = pkey(dim, x, y, z);
		if (PLACED.remove(k)) append("R " + k);
	}

	private static void append(String line) {
		try {
			Files.write(STORE, (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.out.println("[TreeFeller] WARN could not persist placement: " + e.getMessage());
		}
	}

	// A queued break of the block at one position in one level.
	private static final class Job {
		/**
		 * Each job keeps its own level, so jobs from different dimensions share the queue but
		 * break blocks in their own level.
		 */
		final Level level;
		final int x, y, z;
		Job(Level level, int x, int y, int z) {
			this.level = level;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
