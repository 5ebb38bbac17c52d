/*
 * Seeds the journal before the mod is built, then expects a sneak break to spare the log that
 * replay still marks as placed, and the journal to shrink to the entries still in force.
 */
package com.mitavel.treefeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import standin.Server;

// Its own class, so the mod starts fresh in its own JVM with a journal left by an earlier run.
class RestartTest {
	@Test
	void replaysAndCompactsTheJournal() throws IOException {
		// The R line cancels the P for 0,1,0, so after replay only 0,2,0 should count as
		// player-placed.
		Files.write(TreeFellerTest.JOURNAL, List.<String>of("P minecraft:overworld:0:1:0",
			"P minecraft:overworld:0:2:0", "R minecraft:overworld:0:1:0"));
		new TreeFeller(BusBuilder.builder().build(), new ModContainer());
		Level overworld = new Level("minecraft:overworld", false);
		TreeFellerTest.logs(overworld, 0, 0, 0, 2);
		Server.breakBlock(overworld, new BlockPos(0, 0, 0), true);
		Server.tick(5);
		assertEquals(List.<String>of("P minecraft:overworld:0:2:0"), Files.readAllLines(TreeFellerTest.JOURNAL));
		assertTrue(TreeFellerTest.isLog(overworld, 0, 2, 0));
	}
}
