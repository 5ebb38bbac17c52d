/*
 * Exercises the mod through one shared instance and journal: placing logs writes journal lines,
 * sneak-breaking a natural log queues the natural logs joined to it, and ticks fell them. The
 * tests share that state, so each builds its logs at its own x range.
 */
package com.mitavel.treefeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import standin.Server;

// Drives the mod as the stand-in server does: events on NeoForge.EVENT_BUS, then ticks.
class TreeFellerTest {
	/**
	 * Relative to the working directory; RestartTest reads and writes the same file.
	 */
	static final Path JOURNAL = Paths.get("treefeller_placed.log");
	/**
	 * JUnit builds a new instance per test method by default, so each test gets an empty
	 * overworld.
	 */
	final Level overworld = new Level("minecraft:overworld", false);

	@BeforeAll
	static void start() throws IOException {
		// Cleared first so an earlier run's entries are not replayed here.
		Files.deleteIfExists(JOURNAL);
		new TreeFeller(BusBuilder.builder().build(), new ModContainer());
	}

	/**
	 * No place event is posted, so these logs count as natural; both y bounds are included.
	 */
	static void logs(Level level, int x, int z, int fromY, int toY) {
		for (int y = fromY; y <= toY; y++) level.setBlock(new BlockPos(x, y, z), new BlockState("oak_log"));
	}

	static boolean isLog(Level level, int x, int y, int z) {
		return level.getBlockState(new BlockPos(x, y, z)).is(BlockTags.LOGS);
	}

	@Test
	void remembersPlacedLogsAndForgetsThemWhenBroken() throws IOException {
		BlockPos a = new BlockPos(0, 10, 0);
		Server.place(overworld, a, new BlockState("oak_log"));
		Server.place(overworld, a, new BlockState("oak_log"));
		// The same coordinates in another dimension make a separate entry; dirt and a client-side
		// level must leave no line.
		Server.place(new Level("minecraft:the_nether", false), a, new BlockState("oak_log"));
		Server.place(overworld, new BlockPos(1, 10, 0), new BlockState("dirt"));
		Server.place(new Level("minecraft:overworld", true), new BlockPos(2, 10, 0), new BlockState("oak_log"));
		List<String> journal = Files.readAllLines(JOURNAL);
		assertEquals(1, Collections.frequency(journal, "P minecraft:overworld:0:10:0"));
		assertTrue(journal.contains("P minecraft:the_nether:0:10:0"));
		assertFalse(journal.contains("P minecraft:overworld:1:10:0"));
		assertFalse(journal.contains("P minecraft:overworld:2:10:0"));

		// The natural log above the placed one must survive the placed log's sneak break.
		logs(overworld, 0, 0, 11, 11);
		Server.breakBlock(overworld, a, true);
		Server.tick(5);
		assertTrue(isLog(overworld, 0, 11, 0));
		assertTrue(Files.readAllLines(JOURNAL).contains("R minecraft:overworld:0:10:0"));
	}

	@Test
	void sneakFellsConnectedNaturalLogsOnly() {
		logs(overworld, 10, 0, 0, 2);
		// A branch touching the trunk only at a corner.
		logs(overworld, 11, 1, 3, 3);
		// A placed log beside the trunk must stay, and the natural log at 8,1,0, reachable only
		// through it, must stay too.
		Server.place(overworld, new BlockPos(9, 1, 0), new BlockState("oak_log"));
		logs(overworld, 8, 0, 1, 1);
		Server.breakBlock(overworld, new BlockPos(10, 0, 0), true);
		Server.tick(5);
		// 11,3,1 differs from 10,2,0 by one on every axis, so its fall shows that diagonal
		// neighbours count as connected.
		assertFalse(isLog(overworld, 10, 2, 0));
		assertFalse(isLog(overworld, 11, 3, 1));
		assertTrue(isLog(overworld, 9, 1, 0));
		assertTrue(isLog(overworld, 8, 1, 0));

		logs(overworld, 20, 0, 0, 1);
		Server.breakBlock(overworld, new BlockPos(20, 0, 0), false);
		Server.tick(5);
		assertTrue(isLog(overworld, 20, 1, 0));
	}

	@Test
	void fellsThreeLogsATickLowestFirstEachInItsOwnLevel() {
		Level nether = new Level("minecraft:the_nether", false);
		logs(overworld, 30, 0, 0, 5);
		logs(nether, 40, 0, 0, 2);
		// Breaking the top leaves 30,0 to 30,4 queued.
		Server.breakBlock(overworld, new BlockPos(30, 5, 0), true);
		Server.breakBlock(nether, new BlockPos(40, 0, 0), true);
		// A queued log replaced before its tick is skipped.
		BlockState stone = new BlockState("stone");
		overworld.setBlock(new BlockPos(30, 1, 0), stone);
		// Lowest first, the first tick takes y 0, 1 and 2; y 1 now holds stone and is left alone
		// but still uses a slot, so y 3 waits.
		Server.tick(1);
		assertFalse(isLog(overworld, 30, 0, 0));
		assertSame(stone, overworld.getBlockState(new BlockPos(30, 1, 0)));
		assertFalse(isLog(overworld, 30, 2, 0));
		assertTrue(isLog(overworld, 30, 3, 0));
		Server.tick(2);
		assertFalse(isLog(overworld, 30, 4, 0));
		assertFalse(isLog(nether, 40, 2, 0));

		// Jobs left when the server stops are not run in the next one's ticks.
		logs(overworld, 30, 0, 0, 1);
		Server.breakBlock(overworld, new BlockPos(30, 0, 0), true);
		Server.stop();
		Server.tick(1);
		assertTrue(isLog(overworld, 30, 1, 0));
	}

	@Test
	void fellsAtMostMaxLogs() {
		// A 9x9x9 block of natural logs, 729 in all.
		for (int x = 100; x < 109; x++) {
			for (int z = 0; z < 9; z++) logs(overworld, x, z, 0, 8);
		}
		// The test expects 512 of the other 728 logs felled and 216 left; at three a tick that
		// takes 171 of the 200 ticks.
		Server.breakBlock(overworld, new BlockPos(100, 0, 0), true);
		Server.tick(200);
		int standing = 0;
		for (int x = 100; x < 109; x++) {
			for (int z = 0; z < 9; z++) {
				for (int y = 0; y < 9; y++) if (isLog(overworld, x, y, z)) standing++;
			}
		}
		assertEquals(729 - 1 - 512, standing);
	}
}
