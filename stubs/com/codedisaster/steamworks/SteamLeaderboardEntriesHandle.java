// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

import java.util.List;

/**
 * The entries of one download, as they stood when it was asked for.
 */
public class SteamLeaderboardEntriesHandle {
	final List<SteamLeaderboardEntry> entries;

	SteamLeaderboardEntriesHandle(List<SteamLeaderboardEntry> entries) {
		this.entries = entries;
	}
}
