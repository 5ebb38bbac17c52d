// Stand-in for the NeoForge server that hosts the mod: it constructs TreeFeller as the loader
// does, keeps one server-side overworld, and turns each line of standard input into game events.
package standin;

import java.util.Scanner;

import com.mitavel.treefeller.TreeFeller;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Server {
	public static void main(String[] args) {
		new TreeFeller(BusBuilder.builder().build(), new ModContainer());
		Level level = new Level("minecraft:overworld", false);
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine().trim();
			String[] w = line.split(" +");
			switch (w[0]) {
				// World generation: the block is there, and no event is posted.
				case "set" -> level.setBlock(pos(w), new BlockState(w[4]));
				case "place" -> place(level, pos(w), new BlockState(w[4]));
				case "break" -> breakBlock(level, pos(w), false);
				case "sneak" -> breakBlock(level, pos(w), true);
				case "tick" -> tick(Integer.parseInt(w[1]));
				// The world closes, and the next one opens in the same session.
				case "stop" -> {
					stop();
					level = new Level("minecraft:overworld", false);
				}
				case "" -> { }
				default -> System.out.println("unknown command: " + line);
			}
		}
	}

	private static BlockPos pos(String[] w) {
		return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
	}

	// A player places the block.
	public static void place(Level level, BlockPos pos, BlockState state) {
		level.setBlock(pos, state);
		NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state));
	}

	// A player breaks the block: the event comes first, then the block drops.
	public static void breakBlock(Level level, BlockPos pos, boolean sneaking) {
		NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, level.getBlockState(pos), new Player(sneaking)));
		level.destroyBlock(pos, true);
	}

	public static void stop() {
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
	}

	public static void tick(int n) {
		for (int i = 0; i < n; i++) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
	}
}
