// Stand-in for the Steam client library (steamworks4j and a running Steam client): a local,
// in-memory replacement with only the members the game calls. See README.md.
package com.codedisaster.steamworks;

import java.util.ArrayList;

/**
 * Works in memory on the boards and achievements in SteamAPI's shared maps; the requests queue
 * their callbacks, which run only at the next SteamAPI.runCallbacks.
 */
public class SteamUserStats {
	public enum LeaderboardUploadScoreMethod {
		KeepBest, ForceUpdate
	}

	public enum LeaderboardDataRequest {
		Global
	}

	public enum LeaderboardSortMethod {
		Ascending, Descending
	}

	public enum LeaderboardDisplayType {
		Numeric
	}

	final SteamUserStatsCallback callback;

	public SteamUserStats(long pointer, SteamUserStatsCallback callback) {
		this.callback = callback;
	}

	public boolean requestCurrentStats() {
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onUserStatsReceived(0, SteamAPI.localUser.id, SteamResult.OK);
			}
		});
		return true;
	}

	/**
	 * Every board the game names is taken to be set up on the server, sorted descending.
	 */
	public void findLeaderboard(String name) {
		// Unlike Steam, which reports found as false for a board that was never made, this stub
		// creates any missing board, sorted descending, and always reports it found.
		findOrCreateLeaderboard(name, LeaderboardSortMethod.Descending, LeaderboardDisplayType.Numeric);
	}

	public void findOrCreateLeaderboard(String name, LeaderboardSortMethod sortMethod, LeaderboardDisplayType displayType) {
		SteamLeaderboardHandle board = SteamAPI.leaderboards.get(name);
		if (board == null) {
			board = new SteamLeaderboardHandle(sortMethod);
			SteamAPI.leaderboards.put(name, board);
		}
		final SteamLeaderboardHandle found = board;
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onLeaderboardFindResult(found, true);
			}
		});
	}

	public void uploadLeaderboardScore(final SteamLeaderboardHandle board, LeaderboardUploadScoreMethod method, final int score) {
		SteamLeaderboardEntry entry = null;
		for (SteamLeaderboardEntry old : board.entries) {
			if (old.steamIDUser.equals(SteamAPI.localUser)) {
				entry = old;
			}
		}
		final int rankPrevious = entry == null ? 0 : board.entries.indexOf(entry) + 1;
		final boolean changed = entry == null || method == LeaderboardUploadScoreMethod.ForceUpdate || board.isBetter(score, entry.score);
		if (changed) {
			board.entries.remove(entry);
			entry = new SteamLeaderboardEntry();
			entry.steamIDUser = SteamAPI.localUser;
			entry.score = score;
			int rank = 0;
			while (rank < board.entries.size() && !board.isBetter(score, board.entries.get(rank).score)) {
				rank++;
			}
			board.entries.add(rank, entry);
		}
		final int rankNew = board.entries.indexOf(entry) + 1;
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onLeaderboardScoreUploaded(true, board, score, changed, rankNew, rankPrevious);
			}
		});
	}

	/**
	 * Global ranks rangeStart to rangeEnd, counted from 1.
	 */
	public void downloadLeaderboardEntries(final SteamLeaderboardHandle board, LeaderboardDataRequest request, int rangeStart, int rangeEnd) {
		int from = Math.max(rangeStart, 1) - 1;
		int to = Math.min(rangeEnd, board.entries.size());
		final SteamLeaderboardEntriesHandle entries = new SteamLeaderboardEntriesHandle(new ArrayList<SteamLeaderboardEntry>(board.entries.subList(Math.min(from, to), to)));
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onLeaderboardScoresDownloaded(board, entries, entries.entries.size());
			}
		});
	}

	public boolean getDownloadedLeaderboardEntry(SteamLeaderboardEntriesHandle entries, int index, SteamLeaderboardEntry entry) {
		if (index < 0 || index >= entries.entries.size()) {
			return false;
		}
		entry.steamIDUser = entries.entries.get(index).steamIDUser;
		entry.score = entries.entries.get(index).score;
		return true;
	}

	public boolean setAchievement(String name) {
		if (!SteamAPI.achievements.contains(name)) {
			SteamAPI.achievements.add(name);
		}
		return true;
	}

	public boolean storeStats() {
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onUserStatsStored(0, SteamResult.OK);
			}
		});
		return true;
	}
}
