// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a running client with one local user, named after the system user. Callbacks are queued
 * and delivered by runCallbacks on the caller's thread. Boards and achievements live for the run.
 */
public class SteamAPI {
	static boolean running = false;
	static final List<Runnable> callbacks = new ArrayList<Runnable>();
	static final SteamID localUser = new SteamID(1);
	static final Map<SteamID, String> personaNames = new HashMap<SteamID, String>();
	static final Map<String, SteamLeaderboardHandle> leaderboards = new HashMap<String, SteamLeaderboardHandle>();
	static final List<String> achievements = new ArrayList<String>();

	public static boolean init() {
		personaNames.put(localUser, System.getProperty("user.name"));
		running = true;
		return true;
	}

	public static boolean isSteamRunning() {
		return running;
	}

	public static void runCallbacks() {
		List<Runnable> due = new ArrayList<Runnable>(callbacks);
		callbacks.clear();
		for (Runnable callback : due) {
			callback.run();
		}
	}

	public static void shutdown() {
		running = false;
		callbacks.clear();
	}

	static void queue(Runnable callback) {
		callbacks.add(callback);
	}

	public static long getSteamUserPointer() {
		return 1;
	}

	public static long getSteamUserStatsPointer() {
		return 2;
	}

	public static long getSteamFriendsPointer() {
		return 3;
	}

	public static long getSteamUtilsPointer() {
		return 4;
	}
}
