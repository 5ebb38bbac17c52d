// Stand-in for NeoForge's ServerTickEvent: posted around each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
	// Posted after the tick.
	public static class Post extends ServerTickEvent {
	}
}
