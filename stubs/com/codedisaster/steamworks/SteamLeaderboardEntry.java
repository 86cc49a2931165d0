// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

public class SteamLeaderboardEntry {
	SteamID steamIDUser;
	int score;

	public int getScore() {
		return score;
	}

	public SteamID getSteamIDUser() {
		return steamIDUser;
	}
}
