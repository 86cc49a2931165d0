/*
 * Keeps the player's persistent settings and progress in memory and moves them to and from libGDX
 * Preferences stores named by the caller. loadSettings and saveSettings mirror each other key by
 * key over the same arrays, so a field added to one needs the same key and bounds in the other.
 * saveGame and loadGame use a second store, the caller's name with "savedgame" appended, to copy
 * run state out of and back into a TileMap and a Player. resetSaveGame empties that store, so a
 * later loadGame finds dungeonLevel 0 and leaves both objects untouched. The constructor must run
 * first because it allocates most of the arrays the loops fill.
 */
package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PlayerProfile {

	boolean useMusic;
	boolean useSFX;
	boolean useFullScreen;
	boolean shownControls;

	int showControllerInfo;
	int lastWhatsNew;
	int controlScheme;
	int highScore;
	int maxLevel;
	int playerSkillLevel=0;

	boolean hasSeenLifeSpring=false;
	boolean[] seenAnimation;
	boolean[] unlockedAchievements;

	/**
	 * Six stick positions; loadSettings falls back to -1 for any index with no stored key.
	 */
	int[] stickX=new int[6];
	int[] stickY=new int[6];

	/**
	 * Loaded with a default of 1 per slot, unlike the other counters, which default to 0.
	 */
	int[] startXPLevel;

	int[] permaCount;

	boolean touchedGunslugsAd;
	/**
	 * Twelve flags; loadSettings forces indices 0 to 4 to true after reading, whatever the store
	 * held for them.
	 */
	boolean[] unlockedClasses;

	boolean fixedStick;

	/**
	 * Fourteen slots each once the constructor has run; a missing key loads as -999.
	 */
	int[] controller1;
	int[] controller2;

	/**
	 * Achievement indexes counted up from 0, so A_BARBARIAN ends at 14; inserting a constant
	 * shifts every later value.
	 */
	public static final int A_UPGRADEDUNGEON = 0;
	public static final int A_REACHLEVEL15 = A_UPGRADEDUNGEON +1;
	public static final int A_BECOMEINVISIBLE = A_REACHLEVEL15 +1;
	public static final int A_ARENAFIGHTER = A_BECOMEINVISIBLE +1;
	public static final int A_GETTHELENS = A_ARENAFIGHTER +1;
	public static final int A_KILLACYCLOPS = A_GETTHELENS +1;
	public static final int A_ACTIVATESTATUE = A_KILLACYCLOPS +1;
	public static final int A_DRINKFROMWELL = A_ACTIVATESTATUE +1;
	public static final int A_BECOMELEVEL10 = A_DRINKFROMWELL +1;
	public static final int A_SLAYMONSTERS = A_BECOMELEVEL10 +1;
	public static final int A_KILLMINOTAUR = A_SLAYMONSTERS +1;
	public static final int A_SAVELOSTSOUL = A_KILLMINOTAUR +1;
	public static final int A_BUYTITANIUM = A_SAVELOSTSOUL +1;
	public static final int A_MAXDUNGEON = A_BUYTITANIUM +1;
	public static final int A_BARBARIAN = A_MAXDUNGEON +1;


	/**
	 * Fifteen entries, the same count as the A_ constants 0 to 14.
	 */
	public final static String[] googleplusAchievements = {"CgkIguKo4-EbEAIQAQ",
			"CgkIguKo4-EbEAIQAg","CgkIguKo4-EbEAIQAw","CgkIguKo4-EbEAIQBA",
			"CgkIguKo4-EbEAIQBQ","CgkIguKo4-EbEAIQBw","CgkIguKo4-EbEAIQCA",
			"CgkIguKo4-EbEAIQCQ","CgkIguKo4-EbEAIQCg","CgkIguKo4-EbEAIQDA",
			"CgkIguKo4-EbEAIQDQ","CgkIguKo4-EbEAIQBg","CgkIguKo4-EbEAIQCw",
			"CgkIguKo4-EbEAIQDg","CgkIguKo4-EbEAIQEw"};


	/**
	 * Array lengths here must be at least the hard-coded loop bounds in loadSettings and
	 * saveSettings (32, 14, 64, 6, 32, 12), or those loops throw ArrayIndexOutOfBoundsException.
	 */
	public PlayerProfile() {

		playerSkillLevel=0;
		hasSeenLifeSpring=false;

		seenAnimation=new boolean[32];
		controller1=new int[14];
		controller2=new int[14];
		unlockedAchievements=new boolean[64];
		startXPLevel=new int[6];
		permaCount=new int[32];
		unlockedClasses=new boolean[12];
	}


	/**
	 * Reads every setting from the named store, each with a default for an absent key, so a first
	 * run on an empty store yields music, sound and full screen on, zero counters, sticks at -1,
	 * controllers at -999 and the first five classes unlocked.
	 */
	public final void loadSettings(String mFileName)
	{
		Preferences prefsEditor = Gdx.app.getPreferences(mFileName);


		useMusic = prefsEditor.getBoolean("usemusic", true);
		useSFX  = prefsEditor.getBoolean("usesfx", true);
		useFullScreen  = prefsEditor.getBoolean("useFullScreen", true);

		showControllerInfo  = prefsEditor.getInteger("showControllerInfo", 0);
		lastWhatsNew = prefsEditor.getInteger("whatsnew", 0);
		controlScheme = prefsEditor.getInteger("controlScheme", 0);


		highScore  = prefsEditor.getInteger("highscore", 0);
		maxLevel  = prefsEditor.getInteger("maxlevel", 0);

		playerSkillLevel  = prefsEditor.getInteger("playerSkillLevel", 0);
		hasSeenLifeSpring  = prefsEditor.getBoolean("hasSeenLifeSpring", false);
		// Keys are the prefix plus the index, for example seenAnimation7 for slot 7; saveSettings
		// must use the same spelling.
		for (int i=0;i<32;i++) {
			seenAnimation[i]  = prefsEditor.getBoolean("seenAnimation"+i, false);
		}

		for (int i=0;i<64;i++) {
			// The key prefix is unlockAchievements, not the field name; changing it would stop
			// stored achievements from being found.
			unlockedAchievements[i]  = prefsEditor.getBoolean("unlockAchievements"+i, false);
		}

		// Counts down from 5 to 0; the order does not matter because each index is read on its
		// own.
		for (int i=6;--i>=0;) {
			stickX[i]  = prefsEditor.getInteger("stickx"+i, -1);
			stickY[i]  = prefsEditor.getInteger("sticky"+i, -1);
		}

		for (int i=14;--i>=0;) {
			controller1[i]  = prefsEditor.getInteger("controller1"+i, -999);
			controller2[i]  = prefsEditor.getInteger("controller2"+i, -999);
		}


		for (int i=0;i<6;i++) {
			startXPLevel[i]  = prefsEditor.getInteger("startxplevel"+i, 1);
		}

		for (int i=0;i<32;i++) {
			permaCount[i] =  prefsEditor.getInteger("permaitem"+i, 0);
		}

		for (int i=0;i<12;i++) {
			unlockedClasses[i] = prefsEditor.getBoolean("unlockedclasses"+i, false);
			// the first five classes are always available
			if (i<5) {
				unlockedClasses[i] = true;
			}
		}

		fixedStick = prefsEditor.getBoolean("fixedstick",false) ;


	}


	/**
	 * Writes the same keys loadSettings reads; the values are only guaranteed to be stored after
	 * the flush at the end.
	 */
	public final void saveSettings(String mFileName)
	{
		Preferences prefsEditor = Gdx.app.getPreferences(mFileName);
		prefsEditor.putBoolean("usemusic", useMusic);
		prefsEditor.putBoolean("usesfx", useSFX);
		prefsEditor.putBoolean("useFullScreen", useFullScreen);

		prefsEditor.putInteger("showControllerInfo", showControllerInfo);
		prefsEditor.putInteger("whatsnew", lastWhatsNew);
		prefsEditor.putInteger("controlScheme", controlScheme);

		prefsEditor.putInteger("highscore", highScore);
		prefsEditor.putInteger("maxlevel", maxLevel);

		prefsEditor.putInteger("playerSkillLevel", playerSkillLevel);
		prefsEditor.putBoolean("hasSeenLifeSpring", hasSeenLifeSpring);
		for (int i=0;i<32;i++) {
			prefsEditor.putBoolean("seenAnimation"+i, seenAnimation[i]);
		}

		for (int i=0;i<64;i++) {
			prefsEditor.putBoolean("unlockAchievements"+i, unlockedAchievements[i]);
		}

		for (int i=6;--i>=0;) {
			prefsEditor.putInteger("stickx"+i, stickX[i]);
			prefsEditor.putInteger("sticky"+i, stickY[i]);
		}

		for (int i=14;--i>=0;) {
			prefsEditor.putInteger("controller1"+i, controller1[i]);
			prefsEditor.putInteger("controller2"+i, controller2[i]);
		}

		for (int i=0;i<6;i++) {
			prefsEditor.putInteger("startxplevel"+i, startXPLevel[i]);
		}
		for (int i=0;i<32;i++) {
			prefsEditor.putInteger("permaitem"+i, permaCount[i]);
		}

		for (int i=0;i<12;i++) {
			prefsEditor.putBoolean("unlockedclasses"+i, unlockedClasses[i]);
		}

		prefsEditor.putBoolean("fixedstick",fixedStick);

		// Without this flush the values put above may not persist across runs.
		prefsEditor.flush();
		prefsEditor = null;

	}


	/**
	 * Snapshots the current run into the savedgame store: the dungeon level, the player's items,
	 * stats and rune, and the world's active quest and its timer.
	 */
	public final void saveGame(String mFileName, TileMap myWorld, Player myPlayer1)
	{
		Preferences prefsEditor = Gdx.app.getPreferences(mFileName+"savedgame");


		// loadGame treats 0 here as no saved run, so a save taken with dungeonLevel 0 is not
		// restored.
		prefsEditor.putInteger("dungeonLevel", myWorld.dungeonLevel);

		prefsEditor.putInteger("hasCloack", myPlayer1.hasCloack);
		prefsEditor.putInteger("hasRegen", myPlayer1.hasRegen);
		prefsEditor.putInteger("hasShield", myPlayer1.hasShield);
		prefsEditor.putInteger("hasShieldMax", myPlayer1.hasShieldMax);
		prefsEditor.putInteger("hasShieldType", myPlayer1.hasShieldType);
		prefsEditor.putBoolean("hasCup", myPlayer1.hasCup);
		prefsEditor.putBoolean("hasLensSecret", myPlayer1.hasLensSecret);

		prefsEditor.putInteger("maxSpeed", myPlayer1.maxSpeed);
		prefsEditor.putInteger("plClass", myPlayer1.plClass);
		prefsEditor.putInteger("plCoins", myPlayer1.plCoins);
		prefsEditor.putInteger("plCyclopEyes", myPlayer1.plCyclopEyes);
		prefsEditor.putInteger("plExperience", myPlayer1.plExperience);
		prefsEditor.putInteger("plHealth", myPlayer1.plHealth);
		prefsEditor.putInteger("plKeys", myPlayer1.plKeys);
		prefsEditor.putInteger("plKillcount", myPlayer1.plKillcount);
		prefsEditor.putInteger("plKillcountShake", myPlayer1.plKillcountShake);

		prefsEditor.putInteger("plLevel", myPlayer1.plLevel);
		prefsEditor.putInteger("plMaxHealth", myPlayer1.plMaxHealth);
		prefsEditor.putInteger("plNextLvlUp", myPlayer1.plNextLvlUp);
		prefsEditor.putInteger("plRune", myPlayer1.plRune);
		prefsEditor.putInteger("plRuneEnergy", myPlayer1.plRuneEnergy);
		prefsEditor.putInteger("plRuneMaxEnergy", myPlayer1.plRuneMaxEnergy);
		prefsEditor.putInteger("plScore", myPlayer1.plScore);

		prefsEditor.putInteger("specialItemBar", myPlayer1.specialItemBar);
		prefsEditor.putInteger("specialItemValue", myPlayer1.specialItemValue);
		prefsEditor.putBoolean("specialItemFill", myPlayer1.specialItemFill);
		prefsEditor.putInteger("plTotalLoot", myPlayer1.plTotalLoot);
		prefsEditor.putInteger("plTotalSlayed", myPlayer1.plTotalSlayed);

		prefsEditor.putBoolean("currentQuest", myWorld.currentQuest);
		prefsEditor.putInteger("currentQuestAmount", myWorld.currentQuestAmount);
		prefsEditor.putInteger("currentQuestCoin", myWorld.currentQuestCoin);
		prefsEditor.putInteger("currentQuestItem", myWorld.currentQuestItem);
		prefsEditor.putInteger("currentQuestPayment", myWorld.currentQuestPayment);
		prefsEditor.putInteger("currentQuestType", myWorld.currentQuestType);
		prefsEditor.putInteger("currentQuestMin", myWorld.currentQuestMin);
		prefsEditor.putInteger("currentQuestSec", myWorld.currentQuestSec);

		prefsEditor.putInteger("permaHiddenInLevel", myWorld.permaHiddenInLevel);
		prefsEditor.flush();
		prefsEditor = null;

	}




	/**
	 * Restores what saveGame wrote, but only when the stored dungeonLevel is above 0; otherwise
	 * dungeonLevel is set to 0 and every other Player and TileMap field keeps its current value.
	 */
	public final void loadGame(String mFileName, TileMap myWorld, Player myPlayer1)
	{
		Preferences prefsEditor = Gdx.app.getPreferences(mFileName+"savedgame");
		myWorld.dungeonLevel = prefsEditor.getInteger("dungeonLevel", 0);


		if (myWorld.dungeonLevel>0) {
			myPlayer1.hasCloack = prefsEditor.getInteger("hasCloack", 0);
			myPlayer1.hasRegen = prefsEditor.getInteger("hasRegen", 0);
			myPlayer1.hasShield = prefsEditor.getInteger("hasShield", 0);
			myPlayer1.hasShieldMax = prefsEditor.getInteger("hasShieldMax", 0);
			myPlayer1.hasShieldType = prefsEditor.getInteger("hasShieldType", 0);
			myPlayer1.hasCup = prefsEditor.getBoolean("hasCup", false);
			myPlayer1.hasLensSecret = prefsEditor.getBoolean("hasLensSecret", false);

			myPlayer1.maxSpeed = prefsEditor.getInteger("maxSpeed", 0);
			myPlayer1.plClass = prefsEditor.getInteger("plClass", 0);
			myPlayer1.plCoins = prefsEditor.getInteger("plCoins", 0);
			myPlayer1.plCyclopEyes = prefsEditor.getInteger("plCyclopEyes", 0);
			myPlayer1.plExperience = prefsEditor.getInteger("plExperience", 0);
			myPlayer1.plHealth = prefsEditor.getInteger("plHealth", 0);
			myPlayer1.plKeys = prefsEditor.getInteger("plKeys", 0);
			myPlayer1.plKillcount = prefsEditor.getInteger("plKillcount", 0);
			myPlayer1.plKillcountShake = prefsEditor.getInteger("plKillcountShake", 0);

			myPlayer1.plLevel = prefsEditor.getInteger("plLevel", 0);
			myPlayer1.plMaxHealth = prefsEditor.getInteger("plMaxHealth", 0);
			myPlayer1.plNextLvlUp = prefsEditor.getInteger("plNextLvlUp", 0);
			myPlayer1.plRune = prefsEditor.getInteger("plRune", 0);
			// setRune runs with the loaded rune before the energy values are read, so the stored
			// plRuneEnergy and plRuneMaxEnergy replace whatever setRune assigned to those fields.
			myPlayer1.setRune(myPlayer1.plRune);
			myPlayer1.plRuneEnergy = prefsEditor.getInteger("plRuneEnergy", 0);
			myPlayer1.plRuneMaxEnergy = prefsEditor.getInteger("plRuneMaxEnergy", 0);
			myPlayer1.plScore = prefsEditor.getInteger("plScore", 0);

			myPlayer1.specialItemBar = prefsEditor.getInteger("specialItemBar", 0);
			myPlayer1.specialItemValue = prefsEditor.getInteger("specialItemValue", 0);
			myPlayer1.specialItemFill = prefsEditor.getBoolean("specialItemFill", false);
			myPlayer1.plTotalLoot = prefsEditor.getInteger("plTotalLoot", 0);
			myPlayer1.plTotalSlayed = prefsEditor.getInteger("plTotalSlayed", 0);

			myWorld.currentQuest = prefsEditor.getBoolean("currentQuest", false);
			myWorld.currentQuestAmount = prefsEditor.getInteger("currentQuestAmount", 0);
			myWorld.currentQuestCoin = prefsEditor.getInteger("currentQuestCoin", 0);
			myWorld.currentQuestItem = prefsEditor.getInteger("currentQuestItem", 0);
			myWorld.currentQuestPayment = prefsEditor.getInteger("currentQuestPayment", 0);
			myWorld.currentQuestType = prefsEditor.getInteger("currentQuestType", 0);
			myWorld.currentQuestMin = prefsEditor.getInteger("currentQuestMin", 0);
			myWorld.currentQuestSec = prefsEditor.getInteger("currentQuestSec", 0);

			myWorld.permaHiddenInLevel = prefsEditor.getInteger("permaHiddenInLevel", 0);

		}
	}

	/**
	 * Discards the saved run by clearing the store; dungeonLevel is removed with it, so loadGame
	 * then reads its default 0 and skips restoring.
	 */
	public final void resetSaveGame(String mFileName)
	{
		Preferences prefsEditor = Gdx.app.getPreferences(mFileName+"savedgame");
		prefsEditor.clear();

		// loadGame does not read this key.
		prefsEditor.putInteger("world", 0);
		prefsEditor.flush();
		prefsEditor = null;
	}


}
