// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

public class SteamFriends {
	public enum PersonaChange {
		Name
	}

	final SteamFriendsCallback callback;

	public SteamFriends(long pointer, SteamFriendsCallback callback) {
		this.callback = callback;
	}

	public String getPersonaName() {
		return SteamAPI.personaNames.get(SteamAPI.localUser);
	}

	/**
	 * False when the name is already known; otherwise onPersonaStateChange follows.
	 */
	public boolean requestUserInformation(final SteamID steamID, boolean requireNameOnly) {
		if (SteamAPI.personaNames.containsKey(steamID)) {
			return false;
		}
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onPersonaStateChange(steamID, PersonaChange.Name);
			}
		});
		return true;
	}

	public String getFriendPersonaName(SteamID steamID) {
		return SteamAPI.personaNames.get(steamID);
	}
}
