// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

public class SteamID {
	final long id;

	SteamID(long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SteamID && ((SteamID) other).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}
}
