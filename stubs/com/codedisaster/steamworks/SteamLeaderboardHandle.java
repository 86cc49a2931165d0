// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

import java.util.ArrayList;
import java.util.List;

/**
 * One board: its entries, one per user, kept in rank order by its sort method.
 */
public class SteamLeaderboardHandle {
	final SteamUserStats.LeaderboardSortMethod sortMethod;
	final List<SteamLeaderboardEntry> entries = new ArrayList<SteamLeaderboardEntry>();

	SteamLeaderboardHandle(SteamUserStats.LeaderboardSortMethod sortMethod) {
		this.sortMethod = sortMethod;
	}

	boolean isBetter(int score, int than) {
		return sortMethod == SteamUserStats.LeaderboardSortMethod.Ascending ? score < than : score > than;
	}
}
