package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

/**
 * Screen-level state machine for the game, keyed on the integer GameState. It covers 40 init, 41
 * splash, 42 main menu, 51 map building, 52 pause, 53 character select, 54 options, 55 final
 * score, 56 cutscenes, 57 continue, 58 controls, 59 skill rating, 61 end-of-game choice and 62
 * permanent upgrade. 43 is the state entered whenever play resumes, and this switch has no case
 * for it.
 */
public class myCanvas extends ArcadeCanvas {


	public final boolean isDemo = false;

	// paths to assets
	String assetsRoot = "data/";
	private static final String PROFILEID = "dungeon";
	public String myVersion;

	/**
	 * Profile data for the current player: skill level, unlocks, permanent item counts and
	 * settings.
	 */
	// gameplay-related variables
	PlayerProfile activePlayer;

	public static final int MENU_MAIN = 1;
	public static final int MENU_SETTINGS = 2;
	public static final int INITMAP = 51;
	public static final int INPAUSE = 52;
	public static final int INCHARSELECT = 53;
	public static final int INOPTIONS = 54;
	public static final int INDIED = 55;
	public static final int INANIMATION = 56;
	public static final int INCONTINUE = 57;
	public static final int INCONTROLS = 58;
	public static final int INUPGRADED = 59;
	public static final int INCONTROLLER = 60;
	public static final int INUPSELL = 61;
	public static final int INPERMAUPGRADE = 62;

	// which player/profile is selected
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	// =====================
	// world related vars
	/**
	 * Static, so every myCanvas instance reads the same world state. copyWorld holds the dungeon
	 * level while the player is in a shop or quest room, and is restored on return. tileMap is
	 * 32x32 and indexed x+y*32. A value of 0 is floor and 1 is wall.
	 */
	static TileMap myWorld = new TileMap();
	static TileMap copyWorld = new TileMap();
	/**
	 * Full-screen black overlay alpha (0 to 255) and the value it moves toward, 16 per tick during
	 * cutscenes.
	 */
	int shadeAlpha, shadeTarget;
	int playerStartX, playerStartY;
	int player2StartX, player2StartY;

	// controls
	int joystick1TouchID,joystick1CenterX, joystick1CenterY, joystick1X, joystick1Y;
	int joystick2TouchID,joystick2CenterX, joystick2CenterY, joystick2X, joystick2Y;

	
	static Texture splash;
	int splashFrame;
	boolean splashDone;
	int splashAlpha;
	int splashYSpeed;
	int splashY;

	

	@Override
	public void engineInit(){

		// engineInit must run before init: activePlayer is only created here, and init reads its
		// useFullScreen setting when choosing the display mode.
		splash = new Texture(Gdx.files.internal(assetsRoot + "spl2.png"));
		splashFrame = 0;
		splashDone = false;
		splashAlpha = 0;
		splashY = 0;
		splashYSpeed = -8;

		activePlayer = new PlayerProfile();
		activePlayer.loadSettings(PROFILEID);
		initSounds();
		
		
		GameState = ININIT;
	}

	public void init() {

		// Slots are filled by fixed index, and 0, 12, 14, 20 to 23 and 31 stay null, so drawing
		// from one of those slots has no texture behind it.
		sprites = new Texture[32];

		// Every entity pool is filled with fresh objects up front. Calling init again replaces all
		// of them and drops their state.
		for (int i = fxList.length - 1; i >= 0; i--) {	fxList[i] = new FX(); }
		for (int i = bulletList.length - 1; i >= 0; i--) {	bulletList[i] = new Bullets(); }
		for (int i = monsterList.length - 1; i >= 0; i--) {	monsterList[i] = new Monster(); }
		
		for (int i = roomList.length - 1; i >= 0; i--) {	roomList[i] = new DungeonRoom(); }
		for (int i = spriteList.length - 1; i >= 0; i--) {	spriteList[i] = new Spriter(); }
		for (int i = copyMonsterList.length - 1; i >= 0; i--) {	copyMonsterList[i] = new Monster(); }
		
		// The count of 16 is written here by hand and fills indices 15 down to 0. It must match
		// the length of avatarList.
		int i = 16;
		while (--i >= 0) {
			avatarList[i] = new Avatar();
		}
		
		// Current and target start equal, so the achievement popup stays put until a new target is
		// set.
		popAchievementY = -24;
		popAchievementYTarget = -24;

		sprites[1] = new Texture(Gdx.files.internal(assetsRoot + "fx.png"));
		sprites[2] = new Texture(Gdx.files.internal(assetsRoot + "t02.png"));
		sprites[3] = new Texture(Gdx.files.internal(assetsRoot + "a01.png"));
		sprites[4] = new Texture(Gdx.files.internal(assetsRoot + "joystick.png"));
		sprites[5] = new Texture(Gdx.files.internal(assetsRoot + "speech.png"));
		
		
		sprites[6] = new Texture(Gdx.files.internal(assetsRoot + "m01.png"));
		sprites[7] = new Texture(Gdx.files.internal(assetsRoot + "m02.png"));
		sprites[8] = new Texture(Gdx.files.internal(assetsRoot + "m03.png"));
		sprites[9] = new Texture(Gdx.files.internal(assetsRoot + "m04.png"));
		sprites[10] = new Texture(Gdx.files.internal(assetsRoot + "m01b.png"));
		sprites[11] = new Texture(Gdx.files.internal(assetsRoot + "m05.png"));
		
		sprites[13] = new Texture(Gdx.files.internal(assetsRoot + "lights.png"));
		
		
		sprites[15] = new Texture(Gdx.files.internal(assetsRoot + "player.png"));
		sprites[16] = new Texture(Gdx.files.internal(assetsRoot + "playerknight.png"));
		sprites[17] = new Texture(Gdx.files.internal(assetsRoot + "playerrogue.png"));
		sprites[18] = new Texture(Gdx.files.internal(assetsRoot + "playerwiz.png"));
		sprites[19] = new Texture(Gdx.files.internal(assetsRoot + "playercloacked.png"));

		sprites[24] = new Texture(Gdx.files.internal(assetsRoot + "pclogo.png"));
		sprites[25] = new Texture(Gdx.files.internal(assetsRoot + "uipcfont.png"));
		sprites[26] = new Texture(Gdx.files.internal(assetsRoot + "uiinputsetup.png"));
		sprites[27] = new Texture(Gdx.files.internal(assetsRoot + "uiachievements.png"));
		
		sprites[28] = new Texture(Gdx.files.internal(assetsRoot + "uigame.png"));
		sprites[29] = new Texture(Gdx.files.internal(assetsRoot + "logo.png"));
		sprites[30] = new Texture(Gdx.files.internal(assetsRoot + "uiback.png"));
		
	

		joystick1CenterX=-99;
		joystick1CenterY=-99;
		joystick1TouchID=-1;
		joystick2CenterX=-1;
		joystick2CenterY=-1;
		joystick2TouchID=-1;

		playSound(FX_SPLASH);

		// worldTicks is reset before the state change, so the next state counts from zero.
		worldTicks=0;
		GameState = INSPLASH;
		
		// Uses the saved full-screen choice at a fixed 1080 by 720.
		setDisplayMode(1080, 720, activePlayer.useFullScreen);

	}
	

	/**
	 * Always true: this build assumes there is no touch screen.
	 */
	public boolean isNoTouchScreen() { return true; }
	

	int menuMode;
	int menuState;
	int menuSelected;
	int	nextState;
	int	menuSelectedChar;
	int	menuSelectedChar2;
	
	int menuFlagFrame;
	int menuFlagDelay;
	int menuFlagFrame2;
	int menuFlagDelay2;
	/**
	 * Step counter for building a map in state 51. Callers set -1 to start a fresh build.
	 */
	int initmapState=0;
	boolean	menuReadyPlayer1, menuReadyPlayer2;

	int popAchievementID;
	int popAchievementY, popAchievementYTarget, popAchievementDelay=0;

	int statusBarY, statusBarTarget;
	int menuWorldX, menuTargetX, menuWorldY, menuTargetY;
	int menuAlpha, menuAlphaTarget, menuAlphaDelay;
	
	StringBuffer hintMessage;
	boolean	showHint;

	/**
	 * Fixed pools, static so every myCanvas instance shares them. Every slot must hold an object
	 * before GameLoop or destroyMap run, since slots are dereferenced without null checks.
	 */
	static FX[] fxList = new FX[128];
	/**
	 * monsterList and copyMonsterList are copied index by index, so both must keep the same
	 * length.
	 */
	static Monster[] monsterList = new Monster[512];
	static Bullets[] bulletList = new Bullets[512];
	/**
	 * Entries are reused for every level and must be allocated before a generator runs.
	 * generateCave rewrites only as many as it manages to carve, so later entries keep an older
	 * layout. roomID counts the rooms in use. generatePaths reads roomList[0..roomID-1], so roomID
	 * must not exceed 12.
	 */
	static DungeonRoom[] roomList = new DungeonRoom[12];
	static Spriter[] spriteList = new Spriter[512];

	/**
	 * Same length as monsterList, so each monster slot has a matching copy slot.
	 */
	static Monster[] copyMonsterList = new Monster[512];
	/**
	 * Six digit slots filled by setDigits, read with slot 0 as the leading digit. The loops skip
	 * leading zeros but never slot 5, so zero prints as a single 0 and at most six digits appear.
	 */
	static int[] digitsBoard = new int[6];
	// intro
	int animAge, animWorld, animScene, animCounter, animShakecount;
	
	static Avatar[] avatarList = new Avatar[16];
	
	

	int animAgeSkipCounter;
	int tile;
	// generic temp-vars
	/**
	 * tx, ty, foundFirst, dest and src are static scratch state shared between all instances.
	 * Every generator, spawnMonster and drawing block sets them right before use, so nothing
	 * carries over between calls. foundFirst must be set false before each digit loop. addItem and
	 * addPermaItem leave tx and ty at 0, so read them before calling either. removeFog declares a
	 * local tx that hides this field.
	 */
	static int tx, ty, tx2;
	static boolean foundFirst;
	/**
	 * Shared scratch rectangles, set immediately before each drawBitmap or addSprite.
	 */
	static Rect dest = new Rect();
	static Rect src = new Rect();
	
	
	
	
	
	Sound FX_SPLASH;

	float	percent;

	Music myGameMusic;
	Music myShopMusic;
	Music myGameOver;


	/*
	 * Initial new game data
	 * 
	 * menuSelectedChar		- selected player class (player1)
	 * menuSelectedChar2	- selected player class (player2). Only used when isCoop is true;
	 * 
	 * startXPLevel		- tells with which base XP level the selected class starts 
	 * 
	 * isCoop			- is it a 2-player action?
	 * 
	 */
	public final void initNewGame(boolean ContinueGame) {

		// Only the targets change here; the current volumes are left as they are.
		mainMusicTarget = 0.7f;
		shopMusicTarget = 0f;
		myWorld.inContinue = ContinueGame;
		if (!ContinueGame) {
			
				myPlayer.newLife();			// reset/init the player
				myPlayer.playerID = 1;
				myPlayer.plClass = menuSelectedChar-1;
				myPlayer.setMaxHealth();
				myPlayer.lastPlayer = false;
				myPlayer.plLevel = activePlayer.startXPLevel[menuSelectedChar];
				
				if (myWorld.isCoop) {
					myPlayer2.newLife();
					myPlayer2.playerID = 2;
					myPlayer2.plClass = menuSelectedChar2-1;
					myPlayer2.setMaxHealth();
				}

				// This is set on player2 as well, whether or not the game is coop.
				if (activePlayer.permaCount[8] > 0) {
					myPlayer.hasRingofFire = true;
					myPlayer2.hasRingofFire = true;
				}		
			
				myWorld.dungeonLevel = 1;
				myWorld.nextLevel = 1;
				
				// add starting dungeonlevels to go through
				myWorld.dungeonLevel += activePlayer.permaCount[7]*2;
				myWorld.nextLevel = myWorld.dungeonLevel;

				
				// determine in which level the hidden skillpoint will appear
				if (activePlayer.startXPLevel[myPlayer.plClass+1] < 1) {
					activePlayer.startXPLevel[myPlayer.plClass+1] = 1;
				}
				// The range scales with level and perma count. For example, level 2 and permaCount
				// 3 give 4*2 + getRandom(2*(3+1)), which is 8 + getRandom(8).
				myWorld.permaHiddenInLevel = (4*activePlayer.startXPLevel[myPlayer.plClass+1])+(getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1] + 1)));
				myWorld.permaUpgrade = false;
		}
		else {
			// A continued run keeps the saved dungeonLevel and only re-enters it. Only player1's
			// visibility and ID are restored here.
			myWorld.nextLevel = myWorld.dungeonLevel;

			myPlayer.visible = true;
			myPlayer.playerID = 1;
		}
		
		// adjust the max dungeon-level based on player-skilllevel
		myWorld.maxDungeonLevel = activePlayer.playerSkillLevel*5;
		if (myWorld.maxDungeonLevel < 5) {
			myWorld.maxDungeonLevel = 5;
		}
		if (myWorld.maxDungeonLevel > 50) {
			myWorld.maxDungeonLevel = 50;
		}
		
		myWorld.inAvatar = false;
		myWorld.inShop = false;
		myWorld.inQuest = false;
		myWorld.inSpecialDungeon = 0;
		myWorld.isInSecret = false;
		myWorld.shakeCountDown = 0;
		myWorld.displayW = lowDisplayW;
		myWorld.displayH = lowDisplayH;
		
		myWorld.triggersSet = false;
		
		
		myWorld.currentQuest = false;
		myWorld.questDone = false;
		
		setDigits(myWorld.dungeonLevel, digitsBoard);

		// player sprite sheets: slot 0 for player1, slot 12 for player2; a previous game's are
		// released first
		if (sprites[0] != null) {
			sprites[0].dispose();
		}
		if (sprites[12] != null) {
			sprites[12].dispose();
		}
		switch (myPlayer.plClass) {
			case 1: sprites[0] = new Texture(Gdx.files.internal(assetsRoot+"playerknight.png")); break;
			case 2:	sprites[0] =  new Texture(Gdx.files.internal(assetsRoot+"playerwiz.png")); break;
			case 3: sprites[0] =  new Texture(Gdx.files.internal(assetsRoot+"playerrogue.png")); break;
			case 4: sprites[0] =  new Texture(Gdx.files.internal(assetsRoot+"playerbarbarian.png")); break;
			default: sprites[0] =  new Texture(Gdx.files.internal(assetsRoot+"player.png")); break;
		}
		// When both players pick the same class, player2 gets the "2" sheet so the two can be told
		// apart. The barbarian has no second sheet, so both use the same image. This sheet is
		// loaded even in a solo game.
		switch (myPlayer2.plClass) {
			// A matching class picks the alternate sheet; a different class uses the normal one.
			case 1:	if (myPlayer.plClass == myPlayer2.plClass) {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerknight2.png"));
					}
					else {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerknight.png"));
					}
					break;
			case 2:	if (myPlayer.plClass == myPlayer2.plClass) {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerwiz2.png"));
					}
					else {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerwiz.png"));
					}
					break;
			case 3:	if (myPlayer.plClass == myPlayer2.plClass) {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerrogue2.png"));
					}
					else {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerrogue.png"));
					}
					break;
			case 4:	sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"playerbarbarian.png")); break;
			default: if (myPlayer.plClass == myPlayer2.plClass) {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"player2.png"));
					}
					else {
						sprites[12] =  new Texture(Gdx.files.internal(assetsRoot+"player.png"));
					}
					break;
		}


		// The state is switched only after every world field above is reset.
		GameState = INITMAP;
		initmapState = -1;
	}

	
	public final void questDone() {
		// The questDone flag makes the reward pay out once, even if this is called again.
		if (!myWorld.questDone) {
			fxAdd(myPlayer.x, myPlayer.y, FX.fLVLUP, 1);
			playSound(FX_QUEST);

			// Every reward goes to player1 only. An unlisted coin value grants nothing, but the
			// quest is still marked done.
			switch(myWorld.currentQuestCoin) {
				case 0:
					myPlayer.plCoins += myWorld.currentQuestPayment;
				break;

				case 1:
					myPlayer.setShield(0);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 13);
					playSound(FX_SHINE);

				break;
				case 2:
					myPlayer.addKey(myWorld);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 11);
					playSound(FX_SHINE);
					
				break;

				case 3:
					myPlayer.addHealth(99);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 6);
					playSound(FX_SHINE);
					
				break;

				case 4:
					myPlayer.addExperience(80);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 5);
					playSound(FX_SHINE);
					
				break;
				case 5:
					myPlayer.setShield(1);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 14);
					playSound(FX_SHINE);
					
				break;

				case 6:
					myPlayer.hasCloack = 48;
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 8);
					playSound(FX_SHINE);
					
				break;

				case 7:
					myPlayer.setRune(1);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 9);
					playSound(FX_SHINE);
					
				break;

				case 8:
					myPlayer.setRune(2);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 10);
					playSound(FX_SHINE);
					
				break;

				case 9:
					myPlayer.setShield(2);
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 15);
					playSound(FX_SHINE);
					
				break;

				case 10:
					myPlayer.hasCup = true;
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 12);
					playSound(FX_SHINE);
					
				break;
				case 11:
					myPlayer.hasLensSecret = true;
					fxAdd(myPlayer.x, myPlayer.y-18, FX.fSHINETWIRL, 16);
					playSound(FX_SHINE);
					
				break;


			}		// end quest-reward switch
			// These are cleared after the reward so the quest cannot be taken or paid again.
			myWorld.currentQuest = false;
			myWorld.questDone = true;
		}
	}
	
	
	public final void InitMenu() {
		// prepare all the data for the menu to work correctly	

		paused = false;
		menuMode = MENU_MAIN;
	
		menuState = -1;
		nextState = -1;
		
		
		myWorld.isCoop = false;
		
		// With a keyboard, the first entry is highlighted. Otherwise -1 leaves nothing selected.
		if (keyBoardOut) {
			menuSelected = 0;
		}
		else {
			menuSelected = -1;
		}
		GameState = INMENU;
		
		statusBarY = 0;
		statusBarTarget = 0;
		
		worldTicks = 0;
		menuState = 1;
		
		// The fullscreen state is copied into the profile before saving so the next launch
		// restores it.
		activePlayer.useFullScreen = isFullScreen;
		activePlayer.saveSettings(PROFILEID);

		// The two flags start on random frames with different delays so they don't animate in
		// step.
		menuFlagFrame = getRandom(6);
		menuFlagDelay = 2;
		menuFlagFrame2 = getRandom(6);
		menuFlagDelay2 = 0;
		// The menu plays only the shop track. Main volume 0 keeps playBackground from starting the
		// game track.
		shopMusicVolume = 0.7f;
		mainMusicVolume = 0f;
		playBackground();
	}
	
	public final void initCharSelect() {
		myWorld.worldOffsetX = 0;
		myWorld.worldOffsetY = 0;
		
		// The previous map is cleared before the character-select effect is added.
		destroyMap();
		fxAdd(0, 16, FX.fEXITSIGN, 5);
		GameState = INCHARSELECT;
		menuReadyPlayer1 = false;
		menuReadyPlayer2 = false;
	}
	
	
	
	public final void initPauseMenu() {
		

		shadeTarget = 255;
		nextState = INPAUSE;
		// With a keyboard, entry 1 is preselected. Otherwise -1 leaves nothing selected.
		if (keyBoardOut) {
			menuSelected = 1;
		}
		else {
			menuSelected = -1;
		}
	}
	
	// =============================
	
	public int ghoulShootDone = 0;

	/**
	 * Targets switch between 0.7 and 0.0 when moving between dungeon and shop or quest rooms. The
	 * volumes are separate current values.
	 */
	// MUSIC CROSSFADER
	public float mainMusicVolume = 0.7f;
	public float shopMusicVolume = 0f;
	public float mainMusicTarget = 0.7f;
	public float shopMusicTarget = 0f;
	Sound FX_SHOOT;
	Sound FX_POTION;
	Sound FX_PICKUP, FX_PICKUP2, FX_PICKUP3;
	Sound FX_SPAWN;
	Sound FX_LEVELUP;
	Sound FX_ORB;
	Sound FX_HIT;
	Sound FX_TELEPORT;
	Sound FX_EXPLODEBIG;
	Sound FX_COIN;
	Sound FX_VANISH;
	Sound FX_EXPLODE;
	Sound FX_CHAT;
	Sound FX_SECRET;
	Sound FX_ACHIEVE;
	Sound FX_QUEST;
	Sound FX_LIGHTNING;
	Sound FX_FIRE;
	Sound FX_SWITCH;
	Sound FX_BLIP;
	Sound FX_CHAT1;
	Sound FX_CHAT2;
	Sound FX_SHINE;
	Sound FX_GHOULSHOOT;
	Sound FX_GHOULSHOOT2;
	Sound FX_ELFTODIE;
	Sound FX_WARRIORTODIE;
	Sound FX_WIZARDTODIE;
	Sound FX_VALKYRIETODIE;
	Sound FX_OUCH1;
	Sound FX_OUCH2;
	Sound FX_FOUCH1;
	Sound FX_FOUCH2;
	Sound FX_ELFSECRET;
	Sound FX_WARRIORSECRET;
	Sound FX_WIZARDSECRET;
	Sound FX_VALSECRET;
	Sound FX_BAT;
	Sound FX_GHOST;
	Sound FX_STATUE;

	Sound FX_SOUNDCOUNT;
	
	private void initSounds() {
		String root = "data/audio/";
		
		FX_SPLASH = Gdx.audio.newSound(Gdx.files.internal(root+"fxsplash.ogg"));
		FX_SHOOT = Gdx.audio.newSound(Gdx.files.internal(root+"fxshoot.ogg"));
		FX_PICKUP = Gdx.audio.newSound(Gdx.files.internal(root+"fxpickup.ogg"));
		FX_PICKUP2 = Gdx.audio.newSound(Gdx.files.internal(root+"fxpickup2.ogg"));
		FX_PICKUP3 = Gdx.audio.newSound(Gdx.files.internal(root+"fxpickup3.ogg"));
		FX_HIT = Gdx.audio.newSound(Gdx.files.internal(root+"fxhit2.ogg"));
		FX_POTION = Gdx.audio.newSound(Gdx.files.internal(root+"fxpotion.ogg"));
		FX_SPAWN = Gdx.audio.newSound(Gdx.files.internal(root+"fxspawn.ogg"));
		FX_LEVELUP = Gdx.audio.newSound(Gdx.files.internal(root+"fxlevelup.ogg"));
		FX_ORB = Gdx.audio.newSound(Gdx.files.internal(root+"fxorb.ogg"));
		FX_TELEPORT = Gdx.audio.newSound(Gdx.files.internal(root+"fxteleport.ogg"));
		FX_EXPLODEBIG = Gdx.audio.newSound(Gdx.files.internal(root+"fxexplode2.ogg"));
		FX_COIN = Gdx.audio.newSound(Gdx.files.internal(root+"fxcoin.ogg"));
		FX_VANISH = Gdx.audio.newSound(Gdx.files.internal(root+"fxvanish.ogg"));
		FX_EXPLODE = Gdx.audio.newSound(Gdx.files.internal(root+"fxexplode.ogg"));
		FX_CHAT = Gdx.audio.newSound(Gdx.files.internal(root+"fxchat.ogg"));
		FX_SECRET = Gdx.audio.newSound(Gdx.files.internal(root+"fxsecret.ogg"));
		FX_ACHIEVE = Gdx.audio.newSound(Gdx.files.internal(root+"fxachieve.ogg"));
		FX_QUEST = Gdx.audio.newSound(Gdx.files.internal(root+"fxquest.ogg"));
		FX_LIGHTNING = Gdx.audio.newSound(Gdx.files.internal(root+"fxlightning.ogg"));
		FX_FIRE = Gdx.audio.newSound(Gdx.files.internal(root+"fxfire.ogg"));
		FX_SWITCH = Gdx.audio.newSound(Gdx.files.internal(root+"fxswitch.ogg"));
		FX_BLIP = Gdx.audio.newSound(Gdx.files.internal(root+"fxblip.ogg"));
		FX_CHAT1 = Gdx.audio.newSound(Gdx.files.internal(root+"fxchat1.ogg"));
		FX_CHAT2 = Gdx.audio.newSound(Gdx.files.internal(root+"fxchat2.ogg"));
		FX_SHINE = Gdx.audio.newSound(Gdx.files.internal(root+"fxshine.ogg"));
		FX_GHOULSHOOT = Gdx.audio.newSound(Gdx.files.internal(root+"fxghoulshoot.ogg"));
		FX_GHOULSHOOT2 = Gdx.audio.newSound(Gdx.files.internal(root+"fxghoulshoot2.ogg"));

		FX_ELFTODIE = Gdx.audio.newSound(Gdx.files.internal(root+"elftodie.ogg"));
		FX_WARRIORTODIE = Gdx.audio.newSound(Gdx.files.internal(root+"warriordie.ogg"));
		FX_WIZARDTODIE = Gdx.audio.newSound(Gdx.files.internal(root+"wizarddie.ogg"));
		FX_VALKYRIETODIE = Gdx.audio.newSound(Gdx.files.internal(root+"valkyriedie.ogg"));

		FX_OUCH1 = Gdx.audio.newSound(Gdx.files.internal(root+"ouch.ogg"));
		FX_OUCH2 = Gdx.audio.newSound(Gdx.files.internal(root+"ouch2.ogg"));

		FX_FOUCH1 = Gdx.audio.newSound(Gdx.files.internal(root+"femouch.ogg"));
		FX_FOUCH2 = Gdx.audio.newSound(Gdx.files.internal(root+"femouch2.ogg"));

		FX_ELFSECRET = Gdx.audio.newSound(Gdx.files.internal(root+"elfsecret.ogg"));
		FX_WARRIORSECRET = Gdx.audio.newSound(Gdx.files.internal(root+"warsecret.ogg"));
		FX_WIZARDSECRET = Gdx.audio.newSound(Gdx.files.internal(root+"wizsecret.ogg"));
		FX_VALSECRET = Gdx.audio.newSound(Gdx.files.internal(root+"valsecret.ogg"));


		FX_BAT = Gdx.audio.newSound(Gdx.files.internal(root+"fxbat.ogg"));
		FX_GHOST = Gdx.audio.newSound(Gdx.files.internal(root+"fxghost.ogg"));
		FX_STATUE = Gdx.audio.newSound(Gdx.files.internal(root+"fxstatue.ogg"));

		
		// music
		myGameMusic = Gdx.audio.newMusic(Gdx.files.internal(assetsRoot+"audio/tune1.ogg"));
		myShopMusic = Gdx.audio.newMusic(Gdx.files.internal(assetsRoot+"audio/tune2.ogg"));
		myGameOver = Gdx.audio.newMusic(Gdx.files.internal(assetsRoot+"audio/tune3.ogg"));
		
		// Shop and game tracks loop, and the game-over track plays once.
		myShopMusic.setLooping(true);
		myGameMusic.setLooping(true);
	}
	
	public void playSound(Sound soundid) {
	    // The sound-effects setting is checked on every call, so turning it off takes effect at
	    // once.
	    if (activePlayer.useSFX) {
	    	soundid.play(1f);
	    }
	}
	
	public void stopAllSounds() {
		// Only the game track is stopped. Shop and game-over music keep their state.
		if (myGameMusic != null) {
			myGameMusic.stop();
		}
	}

	
	public void playBackground() {
		// music 
		if (activePlayer.useMusic) {
			// A track is set to its volume but not started when that volume is 0. Nothing happens
			// if music is turned off in the profile.
			myShopMusic.setVolume(shopMusicVolume);
			if (shopMusicVolume != 0) {
				myShopMusic.play();
			}
			
			myGameMusic.setVolume(mainMusicVolume);
			if (mainMusicVolume != 0) {
				myGameMusic.play();
			}
		}
		
	}

	public void stopBackground() {
		// Pause rather than stop keeps the play position for a later resume. The volumes are
		// zeroed only when music is enabled.
		if (activePlayer.useMusic) {
			shopMusicVolume = 0f;
			mainMusicVolume = 0f;
			if ((myGameMusic != null) && (myGameMusic.isPlaying())) {
				myGameMusic.pause();
			}
			if ((myShopMusic != null) && (myShopMusic.isPlaying())) {
				myShopMusic.pause();
			}
		}
	}
	
	
	/**
	 * Runs one tick per call. Input handling and drawing for the current GameState happen in the
	 * same pass, so each case reads controls and issues its draw calls together. A state change
	 * made here shows up on the next call. The mouse cursor and the achievement popup are drawn
	 * last so they sit on top of every screen.
	 */
	@Override
	public final void LogicLoop() {

		// erase touch info
		touchX = -1;
		touchY = -1;
		// touchX and touchY stay at -1 unless the first finger is down, so every touch hit test at
		// non-negative coordinates fails on frames without a touch.
		if ((mTouchX[0] >= 0) && (mTouchY[0] >= 0)) {
			// Scales physical touch positions to the low-resolution canvas through a percentage.
			// For example, with displayH 720, lowDisplayH 180 and a touch at y 360: 100 / 720 *
			// 360 = 50 percent, times 1.8 gives 90. The float cast keeps the division from
			// truncating.
			touchY = (lowDisplayH / 100.0f) * ((100.0f / displayH) * mTouchY[0]);
			touchX = (lowDisplayW / 100.0f) * ((100.0f / displayW) * mTouchX[0]);
		}
		
		int xi, yi;
		
		switch (GameState) {
		
		case ININIT: {
			init();
		} break;
		
		case INSPLASH: {
			// splash screen
			drawPaint(255, 255, 255, 255);
			
			// adjust splash alpha
			setAlpha(splashAlpha);
			
			// The splash fades in by 32 per tick, clamped to 255, e.g. 0, 32, ..., 224, then 256
			// clamped to 255 after 8 ticks.
			if ((!splashDone) || (splashAlpha < 255)) {
				splashAlpha = splashAlpha + 32;
				if (splashAlpha > 255) {
					splashAlpha = 255;
				}
			}
			
			// is splash done flapping the wings?
			if (!splashDone) {
				// The wing animation steps 16 pixels per tick along a 16-pixel-wide strip. It ends
				// only when splashFrame equals 96 exactly, so it must start at a multiple of 16 no
				// higher than 80. Otherwise splashDone is never set and the menu is never reached.
				splashFrame = splashFrame + 16;
				
				if (splashFrame == 96) {
					splashFrame = 0;
					splashDone = true;
				}
			}
			
			// do splash sliding down
			if (splashYSpeed < 6) {
				splashYSpeed++;
			}
			
			// Falling speed grows by 1 up to 6. On reaching y 0 the speed flips and halves, e.g. 6
			// becomes -3, giving a small bounce that dies out.
			splashY = splashY + splashYSpeed;
			if (splashY >= 0) {
				splashY = 0;
				splashYSpeed = - (splashYSpeed >> 1);
			}
			
			// The 16 by 16 source frame is drawn at 72 by 72, centred horizontally and raised 48
			// pixels above the middle.
			tx = (lowDisplayW >> 1) - 36;
			ty = (lowDisplayH >> 1) - 48 + splashY;
			dest.set(tx, ty, tx + 72, ty + 72);
			src.set(splashFrame, 0, splashFrame + 16, 16);
			drawBitmap(splash, src, dest);
			
			tx = (lowDisplayW >> 1) - 61;
			ty = (lowDisplayH >> 1) + 30;
			dest.set(tx, ty, tx + 122, ty + 26);
			src.set(0, 16, 122, 42);
			drawBitmap(splash, src, dest);
			
			// splash done: continue to the menu
			if ((worldTicks > 48) && (splashDone)) {
				// The splash texture is disposed here. Drawing state 41 again afterwards would use
				// a disposed texture, so the menu must be entered in this same tick.
				splash.dispose();
				
				if (isDesktop) {
					initSteam();
				}
				
				// upload highscore
				uploadHighscore(activePlayer.highScore);
				
				// InitMenu runs before the menu hero is picked, so the picks below are not
				// overwritten by the menu setup.
				InitMenu();
				
				// set myPlayer image in charselect images
				menuSelectedChar = 1 + getRandom(4);
				// Player 2 starts on the same hero as player 1, wrapping to 1 if that value is
				// above 4. Player 2 can only choose heroes 1 to 4.
				menuSelectedChar2 = menuSelectedChar;
				if (menuSelectedChar2 > 4) {
					menuSelectedChar2 = 1;
				}
				
				// force init avatars
				initAnimation(1);
			}
		} break;
		
		case INMENU: {
			// main menu
			statusBarTarget = 0;
			
			drawPaint(255,0,0,0);
			
			// draw background
			tx = (320 - lowDisplayW) >> 1;
			// The background is 320 pixels wide and is cropped around its middle, e.g. a 240-wide
			// canvas reads source x 40 to 280.
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);

			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				// Setting the lock makes one press move the cursor one step. The lock has to be
				// released elsewhere before the direction is read again.
				controller1.leftLocked = true;
				if (menuSelected > 0) {
					menuSelected--;
					playSound(FX_SPAWN);
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 1) {
					menuSelected++;
					playSound(FX_SPAWN);
				}
			}
			
			// Eases the bar toward the target by half the remaining distance per tick. From -57 it
			// reads -29, -15, -8, -4, -2, then -1.
			if (statusBarY < statusBarTarget) {
				statusBarY = statusBarY + ((statusBarTarget - statusBarY)>>1);
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 39);
			src.set(0, 0, 113, 39);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			// The flag has 7 frames (0 to 6), each 7 pixels tall, so frame 3 reads source y 176 to
			// 183.
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				// The frame changes every third tick (delay 2, 1, 0), one cycle taking 21 ticks.
				// This screen steps the frames downwards, while character select and options step
				// them upwards.
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}
			
			
			// render heroes
			tx = (lowDisplayW >> 1) - 56;
			ty = 45;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);

			tx = tx + 17;
			ty = ty + 29;

			dest.set(tx, ty, tx + 13, ty + 12);
			// The four heroes use different periods (32, 24, 20, 48) so they blink out of step. In
			// the second half of each period a random roll mostly picks one row and sometimes a
			// third.
			if (worldTicks % 32 <= 16) {
				src.set(0, 96, 13, 108);
			} else {
				if (getRandom(64) <= 56) {
					src.set(0, 84, 13, 96);
				} else {
					src.set(0, 108, 13, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 24 <= 12) {
				src.set(13, 96, 26, 108);
			} else {
				if (getRandom(64) <= 60) {
					src.set(13, 84, 26, 96);
				} else {
					src.set(13, 108, 26, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 21;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 20 <= 10) {
				src.set(26, 96, 39, 108);
			} else {
				if (getRandom(64) <= 54) {
					src.set(26, 84, 39, 96);
				} else {
					src.set(26, 108, 39, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(39, 96, 52, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(39, 84, 52, 96);
				} else {
					src.set(39, 108, 52, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
		
			// show skill rating
			if (activePlayer.playerSkillLevel > 0) {
				// The skill row only appears once the profile has a skill level above 0.
				tx = (lowDisplayW >> 1) - 58;
				ty = 42;
				dest.set(tx, ty, tx + 72, ty + 5);
				src.set(244, 134, 316, 139);
				drawBitmap(sprites[1], src, dest);
				renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			}
			
			// show active control schemes...
			tx = (lowDisplayW >> 1) - 52;
			ty = 153;
			dest.set(tx, ty, tx + 104, ty + 5);
			src.set(0, 90, 104, 95);
			drawBitmap(sprites[26], src, dest);
			
			// darken area
			setARGB(128,0,0,0);
			ty = 100;
			fillRect(0,ty, lowDisplayW, 20);
			
			// reset alpha
			setAlpha(255);
			
			// control hints, depending on controllers found
			if (controllersFound <= 0) {
				// Without controllers the keyboard hint is shown with a dimmed second line. With
				// controllers a single controller hint is shown.
				tx = (lowDisplayW >> 1) - 60;
				ty = 104;
				dest.set(tx, ty, tx + 119, ty + 5);
				src.set(0, 84, 119, 89);
				drawBitmap(sprites[26], src, dest);
				
				ty = ty + 7;
				setAlpha(140);
				tx = (lowDisplayW >> 1) - 48;
				dest.set(tx, ty, tx + 97, ty + 5);
				src.set(26, 118, 123, 123);
				drawBitmap(sprites[26], src, dest);
				ty = ty + 14;
				setAlpha(255);
			} else {
				tx = (lowDisplayW >> 1) - 28;
				ty = 104;
				dest.set(tx, ty, tx + 57, ty + 11);
				src.set(128, 0, 185, 11);
				drawBitmap(sprites[26], src, dest);
			}
			
			/////////////////////////////
			/// PLAY
			tx = 16;
			// The touch area for PLAY is 40 by 16, larger than the 22 by 5 label.
			ty = lowDisplayH - 19;
			dest.set(tx, ty, tx + 22, ty + 5);
			src.set(137, 38, 159, 43);
			drawBitmap(sprites[28], src, dest);
			
			// The touch test and the controller test share one branch. Only the input that fired
			// is consumed: touchReleased is cleared for a tap, or the X lock is set for a button.
			if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 40) && (touchY <= ty + 16)) ||
					((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked))
					) {
				if (!controller1.BUTTON_X) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Xlocked = true;
				}
				
				playSound(FX_CHAT);
				// Character select is prepared first, so when no save exists (dungeon level stays
				// 0) the player simply lands there.
				initCharSelect();
				
				// load savegame
				activePlayer.loadGame(PROFILEID, myWorld, myPlayer);
				
				// continue a saved game
				if (myWorld.dungeonLevel > 0) {
					// If the save sits on the level holding the hidden item, that item moves at
					// least 4 levels further on. The extra random range grows with the class start
					// level times (permaCount + 1). startXPLevel and permaCount are indexed by
					// hero number 1 to 5, which is plClass + 1.
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
					
					initNewGame(true);
					
					// A saved run goes to the continue screen (57) instead of character select.
					GameState = INCONTINUE;
				}
			}
			
			/////////////////////////////
			/// OPTIONS
			tx = lowDisplayW - 50;
			ty = lowDisplayH - 25;
			dest.set(tx, ty, tx + 34, ty + 11);
			src.set(218, 32, 252, 43);
			drawBitmap(sprites[28], src, dest);
			
			// OPTIONS is opened by tap or button A, and it sets the A lock when A fired.
			if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 40) && (touchY <= ty + 16)) ||
					((controller1.BUTTON_A) && (!controller1.BUTTON_Alocked))
					) {
				if (!controller1.BUTTON_A) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Alocked = true;
				}
				
				playSound(FX_CHAT);
				// The options screen reuses menuSelectedChar as its cursor (0 music, 1 sound, 2
				// and 3 for the last entries), so it starts on music.
				menuSelectedChar = 0;
				menuSelected = 0;
				myWorld.worldOffsetX = 0;
				myWorld.worldOffsetY = 0;
				GameState = INOPTIONS;
			}
			/////////////////////////////
			
			// back in the menu closes the game
			if ((controller1.backPressed) && (!controller1.backLocked)) {
				// Back on the main menu exits the application.
				controller1.backLocked = true;
				Gdx.app.exit();
			}
			
		} break;
		
		// Builds the next map in steps. See the initmapState switch below.
		case INITMAP: {
			// build the next map
			drawPaint(255,0,0,0);
			
			// a permanent upgrade was found: show it first
			if ((myWorld.permaUpgrade) && (myWorld.nextLevel != -99) && (myWorld.nextLevel != -1) && (!myWorld.inShop) && (!myWorld.inQuest)) {
				// The upgrade screen is shown only when heading for a normal level. nextLevel -1
				// marks the way to the shop and -99 the way to a quest room, and the player must
				// not already be in a shop or quest. Otherwise the upgrade waits until a later
				// build.
				destroyMap();

				// add some particles and sounds...
				fxAdd(0, 0, FX.fSHINETWIRL, 0);
				playSound(FX_PICKUP3);

				// After the upgrade screen (62) the game comes back here to build the map.
				nextState = INITMAP;
				GameState = INPERMAUPGRADE;
				// This return leaves the tick early. initmapState is not advanced, lockedDoors is
				// not set, and the cursor and achievement drawing at the end of LogicLoop are
				// skipped for this tick. Because nextState is 51, the build resumes at the same
				// step after screen 62.
				return;
			}
			
			// Achievement 1 is tied to dungeon level 15, and level 30 also unlocks hero class 5.
			if (myWorld.dungeonLevel == 15) {
				unlockAchievement(PlayerProfile.A_REACHLEVEL15);
			}

			if (myWorld.dungeonLevel == 30) {
				activePlayer.unlockedClasses[5] = true;
				unlockAchievement(PlayerProfile.A_BARBARIAN);
			}
			
			// A value of -1 from the callers is normalised here, so both -1 and 0 start the build
			// at step 0.
			if (initmapState < 0) {
				initmapState = 0;
			}
			
			// Map building is split into steps, one per tick, counted by initmapState. Step 0
			// decides where the player goes and snapshots or restores the level. Step 1 generates
			// the room, step 2 adds paths, and step 3 runs the post passes. Any later value
			// finishes the level and switches to state 43. Callers start a build by setting
			// initmapState to -1, which the check above turns into 0.
			switch (initmapState) {
			case 0: {
				paused = false;
				// nextLevel doubles as a destination code. -99 opens a quest room, -1 opens the
				// shop, and any other value continues in the dungeon, or returns from the shop or
				// quest room when one of those is active.
				if (myWorld.nextLevel != -99) {
					if (myWorld.nextLevel != -1) {
						// returning from shop or quest room
						if ((myWorld.inShop) || (myWorld.inQuest)) {
							// Returning from a shop or quest room restores the dungeon from the
							// snapshot taken on the way in, so the player comes back to the same
							// level, monsters and positions.
							destroyMap();
							
							// revive with resurrect
							if ((myPlayer.died) || (myPlayer2.died)) {
								// A stored resurrect brings a dead player back at full health and
								// is used up in the process.
								if ((myPlayer.died) && (myPlayer.hasResurrect)) {
									myPlayer.died = false;
									myPlayer.visible = true;
									myPlayer.plHealth = myPlayer.plMaxHealth;
									myPlayer.hasResurrect = false;
								}
								if ((myPlayer2.died) && (myPlayer.hasResurrect)) {
									myPlayer2.died = false;
									myPlayer2.visible = true;
									myPlayer2.plHealth = myPlayer2.plMaxHealth;
									myPlayer.hasResurrect = false;
								}
							}
							
							// copyWorld was filled when the player left for the shop or quest
							// room. Its nextLevel was set to dungeonLevel + 1 at that point, so
							// the exit leads one level deeper.
							myWorld.doCopy(copyWorld);
							myWorld.inShop = false;
							myWorld.inQuest = false;
							
							// add broken key particles
							if (myPlayer.plKeys > 0) {
								fxAdd(myWorld.exitDoorX + 4, myWorld.exitDoorY, FX.fEXITSIGN, 4);
							}
							
							loadTiles();
							// copyMonsterList is indexed with monsterList's indices, so the two
							// arrays must keep the same length (512 each).
							for (int i = monsterList.length - 1; i >= 0; i--) {
								monsterList[i].doCopy(copyMonsterList[i]);
							}
							
							// The players reappear where they stood when they left the level, not
							// at a fresh start point.
							playerStartX = myWorld.playerLastX;
							playerStartY = myWorld.playerLastY;
							player2StartX = myWorld.player2LastX;
							player2StartY = myWorld.player2LastY;
							
							myPlayer.gameReset(playerStartX, playerStartY);
							if (myWorld.isCoop) {
								myPlayer2.gameReset(player2StartX, player2StartY);
							}
							
							// add secret area
							if (myWorld.secretAreaX > 0) {
								// A secretAreaX of 0 means the level has no secret area. Step 3
								// sets it to 0 before possibly generating one.
								fxAdd(myWorld.secretAreaX, myWorld.secretAreaY, FX.fMASK, 0);
							}
							
							// GameState becomes 43 here, but initmapState is still incremented at
							// the end of this case. Since 43 does not run this case, the restore
							// path finishes in a single tick and skips generation. The next build
							// starts again from -1.
							GameState = INGAME;
							shadeAlpha = 255;
							shadeTarget = 0;

							// reset the fogmap
							for (yi = 0; yi < 64; yi++) {
								// The fog map is 64 by 64 cells over a 32 by 32 tile render map,
								// and each tile covers 2 by 2 fog cells. yi << 5 << 1 equals yi *
								// 64, so xi 5, yi 3 gives index 197 and reads tile (2, 1). Cells
								// over empty tiles (render value 0) get -1 and all others 0.
								for (xi = 0; xi < 64; xi++) {
									myWorld.fogMap[xi + (yi << 5 << 1)] = 0;
									if (myWorld.getTileRenderMap(xi >> 1, yi >> 1) == 0) {
										myWorld.fogMap[xi + (yi << 5 << 1)] = -1;
									}
								}
							}
							// Main music comes back and the shop music fades out, the reverse of
							// the values used when entering the shop or quest room.
							mainMusicTarget = 0.7f;
							shopMusicTarget = 0.0f;
							
						} else {
							// save game before clearing map
							if (!myWorld.isCoop) {
								// Only single-player runs are saved. The save is written before
								// destroyMap so it still holds the finished level's state.
								activePlayer.saveGame(PROFILEID, myWorld, myPlayer);
							}
							destroyMap();
						}
					} else {
						// go to shop
						copyWorld.doCopy(myWorld);
						// The snapshot's nextLevel is pushed one level deeper, so leaving the shop
						// continues to the next dungeon level rather than the one just finished.
						copyWorld.nextLevel = copyWorld.dungeonLevel + 1;
						// The monster list is copied into the snapshot alongside the world so both
						// can be restored together on return.
						for (int i = monsterList.length - 1; i >= 0; i--) {
							copyMonsterList[i].doCopy(monsterList[i]);
						}
						
						// inShop is set after the snapshot, so the copy keeps the dungeon's own
						// inShop value.
						myWorld.inShop = true;
						destroyMap();
						mainMusicTarget = 0.0f;
						shopMusicTarget = 0.7f;
					}
				} else {
					
					// enter quest room
					myWorld.currentQuest = true;
					// Quest types are 0, 1 and 2. Type 2 needs at least dungeon level 3 and skill
					// level 2, and falls back to type 0 otherwise.
					myWorld.currentQuestType = getRandom(3);

					// quest type 2 needs dungeon level and skill
					if ((myWorld.currentQuestType == 2) && ((myWorld.dungeonLevel < 3) || (activePlayer.playerSkillLevel < 2))) {
						myWorld.currentQuestType = 0;
					}

					if ((myWorld.currentQuestType == 2) && (myWorld.dungeonLevel < 3)) {
						myWorld.currentQuestType = 0;
					}

					// generate content for quest room
					switch (myWorld.currentQuestType) {
					
					// Type 0 picks a quest item. Items 16 and 15 are reserved for deeper levels or
					// high skill. Items 2 to 4 unlock from level 4, and item 1 only appears on
					// level 5.
					case 0: {
						myWorld.currentQuestItem = 0;
						// Each of the two rolls is independent, so item 16 is tried first and item
						// 15 only when that roll or its conditions fail.
						if ((getRandom(48) > 24) && (((myWorld.dungeonLevel > 4) && (activePlayer.playerSkillLevel > 4)) || (myWorld.dungeonLevel > 14))) {
							myWorld.currentQuestItem = 16;
						} else if ((getRandom(48) > 24) && (((activePlayer.playerSkillLevel > 4) && (myWorld.dungeonLevel > 4)) || (myWorld.dungeonLevel > 12))) {
							myWorld.currentQuestItem = 15;
						} else {
							if (myWorld.dungeonLevel > 6) {
								myWorld.currentQuestItem = 2 + getRandom(3);

								// items 2 and 4 need a higher skill level
								if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
									// Items 2 and 4 are swapped for item 3 when the skill level is
									// too low. Item 2 needs skill 2 and item 4 needs skill 3.
									myWorld.currentQuestItem = 3;
								}
								if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
									myWorld.currentQuestItem = 3;
								}
							} else {
								if ((myWorld.dungeonLevel > 4) && (myWorld.dungeonLevel < 6)) {
									myWorld.currentQuestItem = 1 + getRandom(3);

									// items 2 and 4 need a higher skill level
									if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
										myWorld.currentQuestItem = 3;
									}
									if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
										myWorld.currentQuestItem = 3;
									}
								} else {	
									if (myWorld.dungeonLevel > 3) {
										myWorld.currentQuestItem = 2 + getRandom(2);
										
										// items 2 and 4 need a higher skill level
										if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
											myWorld.currentQuestItem = 3;
										}
										if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
											myWorld.currentQuestItem = 3;
										}
									}
								}
							}
						}
						
						if (myWorld.currentQuestItem < 15) {
							// The amount is always a multiple of 5 for regular items. Items 15 and
							// above get small counts and a fixed 59 seconds.
							myWorld.currentQuestAmount = (1 + getRandom(13)) * 5;
							
							// random: do you need to pay coins for chest?
							myWorld.currentQuestCoin = getRandom(8);
							// Timer values are stored as minutes and seconds separately, e.g. min
							// 2 and sec 40 means 2:40.
							myWorld.currentQuestMin = 1 + getRandom(2);
							myWorld.currentQuestSec = 30 + getRandom(25);
						} else {
							myWorld.currentQuestAmount = 1+ getRandom(4);
							myWorld.currentQuestCoin = 4 + getRandom(8);
							myWorld.currentQuestMin = 2 + getRandom(2);
							myWorld.currentQuestSec = 59;
						}
						
						if (myWorld.currentQuestCoin == 0) {
							// A coin price is only computed when currentQuestCoin is 0. For
							// example, amount 20, a roll of 5 and item 3 gives (20 + 5) * (2 + 3 *
							// 2) = 200.
							myWorld.currentQuestPayment = (myWorld.currentQuestAmount + getRandom(16)) * (2 + (myWorld.currentQuestItem) * 2);
						}
						if (myWorld.currentQuestItem >= 15) {
							myWorld.currentQuestPayment = myWorld.currentQuestPayment * 2; 
						}
					} break;
					
					case 1: {
						myWorld.currentQuestItem = getRandom(3);
						
						// random: do you need to pay coins for this quest
						myWorld.currentQuestCoin = getRandom(5);
						
						if (myWorld.currentQuestItem != 0) {
							myWorld.currentQuestAmount = 7 + getRandom(14);
							if (myWorld.currentQuestAmount > 30) {
								myWorld.currentQuestMin = 2;
							}
						} else {
							myWorld.currentQuestAmount = 5 + getRandom(10);
						}
						
						// The minute count is always rerolled here, so the time depends only on
						// this roll. Min 1 gives 1:20 and min 2 gives 2:00, because the seconds
						// are 40 - min * 20.
						myWorld.currentQuestMin = 1 + getRandom(2);
						myWorld.currentQuestSec = 40 - (myWorld.currentQuestMin * 20);
						// The price scales with the amount, e.g. amount 10 and a roll of 3 gives
						// 10 * 13 = 130.
						myWorld.currentQuestPayment = myWorld.currentQuestAmount * (10 + getRandom(7));
					} break;
					
					case 2: {
						myWorld.currentQuestItem = getRandom(4);
						
						// random: do you need to pay coins for this quest
						myWorld.currentQuestCoin = 1 + getRandom(4);
						myWorld.currentQuestAmount = 1 + getRandom(10);
						// 1 + (amount - 1) equals the amount, so one minute is given per unit. An
						// amount of 10 would need 10 minutes and is capped to 9:59 below.
						myWorld.currentQuestMin = 1 + (myWorld.currentQuestAmount - 1);
						myWorld.currentQuestSec = (getRandom(30));
						
						if (myWorld.currentQuestMin > 9) {
							myWorld.currentQuestMin = 9;
							myWorld.currentQuestSec = 59;
						}
					} break;
					}
					
					// questDone is cleared before the snapshot, so the copy taken below carries
					// the cleared flag.
					myWorld.questDone = false;
					
					// currentQuest is already set when the snapshot is taken, so the restored
					// dungeon still knows a quest is running. inQuest is only set after the copy.
					copyWorld.doCopy(myWorld);
					copyWorld.nextLevel = copyWorld.dungeonLevel + 1;
					for (int i = monsterList.length - 1; i >= 0; i--) {
						copyMonsterList[i].doCopy(monsterList[i]);
					}
					
					myWorld.inQuest = true;
					destroyMap();
					mainMusicTarget = 0.0f;
					shopMusicTarget = 0.7f;
					// The kill counter restarts so quest progress counts only kills made inside
					// the quest room.
					myPlayer.plKillcount = 0;
					myPlayer.plKillcountShake = 0;
				}
				// Triggers are re-armed for whichever room is built next.
				myWorld.triggersSet = false;
				myWorld.triggerReset = 0;
			} break;

			case 1: {
				myWorld.inSpecialDungeon = 0;
				if (!myWorld.inQuest) {
					if (!myWorld.inShop) {
						// special room? No special rooms on continue game
						if ((myWorld.inContinue) || ((myWorld.dungeonLevel % 5) != 0) || (getRandom(64) <= 16) || (activePlayer.playerSkillLevel <= 2)) {
							// Special rooms only appear on every fifth dungeon level. They also
							// require a skill level above 2, are not generated when continuing a
							// saved game, and lose a random roll some of the time. Otherwise a
							// normal cave is generated.
							generateCave();
						} else {
							// inSpecialDungeon values are 1 coin room, 2 arena and 3 item room. 0
							// means a normal cave, and later steps test for that.
							myWorld.inSpecialDungeon = 1 + getRandom(3);
							
							switch (myWorld.inSpecialDungeon) {
							case 1: {
								generateCoinRoom();
							} break;
							
							case 2: {
								generateArenaRoom();

								// try achievement
								unlockAchievement(PlayerProfile.A_ARENAFIGHTER);
							} break;
							
							case 3: {
								generateItemRoom();
							} break;
							}
						}
					} else {
						generateShop();
					}
				} else {
					generateQuest();
				}
				// Any room built here starts with the shop open.
				myWorld.shopClosed = false;
			} break;

			case 2: {
				// exiting on dungeon level?
				if (myWorld.nextLevel >= 0) {
					// Paths are only generated for dungeon destinations. Shop (-1) and quest (-99)
					// destinations skip this step.
					generatePaths();
				}
			} break;

			case 3: {
				if ((!myWorld.inQuest) && (!myWorld.inShop)) {
					switch (myWorld.inSpecialDungeon) {
						case 0: {
							postGeneratePass();

							// Cleared first so that no secret area from the previous level
							// survives when the roll below fails.
							myWorld.secretAreaX = 0;
							if (getRandom(48) > 24) {
								generateSecret();
							}
						} break;
					}
				} else {
					if (!myWorld.inQuest) {
						postGenerateShop();
					} else {
						postGenerateQuest();
					}
				}
			} break;

			default: {
				// refresh the fogmap
				for (yi = 0; yi < 64; yi++) {
					// The same fog rebuild as the restore path: cells over empty tiles become -1
					// and the rest 0.
					for (xi = 0; xi < 64; xi++) {
						myWorld.fogMap[xi + (yi << 5 << 1)] = 0;
						if (myWorld.getTileRenderMap(xi >> 1, yi >> 1) == 0) {
							myWorld.fogMap[xi + (yi << 5 << 1)] = -1;
						}
					}
				}
				
				myWorld.worldAge = 0;
				// Centres the camera on the first player, e.g. player x 400 on a 240-wide canvas
				// gives worldOffsetX 280.
				myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >> 1);
				myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >> 1);

				myWorld.worldAge++;
				
				// Every finished build returns to play through a full shade that fades out.
				GameState = INGAME;
				shadeAlpha = 255;
				shadeTarget = 0;
				
				// Reaching maxDungeonLevel raises the cap to five levels per skill point, with a
				// minimum of 5, e.g. skill 3 gives 15.
				if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
					worldTicks = 0;
					
					myWorld.maxDungeonLevel = activePlayer.playerSkillLevel * 5;
					if (myWorld.maxDungeonLevel < 5) {
						myWorld.maxDungeonLevel = 5;
					}

					// try achievement
					unlockAchievement(PlayerProfile.A_UPGRADEDUNGEON);
				}
				
				// Any cap above 1 also tries achievement 0, whether or not the cap was just
				// raised.
				if (myWorld.maxDungeonLevel > 1) {
					unlockAchievement(PlayerProfile.A_UPGRADEDUNGEON);
				}

				// no intro animations in special rooms
				if (myWorld.inSpecialDungeon != 0) {
					// This break leaves the initmapState switch, not the case, so initmapState++
					// and lockedDoors below still run for special rooms.
					break;
				}

				// check start animations
				if (myWorld.nextLevel == 1) {
					initAnimation(2);
				}
				if (myWorld.inShop) {
					initAnimation(7);
				}
				if (myWorld.inQuest) {
					initAnimation(3);
				}
				if (myWorld.hasHostage) {
					initAnimation(9);
				}
				if ((activePlayer.playerSkillLevel == 2) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(5);
				}
				if ((activePlayer.playerSkillLevel > 3) && (myWorld.dungeonLevel > 9) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(10);
				}
				if ((isMonsterAdded(8,0)) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(8);
				}
				if ((isMonsterAdded(8,2)) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(11);
				}
				// hidden item level
				if ((myWorld.dungeonLevel == myWorld.permaHiddenInLevel) && (activePlayer.playerSkillLevel > 4)) {
					// The hidden-item intro plays only on the level chosen for the hidden item and
					// only above skill level 4.
					initAnimation(12);
				}
			} break;
			}
			// Advances one step per tick. Each step body above runs exactly once per build.
			initmapState++;

			myWorld.lockedDoors = true;

		} break;
		
		case INPAUSE: {
			// pause screen
			tx = (320-lowDisplayW) >> 1;
			// Same cropped 320-wide background as the main menu.
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				// The pause cursor only moves between 1 (resume) and 2 (quit).
				if (menuSelected > 1) {
					menuSelected--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 2) {
					menuSelected++;
				}
			}
			
			// render box
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// The avatar is moved 10 pixels left in co-op so two avatars fit side by side.
			tx = tx + 50;
			if (myWorld.isCoop) {
				tx -= 10;
			}
			ty = ty + 29;
			
			// show player(s) avatar
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				if (myPlayer.plClass <= 3) {
					src.set(myPlayer.plClass * 13, 96, myPlayer.plClass * 13 + 13, 108);
				} else {
					// plClass is zero-based. Classes 0 to 3 sit side by side from x 0, 13 pixels
					// apart, and class 4 starts at x 172, matching hero 5 on character select.
					src.set(172 + ((myPlayer.plClass - 4) * 13), 96, 172 + ((myPlayer.plClass - 4) * 13) + 13, 108);
				}
			} else {
				if (getRandom(64) <= 56) {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 84, myPlayer.plClass * 13 + 13, 96);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 84, 172 + ((myPlayer.plClass - 4) * 13) + 13, 96);
					}
				} else {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 108, myPlayer.plClass * 13 + 13, 120);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			if (myWorld.isCoop) {
				tx = tx + 20;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (worldTicks % 24 <= 12) {
					if (myPlayer2.plClass <= 3) {
						src.set(myPlayer2.plClass * 13, 96, myPlayer2.plClass * 13 + 13, 108);
					} else {
						src.set(172 + ((myPlayer2.plClass - 4) * 13), 96, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 108);
					}
				} else {
					if (getRandom(64) <= 60) {
						if (myPlayer2.plClass <= 3) {
							src.set(myPlayer2.plClass * 13, 84, myPlayer2.plClass * 13 + 13, 96);
						} else {
							src.set(172 + ((myPlayer2.plClass - 4) * 13), 84, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 96);
						}
					} else {
						if (myPlayer2.plClass <= 3) {
							src.set(myPlayer2.plClass * 13, 108, myPlayer2.plClass * 13 + 13, 120);
						} else {
							src.set(172 + ((myPlayer2.plClass - 4) * 13), 108, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 120);
						}
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			// show flags
			tx = (lowDisplayW >> 1) - 46;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 32;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flags
			if (menuFlagDelay <= 0) {
				// The two flags keep separate delays and frames so each can run its own cycle.
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			ty = ty + 24;
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(269, 97, 304, 102);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 7;
			
			// calculate what to render
			tx = lowDisplayW >> 1;
			
			// count satchel items
			tx2 = 0;
			// tx2 counts icons in the satchel row to centre it. The class icon always counts, and
			// each other item counts once when present.
			tx2++;
			if (myPlayer.plKeys > 0) {
				tx2++;
			}
			if (myPlayer.hasRegen > 0) {
				tx2++;
			}
			if (myPlayer.hasCloack > 0) {
				tx2++;
			}
			if (myPlayer.hasCup) {
				tx2++;
			}
			if (myPlayer.hasShield > 0) {
				tx2++;
			}
			if (myPlayer.hasLensSecret) {
				tx2++;
			}

			// Single player adds one slot plus one per permanent item with indices 7 to 13. Co-op
			// shows no permanent items.
			if (!myWorld.isCoop) {
				tx2++;
				// add perma item satchel items
				for (int i = 7; i < 14; i++) {
					if (activePlayer.permaCount[i] > 0) {
						tx2++;
					}
				}
			}
			
			// Each icon advances 14 pixels, so half the row is tx2 * 7. For example, 3 icons start
			// 21 pixels left of centre.
			tx = tx - (tx2 * 7);
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(myPlayer.plClass * 12, 12, myPlayer.plClass * 12 + 12, 24);
			drawBitmap(sprites[7], src, dest);
			tx = tx + 14;

			// The class item is shown only above skill level 4. It is looked up by hero number,
			// plClass + 1.
			if (activePlayer.permaCount[myPlayer.plClass+1] > 0 && (activePlayer.playerSkillLevel > 4)) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72 + (myPlayer.plClass+1) * 12, 12, 84 + (myPlayer.plClass+1) * 12, 24);
				drawBitmap(sprites[7], src, dest);
				
				// Only digitsBoard[5], the last digit, is drawn, so counts of 10 or more show
				// their ones digit only.
				setDigits(activePlayer.permaCount[myPlayer.plClass+1], digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}

			// add perma items that have been found
			for (int i = 7; i < 14; i++) {
				// Permanent items 7 to 13 map to source x 0 to 72 in 12-pixel steps on row 24.
				// Screen 62 uses the same layout.
				if (activePlayer.permaCount[i] > 0) {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set((i-7) * 12, 24, 12 + (i-7) * 12, 36);
					drawBitmap(sprites[7], src, dest);

					setDigits(activePlayer.permaCount[i], digitsBoard);
					foundFirst = false;
					dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
					src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
					drawBitmap(sprites[28], src, dest);
					tx = tx + 14;
				}
			}
			
			if (myPlayer.plKeys > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(132, 0, 144, 12);
				drawBitmap(sprites[7], src, dest);

				setDigits(myPlayer.plKeys, digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasRegen > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(84, 0, 96, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCloack > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(96, 0, 108, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCup) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(144, 0, 156, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasShield > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(156 + (myPlayer.hasShieldType * 12), 0, 168 + (myPlayer.hasShieldType * 12), 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasLensSecret) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(192, 0, 204, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			ty = ty + 24;

			if (myWorld.currentQuest) {
				tx = (lowDisplayW >> 1) - 10;
				dest.set(tx, ty, tx + 19, ty + 5);
				src.set(137, 62, 156, 67);
				drawBitmap(sprites[1], src, dest);
				
				tx = (lowDisplayW >> 1) - 64;
				ty = ty + 7;
				dest.set(tx, ty, tx + 128, ty + 24);
				src.set(0, 31, 128, 55);
				drawBitmap(sprites[1], src, dest);
				renderQuest(tx + 4, ty + 4);
			}
			
			// render the level, score, etc.
			// shift left for two-digit levels
			tx = (lowDisplayW >> 1) - 16;
			// Two-digit levels are shifted 2 pixels left to stay centred.
			if (myWorld.dungeonLevel > 9) {
				tx -= 2;
			}
			ty = 20;
			renderDungeonLevel(tx, ty);

			renderStatusBar();

			// This branch handles the cursor-driven layout, with buttons drawn at cursor positions
			// 1 and 2. The other branch uses the text labels and tap areas.
			if (!isNoTouchScreen()) {
				/////////////////////////////
				/// resume
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(80, 20, 110, 30);
				drawBitmap(sprites[28], src, dest);
				
				// Resuming also restarts the music and fades out the shade.
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) {
					controller1.BUTTON_Xlocked = true;
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					GameState = INGAME;
					paused = false;
				}
				
				/////////////////////////////
				/// quit to menu
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 26, ty + 10);
				src.set(92, 10, 118, 20);
				drawBitmap(sprites[28], src, dest);
				
				// Back on the pause screen quits to the menu, the same as choosing quit.
				if (
						((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) ||
						((controller1.backPressed) && (!controller1.backLocked))
					) {
					// Locks whichever control triggered the quit so it is not read again next
					// tick.
					if (!controller1.backPressed) {
						controller1.BUTTON_Xlocked = true;
					} else {
						controller1.backLocked = true;
					}
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREEN
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				
				// The resume tap area covers the left 26 pixels of the bottom 19-pixel strip.
				if (
						(
								(touchReleased) && (touchX >= 0) && (touchY >= ty) && (touchX <= 26) && (touchY <= lowDisplayH)
						) ||
						(
								(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					GameState = INGAME;
					paused = false;
				}
				
				if (
						(
								(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 26) && (touchY <= lowDisplayH)
						) || 
						(
								(controller1.backPressed) && (!controller1.backLocked)
						)
						|| 
						(
								(controller2.backPressed) && (!controller2.backLocked)
						)
					) {
					// Controller 2 is checked first, then controller 1, and only a tap clears
					// touchReleased.
					if (!controller2.backPressed) {
						if (!controller1.backPressed) {
							touchReleased = false;
						} else {
							controller1.backLocked = true;
						}
					} else {
						controller2.backLocked = true;
					}
					
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
				}
			}
		} break;
		
		case INCHARSELECT: {
			// character select
			statusBarTarget = -57;
			
			// Same cropped background. The status bar is eased up to -57 below, making room for
			// the larger title.
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked) && (!menuReadyPlayer1)) {
				// Player 1 chooses heroes 1 to 5. Input is ignored once the player has confirmed.
				controller1.leftLocked = true;
				if (menuSelectedChar > 1) {
					menuSelectedChar--;
				} 
				
				playSound(FX_SPAWN);
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked) && (!menuReadyPlayer1)) {
				controller1.rightLocked = true;
				if (menuSelectedChar < 5) {
					menuSelectedChar++;
				} 
				
				playSound(FX_SPAWN);
			}
			if (myWorld.isCoop) {
				if ((controller2.leftPressed) && (!controller2.leftLocked) && (!menuReadyPlayer2)) {
					controller2.leftLocked = true;
					// Player 2 is limited to heroes 1 to 4.
					if (menuSelectedChar2 > 1) {
						menuSelectedChar2--;
					} 
					
					playSound(FX_SPAWN);
				}
				if ((controller2.rightPressed) && (!controller2.rightLocked) && (!menuReadyPlayer2)) {
					controller2.rightLocked = true;
					if (menuSelectedChar2 < 4) {
						menuSelectedChar2++;
					} 
					
					playSound(FX_SPAWN);
				}
			}
			
			if (statusBarY > statusBarTarget) {
				// Eases toward -57 by half the remaining distance per tick: 0, -28, -42, -49, -53,
				// -55, then -56.
				statusBarY = statusBarY - ((statusBarY - statusBarTarget)>>1);
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 45);
			src.set(0, 0, 113, 45);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				// On this screen the flag frames count upwards, wrapping from 6 to 0.
				menuFlagFrame++;
				if (menuFlagFrame > 6) {
					menuFlagFrame = 0;
				}
			} else {
				menuFlagDelay--;
			}
			
			// render heroes
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 72;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);

			tx = tx + 11;
			ty = ty + 29;

			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				src.set(0, 96, 13, 108);
			} else {
				if (getRandom(64) <= 56) {
					src.set(0, 84, 13, 96);
				} else {
					src.set(0, 108, 13, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				// A tap on a hero's 14 by 14 area selects it for player 1 only.
				touchReleased = false;
				menuSelectedChar = 1;
			}
			
			// The hovered hero records its x for each player. All other heroes get a dimmed
			// overlay at alpha 190.
			if ((menuSelectedChar == 1) || ((myWorld.isCoop) && (menuSelectedChar2 == 1))) {
				if (menuSelectedChar == 1) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 1) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(52, 84, 65, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 24 <= 12) {
				src.set(13, 96, 26, 108);
			} else {
				if (getRandom(64) <= 60) {
					src.set(13, 84, 26, 96);
				} else {
					src.set(13, 108, 26, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 2;
			}
			
			if ((menuSelectedChar == 2) || ((myWorld.isCoop) && (menuSelectedChar2 == 2))) {
				if (menuSelectedChar == 2) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 2) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(65, 84, 78, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 21;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 20 <= 10) {
				src.set(26, 96, 39, 108);
			} else {
				if (getRandom(64) <= 54) {
					src.set(26, 84, 39, 96);
				} else {
					src.set(26, 108, 39, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 3;
			}
			
			if ((menuSelectedChar == 3) || ((myWorld.isCoop) && (menuSelectedChar2 == 3))) {
				if (menuSelectedChar == 3) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 3) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(78, 84, 91, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(39, 96, 52, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(39, 84, 52, 96);
				} else {
					src.set(39, 108, 52, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 4;
			}
			if ((menuSelectedChar == 4) || ((myWorld.isCoop) && (menuSelectedChar2 == 4))) {
				if (menuSelectedChar == 4) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 4) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(91, 84, 104, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(172, 96, 185, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(172, 84, 185, 96);
				} else {
					src.set(172, 108, 185, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 5;
			}
			if ((menuSelectedChar == 5) || ((myWorld.isCoop) && (menuSelectedChar2 == 5))) {
				if (menuSelectedChar == 5) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 5) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(172, 120, 185, 132);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			// Co-op shows a shared box with each player's confirmed class. Single player shows the
			// class, its stats and the skill row.
			if (myWorld.isCoop) {
				///////////////////////////////////////////////////////////////
				//// COOPERATIVE MODE
				///////////////////////////////////////////////////////////////
				// render box with player choices
				tx = (lowDisplayW >> 1) - 64;
				ty = (lowDisplayH >> 1) - 16;
				dest.set(tx, ty, tx + 128, ty + 24);
				src.set(0, 31, 128, 55);
				drawBitmap(sprites[1], src, dest);
				ty = ty + 8;
				
				// Confirmed lines stack 6 pixels apart. Player 2's line continues from player 1's
				// x when both have confirmed.
				if ((menuReadyPlayer1) || (menuReadyPlayer2)) {
					// show player 1 confirmed selection
					if (menuReadyPlayer1) {
						tx = tx + 8;
						tx = tx + renderClassName(menuSelectedChar, tx, ty, false);
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(82, 136, 105, 141);
						drawBitmap(sprites[28], src, dest);
						ty = ty + 6;
					}
					
					// show player 2 confirmed selection
					if (menuReadyPlayer2) {
						tx = tx + 8;
						tx = tx + renderClassName(menuSelectedChar2, tx, ty, false);
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(82, 136, 105, 141);
						drawBitmap(sprites[28], src, dest);
					}
					
				} else {
					tx = (lowDisplayW >> 1) - 32;
					dest.set(tx, ty, tx + 63, ty + 5);
					src.set(74, 161, 137, 166);
					drawBitmap(sprites[28], src, dest);
				}
				// Resets ty to the box bottom so the skill row below sits in the same place in
				// both layouts.
				ty = ((lowDisplayH >> 1) - 16) + 12;
				
			} else {
				
				tx = lowDisplayW >> 1;
				ty = ty + 15;
				
				// TYPE
				if ((activePlayer.startXPLevel[menuSelectedChar] <= 1) || (activePlayer.startXPLevel[menuSelectedChar] >= 9)) {
					// Hero 5 shows its name only once unlockedClasses[5] is set (done on reaching
					// dungeon level 30). Otherwise a locked label and unlock hint are drawn.
					if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
						renderClassName(menuSelectedChar, tx, ty, true);
					} else {
						// character locked
						tx = tx - 12;
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(225, 18, 248, 23);
						drawBitmap(sprites[28], src, dest);
						
						ty = ty + 20;
						tx = (lowDisplayW >> 1) - 50;
						dest.set(tx, ty, tx + 49, ty + 5);
						src.set(207, 11, 256, 16);
						drawBitmap(sprites[28], src, dest);
						
						tx = tx + 55;
						switch (menuSelectedChar) {
						case 5: {
							dest.set(tx, ty, tx + 3, ty + 5);
							src.set(105, 228, 108, 233);
							drawBitmap(sprites[28], src, dest);
							tx = tx + 4;				
							dest.set(tx, ty, tx + 3, ty + 5);
							src.set(96, 228, 99, 233);
							drawBitmap(sprites[28], src, dest);
							tx = tx + 7;
						}break;
						}

						dest.set(tx, ty, tx + 33, ty + 5);
						src.set(207, 18, 240, 23);
						drawBitmap(sprites[28], src, dest);
					}
				} else {
					// starting level with class name
					switch (menuSelectedChar) {
					// Start levels 2 to 8 get a level prefix. The offsets centre prefix plus name
					// for each class's name width.
					case 1: {
						tx = tx - 21;
					} break;
					case 2: {
						tx = tx - 29;
					} break;
					case 3: {
						tx = tx - 27;
					} break;
					case 4: {
						tx = tx - 28;
					} break;
					case 5: {
						tx = tx - 28;
					} break;
					}
					dest.set(tx, ty, tx + 19, ty + 5);
					src.set(167, 168, 186, 173);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 21;
					
					// Only start levels 2 to 8 reach this branch, so the single digit from
					// digitsBoard[5] is enough.
					setDigits(activePlayer.startXPLevel[menuSelectedChar], digitsBoard);
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
					drawBitmap(sprites[28], src, dest);
					tx = tx + 7;
					
					renderClassName(menuSelectedChar, tx, ty, false);
				}

				
				// Stats and the skill row are hidden for a hero that is still locked.
				if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
					// STATS
					ty = ty + 20;
					tx = (lowDisplayW >> 1) - 38;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 146, 107, 151);
					drawBitmap(sprites[28], src, dest);
			
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					}
					
					ty = ty + 9;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 151, 107, 156);
					drawBitmap(sprites[28], src, dest);
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					}
					
					ty = ty + 9;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 156, 107, 161);
					drawBitmap(sprites[28], src, dest);
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					}
					
					// Above skill level 4 the class's special item is drawn 28 pixels left of and
					// 18 pixels above the stats.
					if (activePlayer.playerSkillLevel > 4) {
						ty = ty + -18;
						tx = tx + -28;
						renderSpecialItem(tx, ty, menuSelectedChar);
						tx = tx + 28;
						ty = ty + 18;
					}
				}
			}
				
			// SKILL
			if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
				// The skill row follows whichever block was drawn last, 14 pixels lower.
				tx = (lowDisplayW >> 1) - 58;
				ty = ty + 14;
				dest.set(tx, ty, tx + 72, ty + 5);
				src.set(244, 134, 316, 139);
				drawBitmap(sprites[1], src, dest);
				renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			}
			
			fxUpdate();
			fxRender(4);
			
			if (!isNoTouchScreen()) {
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(80, 20, 110, 30);
				drawBitmap(sprites[28], src, dest);
				// In this layout X only confirms player 1. Unlike the other layout it cannot
				// unconfirm.
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)) {
					controller1.BUTTON_Xlocked = true;
					playSound(FX_CHAT);
					
					menuReadyPlayer1 = true;
				}
				
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 6;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(47, 126, 77, 136);
				drawBitmap(sprites[28], src, dest);
				
				// Back returns to the main menu and leaves its cursor at -1.
				if ((controller1.backPressed) && (!controller1.backLocked)) {
					controller1.backLocked = true;
					playSound(FX_CHAT);
					GameState = INMENU;
					menuSelected = -1;
				}
				
			} else {
				/////////////////////////////
				/// TOUCHSCREENS
				if (controllersFound > 1 && !myWorld.isCoop) {
					// blink player-2 join text
					if (worldTicks % 24 < 12) {
						// The player-2 join hint blinks for 12 of every 24 ticks while more than
						// one controller is connected and co-op is off.
						tx = lowDisplayW - 44;
						ty = 2;
						dest.set(tx, ty, tx + 42, ty + 15);
						src.set(100, 209, 142, 224);
						drawBitmap(sprites[28], src, dest);
					}
					if ((controller2.BUTTON_X) && (!controller2.BUTTON_Xlocked)) {
						controller2.BUTTON_Xlocked = true;
						
						// Pressing X on controller 2 switches this selection to co-op. Ready
						// checks then require both players.
						myWorld.isCoop = true;
						
						fxAdd(0, 16, FX.fEXITSIGN, 6);
					}
				}
				
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if (
						(
								(touchReleased) && (touchX >= 0) && (touchY >= lowDisplayH - 20) && (touchX <= 26) && (touchY <= lowDisplayH)
						) ||
						(
								(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					// Here X or the tap toggles player 1's ready state, so a second press
					// unconfirms.
					menuReadyPlayer1 = !menuReadyPlayer1;
				}
				
				if (myWorld.isCoop) {
					if ((controller2.BUTTON_X) && (!controller2.BUTTON_Xlocked)) {
						controller2.BUTTON_Xlocked = true;
						
						playSound(FX_CHAT);
						menuReadyPlayer2 = !menuReadyPlayer2;
					}	
				}
				
				// Back here returns to the main menu with cursor 0.
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 30) && (touchY <= lowDisplayH)
						) || 
						(
							(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					GameState = INMENU;
					menuSelected = 0;
				}
			}
		
			// reverse selection if not unlocked
			if ((menuSelectedChar > 4) && (!activePlayer.unlockedClasses[menuSelectedChar])) {
				// Ready flags are cleared every tick while a locked hero is selected, so the start
				// check below cannot pass with hero 5 still locked.
				menuReadyPlayer1 = false;
			}
			if ((menuSelectedChar2 > 4) && (!activePlayer.unlockedClasses[menuSelectedChar2])) {
				menuReadyPlayer2 = false;
			}
			// check if menu selection was made, to init game
			if (((menuReadyPlayer1) && (!myWorld.isCoop)) || ((menuReadyPlayer1) && (menuReadyPlayer2))) {
				// close menu
				stopBackground();
				// The game starts as soon as player 1 is ready in single player, or both players
				// are ready in co-op. Background music stops first.
				initNewGame(false);
			}
			
		} break;
		
		// menuSelectedChar is the options cursor here.
		case INOPTIONS: {
			// options
			drawPaint(255,0,0,0);
			
			// draw background
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelectedChar > 0) {
					menuSelectedChar--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				// Desktop allows cursor 0 to 2. Other platforms allow 0 to 3.
				if (!isDesktop) {
					if (menuSelectedChar < 3) {
						menuSelectedChar++;
					}
				} else {
					if (menuSelectedChar < 2) {
						menuSelectedChar++;
					}
				}
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 45);
			src.set(0, 0, 113, 45);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame++;
				if (menuFlagFrame > 6) {
					menuFlagFrame = 0;
				}
			} else {
				menuFlagDelay--;
			}
			
			// render options box
			tx = (lowDisplayW >> 1) - 56;
			ty = 72;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// The row of icons is shifted 6 pixels left for each extra option shown (desktop full
			// screen, cursor layout).
			tx = tx + 32;
			
			if (isDesktop) {
				tx = tx - 6;
			}
			if (!isNoTouchScreen()) {
				tx = tx - 6;
			}
			
			ty = ty + 29;
			
			// render music option
			if (activePlayer.useMusic) {
				dest.set(tx, ty, tx + 12, ty + 12);
				if (worldTicks % 32 <= 16) {
					src.set(112, 96, 124, 108);
				} else {
					if (getRandom(64) <= 56) {
						src.set(112, 84, 124, 96);
					} else {
						src.set(112, 108, 124, 120);
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			// render a note
			if (activePlayer.useMusic) {
				// While music is on, a note effect is added every 6 ticks.
				if (worldTicks % 6 == 0) {
					fxAdd(tx + 8, ty, FX.fMUSIC, 0);
				}
			} else {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(112, 120, 124, 132);
				drawBitmap(sprites[28], src, dest);
			}
			
			// The dim overlay is drawn only in the cursor layout. The selected option gets a
			// marker above it instead.
			if (menuSelectedChar != 0) {
				if (isNoTouchScreen()) {
					setAlpha(180);
					if (!activePlayer.useMusic) {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 120, 136, 132);
						drawBitmap(sprites[28], src, dest);
					} else {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(112, 132, 124, 144);
						drawBitmap(sprites[28], src, dest);			
					}
					setAlpha(255);
				}
			} else {
				dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
				src.set(118, 56, 126, 61);
				drawBitmap(sprites[1], src, dest);
			}
			// check changing music option
			if (
					(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 0)
					)
				) {
				if (!controller1.BUTTON_X) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Xlocked = true;
				}
				
				// A tap also moves the cursor to the tapped option.
				menuSelectedChar = 0;
				// Turning music on sets the two volumes before playBackground, with shop at 0.5
				// and main at 0.0.
				if (!activePlayer.useMusic) {
					shopMusicVolume = 0.5f;
					mainMusicVolume = 0.0f;
					activePlayer.useMusic = !activePlayer.useMusic;
					playBackground();
					fxAdd(tx - 2, ty, FX.fENERGYSPOT, -1);
					
				} else {
					stopBackground();
					fxAdd(tx - 2, ty, FX.fENERGYSPOT, 100);
					activePlayer.useMusic = !activePlayer.useMusic;
				}
				// The current window mode is copied in before every settings save so the stored
				// value matches the screen.
				activePlayer.useFullScreen = isFullScreen;
				activePlayer.saveSettings(PROFILEID);
			}
			
			tx = tx + 20;
			
			// render sound option
			if (activePlayer.useSFX) {
				dest.set(tx, ty, tx + 12, ty + 12);
				if (worldTicks % 32 <= 16) {
					src.set(124, 96, 136, 108);
				} else {
					if (worldTicks % 32 <= 28) {
						src.set(124, 84, 136, 96);
					} else {
						// The sound icon plays a hit on ticks 29 to 31 of every 32, but only while
						// music is off, as an audible sample.
						if (!activePlayer.useMusic) {
							playSound(FX_HIT);
						}
						src.set(124, 108, 136, 120);
						fxAdd(tx + 8, ty - 8, FX.fMUSIC, 0);
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			if (!activePlayer.useSFX) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(112, 120, 125, 132);
				drawBitmap(sprites[28], src, dest);
			}
			
			if (menuSelectedChar != 1) {
				if (isNoTouchScreen()) {
					setAlpha(180);
					if (!activePlayer.useSFX) {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 120, 136, 132);
						drawBitmap(sprites[28], src, dest);				
					} else {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 132, 136, 144);
						drawBitmap(sprites[28], src, dest);				
					}
					setAlpha(255);
				}
			} else {
				dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
				src.set(118, 56, 126, 61);
				drawBitmap(sprites[1], src, dest);
			}

			if (
					(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 1)
					)
				) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}

					menuSelectedChar = 1;
					// The effect argument -1 is used for switching on and 100 for switching off,
					// the same as for music.
					activePlayer.useSFX = !activePlayer.useSFX;
					if (activePlayer.useSFX) {
						fxAdd(tx - 2, ty, FX.fENERGYSPOT, -1);
					} else {
						fxAdd(tx - 2, ty, FX.fENERGYSPOT, 100);
					}
					
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings(PROFILEID);
			}
			
			// full screen option
			if (isDesktop) {
				// The full-screen option exists only on desktop.
				tx = tx + 20;
				
				if (!isFullScreen) {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set(160, 132, 172, 144);
					drawBitmap(sprites[28], src, dest);
				} else {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set(172, 132, 184, 144);
					drawBitmap(sprites[28], src, dest);
				}
				// render cursor
				if (menuSelectedChar != 2) {
					if (isNoTouchScreen()) {
						setAlpha(180);
						if (!isFullScreen) {
							dest.set(tx, ty, tx + 12, ty + 12);
							src.set(160, 144, 172, 156);
							drawBitmap(sprites[28], src, dest);				
						} else {
							dest.set(tx, ty, tx + 12, ty + 12);
							src.set(172, 144, 184, 156);
							drawBitmap(sprites[28], src, dest);				
						}
						setAlpha(255);
					}
				} else {
					dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
					src.set(118, 56, 126, 61);
					drawBitmap(sprites[1], src, dest);
				}
				// change full screen setting
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
						) ||
						(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 2)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					menuSelectedChar = 2;
					// Switches between windowed 1080 by 720 and full screen. The setting is stored
					// after the call, so the saved value is whatever isFullScreen holds once the
					// switch was requested.
					setDisplayMode(1080, 720, !isFullScreen);
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings(PROFILEID);
				}
			}
			
			// render music, sfx, fullscreen description from cursor
			tx = lowDisplayW >> 1;
			ty = ty + 25;
			
			// Shows the description for whichever option the cursor is on.
			switch (menuSelectedChar) {
			case 0: {
				if (!activePlayer.useMusic) {
					tx = tx - 25;
					dest.set(tx, ty, tx + 50, ty + 5);
					src.set(0, 141, 50, 146);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 40;
					dest.set(tx, ty, tx + 79, ty + 5);
					src.set(0, 136, 79, 141);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			
			case 1: {
				if (!activePlayer.useSFX) {
					tx = tx - 25;
					dest.set(tx, ty, tx + 54, ty + 5);
					src.set(0, 151, 54, 156);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 35;
					dest.set(tx, ty, tx + 69, ty + 5);
					src.set(0, 146, 69, 151);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			case 2: {
				if (!isDesktop) {
					tx = tx - 19;
					dest.set(tx, ty, tx + 38, ty + 5);
					src.set(108, 156, 146, 161);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 32;
					dest.set(tx, ty, tx + 65, ty + 5);
					src.set(187, 161, 252, 166);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			case 3: {
				tx = tx - 20;
				dest.set(tx, ty, tx + 41, ty + 5);
				src.set(141, 161, 182, 166);
				drawBitmap(sprites[28], src, dest);
			} break;
			}
			
			fxUpdate();
			fxRender(3);
			
			/////////////////////////////
			/// BACK
			if (!isNoTouchScreen()) {
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(47, 126, 77, 136);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.backPressed) && (!controller1.backLocked)) {
					controller1.backLocked = true;
					playSound(FX_CHAT);
					// The options cursor reused menuSelectedChar, so a hero value is re-picked the
					// same way as after the splash before returning to the menu.
					menuSelectedChar = 1 + getRandom(4);
					if (!keyBoardOut) {
						menuSelected = -1;
					} else {
						menuSelected = 0;
					}
					
					GameState = INMENU;
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREENS
				tx = lowDisplayW - 34;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if (
						(
								(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 30) && (touchY <= ty + 6)
						) ||
						(
								(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					menuSelectedChar = 1 + getRandom(4);
					GameState = INMENU;
				}
			}
		} break;
		
		// Final score after a run ends.
		case INDIED: {
			// game over: final score
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 6;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// tx2 holds the source row (12) for both pedestal and hero frames here, not an icon
			// count.
			tx2 = 12;
			if (myWorld.isCoop) {
				// render player 1
				tx = (lowDisplayW >> 1) - 16;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer.plClass != 4) {
					src.set(135 + (myPlayer.plClass * 13), tx2, 148 + (myPlayer.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
				
				// render player 2
				tx = tx + 14;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer2.plClass != 4) {
					src.set(135 + (myPlayer2.plClass * 13), tx2, 148 + (myPlayer2.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer2.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer2.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
			} else {
				tx = (lowDisplayW >> 1) - 8;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer.plClass != 4) {
					src.set(135 + (myPlayer.plClass * 13), tx2, 148 + (myPlayer.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			tx = (lowDisplayW >> 1) - 48;
			ty = 35;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(0,0,12,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = (lowDisplayW >> 1) + 30;
			ty = 44;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = tx + 10;
			ty = ty - 2;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			// show flags
			tx = (lowDisplayW >> 1) - 31;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 18;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// blinking animations for flags
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			// score
			tx = (lowDisplayW >> 1) - 18;
			ty = 2;
			// The score shows all six digits including leading zeros.
			setDigits(myPlayer.plScore, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				dest.set(tx, ty, tx + 6, ty + 7);
				src.set(digitsBoard[i] * 6, 0, digitsBoard[i] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 6;
			}
			
			if (myWorld.isCoop) {
				ty = 68;
			} else {
				// player level
				tx = lowDisplayW >> 1;
				ty = 52;
				ty = ty + 16;
				tx = (lowDisplayW >> 1) - 32;
				dest.set(tx, ty, tx + 32, ty + 5);
				src.set(157, 168, 189, 173);
				drawBitmap(sprites[1], src, dest);
				tx = (lowDisplayW >> 1) + 2;
				setDigits(myPlayer.plLevel, digitsBoard);
				foundFirst = false;
				for (int i = 0; i < 6; i++) {
					// Leading zeros are skipped until the first non-zero digit. The last digit (i
					// == 5) is always drawn, so 0 still shows as "0".
					if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
						foundFirst = true;
						dest.set(tx, ty, tx + 3, ty + 5);
						src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
						drawBitmap(sprites[1], src, dest);
						tx = tx + 4;
					}
				}
			}
			
			// dungeon level
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 30;
			dest.set(tx, ty, tx + 30, ty + 5);
			src.set(190, 168, 220, 173);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myWorld.dungeonLevel, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			// total loot
			ty = ty + 14;
			tx = (lowDisplayW >> 1) - 49;
			dest.set(tx, ty, tx + 49, ty + 5);
			src.set(157, 174, 206, 179);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myPlayer.plTotalLoot, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			// total slayed
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 61;
			dest.set(tx, ty, tx + 61, ty + 5);
			src.set(207, 174, 268, 179);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myPlayer.plTotalSlayed, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = 108;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) - 17;
			ty = ty + 8;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(62, 76, 97, 81);
			drawBitmap(sprites[1], src, dest);
			
			if (!isNoTouchScreen()) {
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 26, ty + 10);
				src.set(92, 10, 118, 20);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) {
					controller1.BUTTON_Xlocked = true;
					// InitMenu runs first. If a permanent upgrade is pending, GameState is then
					// overridden to 62 so the upgrade is shown before the menu.
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
					
					// show the permanent upgrade first
					if (myWorld.permaUpgrade) {
						destroyMap();
						fxAdd(0, 0, FX.fSHINETWIRL, 0);
						playSound(FX_PICKUP3);
						// After the upgrade screen the game goes to the main menu (42).
						nextState = INMENU;
						GameState = INPERMAUPGRADE;
					}
				}
			} else {
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 8;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if ((
						(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 31) && (touchY <= ty + 8)
					) || 
					(
						(controller1.backPressed) && (!controller1.backLocked)
					) || 
					(
						(controller2.backPressed) && (!controller2.backLocked)
					)) {
					if (!controller2.backPressed) {
						if (!controller1.backPressed) {
							touchReleased = false;
						} else {
							controller1.backLocked = true;
						}
					} else {
						controller2.backLocked = true;
					}
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
					
					// show the permanent upgrade first
					if (myWorld.permaUpgrade) {
						destroyMap();
						fxAdd(0, 0, FX.fSHINETWIRL, 0);
						playSound(FX_PICKUP3);
						nextState = INMENU;
						GameState = INPERMAUPGRADE;
					}
				}
			}
		} break;

		// Cutscenes. animWorld picks the scene and animAge counts ticks within it, and events fire
		// on exact animAge values.
		case INANIMATION: {
			// cutscenes
			if (worldTicks % 8 == 0) {
				// Music is crossfaded every 8 ticks while a cutscene runs.
				crossFadeMusic();
			}
			
			// Every sprite slot is processed before the scene adds new sprites with addSprite.
			for (int i = 0; i < spriteList.length; i++) {
				spriteList[i].doDeleted();
			}

			drawPaint(255,0,0,0);
			
			// The floor strip is drawn at a fixed spot, and avatar positions are offsets from its
			// left edge (centre - 68).
			tx = (lowDisplayW >> 1) - 68;
			ty = (lowDisplayH >> 1) + 22;
			
			// shake?
			if (animShakecount > 0) {
				// Shake jitters the strip for animShakecount ticks, set to 4 or 16 by the scenes
				// below.
				animShakecount--;
				tx = tx + getRandom(8) - 4;
				ty = ty + getRandom(4) - 2;
			}
			
			dest.set(tx, ty, tx + 137, ty + 13);
			src.set(0, 187, 137, 200);
			drawBitmap(sprites[28], src, dest);
			
			// inc age
			animAge++;
			// animAgeSkipCounter never resets inside a scene, so the skip button appears after 128
			// ticks even when animAge jumps.
			animAgeSkipCounter++;
			
			switch (animWorld) {
			case 1: {
				avatarUpdate();
				switch (animScene) {
				case 1: {
					// Scene 1 waits until avatar 2 walks past x 16, then restarts the clock for
					// scene 2.
					if (avatarList[2].x > 16) {
						animScene = 2;
						animAge = 0;
						animCounter = 0;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) + 14;
					ty = lowDisplayH >> 1;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx + 4, ty - 6, FX.fANIMSPEECH, 1);
					} break;
					
					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 6, FX.fANIMSPEECH, 2);
					} break;
					
					case 60: {
						playSound(FX_CHAT1);
						fxAdd(tx + 8, ty - 6, FX.fANIMSPEECH, 3);
					} break;
					
					case 100: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT2);
						fxAdd(tx, ty - 8, FX.fANIMSPEECH, 8);
					} break;
					
					case 160: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 6, FX.fANIMSPEECH, 4);
					} break;
					
					case 180: {
						playSound(FX_CHAT1);
						fxAdd(tx - 4, ty - 6, FX.fANIMSPEECH, 5);
					} break;
					
					case 240: {
						avatarList[3].reset(-12, 0, Avatar.A_KNIGHT);
						avatarList[3].setTarget(16, 0);
						avatarList[3].doBounce();
						avatarList[2].myDirection = -1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						playSound(FX_PICKUP);
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, FX.fANIMSPEECH, 7);
					} break;
					
					case 320: {
						avatarList[0].myDirection = 1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, FX.fANIMSPEECH, 9);
					} break;
					
					case 340: {
						playSound(FX_CHAT1);
						fxAdd(tx + 20, ty - 6, FX.fANIMSPEECH, 7);
					} break;
					
					case 360: {
						shadeTarget = 255;						
					} break;
					}
					
					// A landing is reported once through doHitfloor, which is cleared here so the
					// effect and sound play one time.
					if (!avatarList[3].deleted) {
						if (avatarList[3].doHitfloor) {
							avatarList[3].doHitfloor = false;
							
							tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
							fxAdd(tx - 4, ty - 2, FX.fANIMSPEECH, 6);
							
							playSound(FX_CHAT2);
							avatarList[0].myDirection = -1;
							avatarList[1].myDirection = -1;
						}
						avatarList[3].isFallen = true;
					}
				} break;
				}
				
				// doMove is a one-shot signal from the avatar. Clearing it here plays the sound
				// once per move.
				if (avatarList[3].doMove) {
					avatarList[3].doMove = false;
					playSound(FX_PICKUP2);
				}
				
				// front door
				tx = (lowDisplayW >> 1) + 14;
				ty = lowDisplayH >> 1;
				dest.set(tx, ty, tx + 46, ty + 29);
				src.set(39, 0, 85, 29);
				drawBitmap(sprites[9], src, dest);
				tx = tx + 18;
				ty = ty + 9;
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72, 12, 84, 24);
				drawBitmap(sprites[11], src, dest);
			} break;
			
			case 2: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}

				dest.set(tx, ty + 6, tx + 6, ty + 12);
				src.set(292, 31, 298, 37);
				addSprite(dest, src, 1, 255,0);

				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;

				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 8, FX.fANIMSPEECH, 10);
						fxAdd(tx + 32, ty - 8, FX.fANIMSPEECH, 11);
					} break;

					case 80: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, FX.fANIMSPEECH, 12);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, FX.fANIMSPEECH, 13);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, FX.fANIMSPEECH, 14);
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, FX.fANIMSPEECH, 15);
					} break;
					
					case 220: {
						shadeTarget = 255;
					} break;
				}
			
				if (animAge > 100) {
					// fade in the extra details
					tx = (animAge - 100) << 1;
					// Fades the extra details in at 2 alpha per tick after tick 100, e.g. 150
					// gives 100. It reaches 255 at tick 228, where 256 is clamped.
					if (tx > 255) {
						tx = 255;
					}
					setAlpha(tx);
					tx = (lowDisplayW >> 1) - 68 + 34;
					ty = (lowDisplayH >> 1) + 22 - 6;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 10;
					ty = ty - 11;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 12;
					ty = ty - 9;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 14;
					ty = ty + 2;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 3;
					ty = ty + 2;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 15;
					ty = ty + 6;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 3;
					ty = ty - 8;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					setAlpha(255);
				}
			} break;
			
			case 3: {
				// floor tiles
				tx = (lowDisplayW >> 1) - 40;
				ty = (lowDisplayH >> 1) + 22 - 16;
				
				// Five 16-pixel floor tiles span 80 pixels starting 40 left of centre.
				int cnt = 5;
				while (--cnt>=0) {
					dest.set(tx, ty, tx + 16, ty + 16);
					src.set(64, 16, 80, 32);
					drawBitmap(sprites[2], src, dest);
					tx = tx + 16;
				}

				tx = (lowDisplayW >> 1) - 8;
				ty = (lowDisplayH >> 1) + 22 - 16;
				dest.set(tx, ty, tx+ 16, ty + 16);
				src.set(96, 80, 112, 96);
				drawBitmap(sprites[2], src, dest);

				ty -= 9;
				dest.set(tx, ty, tx+ 16, ty + 7);
				src.set(188, 35, 204, 42);
				drawBitmap(sprites[1], src, dest);

				avatarUpdate();
				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx - 4, ty + 1, tx + 2, ty + 11);
				src.set(30, 0, 36, 10);
				addSprite(dest, src, 16, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;
				
				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 17);
					} break;

					case 60: {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 24, FX.fANIMSPEECH, 16);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 20, FX.fANIMSPEECH, 18);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 16, FX.fANIMSPEECH, 19);
					} break;
					
					case 180: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx - 16, ty - 20, FX.fANIMSPEECH, 20);
						avatarList[3].myDirection = 1;
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx, ty - 16, FX.fANIMSPEECH, 21);
					} break;
					
					case 220: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx + 4, ty - 12, FX.fANIMSPEECH, 22);
					} break;
					
					case 260: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;
						playSound(FX_CHAT1);
						fxAdd(tx - 2, ty - 12, FX.fANIMSPEECH, 7);
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
						avatarList[0].myDirection = -1;
					} break;
					
					case 280: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 4: {
				switch (animScene) {
				case 1: {
					avatarUpdate();
					// wait until the avatar reached its target
					if (avatarList[0].x == avatarList[0].targetX) {
						// Scene 2 only starts once avatar 0 stands exactly on its target x.
						animScene = 2;
						animAge = 0;
					}
				} break;
				
				case 2: {
					avatarUpdate();
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
					
					switch (animAge) {
					case 10: {
						fxAdd(tx - 2, ty - 18, FX.fANIMSPEECH, 23);
						playSound(FX_CHAT1);
					} break;
					
					case 30: {
						fxAdd(tx - 2, ty - 12, FX.fANIMSPEECH, 24);
						playSound(FX_CHAT1);
					} break;
					
					case 90: {
						avatarList[3].myDirection = -1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						fxAdd(tx - 2, ty - 12, FX.fANIMSPEECH, 25);
						playSound(FX_CHAT2);
					} break;
					
					case 130: {
						avatarList[3].setTarget(25,-2);
						animScene = 3;
					} break;
					}
				} break;
				
				case 3: {
					avatarUpdate();
					if (avatarList[3].x == avatarList[3].targetX) {
						playSound(FX_SWITCH);
						
						tx = (lowDisplayW >> 1) - 38;
						ty = (lowDisplayH >> 1) + 16;
						fxAdd(tx - 2, ty - 12, FX.fANIMSPEECH, 26);
						
						animScene = 4;
						// Starting at 6 with 2 added per tick (one here, one at the top) keeps
						// animAge even, so the check for 38 is hit after 16 ticks. An odd start
						// would skip it.
						animAge = 6;
					}
				} break;
				
				case 4: {
					avatarUpdate();
					animAge++;
					animShakecount = 4;
					
					// With animAge even, the explosion sound plays every other tick.
					if (animAge % 4 == 0) {
						playSound(FX_EXPLODE);
					}
					
					if (animAge == 38) {
						animScene = 5;
						
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) - 18;
						fxAdd(tx + 3, ty + 8, FX.fENERGYSPOT, 120);
						fxAdd(tx + 9, ty + 8, FX.fENERGYSPOT, 120);
						
						animAge = 0;
					}
				} break;
				
				case 5: {
					avatarUpdate();
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
					
					switch (animAge) {
					case 0: {
						fxAdd(tx - 32, ty - 12, FX.fANIMSPEECH, 27);
						playSound(FX_CHAT1);
					} break;
				
					case 10: {
						fxAdd(tx - 16, ty - 12, FX.fANIMSPEECH, 28);
						playSound(FX_CHAT1);
						avatarList[3].myDirection = 1;
					} break;
					
					case 40: {
						fxAdd(tx - 8, ty - 12, FX.fANIMSPEECH, 29);
						playSound(FX_CHAT1);
					} break;
					
					case 70: {
						fxAdd(tx, ty - 12, FX.fANIMSPEECH, 30);
						playSound(FX_CHAT1);
					} break;
					
					case 100: {
						avatarList[3].myDirection = -1;
					} break;
					
					case 130: {
						avatarList[3].myDirection = 1;
						
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						avatarList[3].setTarget(avatarList[2].x - 10, -2);
						fxAdd(tx, ty - 12, FX.fANIMSPEECH, 31);
						playSound(FX_CHAT1);
					} break;
					
					case 210: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
				
				// Scene 4 draws the collapsing wall with dust and rubble effects. Later scenes
				// draw it opened, and earlier ones closed.
				if (animScene >= 4) {
					if (animScene != 4) {
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) - 18;
						dest.set(tx, ty, tx + 16, ty + 48);
						src.set(0, 16, 16, 64);
						drawBitmap(sprites[9], src, dest);
						
						tx = (lowDisplayW >> 1) - 47;
						ty = (lowDisplayH >> 1) + 22;
						dest.set(tx, ty, tx + 7, ty + 6);
						src.set(104, 200, 111, 206);
						drawBitmap(sprites[28], src, dest);
					} else {
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) + 14;
						dest.set(tx, ty, tx + 16, ty + 14);
						src.set(16, 50, 32, 64);
						drawBitmap(sprites[9], src, dest);
						fxAdd(tx, ty + 6 - animAge, FX.fSTATUERISE, animAge);
						fxAdd(tx + getRandom(16) - 4, ty + 6 - animAge + getRandom(animAge), FX.fTWIRL, getRandom(3));
						
						tx = (lowDisplayW >> 1) - 47;
						ty = (lowDisplayH >> 1) + 22;
						dest.set(tx, ty, tx + 7, ty + 6);
						src.set(104, 200, 111, 206);
						drawBitmap(sprites[28], src, dest);
					}
				} else {
					tx = (lowDisplayW >> 1) + 38;
					ty = (lowDisplayH >> 1) + 14;
					dest.set(tx, ty, tx + 16, ty + 14);
					src.set(16, 50, 32, 64);
					drawBitmap(sprites[9], src, dest);
					
					tx = (lowDisplayW >> 1) - 47;
					ty = (lowDisplayH >> 1) + 22;
					dest.set(tx, ty, tx + 7, ty + 6);
					src.set(96, 200, 103, 206);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			
			case 5: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				
				switch (animAge) {
					case 20: {
						fxAdd(tx - 20, ty - 18, FX.fANIMSPEECH, 32);
						playSound(FX_CHAT1);
					} break;

					case 30: {
						fxAdd(tx - 22, ty - 12, FX.fANIMSPEECH, 33);
						playSound(FX_CHAT1);
					} break;
					
					case 80: {
						fxAdd(tx - 18, ty - 12, FX.fANIMSPEECH, 34);
						playSound(FX_CHAT1);
					} break;
					
					case 140: {
						fxAdd(tx, ty - 12, FX.fANIMSPEECH, 35);
						playSound(FX_CHAT1);
					} break;
					
					case 160: {
						avatarList[9].reset(36, -21, Avatar.A_BATSIGN);
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x - 32;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						fxAdd(tx + 16, ty - 16, FX.fANIMSPEECH, 37);
						playSound(FX_CHAT2);
					} break;
					
					case 220: {
						avatarList[0].myDirection = -1;
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
						avatarList[4].setTarget(52, -21);
						avatarList[5].setTarget(52, -21);
						avatarList[6].setTarget(52, -21);
						avatarList[7].setTarget(52, -21);
						avatarList[8].setTarget(52, -21);
						playSound(FX_BAT);
						fxAdd(tx + 24, ty - 12, FX.fANIMSPEECH, 38);
						playSound(FX_CHAT1);
					} break;
					
					case 240: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 6: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[2].x > 16) {
						animScene = 2;
						animAge = 0;
						animCounter = 0;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) + 14;
					ty = lowDisplayH >> 1;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 17, FX.fANIMSPEECH, 39);
					} break;
					
					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 12, FX.fANIMSPEECH, 40);
					} break;
					
					case 80: {
						playSound(FX_CHAT1);
						fxAdd(tx + 8, ty - 16, FX.fANIMSPEECH, 41);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 12, FX.fANIMSPEECH, 42);
					} break;
					
					case 140: {
						playSound(FX_CHAT1);
						fxAdd(tx - 4, ty - 6, FX.fANIMSPEECH, 43);
					} break;
					
					case 160: {
						playSound(FX_CHAT2);
						fxAdd(tx - 48, ty - 6, FX.fANIMSPEECH, 17);
					} break;
					
					case 200: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 16, FX.fANIMSPEECH, 44);
					} break;
					
					case 220: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 14, FX.fANIMSPEECH, 45);
					} break;
					
					case 240: {
						playSound(FX_CHAT1);
						fxAdd(tx + 16, ty - 12, FX.fANIMSPEECH, 46);
					} break;
					
					case 270: {
						playSound(FX_CHAT2);
						fxAdd(tx - 40, ty - 15, FX.fANIMSPEECH, 15);
					} break;
					
					case 290: {
						playSound(FX_CHAT2);
						fxAdd(tx - 48, ty - 6, FX.fANIMSPEECH, 47);
					} break;
					
					case 310: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
				
				// front door
				tx = (lowDisplayW >> 1) + 14;
				ty = lowDisplayH >> 1;
				dest.set(tx, ty, tx + 46, ty + 29);
				src.set(39, 0, 85, 29);
				drawBitmap(sprites[9], src, dest);
				tx = tx + 18;
				ty = ty + 9;
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72, 12, 84, 24);
				drawBitmap(sprites[11], src, dest);
			} break;
			
			case 7: {
				// floor tiles
				tx = (lowDisplayW >> 1) - 40;
				ty = (lowDisplayH >> 1) + 22 - 16;
				
				int cnt = 5;
				while (--cnt>=0) {
					dest.set(tx, ty, tx + 16, ty + 16);
					src.set(64, 16, 80, 32);
					drawBitmap(sprites[2], src, dest);
					tx = tx + 16;
				}

				tx = (lowDisplayW >> 1) - 8;
				ty = (lowDisplayH >> 1) + 22 - 16;
				dest.set(tx, ty, tx+ 16, ty + 16);
				src.set(96, 80, 112, 96);
				drawBitmap(sprites[2], src, dest);

				ty -= 9;
				dest.set(tx, ty, tx+ 16, ty + 7);
				src.set(188, 21, 204, 28);
				drawBitmap(sprites[1], src, dest);
				
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx - 4, ty + 1, tx + 2, ty + 11);
				src.set(30, 0, 36, 10);
				addSprite(dest, src, 16, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				
				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 48);
						avatarList[0].myDirection = -1;
					} break;

					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 24, FX.fANIMSPEECH, 49);
					} break;
					
					case 70: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 20, FX.fANIMSPEECH, 50);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 16, FX.fANIMSPEECH, 51);
						avatarList[1].myDirection = -1;
					} break;
					
					case 122: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 20, FX.fANIMSPEECH, 52);
					} break;
					
					case 244: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						avatarList[3].myDirection = 1;
						fxAdd(tx, ty - 16, FX.fANIMSPEECH, 55);
					} break;
					
					case 300: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						avatarList[0].myDirection = -1;
						fxAdd(tx + 4, ty - 12, FX.fANIMSPEECH, 25);
					} break;
					
					case 330: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 20, ty - 18, FX.fANIMSPEECH, 53);
					} break;
					
					case 340: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 2, ty - 12, FX.fANIMSPEECH, 54);
						fxAdd(tx + 20, ty - 12, FX.fANIMSPEECH, 55);
					} break;
					
					case 382: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						fxAdd(tx + 4, ty - 12, FX.fANIMSPEECH, 7);
					} break;
					
					case 400: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 8: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[2].x == avatarList[2].targetX) {
						animAge = 0;
						animScene = 2;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 56);
					} break;
					
					case 30: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 24, FX.fANIMSPEECH, 57);
					} break;
					
					// Ticks 100 and 116 share the first two blasts. Tick 124 is the third and also
					// throws all four avatars to x 154.
					case 100:
					case 116: {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx - 12, ty + 12, FX.fFLOORTHUMP, 0);
						fxAdd(tx - 12, ty + 12, FX.fFLOORTHUMP, 1);
						playSound(FX_EXPLODEBIG);
					} break;
					
					case 124: {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx - 12, ty + 12, FX.fFLOORTHUMP, 0);
						fxAdd(tx - 12, ty + 12, FX.fFLOORTHUMP, 1);
						playSound(FX_EXPLODEBIG);
						
						avatarList[0].setTarget(154,0);
						avatarList[0].doBounce();
						avatarList[1].setTarget(154,0);
						avatarList[1].doBounce();
						avatarList[2].setTarget(154,0);
						avatarList[2].doBounce();
						avatarList[3].setTarget(154,0);
						avatarList[3].doBounce();
					} break;
					
					case 130: {
						fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 58);
						playSound(FX_EXPLODEBIG);
						playSound(FX_CHAT2);
					} break;
					
					case 140: {
						fxAdd(tx, ty - 22, FX.fANIMSPEECH, 59);
						playSound(FX_EXPLODEBIG);
						playSound(FX_CHAT1);
					} break;
					
					case 200: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
		
				if (avatarList[0].doMove) {
					avatarList[0].doMove = false;
					playSound(FX_PICKUP2);
				}
				if (avatarList[2].doMove) {
					avatarList[2].doMove = false;
					playSound(FX_PICKUP2);
				}
			} break;

			case 9: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}

				dest.set(tx, ty + 6, tx + 6, ty + 12);
				src.set(292, 31, 298, 37);
				addSprite(dest, src, 1, 255,0);

				tx = (lowDisplayW >> 1) - 68 + 89;
				ty = (lowDisplayH >> 1) +18 - 2;

				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(48,12,60,24);
				drawBitmap(sprites[11], src, dest);

				tx -= 2;
				ty -= 4;
				dest.set(tx, ty, tx + 16, ty + 16);
				src.set(104, 0, 120, 16);
				drawBitmap(sprites[6], src, dest);

				switch (animAge) {
					case 20: {
						fxAdd(tx - 16, ty - 22, FX.fANIMSPEECH, 15);
						playSound(FX_CHAT1);
					} break;

					case 40: {
						fxAdd(tx - 12, ty - 16, FX.fANIMSPEECH, 60);
						playSound(FX_CHAT1);
					} break;

					case 80: {
						avatarList[3].myDirection = 1;
						avatarList[2].myDirection = 1;
						avatarList[1].myDirection = 1;
						avatarList[0].myDirection = 1;
						fxAdd(tx - 16, ty - 18, FX.fANIMSPEECH, 61);
						playSound(FX_CHAT1);
					} break;

					case 90: {
						fxAdd(tx - 4, ty - 14, FX.fANIMSPEECH, 62);
						playSound(FX_CHAT1);
					} break;

					case 110: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 4, ty - 18, FX.fANIMSPEECH, 63);
						playSound(FX_CHAT2);
					} break;

					case 130: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx, ty - 14, FX.fANIMSPEECH, 7);
						playSound(FX_CHAT2);
					} break;

					case 150: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 10, ty - 14, FX.fANIMSPEECH, 64);
						playSound(FX_CHAT2);
					} break;

					case 180: {
						fxAdd(tx, ty - 14, FX.fANIMSPEECH, 7);
						playSound(FX_CHAT1);
					} break;

					case 200: {
						fxAdd(tx, ty - 14, FX.fANIMSPEECH, 65);
						playSound(FX_CHAT1);
					} break;

					case 240: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx, ty - 14, FX.fANIMSPEECH, 66);
						playSound(FX_CHAT2);
					} break;

					case 310: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 8, ty - 22, FX.fANIMSPEECH, 67);
						playSound(FX_CHAT2);
					} break;

					case 320: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 4, ty - 15, FX.fANIMSPEECH, 68);
						playSound(FX_CHAT2);
					} break;

					case 360: {
						fxAdd(tx, ty - 14, FX.fANIMSPEECH, 7);
						playSound(FX_CHAT1);
					} break;
					
					case 400: {
						shadeTarget = 255;
					} break;
				}
			} break;

			case 10: {
				avatarUpdate();

				switch (animScene) {
					case 1: {
						if (avatarList[0].x == avatarList[0].targetX) {
							animAge = 0;
							animScene = 2;
							avatarList[2].myDirection = -1;
						}
					} break;

					case 2: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

						switch (animAge) {
							case 20: {
								tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
								ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

								playSound(FX_CHAT1);
								fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 69);
							} break;

							case 40: {
								tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
								ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

								playSound(FX_CHAT1);
								fxAdd(tx - 8, ty - 22, FX.fANIMSPEECH, 70);

								avatarList[3].myDirection = -1;
								avatarList[0].myDirection = -1;
							} break;

							case 90: {
								playSound(FX_CHAT2);
								fxAdd(tx - 8, ty - 25, FX.fANIMSPEECH, 71);

								avatarList[4].reset(164,-4,Avatar.A_FIRE);
								avatarList[4].setTarget(108,-4);
							} break;

							case 130: {
								playSound(FX_CHAT2);
								fxAdd(tx - 6, ty - 18, FX.fANIMSPEECH, 72);
								avatarList[0].setTarget(91,-4);
							} break;

							case 150: {
								playSound(FX_CHAT2);
								fxAdd(tx - 4, ty - 18, FX.fANIMSPEECH, 73);
							} break;

							case 210: {
								playSound(FX_CHAT2);
								fxAdd(tx - 4, ty - 28, FX.fANIMSPEECH, 74);
							} break;

							case 230: {
								playSound(FX_CHAT2);
								fxAdd(tx - 8, ty - 22, FX.fANIMSPEECH, 75);

								avatarList[0].setTarget(95,-4);
							} break;
						}
					} break;

					case 3: {
						switch (animAge) {
							case 40: {
								avatarList[0].myDirection = 1;
							} break;

							case 60: {
								// Jumping to 230 reuses the shooting window (ticks 231 to 319) and
								// the fade at 248 for the end of this scene.
								animAge = 230;
							} break;

							case 248: {
								shadeTarget = 255;
							} break;
						}
					} break;
				}

				if ( (animAge > 230) && (animAge < 320) ) {
					// shooting
					if ( (animAge % 32) >= 16) {
						// During the shooting window, the first 16 ticks of every 32 draw the
						// muzzle flash and push avatar 4 to 112. The other 16 let it spring back
						// to 108.
						avatarList[4].setTarget(108,-4);
					} else {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x + 4;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y + 8;

						dest.set(tx, ty, tx + 10, ty + 3);
						src.set(97, 55, 107, 58);
						drawBitmap(sprites[1], src, dest);

						avatarList[4].setTarget(112,-4);
						playSound(FX_SHOOT);
					}
				} else if (animAge == 322) {
					// At tick 322 avatar 5 is launched from just left of avatar 4, at avatar 0's
					// height.
					tx = avatarList[4].x - 2;
					ty = avatarList[0].y + 6;
					avatarList[5].reset(tx, ty, Avatar.A_FLAME);
					avatarList[5].setTarget(-48, ty);
				}

				// Avatar 5 reaching x 48 switches to scene 3. Until then its position drives the
				// others' reactions.
				if (!avatarList[5].deleted) {
					if (avatarList[5].x != 48) {
						if (avatarList[5].x < 85) {
							avatarList[1].setTarget(-48,0);
							avatarList[2].setTarget(-48,0);
							avatarList[3].setTarget(-48,0);
						} else if (avatarList[5].x < 105) {
							avatarList[1].myDirection = 1;
							avatarList[2].myDirection = 1;
							avatarList[3].myDirection = 1;
							avatarList[0].myDirection = -1;
						} else if (avatarList[5].x < 110) {
							playSound(FX_CHAT1);
							tx = (lowDisplayW >> 1) - 68 + avatarList[1].x + 4;
							ty = (lowDisplayH >> 1) + 18 + avatarList[1].y + 8;
							fxAdd(tx, ty - 8, FX.fANIMSPEECH, 8);
						}
					} else {
						animScene = 3;
						animAge = 0;
					}
				}

				if ( (animAge > 320)  && (animScene < 3)) {
					// draw bullet
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x + 4;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y + 8;

					dest.set(tx, ty, tx + 10, ty + 3);
					src.set(97, 55, 107, 58);
					drawBitmap(sprites[1], src, dest);

					avatarList[4].setTarget(112,-4);
				}
			} break;

			case 11: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[1].x == avatarList[1].targetX) {
						animScene = 2;
						animAge = 0;
					}
				} break;

				case 2: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;

					// An else-if chain, so at most one event fires per tick.
					if (animAge == 4) {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 40, FX.fANIMSPEECH, 76);
					} else if (animAge == 24) {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 34, FX.fANIMSPEECH, 77);
					} else if (animAge == 44) {
						playSound(FX_CHAT1);
						fxAdd(tx - 14, ty - 29, FX.fANIMSPEECH, 78);
						avatarList[4].reset(-40, -18, Avatar.A_MINOTAUR);
						avatarList[4].setTarget(20, -18);
					} else if (animAge == 64) {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 24, FX.fANIMSPEECH, 79);
					} else if (animAge == 84) {
						avatarList[3].myDirection = -1;
					} else if (animAge == 104) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 4, ty - 24, FX.fANIMSPEECH, 80);
					} else if ((animAge >= 134) && (animAge <= 164) && (animAge % 8 == 0)) {
						// Fires on ticks 136, 144, 152 and 160, the multiples of 8 between 134 and
						// 164.
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx + getRandom(24) - 12, ty - (16 + getRandom(12)), FX.fANIMSPEECH, 81);
					} else if (animAge == 180) {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 15, FX.fANIMSPEECH, 82);
						avatarList[0].myDirection = -1;
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
					} else if (animAge == 216) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx + 9, ty + 13, FX.fMINOSNUFF, 1);
					} else if (animAge == 260) {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						playSound(FX_EXPLODEBIG);
					} else if (animAge == 290) {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						playSound(FX_EXPLODEBIG);
						avatarList[0].setTarget(154, 0);
						avatarList[0].doBounce();
						avatarList[1].setTarget(154, 0);
						avatarList[1].doBounce();
						avatarList[2].setTarget(154, 0);
						avatarList[2].doBounce();
						avatarList[3].setTarget(154, 0);
						avatarList[3].doBounce();
					} else if (animAge == 300) {
						fxAdd(tx - 16, ty - 30, FX.fANIMSPEECH, 58);
						playSound(FX_EXPLODEBIG);
					} else if (animAge == 320) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx + 9, ty + 13, FX.fMINOSNUFF, 1);
					} else if (animAge == 324) {
						shadeTarget = 255;
					}
				} break;
				}
			} break;

			case 12: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
				fxAdd(tx, ty, FX.fLIGHTBEAM, 0);

				switch (animScene) {
				case 1: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

					switch (animAge) {
						case 4: {
							playSound(FX_CHAT1);
							fxAdd(tx - 20, ty - 40, FX.fANIMSPEECH, 83);
						} break;

						case 34: {
							tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

							playSound(FX_CHAT2);
							fxAdd(tx - 16, ty - 38, FX.fANIMSPEECH, 84);
						} break;

						case 54: {
							playSound(FX_CHAT1);
							fxAdd(tx - 16, ty - 32, FX.fANIMSPEECH, 85);
						} break;

						case 66: {
							playSound(FX_CHAT1);
							fxAdd(tx - 18, ty - 25, FX.fANIMSPEECH, 86);
						} break;

						case 90: {
							playSound(FX_CHAT1);
							fxAdd(tx - 16, ty - 20, FX.fANIMSPEECH, 87);
						} break;

						case 120: {
							tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

							playSound(FX_CHAT2);
							fxAdd(tx - 4, ty - 12, FX.fANIMSPEECH, 88);
						} break;

						case 160: {
							shadeTarget = 255;
						} break;
					}
				} break;
				}
			} break;
			}

			fxUpdate();
			fxRender(1);
			
			spriteRender();
			
			fxRender(2);
			fxRender(5);
				
			// render side doors of cutscene
			tx = (lowDisplayW >> 1) - 108;
			ty = (lowDisplayH >> 1);
			dest.set(tx, ty, tx + 48, ty + 39);
			src.set(0, 200, 48, 239);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) + 68;
			dest.set(tx, ty, tx + 48, ty + 39);
			src.set(48, 200, 96, 239);
			drawBitmap(sprites[28], src, dest);
	
			// skip button
			if (animAgeSkipCounter > 128) {
				// The skip button only appears after 128 ticks. Skipping fades out like a normal
				// ending instead of cutting away.
				tx = lowDisplayW - 40;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(226, 46, 256, 51);
				drawBitmap(sprites[28], src, dest);
				if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX < tx + 30) && (touchY <= ty + 8)) ||
					((controller1.backPressed) && (!controller1.backLocked))
				) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					shadeTarget = 255;
				} 
			}
			
			// While below the target the shade rises 16 per tick, e.g. 0 to 255 takes 16 ticks,
			// the last step 256 clamped to 255. The ending work runs only on the tick the rise
			// reaches the target, so a shade already at 255 never triggers it.
			if (shadeAlpha <= shadeTarget) {
				if (shadeAlpha < shadeTarget) {
					shadeAlpha += 16;
					if (shadeAlpha >= shadeTarget) {
						shadeAlpha = shadeTarget;
						
						// seenAnimation is indexed by animWorld, so it must hold indices up to 12.
						activePlayer.seenAnimation[animWorld] = true;
						// The intro cutscene (1) returns to the main menu. All others resume play
						// with the camera centred on player 1 and the main music back.
						if (animWorld != 1) {
							myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >> 1);
							myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >> 1);
							myWorld.worldAge = 0;
							mainMusicTarget = 0.7f;
							shopMusicTarget = 0.0f;
							
							GameState = INGAME;
							shadeAlpha = 255;
							shadeTarget = 0;
						} else {
							GameState = INMENU;
						}
						
						// Cutscene 6 comes from the skill screen. It performs the level advance
						// that screen skipped: cap raised, next level applied and map build
						// restarted with initmapState -1.
						if (animWorld == 6) {
							myWorld.maxDungeonLevel = activePlayer.playerSkillLevel * 5;
							if (myWorld.maxDungeonLevel < 5) {
								myWorld.maxDungeonLevel = 5;
							}
							
							if (myWorld.nextLevel > 0) {
								myWorld.dungeonLevel = myWorld.nextLevel;
								if (myWorld.dungeonLevel == 15) {
									unlockAchievement(PlayerProfile.A_REACHLEVEL15);
								}
							}
							setDigits(myWorld.dungeonLevel, digitsBoard);
							
							GameState = INITMAP;
							initmapState = -1;
						}
						
						// store that the animation was seen
						activePlayer.useFullScreen = isFullScreen;
						activePlayer.saveSettings(PROFILEID);
					}
				}			
			} else {
				// Fading in drops 16 per tick and stops at the target.
				shadeAlpha = shadeAlpha - 16;
				if (shadeAlpha <= shadeTarget) {
					shadeAlpha = shadeTarget;
				}
			}
			
			// fade overlay
			if (shadeAlpha > 0) {
				drawPaint(shadeAlpha,0,0,0);
				setAlpha(255);
			}
			
		} break;
		
		// Continue screen for a saved run, with a summary like the pause screen.
		case INCONTINUE: {
			// continue saved game
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelected > 1) {
					menuSelected--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 2) {
					menuSelected++;
				}
			}
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			tx = tx + 50;
			ty = ty + 29;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				if (myPlayer.plClass <= 3) {
					src.set(myPlayer.plClass * 13, 96, myPlayer.plClass * 13 + 13, 108);
				} else {
					src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
				}
			} else {
				if (getRandom(64) <= 56) {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 84, myPlayer.plClass * 13 + 13, 96);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				} else {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 108, myPlayer.plClass * 13 + 13, 120);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			ty = ty + 24;	
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(269, 97, 304, 102);
			drawBitmap(sprites[1], src, dest);
			ty = ty + 7;
			
			// calculate what to render
			tx = lowDisplayW >> 1;
			
			// The same satchel centring as the pause screen, without permanent items.
			tx2 = 0;
			tx2++;
			if (myPlayer.plKeys > 0) {
				tx2++;
			}
			if (myPlayer.hasRegen > 0) {
				tx2++;
			}
			if (myPlayer.hasCloack > 0) {
				tx2++;
			}
			if (myPlayer.hasCup) {
				tx2++;
			}
			if (myPlayer.hasShield > 0) {
				tx2++;
			}
			if (myPlayer.hasLensSecret) {
				tx2++;
			}
			
			tx = tx - (tx2 * 7);
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(myPlayer.plClass * 12, 12, myPlayer.plClass * 12 + 12, 24);
			drawBitmap(sprites[7], src, dest);
			tx = tx + 14;
			
			if (activePlayer.permaCount[myPlayer.plClass+1] > 0 && (activePlayer.playerSkillLevel > 4)) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72 + (myPlayer.plClass+1) * 12, 12, 84 + (myPlayer.plClass+1) * 12, 24);
				drawBitmap(sprites[7], src, dest);
				
				setDigits(activePlayer.permaCount[myPlayer.plClass+1], digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			
			if (myPlayer.plKeys > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(132, 0, 144, 12);
				drawBitmap(sprites[7], src, dest);
				setDigits(myPlayer.plKeys, digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasRegen > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(84, 0, 96, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCloack > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(96, 0, 108, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCup) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(144, 0, 156, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasShield > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(156 + (myPlayer.hasShieldType * 12), 0, 168 + (myPlayer.hasShieldType * 12), 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasLensSecret) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(192, 0, 204, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			ty = ty + 24;
			
			tx = (lowDisplayW >> 1) - 64;
			ty = ty + 7;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			tx = tx + 4;
			ty = ty + 4;
			dest.set(tx, ty, tx + 79, ty + 5);
			src.set(0, 205, 79, 210);
			drawBitmap(sprites[1], src, dest);
			
			// render the level, score, etc.
			// shift left for two-digit levels
			tx = (lowDisplayW >> 1) - 16;
			if (myWorld.dungeonLevel > 9) {
				tx -= 2;
			}
			ty = 20;
			renderDungeonLevel(tx, ty);
			renderStatusBar();
			
			if (!isNoTouchScreen()) {
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 24, ty + 10);
				src.set(111, 20, 135, 30);
				drawBitmap(sprites[28], src, dest);
				// Back here also takes the continue path, as does X on cursor 1.
				if (((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) || ((controller1.backPressed) && (!controller1.backLocked))) {
					
					if (!controller1.backPressed) {
						controller1.BUTTON_Xlocked = true;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					// initNewGame runs before loadGame, so the loaded values are the ones left in
					// myWorld and myPlayer.
					initNewGame(true);
					
					// The hidden item is moved ahead again when the save sits on its level, the
					// same as on the main menu.
					activePlayer.loadGame(PROFILEID, myWorld, myPlayer);
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
				}
				
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 22;
				ty = ty + 2;
				dest.set(tx, ty, tx + 16, ty + 10);
				src.set(119, 10, 135, 20);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) {
					controller1.BUTTON_Xlocked = true;
					
					playSound(FX_CHAT);
					// Choosing the other button drops the save and goes to character select.
					initCharSelect();
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREEN
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(166, 46, 188, 51);
				drawBitmap(sprites[28], src, dest);
				// The continue tap area is x 4 to 26 on the bottom strip.
				if (
					(
						(touchReleased) && (touchX >= 4) && (touchY >= ty) && (touchX <= 26) && (touchY <= lowDisplayH)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
					)
				) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					paused = false;
					// The same continue sequence as the cursor layout, with the shade and pause
					// state also cleared.
					initNewGame(true);
					
					activePlayer.loadGame(PROFILEID, myWorld, myPlayer);
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
				}
				
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 26) && (touchY <= lowDisplayH)
						) || 
						(
							(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					initCharSelect();
					paused = false;
				}
			}
		} break;
		
		// Controls screen. Any X or back press marks the controls as shown and resumes play.
		case INCONTROLS: {
			renderScene();
			
			tx = (lowDisplayW >> 1) - 120;
			ty = (lowDisplayH >> 1) - 55;
			dest.set(tx, ty, tx + 240, ty + 110);
			src.set(0, 14, 240, 124);
			
			if (
					(
						(controller1.backPressed) && (!controller1.backLocked)
					) ||
					(
						(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
					)
				) {
					
				if (!controller1.BUTTON_X) {
					controller1.backLocked = true;
				} else {
					controller1.BUTTON_Xlocked = true;
				}

				activePlayer.shownControls = true;
				
				// resume game
				paused = false;
				GameState = INGAME;
			}
		} break;
		
		// Skill rating screen. The four items appear one by one at ticks 20, 40, 60 and 80 when
		// the skill level is high enough.
		case INUPGRADED: {
			// skill rating and unlocked items
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);

			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) - 58;
			ty = ty + 56;
			dest.set(tx, ty, tx + 72, ty + 5);
			src.set(244, 134, 316, 139);
			drawBitmap(sprites[1], src, dest);
			renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			
			ty = ty - 16;
			tx = tx + 10;
			dest.set(tx, ty - 12, tx + 12, ty);
			src.set(0, 16, 12, 28);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 15;
			if ((activePlayer.playerSkillLevel <= 1) || (worldTicks < 20)) {
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(0, 216, 12, 228);
				drawBitmap(sprites[8], src, dest);
			} else {
				// The sound plays only on the exact tick the item is revealed.
				if (worldTicks == 20) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(0, 96, 12, 108);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 15;
			if ((activePlayer.playerSkillLevel <= 2) || (worldTicks < 40)) {
				dest.set(tx, ty - 19, tx + 23, ty);
				src.set(24, 216, 47, 235);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 40) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 19, tx + 23, ty);
				src.set(0, 5, 23, 24);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 25;
			if ((activePlayer.playerSkillLevel <= 3) || (worldTicks < 60)) {
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(12, 216, 24, 228);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 60) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(36, 96, 48, 108);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 13;
			if ((activePlayer.playerSkillLevel <= 4) || (worldTicks < 80)) {
				dest.set(tx, ty - 23, tx + 24, ty);
				src.set(47, 216, 71, 239);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 80) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 23, tx + 24, ty);
				src.set(48, 121, 72, 144);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = (lowDisplayH >> 1) + 12;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			
			tx = tx + 5;
			ty = ty + 10;
			dest.set(tx, ty, tx + 62, ty + 5);
			src.set(157, 156, 219, 161);
			drawBitmap(sprites[1], src, dest);
			
			tx = 16;
			ty = lowDisplayH - 19;
			dest.set(tx, ty, tx + 22, ty + 5);
			src.set(137, 38, 159, 43);
			drawBitmap(sprites[28], src, dest);
			
			// continue automatically or on button press
			if ((worldTicks == 400) || ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked))) {
				// Continues on X or automatically when worldTicks reaches exactly 400.
				if (controller1.BUTTON_X) {
					controller1.BUTTON_Xlocked = true;
				}
				playSound(FX_CHAT);
				
				// GameState is set to 51 first so the check below can tell whether
				// initAnimation(6) switched to a cutscene.
				GameState = INITMAP;
				if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
					initAnimation(6);
				}
				
				// Any value other than 51 here means initAnimation(6) changed the state. The level
				// advance is then left to the end of cutscene 6, which performs the same steps.
				if (GameState != INANIMATION) {
					// nextLevel 0 or below leaves dungeonLevel unchanged.
					if (myWorld.nextLevel > 0) {
						myWorld.dungeonLevel = myWorld.nextLevel;
					}
					setDigits(myWorld.dungeonLevel, digitsBoard);
					GameState = INITMAP;
					initmapState = -1;
				}
			}
		} break;
		
		// End-of-game choice. Cursor 0 is buy and 1 is finish.
		case INUPSELL: {
			// end of game: buy or finish
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelected > 0) {
					menuSelected--;
					playSound(FX_SPAWN);
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 1) {
					menuSelected++;
					playSound(FX_SPAWN);
				}
			}
			
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 6;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			tx2 = 12;
			tx = (lowDisplayW >> 1) - 8;
			ty = 34;
			dest.set(tx, ty, tx + 16, ty + 12);
			src.set(187, tx2, 203, tx2 + 12);
			drawBitmap(sprites[28], src, dest);
			
			tx = tx + 2;
			ty = ty - 7;
			dest.set(tx, ty, tx + 13, ty + 12);
			src.set(135, tx2, 148, tx2 + 12);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) - 48;
			ty = 35;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(0,0,12,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = (lowDisplayW >> 1) + 30;
			ty = 44;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = tx + 10;
			ty = ty - 2;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			// show flags
			tx = (lowDisplayW >> 1) - 31;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 18;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// blinking animations for flags
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			// text lines
			tx = (lowDisplayW >> 1) - 84;
			ty = 64;
			dest.set(tx, ty, tx + 168, ty + 14);
			src.set(0, 216, 168, 230);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 17;
			tx = (lowDisplayW >> 1) - 35;
			dest.set(tx, ty, tx + 70, ty + 5);
			src.set(0, 230, 70, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 33, ty + 5);
			src.set(71, 230, 104, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 49, ty + 5);
			src.set(105, 230, 154, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 68, ty + 5);
			src.set(155, 230, 223, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 41, ty + 5);
			src.set(232, 230, 273, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 36, ty + 5);
			src.set(275, 230, 311, 235);
			drawBitmap(sprites[1], src, dest);
			
			/////////////////////////////
			/// BUY
			tx = 4;
			ty = lowDisplayH - 19;
			// On Ouya both buttons are moved up 6 pixels.
			if (isOuya) {
				ty = ty - 6;
			}
			dest.set(tx, ty, tx + 60, ty + 15);
			if (menuSelected != 0) {
				src.set(52, 96, 112, 111);
			} else {
				src.set(52, 111, 112, 126);
			}
			drawBitmap(sprites[28], src, dest);
			tx = tx + 15;
			ty = ty + 2;
			dest.set(tx, ty, tx + 36, ty + 10);
			src.set(206, 0, 242, 10);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 0)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				Gdx.net.openURI("http://www.shop.example/buy/");
				
				// Full screen is left before the page is opened, and the new mode is saved.
				if (isFullScreen) {
					setDisplayMode(1080, 720, !isFullScreen);
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings(PROFILEID);
				}
				
				stopBackground();
				
				// reset game
				activePlayer.resetSaveGame(PROFILEID);

				// The save is reset before the game-over music and the final score screen (55).
				if (activePlayer.useMusic) {
					myGameOver.play();
					myGameOver.setVolume(0.7f);
				}

				GameState = INDIED;
				worldTicks = 0;
			}
			
			/////////////////////////////
			/// FINISH
			tx = lowDisplayW - 64;
			ty = lowDisplayH - 19;
			
			if (isOuya) {
				ty = ty - 6;
				tx = tx - 4;
			}
			
			dest.set(tx, ty, tx + 60, ty + 15);
			if (menuSelected != 1) {
				src.set(52, 96, 112, 111);
			} else {
				src.set(52, 111, 112, 126);
			}
			drawBitmap(sprites[28], src, dest);
			
			tx = tx + 6;
			ty = ty + 2;
			dest.set(tx, ty, tx + 58, ty + 10);
			src.set(135, 53, 193, 63);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				
				// Coming from the main menu path (nextState 42) finish simply returns to the menu.
				// Otherwise the run is wiped and the final score shown.
				if (nextState != INMENU) {
					stopBackground();
					
					// reset game
					activePlayer.resetSaveGame(PROFILEID);
					
					if (activePlayer.useMusic) {
						myGameOver.play();
						myGameOver.setVolume(0.7f);
					}
					
					GameState = INDIED;
					worldTicks = 0;
				} else {
					InitMenu();
				}
			}
		} break;

		// Permanent upgrade screen. Entered from map building (nextState 51) or from the final
		// score (nextState 42).
		case INPERMAUPGRADE: {
			// permanent upgrade found
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
		
			fxUpdate();
			fxRender(4);
			renderStatusBar();
			
			// render item
			tx = (lowDisplayW >> 1) - 10;
			ty = 19;

			// Indices 7 and above are satchel items drawn from row 24. Lower indices mean the
			// class's special item.
			if (myWorld.permaItemINDX >= 7) {
				dest.set(tx + 6, ty + 4, tx + 18, ty + 16);
				src.set((myWorld.permaItemINDX-7) * 12, 24, 12 + (myWorld.permaItemINDX-7) * 12, 36);
				drawBitmap(sprites[7], src, dest);
			} else {
				// The class item is looked up by hero number, plClass + 1.
				renderSpecialItem(tx, ty, myPlayer.plClass+1);
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = (lowDisplayH >> 1) + 12;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);

			if (myWorld.permaItemINDX >= 7) {
				ty = ty + 6;
				tx = (lowDisplayW >> 1);
				
				switch (myWorld.permaItemINDX) {
				case 7: {
					tx = tx - 30;
					dest.set(tx, ty, tx + 61, ty + 5);
					src.set(170, 222, 231, 227);
					drawBitmap(sprites[1], src, dest);
					ty = ty + 6;
					tx = (lowDisplayW >> 1) - 32;
					dest.set(tx, ty, tx + 65, ty + 5);
					src.set(233, 222, 298, 227);
					drawBitmap(sprites[1], src, dest);
				} break;
				
				case 8: {
					tx = tx - 21;
					dest.set(tx, ty, tx + 43, ty + 5);
					src.set(49, 235, 92, 240);
					drawBitmap(sprites[1], src, dest);
					ty = ty + 6;
					tx = (lowDisplayW >> 1) - 29;
					dest.set(tx, ty, tx + 58, ty + 5);
					src.set(93, 235, 151, 240);
					drawBitmap(sprites[1], src, dest);
				} break;
				}
			} else {
				ty = ty + 6;
				renderClassName(myPlayer.plClass+1, (lowDisplayW >> 1), ty, true);
				
				ty = ty + 6;
				tx = (lowDisplayW >> 1) - 42;
				dest.set(tx, ty, tx + 68, ty + 5);
				src.set(193, 216, 261, 221);
				drawBitmap(sprites[1], src, dest);
				tx = tx + 71;
				setDigits(activePlayer.startXPLevel[myPlayer.plClass+1], digitsBoard);
				dest.set(tx, ty, tx + 3, ty + 5);
				src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 5;
				dest.set(tx, ty, tx + 7, ty + 5);
				src.set(157, 168, 164, 173);
				drawBitmap(sprites[1], src, dest);
			}		
			
			tx = lowDisplayW - 64;
			ty = lowDisplayH - 19;
			if (isOuya) {
				ty = ty - 6;
				tx = tx - 16;
			}
			dest.set(tx, ty, tx + 60, ty + 15);
			src.set(52, 111, 112, 126);
			drawBitmap(sprites[28], src, dest);
			tx = tx + 15;
			ty = ty + 2;
			dest.set(tx, ty, tx + 30, ty + 10);
			src.set(80, 20, 110, 30);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				destroyMap();
				
				// pick a new level for the hidden item
				if (myWorld.permaItemINDX < 7) {
					// Only a class item picks a new hidden level, at least 4 levels beyond the
					// current one.
					myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
				}
				// The flag is cleared before leaving, so the checks in states 51 and 55 do not
				// send the player here again.
				myWorld.permaUpgrade = false;
				GameState = nextState;
				paused = false;
			}
		} break;
		}
		
		// mouse cursor
		if ((cursorX > 0) && (cursorY > 0)) {
			// The cursor is drawn at full alpha, centred on the 11 by 11 sprite, and only when
			// both coordinates are above 0.
			setAlpha(255);
			tx = (int) cursorX - 5;
			ty = (int) cursorY - 5;
			dest.set(tx, ty, tx + 11, ty + 11);
			src.set(117, 47, 128, 58);
			drawBitmap(sprites[26], src, dest);
		}
		
		// Achievement popups are drawn after everything else so no screen covers them.
		renderUnlockedAchievement();
	}

    @Override
    public final void GameLoop() {


        if (ghoulShootDone > 0)
            ghoulShootDone--;

        // Runs every 8th tick.
        if ((worldTicks % 8) == 0) {
            crossFadeMusic();
        }

        //..clear rendering fog
        for (int y=0;y<64;y++) {
            for (int x=0;x<64;x++) {
                // The index expands to x + (y*32)<<1, i.e. x + y*64 because * binds tighter than
                // <<, so this clears the same 64x64 fog grid that removeFog writes. For example
                // x=5, y=2 gives 133.
                myWorld.fogMap[x+(y*32<<1)] = 0;
            }
        }
        //remove deleted sprites
        for (int i=0;i<spriteList.length;i++) {
            // Clears last frame's sprites before this frame queues new ones.
            spriteList[i].doDeleted();
        }

        if (myPlayer.plKillcountShake>0) myPlayer.plKillcountShake--;

        if (!myWorld.inAvatar)
            doControlls();
        else {
            if (controller1.BUTTON_X) {
                // The lock makes a held X advance only one avatar line.
                if (!controller1.BUTTON_Xlocked) {
                    controller1.BUTTON_Xlocked = true;
                    myPlayer.NextAvatarLine = true;
                    myPlayer2.NextAvatarLine = true;
                }
            }
        }

        myWorld.worldAge++;

        //..next spawn.
        if (myWorld.delayedSpawn) {
            if (!myWorld.inShop && !myWorld.inQuest) {
                // Spawns only while under the live-monster cap with spawn budget left.
                if (myWorld.curMonstersLive < myWorld.maxMonstersLive && myWorld.maxSpawnLeft > 0) {
                    spawnMonster();
                }
            }
        }

        myPlayer.update(myWorld);

        if (!myWorld.isCoop) {
            if (myPlayer.died && myPlayer.diedCountDown == 0) {
                shadeTarget =255;
                nextState = INDIED;
            }

            // The single-player camera is set outright each frame, so any shake jitter added below
            // lasts only one frame.
            myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >>1);
            myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >>1);
        }
        else {
            myPlayer2.update(myWorld);

            if (myPlayer2.died) {
                tx = myPlayer.x;
                ty = myPlayer.y;
            }
            else
            if (myPlayer.died) {
                tx = myPlayer2.x;
                ty = myPlayer2.y;
            }
            else {
                if (myPlayer2.x > myPlayer.x)
                    tx = myPlayer.x + ((12+myPlayer2.x - myPlayer.x)>>1);
                else
                    tx = myPlayer2.x + ((12+myPlayer.x - myPlayer2.x)>>1);

                if (myPlayer2.y > myPlayer.y)
                    ty = myPlayer.y + ((12+myPlayer2.y - myPlayer.y)>>1);
                else
                    ty = myPlayer2.y + ((12+myPlayer.y - myPlayer2.y)>>1);

            }

            // The co-op camera eases a quarter of the remaining gap each frame; a 40-pixel gap
            // moves by 10. >>2 rounds toward negative infinity, so leftward moves round up in
            // size.
            myWorld.worldOffsetX += (tx - (lowDisplayW >>1) -myWorld.worldOffsetX)>>2;
            myWorld.worldOffsetY += (ty - (lowDisplayH >>1) -myWorld.worldOffsetY)>>2;

            // The co-op game ends only when both players are dead and both death countdowns have
            // finished.
            if (myPlayer.died && myPlayer.diedCountDown == 0 && myPlayer2.died && myPlayer2.diedCountDown == 0) {
                shadeTarget =255;
                nextState = INDIED;
            }

        }


        if (myWorld.shakeCountDown>0) {
            myWorld.shakeCountDown--;
            // Added after the camera position so the jitter is not overwritten. In co-op the
            // easing above pulls it back over the following frames.
            myWorld.worldOffsetX+=getRandom(4)-2;
            myWorld.worldOffsetY+=getRandom(4)-2;
        }

        // Counts down only while triggers are not set.
        if (myWorld.triggerReset > 0 && !myWorld.triggersSet)
            myWorld.triggerReset--;

        if (myPlayer.visible) {

            tx = myPlayer.x-myWorld.worldOffsetX;
            ty = myPlayer.y-myWorld.worldOffsetY;
            dest.set( tx, ty,
                        tx + 12, ty + 12);

            src.set( myPlayer.xOffset, myPlayer.yOffset,
                    myPlayer.xOffset + 12, myPlayer.yOffset + 12);

            if (myPlayer.hasCloack>0) {
                addSprite(dest, src, 19, 128, 0);
            }
            else {
                addSprite(dest, src, 0, 255, 0);
            }

            if (myPlayer.hitFlash>0) {
                dest.set( tx, ty,
                        tx + 12, ty + 12);

                src.set( myPlayer.xOffset+36, myPlayer.yOffset,
                        myPlayer.xOffset + 36+12, myPlayer.yOffset + 12);

                addSprite(dest, src, 0, 200, 0);
            }

            if (myPlayer.hasShield > 0) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        fxAdd(myPlayer.x, myPlayer.y+6, FX.fPLAYERITEM, 10+(myPlayer.hasShieldType*2));
                    break;
                    case 1 :
                        fxAdd(myPlayer.x+5, myPlayer.y+6, FX.fPLAYERITEM, 11+(myPlayer.hasShieldType*2));
                    break;
                    case 3 :
                        fxAdd(myPlayer.x, myPlayer.y+6, FX.fPLAYERITEM, 10+(myPlayer.hasShieldType*2));
                    break;
                }
            }


            if (myPlayer.plKeys > 0 && (!myWorld.isCoop || !myPlayer.died)) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x-2, myPlayer.y, FX.fPLAYERITEM, 18);
                        else
                            fxAdd(myPlayer.x-2, myPlayer.y+1, FX.fPLAYERITEM, 18);

                        break;
                    case 1 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x+11, myPlayer.y, FX.fPLAYERITEM, 18);
                        else
                            fxAdd(myPlayer.x+11, myPlayer.y+1, FX.fPLAYERITEM, 18);

                        break;

                    case 2 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x, myPlayer.y, FX.fPLAYERITEM, 16);
                        else
                            fxAdd(myPlayer.x, myPlayer.y+1, FX.fPLAYERITEM, 16);

                        break;

                    case 3 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x-1, myPlayer.y-1, FX.fPLAYERITEM, 17);
                        else
                            fxAdd(myPlayer.x-1, myPlayer.y+0, FX.fPLAYERITEM, 17);

                        break;
                }
            }

            // Direction 2 has no case, so nothing is drawn for it.
            if (myPlayer.actionDelay==0 || myPlayer.plClass==0) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        fxAdd(myPlayer.x+8, myPlayer.y+2, FX.fPLAYERITEM, 0);
                        break;
                    case 1 :
                        fxAdd(myPlayer.x+2, myPlayer.y+2, FX.fPLAYERITEM, 1);
                    break;

                    case 3 :
                        fxAdd(myPlayer.x+9, myPlayer.y, FX.fPLAYERITEM, 2);
                    break;
                }
            }
        }

        if (myPlayer.doShootSound) {
            // Each sound request is a one-shot flag, cleared here so the sound plays once per
            // request.
            myPlayer.doShootSound = false;

            switch (myPlayer.plRune) {
                case 1 :
                    playSound(FX_LIGHTNING);
                break;

                case 2 :
                    playSound(FX_FIRE);
                break;
            }
        }

        if (myPlayer.doHitSound) {
            myPlayer.doHitSound = false;
            // Only results 1 and 3 play a sound; any other result stays silent, so not every hit
            // is voiced. Class 3 uses the FOUCH variants.
            tx = getRandom(5);
            switch (tx) {
                case 1 :
                    if (myPlayer.plClass == 3)
                        playSound(FX_FOUCH1);
                    else
                        playSound(FX_OUCH1);
                break;
                case 3 :
                    if (myPlayer.plClass == 3)
                        playSound(FX_FOUCH2);
                    else
                        playSound(FX_OUCH2);
                    break;
            }
        }

        if (myPlayer.doAbouttoDieSound) {
            myPlayer.doAbouttoDieSound = false;
            switch (myPlayer.plClass) {
                case 0 :
                    playSound(FX_ELFTODIE);
                break;

                case 1 :
                    playSound(FX_WARRIORTODIE);
                    break;

                case 2 :
                    playSound(FX_WIZARDTODIE);
                    break;

                case 3 :
                    playSound(FX_VALKYRIETODIE);
                    break;
            }
        }

        if (myPlayer.doTeleportSound) {
            myPlayer.doTeleportSound = false;
            playSound(FX_TELEPORT);
        }

        if (myPlayer.doPickupSound) {
            myPlayer.doPickupSound = false;
            playSound(FX_PICKUP);
        }

        if (myPlayer.doLevelUp) {
            myPlayer.doLevelUp = false;
            fxAdd(myPlayer.x, myPlayer.y, FX.fENERGYSPOT,-1);
            fxAdd(myPlayer.x, myPlayer.y, FX.fLVLUP,0);
            playSound(FX_LEVELUP);

            // Exact match, so this fires only on the level-up that reaches 10, and only for player
            // one.
            if (myPlayer.plLevel==10)
                unlockAchievement(PlayerProfile.A_BECOMELEVEL10);
        }

        if (myWorld.inDarkness) {
            removeFog(((myPlayer.x+6))>>4,
                    ((myPlayer.y+6))>>4, 8);
        }
        else {
            removeFog(((myPlayer.x+6))>>4,
                    ((myPlayer.y+6))>>4, 16);
        }

        if (myWorld.isCoop) {
            if (myPlayer2.visible) {

                tx = myPlayer2.x-myWorld.worldOffsetX;
                ty = myPlayer2.y-myWorld.worldOffsetY;
                dest.set( tx, ty,
                        tx + 12, ty + 12);

                src.set( myPlayer2.xOffset, myPlayer2.yOffset,
                        myPlayer2.xOffset + 12, myPlayer2.yOffset + 12);

                if (myPlayer2.hasCloack>0) {
                    addSprite(dest, src, 19, 128, 0);
                } else {
                    addSprite(dest, src, 12, 255, 0);
                }

                if (myPlayer2.hitFlash>0) {
                    dest.set( tx, ty,
                            tx + 12, ty + 12);

                    src.set( myPlayer2.xOffset+36, myPlayer2.yOffset,
                            myPlayer2.xOffset + 36+12, myPlayer2.yOffset + 12);

                    addSprite(dest, src, 12, 200, 0);
                }

                if (myPlayer2.hasShield > 0) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            fxAdd(myPlayer2.x, myPlayer2.y+6, FX.fPLAYERITEM, 10+(myPlayer2.hasShieldType*2));
                        break;
                        case 1 :
                            fxAdd(myPlayer2.x+5, myPlayer2.y+6, FX.fPLAYERITEM, 11+(myPlayer2.hasShieldType*2));
                        break;
                        case 3 :
                            fxAdd(myPlayer2.x, myPlayer2.y+6, FX.fPLAYERITEM, 10+(myPlayer2.hasShieldType*2));
                        break;
                    }
                }


                // A co-op player two carries player one's key display once player one has died,
                // which matches the !died check made for player one.
                if (myPlayer.plKeys > 0 && myPlayer.died) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x, myPlayer2.y, FX.fPLAYERITEM, 17);
                            else
                                fxAdd(myPlayer2.x, myPlayer2.y+1, FX.fPLAYERITEM, 17);

                            break;
                        case 1 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x+10, myPlayer2.y, FX.fPLAYERITEM, 18);
                            else
                                fxAdd(myPlayer2.x+10, myPlayer2.y+1, FX.fPLAYERITEM, 18);

                            break;

                        case 2 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x, myPlayer2.y, FX.fPLAYERITEM, 16);
                            else
                                fxAdd(myPlayer2.x, myPlayer2.y+1, FX.fPLAYERITEM, 16);

                            break;

                        case 3 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x-1, myPlayer2.y, FX.fPLAYERITEM, 18);
                            else
                                fxAdd(myPlayer2.x-1, myPlayer2.y+1, FX.fPLAYERITEM, 18);

                            break;
                    }
                }

                if (myPlayer2.actionDelay==0 || myPlayer2.plClass==0) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            // Player two uses negative subtypes, where player one uses 0 to 2.
                            fxAdd(myPlayer2.x+8, myPlayer2.y+2, FX.fPLAYERITEM, -1);
                        break;
                        case 1 :
                            fxAdd(myPlayer2.x+2, myPlayer2.y+2, FX.fPLAYERITEM, -2);
                        break;
                        case 3 :
                            fxAdd(myPlayer2.x+9, myPlayer2.y, FX.fPLAYERITEM, -3);
                        break;
                    }
                }
            }

            if (myPlayer2.doShootSound) {
                myPlayer2.doShootSound = false;

                switch (myPlayer2.plRune) {
                    case 1 :
                        playSound(FX_LIGHTNING);
                    break;

                    case 2 :
                        playSound(FX_FIRE);
                    break;
                }
            }

            if (myPlayer2.doHitSound) {
                myPlayer2.doHitSound = false;
                tx = getRandom(5);
                switch (tx) {
                    case 1 :
                        if (myPlayer2.plClass == 3)
                            playSound(FX_FOUCH1);
                        else
                            playSound(FX_OUCH1);
                    break;
                    case 3 :
                        if (myPlayer2.plClass == 3)
                            playSound(FX_FOUCH2);
                        else
                            playSound(FX_OUCH2);
                    break;
                }
            }

            if (myPlayer2.doAbouttoDieSound) {
                myPlayer2.doAbouttoDieSound = false;
                switch (myPlayer2.plClass) {
                    case 0 :
                        playSound(FX_ELFTODIE);
                    break;

                    case 1 :
                        playSound(FX_WARRIORTODIE);
                    break;

                    case 2 :
                        playSound(FX_WIZARDTODIE);
                    break;

                    case 3 :
                        playSound(FX_VALKYRIETODIE);
                    break;
                }
            }
            
            if (myPlayer2.doTeleportSound) {
                myPlayer2.doTeleportSound = false;
                playSound(FX_TELEPORT);
            }

            if (myPlayer2.doPickupSound) {
                myPlayer2.doPickupSound = false;
                playSound(FX_PICKUP);
            }

            if (myPlayer2.doLevelUp) {
                myPlayer2.doLevelUp = false;
                fxAdd(myPlayer2.x, myPlayer2.y, FX.fENERGYSPOT,-1);
                fxAdd(myPlayer2.x, myPlayer2.y, FX.fLVLUP,0);
                playSound(FX_LEVELUP);
            }

            if (myWorld.inDarkness) {
                removeFog(((myPlayer2.x+6))>>4,
                        ((myPlayer2.y+6))>>4, 8);
            }
            else {
                removeFog(((myPlayer2.x+6))>>4,
                        ((myPlayer2.y+6))>>4, 16);
            }

        }
        
        monsterUpdate();
        bulletUpdate();

        if (myPlayer.hasLensSecret) {
            myWorld.showSecret();
            myWorld.isInSecret = true;
        }

        fxUpdate();

        if (myWorld.currentQuest && !myWorld.inShop && !myWorld.inQuest) {
            // Consumes secondPassed, so the timer moves at most once per second. It pauses in
            // shops and quests.
            if (secondPassed) {
                myWorld.currentQuestSec--;

                // The timer runs from sec 59 down past 0. A quest ends on the second after 0:00,
                // when sec drops below 0 with no minutes left.
                if (myWorld.currentQuestSec < 0) {
                    if (myWorld.currentQuestMin == 0) {
                        myWorld.currentQuest = false;
                        fxAdd(myPlayer.x, myPlayer.y, FX.fLVLUP, 3);
                        playSound(FX_QUEST);
                    } else {
                        myWorld.currentQuestMin--;
                        myWorld.currentQuestSec = 59;
                    }
                }

                secondPassed = false;
            }
        }

        if (shadeAlpha>shadeTarget) {
            shadeAlpha-=16;
            if (shadeAlpha<=shadeTarget) {
                shadeAlpha=shadeTarget;
            }
        }
        else
        if (shadeAlpha<shadeTarget) {
            // Steps 16 per frame, clamped to the target; a fade from 0 to 255 takes 16 frames.
            // nextState is acted on only when a fade up reaches its target. Fading down never
            // changes state.
            shadeAlpha+=16;
            if (shadeAlpha>=shadeTarget) {
                shadeAlpha=shadeTarget;

                switch (nextState) {
                    case INITMAP :

                        if (myWorld.nextLevel>=myWorld.maxDungeonLevel)
                            initAnimation(6);

                        // While GameState is 56 the level is not advanced. A nextLevel of 0 or
                        // less keeps the current dungeonLevel.
                        if (GameState!=INANIMATION) {
                            if (myWorld.nextLevel>0)
                                myWorld.dungeonLevel = myWorld.nextLevel;

                            setDigits(myWorld.dungeonLevel, digitsBoard);

                            GameState = INITMAP;
                            // -1 marks map building as not yet started for the new level.
                            initmapState =-1;
                        }
                    break;

                    case INPAUSE :
                        stopBackground();
                        GameState = INPAUSE;
                    break;

                    case INUPGRADED :
                        GameState = INUPGRADED;
                        worldTicks = 0;
                    break;

                    case INDIED :
                        stopBackground();

                        // The saved dungeon is cleared before the high score is compared, so a
                        // finished run cannot be resumed.
                        activePlayer.resetSaveGame(PROFILEID);

                        if (myPlayer.plScore > activePlayer.highScore)
                            activePlayer.highScore = myPlayer.plScore;

                        // Only single-player scores are uploaded. The stored high score still
                        // updates in co-op.
                        if (!myWorld.isCoop)
                            uploadHighscore(activePlayer.highScore);

                        if (activePlayer.useMusic) {
                            myGameOver.play();
                            myGameOver.setVolume(0.7f);
                        }

                        GameState = INDIED;
                        worldTicks = 0;
                    break;


                    case INUPSELL :
                        GameState = INUPSELL;
                        menuSelected = 0;
                        // Queues 55 so that the next completed fade up leads to the game-over
                        // state.
                        nextState = INDIED;
                    break;
                }
            }
        }

        renderScene();
    }

    //***************************************************************
    //FOG or dark basement
    //***************************************************************
    public final void removeFog(int px, int py, int lightSize) {
        // Callers pass tile coordinates (centre pixel >>4). Doubling converts them to fog cells,
        // two per tile across and down. For example x=100 gives (106>>4)=6, which becomes cell 12.
        px <<=1; py<<=1;
        // columns spreading out to the left and right of the light source
        int lx = px;
        int rx = px+1;
        int sy;
        int ey = py+24;
        int light;
        if (ey>64) ey = 64;
        int tilesFogged = 0;

        // Falloff step per squared fog-cell distance. lightSize 8 gives v=4, so light drops to 0
        // at squared distance 64 (8 cells). lightSize 16 gives v=2, reaching 0 at squared distance
        // 128 (about 11 cells).
        int v = 256 / (lightSize<<3);

        int tx = 0;

        // Sweeps 24 columns to each side. lx walks left from px and rx walks right from px+1, and
        // the same squared step tx is used for both.
        for (int x = 0; x < 24; x++) {
            tx = x*x;

            //left
            if (lx>=0 && lx<64) {

                sy = py - 24;
                if (sy < 0) sy = 0;

                // y can reach ey, which is capped at 64. The y>=64 skip keeps the index inside the
                // 4096-entry grid.
                for (int y = sy; y <= ey; y++) {
                    if (y<0) continue;
                    if (y>=64) continue;


                    if (y<py)
                        tilesFogged = py - y;
                    else
                        tilesFogged = y - py;

                    // The centre cell gives 256, clamped below to 255. Cells out of reach go
                    // negative and are never written, because fogMap was cleared to 0 this frame.
                    // Light is only raised, so the two co-op lights combine by taking the brighter
                    // value.
                    light = 256 - ((tx + tilesFogged * tilesFogged) * v);

                    if (light>255) light = 255;

                    if (light > myWorld.fogMap[lx + (y * (64))]) {
                        // Only cells that pass isEdge or have a render-map value of 48 or more are
                        // lit. Every other cell stays at the 0 set at the start of the frame.
                        if (myWorld.isEdge(lx >> 1, y >> 1) || myWorld.getTileRenderMap(lx >> 1, y >> 1) >= 48)
                            myWorld.fogMap[lx + (y * (64))] = light;
                    }
                }
            }
            lx--;

            // right
            if (rx>=0 && rx<64) {
                sy = py - 24;
                if (sy < 0) sy = 0;

                for (int y = sy; y <= ey; y++) {
                    if (y<0) continue;
                    if (y>=64) continue;

                    if (y<py)
                        tilesFogged = py - y;
                    else
                        tilesFogged = y - py;

                    light = 256 - ((tx + tilesFogged * tilesFogged) * v);

                    if (light>255) light = 255;

                    if (light > myWorld.fogMap[rx + (y * (64))]) {

                        if (myWorld.isEdge(rx >> 1, y >> 1) || myWorld.getTileRenderMap(rx >> 1, y >> 1) >= 48)
                            myWorld.fogMap[rx + (y * (64))] = light;
                    }
                }
            }
            rx++;
        }
    }

    /**
     * Marks every fx, monster and bullet slot free for reuse. Sprites are left alone because
     * GameLoop clears them each frame.
     */
    public static final void destroyMap() {
        for (int i=fxList.length-1;i>=0;i--) {
            fxList[i].deleted=true;
        }

        for (int i=monsterList.length-1;i>=0;i--) {
            monsterList[i].deleted=true;
        }

        for (int i=bulletList.length-1;i>=0;i--) {
            bulletList[i].deleted=true;
        }

        System.gc();
    }

    /**
     * First-fit reuse of a deleted slot, re-initialised in place. Returns null when all 512 slots
     * are live, so callers must check the result.
     */
    public static final Monster monsterAdd(int mType, int aX, int aY, int mSpriteSet, int mSubType) {
        int sID=0;

        // reuse the first free slot
        for (;sID<monsterList.length && monsterList[sID].deleted==false;sID++);
        if (sID<monsterList.length) {
            monsterList[sID].init(mType, aX, aY, mSpriteSet, mSubType, myWorld);

            return monsterList[sID];
        }

        return null;
    }
    
    /**
     * Deletes only types 2, 8 and 13 strictly inside a 192-pixel square around player one. A
     * monster exactly 96 away is kept, and player two's position is ignored.
     */
    public void monsterRemoveNearPlayer() {

        for (int i=0;i<monsterList.length;i++) {
            if (!monsterList[i].deleted) {
                if (monsterList[i].x > myPlayer.x-96) {
                    if (monsterList[i].x < myPlayer.x+96) {
                        if (monsterList[i].y > myPlayer.y-96) {
                            if (monsterList[i].y < myPlayer.y+96) {
                                if (monsterList[i].myType==Monster.mSKULL || monsterList[i].myType==Monster.mCYCLOP
                                        || monsterList[i].myType==Monster.mFLAMEHEAD) {

                                    monsterList[i].deleted=true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that ignores deleted slots, so a freed slot never counts as added.
     */
    public boolean isMonsterAdded(int mType, int mSubType) {
        for (int i=0;i<monsterList.length;i++) {
            if (monsterList[i].deleted) continue;
            if (monsterList[i].myType==mType && monsterList[i].subType==mSubType) return true;
        }
        return false;
    }

	/**
	 * Runs once per frame over the whole 512-slot pool. Every slot must hold a Monster, because
	 * fields are read without a null check. A deleted slot is skipped entirely: it is not updated,
	 * counted or drawn.
	 */
	public void monsterUpdate() {
		boolean monsterSwitchAllActive = true;
		int monsterCounter = 0;
		myWorld.curMonstersLive = 0;
		for (int i = 0; i < monsterList.length; i++) {
			if (!monsterList[i].deleted) {
				// While paused, monsters neither move nor raise events, but the died and draw
				// branches below still run, so the screen keeps showing them.
				if (!paused) {
					if ((monsterList[i].myType == Monster.mFLAME) && (monsterList[i].energy > 0)) {
						// x >> 4 turns a pixel position into a 16-pixel tile index, e.g. x = 100
						// gives tile 6. The last argument is the fog-clearing radius in tiles.
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 4);
					}
					if (monsterList[i].myType == Monster.mORB) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 1);
					}
					if (monsterList[i].myType == Monster.mALTAR) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 2);
					}
					if (monsterList[i].myType == Monster.mPICKUP) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 1);
					}
					monsterList[i].update(myWorld, myPlayer, myPlayer2, lowDisplayW);
					if (monsterList[i].doShoot) {
						// Each event flag is cleared before it is handled, so one raised flag
						// produces exactly one reaction.
						monsterList[i].doShoot = false;
						switch (monsterList[i].myType) {
							case Monster.mDOOR:
								fxAdd(0, 0, FX.fMESSAGEPL1, 10);
								switch (monsterList[i].subType) {
									case 0:
										playSound(FX_ELFSECRET);
										break;
									case 1:
										playSound(FX_WARRIORSECRET);
										break;
									case 2:
										playSound(FX_WIZARDSECRET);
										break;
									case 3:
										playSound(FX_VALSECRET);
								}
								break;
							case Monster.mEXIT:
								// Setting shadeTarget to 255 after the first exit event blocks any
								// repeat while the fade runs. Without this guard, each later event
								// would recompute nextLevel and could raise the skill level again.
								if (shadeTarget != 255) {
									nextState = INITMAP;
									if (monsterList[i].subType == -2) {
										myWorld.nextLevel = myWorld.dungeonLevel;
									} else if (monsterList[i].subType == -1) {
										myWorld.nextLevel = -1;
										myWorld.playerLastX = (monsterList[i].x >> 4);
										myWorld.playerLastY = ((monsterList[i].y >> 4) + 1);
										// Player 2 is placed diagonally below player 1: right
										// first, then left. If both are solid, it falls back to
										// the tile straight below player 1 without checking that
										// tile.
										if (!myWorld.isSolid(myWorld.playerLastX + 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX + 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else if (!myWorld.isSolid(myWorld.playerLastX - 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX - 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else {
											myWorld.player2LastX = myWorld.playerLastX;
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										}
									} else if (monsterList[i].subType == -3) {
										myWorld.nextLevel = -99;
										myWorld.playerLastX = (monsterList[i].x >> 4);
										myWorld.playerLastY = ((monsterList[i].y >> 4) + 1);
										if (!myWorld.isSolid(myWorld.playerLastX + 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX + 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else if (!myWorld.isSolid(myWorld.playerLastX - 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX - 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else {
											myWorld.player2LastX = myWorld.playerLastX;
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										}
									} else {
										myWorld.nextLevel = (myWorld.dungeonLevel + 1);
										myWorld.inShop = false;
										myWorld.inQuest = false;
										// Reaching maxDungeonLevel raises the persistent skill
										// level by one and saves it at once. For skill levels 2 to
										// 5, state 59 replaces the 51 set above.
										if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
											activePlayer.playerSkillLevel += 1;
											activePlayer.useFullScreen = isFullScreen;
											activePlayer.saveSettings(PROFILEID);
											if (activePlayer.playerSkillLevel == 5) {
												unlockAchievement(PlayerProfile.A_MAXDUNGEON);
											}
											if ((activePlayer.playerSkillLevel < 6) && (activePlayer.playerSkillLevel > 1)) {
												nextState = INUPGRADED;
											}
										}
										if (activePlayer.playerSkillLevel >= 5) {
											unlockAchievement(PlayerProfile.A_MAXDUNGEON);
										}
									}
								}
								shadeTarget = 255;

								break;
							case Monster.mSKULL:
								if (monsterList[i].subType == 3) {
									playSound(FX_BAT);
								} else if (ghoulShootDone == 0) {
									if (monsterList[i].subType == 5) {
										playSound(FX_GHOULSHOOT2);
									} else {
										playSound(FX_GHOULSHOOT);
									}
									ghoulShootDone = 1;
								}
								break;
							case Monster.mAVATAR:
								myWorld.inAvatar = true;
								// A negative speech value ends the conversation. Any other value
								// is the text index to show.
								if (monsterList[i].getSpeech() < 0) {
									myWorld.inAvatar = false;
									if (monsterList[i].subType == 3) {
										myWorld.nextLevel = myWorld.dungeonLevel;
										myWorld.maxSpawnLeft = -99;
										shadeTarget = 255;
										nextState = INITMAP;
									}
								} else {
									myWorld.inAvatarText = monsterList[i].getSpeech();
									playSound(FX_CHAT);
								}
								// Held inputs and stick offsets are zeroed so a direction held
								// when the chat opens does not keep moving the player afterwards.
								myPlayer.leftPressed = false;
								myPlayer.rightPressed = false;
								myPlayer.upPressed = false;
								myPlayer.downPressed = false;
								myPlayer.actionPressed = false;
								myPlayer.stickOffsetX = 0;
								myPlayer.stickOffsetY = 0;
								if (myWorld.isCoop) {
									myPlayer2.leftPressed = false;
									myPlayer2.rightPressed = false;
									myPlayer2.upPressed = false;
									myPlayer2.downPressed = false;
									myPlayer2.actionPressed = false;
									myPlayer2.stickOffsetX = 0;
									myPlayer2.stickOffsetY = 0;
									if ((myWorld.inShop) && (monsterList[i].aiState == 2)) {
										monsterAdd(Monster.mITEM, roomList[2].x + 5, roomList[2].y, 7, myWorld.shopID);
									}
								}
								break;
							case Monster.mITEM:
								if (monsterList[i].subType == 0) {
									playSound(FX_POTION);
								}
								break;
							case Monster.mCYCLOP:
								if (monsterList[i].subType == 3) {
									playSound(FX_PICKUP);
									monsterAdd(Monster.mSKULL, monsterList[i].x + getRandom(8) - 4, monsterList[i].y + getRandom(12) - 6, 10, 101);
								} else if (monsterList[i].subType == 2) {
									playSound(FX_FIRE);
								} else {
									playSound(FX_EXPLODEBIG);
								}
								break;
							case Monster.mWALLSPIKE:
								playSound(FX_EXPLODE);
								bulletAdd(Bullets.OWNER_ANYONE, Bullets.bTRIGGER, monsterList[i].x - 4, monsterList[i].y, 0, 0, 0);
								break;
							case Monster.mROCKO:
								playSound(FX_EXPLODEBIG);
								tx = (monsterList[i].x >> 4);
								ty = ((monsterList[i].y >> 4) + 1);
								// Each hit moves this three-tile strip one stage along 56, 59, 64,
								// 67, writing ids n, n+1 and n+2 into the render map. A start
								// value of 67 or above, or an unlisted value, leaves the strip
								// unchanged.
								if (myWorld.getTileRenderMap(tx, ty) < 56) {
									myWorld.putRendermap(tx, ty, 56);
									myWorld.putRendermap(tx + 1, ty, 57);
									myWorld.putRendermap(tx + 2, ty, 58);
								} else if (myWorld.getTileRenderMap(tx, ty) == 56) {
									myWorld.putRendermap(tx, ty, 59);
									myWorld.putRendermap(tx + 1, ty, 60);
									myWorld.putRendermap(tx + 2, ty, 61);
								} else if (myWorld.getTileRenderMap(tx, ty) == 59) {
									myWorld.putRendermap(tx, ty, 64);
									myWorld.putRendermap(tx + 1, ty, 65);
									myWorld.putRendermap(tx + 2, ty, 66);
								} else if (myWorld.getTileRenderMap(tx, ty) == 64) {
									myWorld.putRendermap(tx, ty, 67);
									myWorld.putRendermap(tx + 1, ty, 68);
									myWorld.putRendermap(tx + 2, ty, 69);
								}
								break;
							case Monster.mFLAMERTURRET:
								playSound(FX_FIRE);
						}
					}
					if (monsterList[i].doFallSound) {
						monsterList[i].doFallSound = false;
						if (monsterList[i].myType == Monster.mAVATAR) {
							if (monsterList[i].subType == 102) {
								playSound(FX_STATUE);
							} else if (monsterList[i].subType == 101) {
								unlockAchievement(PlayerProfile.A_DRINKFROMWELL);
							}
						}
					}
					if (monsterList[i].doHitSound) {
						monsterList[i].doHitSound = false;
						if (monsterList[i].myType == Monster.mALTAR) {
							playSound(FX_PICKUP2);
						}
						if (monsterList[i].myType == Monster.mMEETBOY) {
							monsterAdd(Monster.mMEETBOYTINY, monsterList[i].x + getRandom(12) - 4, monsterList[i].y + getRandom(6) - 3, 8, 0);
							monsterAdd(Monster.mMEETBOYTINY, monsterList[i].x + getRandom(12) - 4, monsterList[i].y + getRandom(6) - 3, 8, 0);
						}
					}
					if (monsterList[i].doMoveSound) {
						monsterList[i].doMoveSound = false;
						if ((monsterList[i].myType == Monster.mSKULL) || (monsterList[i].myType == Monster.mAVATAR)) {
							playSound(FX_SPAWN);
						}
						if (monsterList[i].myType == Monster.mSWITCH) {
							playSound(FX_SWITCH);
						}
						if ((monsterList[i].myType == Monster.mAVATAR) && ((monsterList[i].aiState == 311) || (monsterList[i].aiState == 314))) {
							playSound(FX_EXPLODE);
							unlockAchievement(PlayerProfile.A_ACTIVATESTATUE);
						}
					}
					if (monsterList[i].doExplodeSound) {
						monsterList[i].doExplodeSound = false;
						playSound(FX_EXPLODEBIG);
					}
				}
				if (monsterList[i].died) {
					// A monster is marked deleted in the same frame it dies, so it is never drawn
					// again and its slot can be reused.
					monsterList[i].deleted = true;
					if (monsterList[i].myType == Monster.mPICKUP) {
						fxAdd(myPlayer.x, myPlayer.y - 18, FX.fSPECIALITEM, monsterList[i].subType);
						playSound(FX_PICKUP3);
						// Items 1 to 6 need six pickups, then the counter resets to 0 and the
						// starting XP level for that item rises by one. Items above 6 upgrade on
						// every pickup. Item 0 or a negative item changes nothing. The profile is
						// saved on each counted pickup.
						if ((monsterList[i].subType > 0) && (monsterList[i].subType < 7)) {
							activePlayer.permaCount[monsterList[i].subType] += 1;
							if (activePlayer.permaCount[monsterList[i].subType] >= 6) {
								myWorld.permaUpgrade = true;
								myWorld.permaItemINDX = monsterList[i].subType;
								activePlayer.permaCount[monsterList[i].subType] = 0;
								activePlayer.startXPLevel[monsterList[i].subType] += 1;
							}
							activePlayer.saveSettings(PROFILEID);
						} else if (monsterList[i].subType > 6) {
							activePlayer.permaCount[monsterList[i].subType] += 1;
							myWorld.permaUpgrade = true;
							myWorld.permaItemINDX = monsterList[i].subType;
							activePlayer.saveSettings(PROFILEID);
						}
					}
					if (monsterList[i].myType == Monster.mITEM) {
						if ((myWorld.inSpecialDungeon > 0) && (monsterList[i].subType >= 5)) {
							fxAdd(myPlayer.x, myPlayer.y - 18, FX.fSHINETWIRL, monsterList[i].subType);
							playSound(FX_PICKUP3);
						} else if (myWorld.inShop) {
							fxAdd(myPlayer.x, myPlayer.y - 18, FX.fSHINETWIRL, myWorld.shopID);
							playSound(FX_PICKUP3);
						} else if (monsterList[i].subType == 4) {
							playSound(FX_COIN);
						} else {
							playSound(FX_PICKUP2);
						}
						if (monsterList[i].subType == 8) {
							unlockAchievement(PlayerProfile.A_BECOMEINVISIBLE);
						}
						if (monsterList[i].subType == 16) {
							unlockAchievement(PlayerProfile.A_GETTHELENS);
						}
						if ((monsterList[i].subType == 15) && (myWorld.inShop)) {
							unlockAchievement(PlayerProfile.A_BUYTITANIUM);
						}
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 1) && (myWorld.currentQuestItem == monsterList[i].subType)) {
							myPlayer.plKillcount += 1;
							// In a shop, items 1 and 2 count as ten toward a collect quest (1 +
							// 9).
							if ((myWorld.inShop) && ((monsterList[i].subType == 1) || (monsterList[i].subType == 2))) {
								myPlayer.plKillcount += 9;
							}
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						// The closed flag is set on both maps, so the shop stays closed when the
						// other map is used.
						if (myWorld.inShop) {
							myWorld.shopClosed = true;
							copyWorld.shopClosed = true;
						} else if ((myWorld.inSpecialDungeon > 0) && (monsterList[i].subType != 11) && (monsterList[i].subType > 4)) {
							fxAdd(0, 0, FX.fMESSAGEPL1, -monsterList[i].subType);
						}
					}
					if (monsterList[i].myType == Monster.mSKULL) {
						if ((monsterList[i].subType == 2) && (monsterList[i].energy == 999)) {
							playSound(FX_GHOST);
						} else {
							playSound(FX_EXPLODE);
						}
						// currentQuestItem is compared with subType - 1 for this type. The energy
						// == 0 condition means only a kill counts, not some other removal.
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem + 1 == monsterList[i].subType) && (monsterList[i].energy == 0)) {
							myPlayer.plKillcount += 1;
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						bulletAdd(Bullets.OWNER_MONSTER, Bullets.bCOIN, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						// while (--m >= 0) starting at 4 runs four times. The while (--m > 0)
						// loops below starting at 4 run only three times.
						int m = 4;
						while (--m >= 0) {
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						// The kill countdown stops at 0. The key is granted from that value below,
						// so it must not be decremented past it.
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						// Every kill while the total is 5001 to 5009 calls the unlock again, not
						// just the first one.
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mAVATAR) {
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 2)) {
							myPlayer.plKillcount += 1;
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						// + binds tighter than >>, so this passes the tile coordinate (x + 2) >>
						// 4, e.g. x = 30 gives 2. The other monsterAdd calls here pass pixel
						// coordinates.
						monsterAdd(Monster.mITEM, monsterList[i].x + 2 >> 4, monsterList[i].y + 2 >> 4, 7, 0);
						if (monsterList[i].aiState == 202) {
							unlockAchievement(PlayerProfile.A_SAVELOSTSOUL);
						}
					}
					if (monsterList[i].myType == Monster.mCYCLOP) {
						playSound(FX_EXPLODEBIG);
						myPlayer.plCyclopEyes += 1;
						if (monsterList[i].subType == 2) {
							unlockAchievement(PlayerProfile.A_KILLMINOTAUR);
						} else {
							unlockAchievement(PlayerProfile.A_KILLACYCLOPS);
						}
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem == 15) && (monsterList[i].subType != 2)) {
							myPlayer.plKillcount += 1;
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						int m = 8;
						while (--m >= 0) {
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						m = 3;
						while (--m >= 0) {
							// The negated target id is passed on for these three spawns.
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, -monsterList[i].playerTargetID);
						}
						m = 4;
						while (--m > 0) {
							bulletAdd(Bullets.OWNER_MONSTER, Bullets.bCOIN, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mROCKO) {
						playSound(FX_EXPLODEBIG);
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem == 16)) {
							myPlayer.plKillcount += 1;
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						int m = 8;
						while (--m >= 0) {
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
							fxAdd(monsterList[i].x + getRandom(24), monsterList[i].y + getRandom(24), FX.fDEBRI, 0);
						}
						m = 3;
						while (--m >= 0) {
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, -monsterList[i].playerTargetID);
						}
						monsterAdd(Monster.mITEM, monsterList[i].x + 12 >> 4, monsterList[i].y + 12 >> 4, 7, 0);
						m = 4;
						while (--m > 0) {
							bulletAdd(Bullets.OWNER_MONSTER, Bullets.bCOIN, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mFLAMEHEAD) {
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mALTAR) {
						playSound(FX_EXPLODEBIG);
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 3)) {
							myPlayer.plKillcount += 1;
							myPlayer.plKillcountShake = 12;
							if (myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
					}
					if (monsterList[i].myType == Monster.mMEETSPAWN) {
						playSound(FX_EXPLODEBIG);
						int s = 3;
						while (--s >= 0) {
							monsterAdd(Monster.mSKULL, monsterList[i].x + 4 >> 4, monsterList[i].y + 4 >> 4, 8, 7);
						}
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mMEETBOY) {
						playSound(FX_EXPLODE);
						bulletAdd(Bullets.OWNER_MONSTER, Bullets.bCOIN, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						int m = 4;
						while (--m >= 0) {
							monsterAdd(Monster.mORB, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((myPlayer.plTotalSlayed > 5000) && (myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
						}
					}
					if (monsterList[i].myType == Monster.mMEETBOYTINY) {
						playSound(FX_BAT);
					}
				} else {
					// A single switch with aiState 0 blocks the trigger. With no switches at all,
					// triggersSet is still set below.
					if (monsterList[i].myType == Monster.mSWITCH) {
						if (monsterList[i].aiState == 0) {
							monsterSwitchAllActive = false;
						}
					}
					// Only these four types count as live enemies for curMonstersLive and for the
					// spawn-exhausted check.
					if ((monsterList[i].myType == Monster.mROCKO) || (monsterList[i].myType == Monster.mCYCLOP) || (monsterList[i].myType == Monster.mSKULL) || (monsterList[i].myType == Monster.mFLAMEHEAD)) {
						monsterCounter++;
					}
					if (monsterList[i].visible) {
						tx = (monsterList[i].x - myWorld.worldOffsetX);
						ty = (monsterList[i].y - myWorld.worldOffsetY);
						// Monsters partly off the left or top edge are still drawn. The right
						// bound is exclusive and the bottom bound is inclusive.
						if ((tx >= -monsterList[i].w) && (ty >= -monsterList[i].h) && (tx < lowDisplayW) && (ty <= lowDisplayH)) {
							dest.set(tx, ty, tx + monsterList[i].w, ty + monsterList[i].h);
							src.set(monsterList[i].xOffset, monsterList[i].yOffset, monsterList[i].xOffset + monsterList[i].w, monsterList[i].yOffset + monsterList[i].h);
							addSprite(dest, src, monsterList[i].SpriteSet, monsterList[i].alpha, 0);
						}
					}
				}
			}
		}
		myWorld.curMonstersLive = monsterCounter;
		// When spawning has run out and no counted enemies remain, the value moves from 0 to -1 so
		// that this transition happens only once.
		if ((!myWorld.inQuest) && (!myWorld.inShop) && (monsterCounter == 0) && (myWorld.maxSpawnLeft == 0)) {
			myWorld.maxSpawnLeft = -1;
		}
		// The key is granted once: setting the countdown to -1 stops this block from repeating. In
		// a quest or shop, a countdown of 0 waits here until the player leaves.
		if ((!myWorld.inQuest) && (!myWorld.inShop) && (myWorld.maxSpawnBeforeKey == 0)) {
			myWorld.maxSpawnBeforeKey = -1;
			fxAdd(0, 0, FX.fMESSAGEPL1, 2);
			fxAdd(myPlayer.x, myPlayer.y - 18, FX.fSHINETWIRL, 11);
			playSound(FX_SHINE);
			myPlayer.addKey(myWorld);
			myWorld.lockedDoors = false;
		}
		if (monsterSwitchAllActive) {
			myWorld.triggersSet = true;
		}
	}
	

	/**
	 * Takes the first free slot; when all 512 are in use the sprite is dropped without notice.
	 */
	public void addSprite(Rect mDest, Rect mSrc, int idx, int alpha, int mrotate) {
		
		int i;
		
		for (i = 0; i < spriteList.length; i++) {
			if (spriteList[i].deleted == true) {
				break;
			}
		}
		
		
		if (i < spriteList.length) {
			spriteList[i].reinit(idx, mDest, mSrc, alpha, mrotate);
		}
	}
	
	
	// draws queued sprites ordered by their bottom edge, top to bottom
	public void spriteRender() {
		int vLine = 0;
		int topSpot = 0;
		while (vLine < (lowDisplayH + 64)) {
			vLine = topSpot;
			topSpot = -99;
			for(int i = 0; i < spriteList.length; i++) {
				if (spriteList[i].deleted == false) {
					ty = spriteList[i].dest.bottom;
					if (ty == vLine) {
						setAlpha(spriteList[i].spriteAlpha);
						if (spriteList[i].rotation != 0) {
							drawBitmapRotated(sprites[spriteList[i].spriteIDX], spriteList[i].src, spriteList[i].dest, spriteList[i].rotation);
						} else {
							drawBitmap(sprites[spriteList[i].spriteIDX], spriteList[i].src, spriteList[i].dest);
						}
						setAlpha(255);
						spriteList[i].doDeleted();
					} else {
						if ((ty < topSpot) || (topSpot == -99)) {
							topSpot = ty;
						}
					}
				}
			}
			if (topSpot == -99) {
				topSpot = vLine + 1;
			}
		}
		// Sprites whose bottom lies below the drawn range are dropped too, so their slots free up.
		for (int i = 0; i < spriteList.length; i++) {
			spriteList[i].doDeleted();
		}
	}

	
	
	/**
	 * Same rule as addSprite: the first free slot is used, otherwise the effect is dropped.
	 */
	public static void fxAdd(int ax, int ay, int aType, int aSubType) {
		
		int i;
		
		for (i = 0; i < fxList.length; i++) {
			if (fxList[i].deleted == true) {
				break;
			}
		}
		
		if (i < fxList.length) {
			fxList[i].init(ax, ay, aType, aSubType);
		}
	}
	
	
	public void fxUpdate() {
		
		for (int i = 0; i < fxList.length; i++) {
			if (fxList[i].deleted == false) {
				
				if (paused == false) {
					
					fxList[i].update(myWorld);
					
					if ((fxList[i].fType == FX.fENERGYSPOT) && (fxList[i].aiState == 100)) {
						removeFog(fxList[i].x >> 4, fxList[i].y >> 4, 2);
					}
					
					// Plays the sound once: aiCountDown is cleared right away so later frames skip
					// it, and the hold's own countdown (aiState 1) does not set it off again.
					if ((fxList[i].fType == FX.fMESSAGEPL1) && (fxList[i].aiCountDown == 1) && (fxList[i].aiState == 0)) {
						if (fxList[i].SubType != 14) {
							playSound(FX_ACHIEVE);
						}
						fxList[i].aiCountDown = 0;
					}
					
					if (fxList[i].fType == FX.fTOMBSTONE) {
						tx = fxList[i].x - myWorld.worldOffsetX;
						ty = fxList[i].y - myWorld.worldOffsetY;
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
						// Type 16 is queued as a sprite rather than drawn in fxRender, so it is
						// depth-sorted.
						addSprite(dest, src, fxList[i].spriteSet, fxList[i].alpha, 0);
					}
				} 
				
				
				// This runs even while paused, so dead effects are still freed.
				if (fxList[i].died == true) {
					
					// A dying type 11 effect with aiState 0 spawns one subtype -2 effect plus 14
					// more at x+13 down to x+0 with subtypes 13 down to 0. The current slot is not
					// yet deleted, so none of them reuse it. Those placed in later slots are
					// updated in this same loop.
					if ((fxList[i].fType == FX.fENERGYSPOT) && (fxList[i].aiState == 0)) {
						fxAdd(fxList[i].x, fxList[i].y, FX.fENERGYSPOT, -2);
						int f = 14;
						while (--f >= 0) {
							fxAdd(fxList[i].x + f, fxList[i].y, FX.fENERGYSPOT, f);
						}
					}
					
					fxList[i].deleted = true;
				} else {
					if ((fxList[i].fType == FX.fEXITSIGN) && (fxList[i].SubType > 4)) {
						if (fxList[i].SubType == 5) {
							if (myWorld.isCoop) {
								fxList[i].x = myWorld.charSelectX1 - 2;
							} else {
								fxList[i].x = myWorld.charSelectX1;
							}
							// The player 1 marker is removed once GameState leaves 53. The player
							// 2 marker has no such check here.
							if (GameState != INCHARSELECT) {
								fxList[i].died = true;
							}
						} else {
							fxList[i].x = myWorld.charSelectX2 + 2;
						}
					}
				}
				
			}
		}
		
	}
	
	
	public void fxRender(int renderPass) {
		
		int messagesPL1Y = 0;
		
		for (int i = 0; i < fxList.length; i++) {
			if ((fxList[i].deleted == false) && (fxList[i].renderPass == renderPass) && (fxList[i].visible == true)) {
				
				tx = fxList[i].x - myWorld.worldOffsetX;
				ty = fxList[i].y - myWorld.worldOffsetY;
				
				
				// Type 18 uses screen coordinates. Types 29 and 31 sit at a fixed spot:
				// (lowDisplayW / 2 - 24, 12).
				if (fxList[i].fType == FX.fMUSIC) {
					tx = fxList[i].x;
					ty = fxList[i].y;
				} else if ((fxList[i].fType == FX.fSHINETWIRL) || (fxList[i].fType == FX.fSPECIALITEM)) {
					tx = lowDisplayW >> 1;
					ty = 32;
					
					tx -= 24;
					ty -= 20;
				}
				
				
				setAlpha(fxList[i].alpha);
				
				if (fxList[i].fType == FX.fMESSAGEPL1) {
					
					// Only the first type 5 message reached in a call is drawn. Later ones are
					// hidden by zeroing alpha and aiState.
					if (messagesPL1Y == 0) {
						
						tx = (lowDisplayW >> 1) - 64;
						ty = lowDisplayH - 55;
						messagesPL1Y = 18;
						dest.set(tx, ty, tx + 128, ty + 24);
						src.set(0, 31, 128, 55);
						drawBitmap(sprites[1], src, dest);
						
						tx += 4;
						ty += 4;
						dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
						src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
						drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						
						
						if (fxList[i].SubType < 0) {
							ty += 6;
							renderItemName(-fxList[i].SubType, tx, ty, 0, 0);
						}
						
						messagesPL1Y = 1;
					} else {
						fxList[i].aiState = 0;
						fxList[i].alpha = 0;
					}
					
				} else if (fxList[i].fType == FX.fLVLUP) {
					if (fxList[i].SubType != 0) {
						tx = (lowDisplayW >> 1) - 64;
						ty = lowDisplayH - 55;
						
						dest.set(tx, ty, tx + 128, ty + 24);
						src.set(0, 31, 128, 55);
						drawBitmap(sprites[1], src, dest);
						
						tx = (lowDisplayW >> 1) - (fxList[i].w >> 1);
						ty = lowDisplayH - 48;
					} else {
						tx = (lowDisplayW >> 1) - (fxList[i].w >> 1);
						ty = 24;
					}
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					
					
					
				} else if (fxList[i].fType == FX.fMASK) {
					
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + 16, fxList[i].aOffset + 16);
					
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					ty += 16;
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					ty += 16;
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					
					
				} else if (fxList[i].fType == FX.fLIGHTBEAM) {
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
				} else {
					
					// Off-screen culling applies only to effect types handled in this branch.
					if ((ty < -24) || (ty >= lowDisplayH) || (tx <= -24) || (tx >= lowDisplayW)) continue;
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					if (fxList[i].rotation != 0) {
						drawBitmapRotated(sprites[fxList[i].spriteSet], src, dest, fxList[i].rotation);
					} else {
						drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					}
					
					if ((fxList[i].fType == FX.fEXITSIGN) && (fxList[i].SubType > 4)) {
						if ((fxList[i].SubType == 5) && (menuReadyPlayer1)) {
							dest.set(tx - 5, ty - 6, tx + 14, ty - 1);
							src.set(287, 140, 306, 145);
							drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						} else if ((fxList[i].SubType == 6) && (menuReadyPlayer2)) {
							dest.set(tx - 5, ty - 6, tx + 14, ty - 1);
							src.set(287, 140, 306, 145);
							drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						}
					}
					if ((fxList[i].fType == FX.fSHINETWIRL) && (fxList[i].SubType > 0)) {
						tx = (lowDisplayW >> 1) - 6;
						ty = 26;
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(fxList[i].SubType * 12, 0, (fxList[i].SubType * 12) + 12, 12);
						drawBitmap(sprites[7], src, dest);
					}
					if ((fxList[i].fType == FX.fSPECIALITEM)) {
						tx = (lowDisplayW >> 1) - 6;
						ty = 26;
						dest.set(tx, ty, tx + 12, ty + 12);
						if (fxList[i].SubType < 7) {
							// SubType 2 gives src x 96 to 108 on row 12 to 24. SubType 9 uses the
							// next row: x 24 to 36, y 24 to 36.
							src.set(72 + fxList[i].SubType * 12, 12, (7 * 12) + (fxList[i].SubType * 12), 24);
						} else {
							src.set((fxList[i].SubType - 7) * 12, 24, 0 + 12 + ((fxList[i].SubType - 7) * 12), 24 + 12);
						}
						drawBitmap(sprites[7], src, dest);
					}
					
					
				}
			}
		}
		
		setAlpha(255);
		
	}
	
	
	
	
	
	public static void bulletAdd(int bOwner, int bType, int ax, int ay, int aSubType, int targetX, int targetY) {
		
		int i;
		
		for (i = 0; i < bulletList.length; i++) {
			if (bulletList[i].deleted == true) {
				break;
			}
		}
		
		// Only the first 128 slots can receive a new bullet.
		if (i < 128) {
			bulletList[i].init(bOwner, ax, ay, bType, aSubType, targetX, targetY);
		}
	}
	
	
	public void bulletUpdate() {
		int m;
		
		// Reset every frame; only visible, undead bullets inside the on-screen window below are
		// counted.
		myPlayer.liveAmmoCount = 0;
		myPlayer2.liveAmmoCount = 0;
		
		for (int i = 0; i < bulletList.length; i++) {
			if (bulletList[i].deleted == false) {
				if (paused == false) {
					bulletList[i].update(myPlayer, myPlayer2, myWorld);
					
					for (m = 0; m < monsterList.length; m++) {
						if ((monsterList[m].deleted == false) && (monsterList[m].died == false)) {
							// The monster loop continues after a hit, so one bullet can hit
							// several monsters in the same frame. Owner 0 credits myPlayer and any
							// other owner credits myPlayer2.
							if (bulletList[i].collidesWith(monsterList[m])) {
								if (bulletList[i].bOwner == Bullets.OWNER_PLAYER) {
									if (monsterList[m].hit(bulletList[i], myPlayer) == true) {
										bulletList[i].died = true;
										playSound(FX_HIT);
									}
								} else {
									if (monsterList[m].hit(bulletList[i], myPlayer2) == true) {
										bulletList[i].died = true;
										playSound(FX_HIT);
									}
								}
							}
						}
					}
					
				}
				
				
				
				if (bulletList[i].died == true) {
					bulletList[i].deleted = true;
					if (bulletList[i].aiState == 999) {
						fxAdd(bulletList[i].x, bulletList[i].y, FX.fTWIRL, 0);
					}
					if ((bulletList[i].aiState == 800) && (bulletList[i].myType == Bullets.bCOIN)) {
						playSound(FX_COIN);
					}
				} else {
					if (bulletList[i].visible == true) {
						if ((bulletList[i].myType == Bullets.bWIZARD) || (bulletList[i].myType == Bullets.bFLAME) || (bulletList[i].myType == Bullets.bLIGHTNING)) { // reveal the fog around these bullets
							removeFog(bulletList[i].x >> 4, bulletList[i].y >> 4, 1);
						}
						
						
						tx = bulletList[i].x - myWorld.worldOffsetX;
						ty = bulletList[i].y - myWorld.worldOffsetY;
						
						if ((tx > -48) && (ty > -48) && (tx < lowDisplayW) && (ty < lowDisplayH)) {
							
							if (bulletList[i].bOwner == Bullets.OWNER_PLAYER) {
								myPlayer.liveAmmoCount++;
							}
							if (bulletList[i].bOwner == Bullets.OWNER_PLAYER2) {
								myPlayer2.liveAmmoCount++;
							}
							
							
							dest.set(tx, ty, tx + bulletList[i].w, ty + bulletList[i].h);
							src.set(bulletList[i].xOffset, bulletList[i].yOffset, bulletList[i].xOffset + bulletList[i].w, bulletList[i].yOffset + bulletList[i].h);
							// Bullets go through the sprite queue so they are depth-sorted with
							// other sprites.
							addSprite(dest, src, bulletList[i].SpriteSet, bulletList[i].alpha, bulletList[i].rotation);
						}
					}
					
					
					
				}
				
			}
		}
	}
	
	
	
	
	
	/**
	 * Returns the drawn width plus 4 as the advance for following text, for example 11 + 4 = 15.
	 * An unknown class draws nothing and returns 0.
	 */
	public final int renderClassName(int classdude, int mx, int my, boolean centered) {
		
		switch (classdude) {
		
			case 1:
				if (centered == true) {
					mx -= 5;
				}
				dest.set(mx, my, mx + 11, my + 5);
				src.set(60, 0, 71, 5);
				drawBitmap(sprites[28], src, dest);
				return(15);
				
				
			case 2:
				if (centered == true) {
					mx -= 13;
				}
				dest.set(mx, my, mx + 27, my + 5);
				src.set(72, 0, 99, 5);
				drawBitmap(sprites[28], src, dest);
				return(31);
				
			case 3:
				if (centered == true) {
					mx -= 11;
				}
				dest.set(mx, my, mx + 23, my + 5);
				src.set(60, 6, 83, 11);
				drawBitmap(sprites[28], src, dest);
				return(27);
				
			case 4:
				if (centered == true) {
					mx -= 15;
				}
				dest.set(mx, my, mx + 31, my + 5);
				src.set(60, 12, 91, 17);
				drawBitmap(sprites[28], src, dest);
				return(35);
				
			case 5:
				if (centered == true) {
					mx -= 17;
				}
				dest.set(mx, my, mx + 35, my + 5);
				src.set(135, 73, 170, 78);
				drawBitmap(sprites[28], src, dest);
				return(39);
			
				
		}
		
		return(0);
	}
	
	
	
	public final void renderSpecialItem(int ax, int ay, int plclass) {
		
		dest.set(ax, ay, ax + 21, ay + 18);
		src.set(86, 49, 107, 67);
		drawBitmap(sprites[9], src, dest);
		
		dest.set(ax + 6, ay + 4, ax + 18, ay + 16);
		src.set(72 + (plclass * 12), 12, 84 + (plclass * 12), 24);
		drawBitmap(sprites[7], src, dest);
		
		
		ay += 19;
		
		if (GameState == INPERMAUPGRADE) {
			tx2 = 6;
			setDigits(tx2, digitsBoard);
		} else {
			setDigits(activePlayer.permaCount[plclass], digitsBoard);
		}
		
		
		ax += 8;
		
		// The tens digit is drawn only when permaCount exceeds 9, even in state 62. Otherwise the
		// single digit is shifted 4px left to stay centred.
		if (activePlayer.permaCount[plclass] > 9) {
			ax -= 8;
			dest.set(ax, ay, ax + 3, ay + 5);
			src.set(96 + (digitsBoard[4] * 3), 228, 99 + (digitsBoard[4] * 3), 233);
			drawBitmap(sprites[28], src, dest);
			ax += 4;
		} else {
			ax -= 4;
		}
		
		dest.set(ax, ay, ax + 3, ay + 5);
		// Digit glyphs are 3px wide starting at x 96, so digit 7 is src x 117 to 120.
		src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
		drawBitmap(sprites[28], src, dest);
		ax += 4;
		
		
		dest.set(ax, ay, ax + 3, ay + 5);
		src.set(53, 141, 56, 146);
		drawBitmap(sprites[28], src, dest);
		ax += 4;
		
		
		// Outside state 62 the second figure is also 6. Since tx2 is 6 in both branches, its tens
		// digit is never drawn.
		if (GameState != INPERMAUPGRADE) {
			tx2 = 6;
			setDigits(tx2, digitsBoard);
		}
		
		if (tx2 > 9) {
			dest.set(ax, ay, ax + 3, ay + 5);
			src.set(96 + (digitsBoard[4] * 3), 228, 99 + (digitsBoard[4] * 3), 233);
			drawBitmap(sprites[28], src, dest);
			ax += 4;
		}
		
		dest.set(ax, ay, ax + 3, ay + 5);
		src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
		drawBitmap(sprites[28], src, dest);
		
		
		
	}
	
	
	/**
	 * Draws five slots; a rating of 0 or less shows all empty and 6 or more shows all filled.
	 */
	public final void renderStatRating(int ax, int ay, int rating) {
		
		for (int i = 1; i <= 5; i++) {
			dest.set(ax, ay - 1, ax + 7, ay + 6);
			if (i <= rating) {
				src.set(109, 145, 116, 152);
			} else {
				src.set(117, 145, 124, 152);
			}
			drawBitmap(sprites[28], src, dest);
			ax += 8;
		}
		
	}
	
	
	public final void renderScene() {
		

		drawPaint(255, 0, 0, 0);
		setAlpha(255);
		
		tx = -myWorld.worldOffsetX;
		for (int x = 0; x < 32; x++) {
			if ((tx >= -16) && (tx < lowDisplayW)) {
				ty = -myWorld.worldOffsetY;
				for (int y = 0; y < 32; y++) {
					if ((ty >= -16) && (ty < lowDisplayH)) {
						dest.set(tx, ty, tx + 16, ty + 16);
						tile = myWorld.renderMap[x + (y * 32)];
						if (tile > 0) {
							// The tile sheet is 8 tiles wide at 16px. Tile 13 gives column 5, row
							// 1, so src is (80,16)-(96,32). Tile 0 is never drawn and leaves the
							// black background.
							src.set((tile & 7) << 4, (tile >> 3) << 4, ((tile & 7) << 4) + 16, ((tile >> 3) << 4) + 16);
							
							drawBitmap(sprites[2], src, dest);
							
						}
					}
					ty += 16;
				}
			}
			tx += 16;
		}
	

		
		// Draw order matters: tiles, fx pass 1 below sprites, sorted sprites, passes 2 and 3
		// above, then fog over everything.
		fxRender(1);
		
		spriteRender();
		
		fxRender(2);
		
		fxRender(3);
		
		
		if (myWorld.fullLit == false) {
			src.set(0, 7, 8, 15);
			tx = -myWorld.worldOffsetX;
			for (int x = 0; x < 64; x++) {
				
				if ((tx >= -8) && (tx < lowDisplayW)) {
					ty = -myWorld.worldOffsetY;
					for (int y = 0; y < 64; y++) {
						// The fog grid is 64x64 cells of 8px, twice the tile resolution, so y << 5
						// << 1 is y * 64. Negative fog values are skipped. Alpha is 255 minus the
						// value, so a value of 255 draws fully transparent.
						tx2 = myWorld.fogMap[x + (y << 5 << 1)];
						
						if ((tx2 >= 0) && (ty >= -8) && (ty < lowDisplayH)) {
							
							
							setAlpha(255 - myWorld.fogMap[x + (y << 5 << 1)]);
							dest.set(tx, ty, tx + 8, ty + 8);
							drawBitmap(sprites[1], src, dest);
						}
						
						ty += 8;
					}
				}
				tx += 8;
			}
		}
		
		setAlpha(255);
	}
	
	
	
	
	@Override
	public final void renderPostLights() {
		
		
		switch (GameState) {
		
			case INGAME:
				
				fxRender(4);
				fxRender(5);
				
				if (myWorld.inAvatar == true) {
					tx = (lowDisplayW >> 1) - 64;
					ty = 48;
					dest.set(tx, ty, tx + 128, ty + 24);
					src.set(0, 31, 128, 55);
					drawBitmap(sprites[1], src, dest);
					// A nextLevel of -99 selects the quest panel; any other value shows the shop.
					if (myWorld.nextLevel == -99) {
						renderQuest(tx + 4, ty + 4);
					} else {
						renderShop(tx + 4, ty + 4);
					}
					// Blinks: visible 8 out of every 16 ticks.
					if ((worldTicks % 16) < 8) {
						tx = (lowDisplayW >> 1) + 64 - 12;
						ty = 76;
						dest.set(tx, ty, tx + 8, ty + 5);
						src.set(118, 56, 126, 61);
						drawBitmap(sprites[1], src, dest);
					}
					
				}
				
				
				// The pointer is drawn only when both coordinates are positive, so a cursor at 0
				// on either axis is hidden.
				if ((cursorX > 0) && (cursorY > 0)) {
					
					setAlpha(255);
					
					tx = (int) cursorX;
					ty = (int) cursorY;
					dest.set(tx, ty, tx + 11, ty + 11);	// mouse pointer
					src.set(117,47, 128, 58);
					drawBitmap(sprites[26], src, dest);
				}
				
				
				if (GameState == INGAME) {
					renderStatusBar();
				}
				
				fxRender(5);
				
				
				// Painted after the status bar so the shade dims it too. The level banner and
				// achievements are drawn afterwards, on top.
				if (shadeAlpha > 0) {
					drawPaint(shadeAlpha, 0, 0, 0);
					setAlpha(255);
				}
				
				
				if ((myWorld.worldAge < 64) && (myWorld.inQuest == false) && (myWorld.inShop == false)) {
					
					// Fades out from age 33 to 63 as (64 - age) * 4, so age 48 gives alpha 64. Up
					// to age 32 it draws at the current alpha.
					if (myWorld.worldAge > 32) {
						setAlpha((64 - myWorld.worldAge) * 4);
					}
					tx = 8; ty = lowDisplayH >> 1; 
					dest.set(tx + 2, ty + 7, tx + 64, ty + 9);
					src.set(2, 53, 66, 55);
					drawBitmap(sprites[1], src, dest);
					
					renderDungeonLevel(tx + 5, ty);
					
					setAlpha(255);
				}
				
				
				
				renderUnlockedAchievement();
				
				break;
				
			default:
				break;
		}
	}


    /*
  the quest text: quest type, amount and target
*/
    public final void renderQuest(int mx, int my) {

        // The line start is kept so the reward row can return to the left edge.
        int sx = mx;
        int sy = my;

        // An unlisted type draws no label and leaves mx where it was.
        switch (myWorld.currentQuestType) {
            case 0:
                // Source and destination are the same size, so words are copied 1:1. After each
                // word mx moves by its width plus 2.
                dest.set(mx,my,mx+15,my+5);
                src.set(207,62,222,67);
                drawBitmap(sprites[1],src,dest);
                mx+=17;

                break;
            case 1:

                dest.set(mx,my,mx+27,my+5);
                src.set(245,62,272,67);
                drawBitmap(sprites[1],src,dest);
                mx+=29;

                break;
            case 2:
                dest.set(mx,my,mx+15,my+5);
                src.set(226,62,241,67);
                drawBitmap(sprites[1],src,dest);
                mx+=17;

                break;

            case 3:

                dest.set(mx,my,mx+27,my+5);
                src.set(320,62,347,67);
                drawBitmap(sprites[1],src,dest);
                mx+=29;

                break;
        }



        // Amount digits are 3px glyphs at x 207+3d on a 4px pitch.
        setDigits(myWorld.currentQuestAmount,digitsBoard);
        foundFirst=false;

        for (int i=0;i<6;i++) {

            // skip leading zeros, the last digit is always drawn
            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
            foundFirst=true;

            dest.set(mx,my,mx+3,my+5);
            src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
            drawBitmap(sprites[1],src,dest);
            mx+=4;

        }


        // Each digit already left a 1px gap, so this widens it to 3px before the item word.
        mx+=2;

        // Item words depend on the type; a pair with no case draws nothing.
        if (myWorld.currentQuestType==0) {
            switch (myWorld.currentQuestItem) {
                case 0:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(242,56,265,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;

                case 1:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(267,56,290,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;


                case 2:

                    dest.set(mx,my,mx+15,my+5);
                    src.set(321,92,336,97);
                    drawBitmap(sprites[1],src,dest);
                    mx+=17;

                break;
                case 3:

                    dest.set(mx,my,mx+15,my+5);
                    src.set(292,56,307,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=17;
                break;


                case 4:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(310,56,333,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;

                case 15:
                    dest.set(mx,my,mx+27,my+5);
                    src.set(336,56,363,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=29;
                break;

                case 16:
                    dest.set(mx,my,mx+25,my+5);
                    src.set(293,62,318,67);
                    drawBitmap(sprites[1],src,dest);
                    mx+=27;
                break;
            }
        }

        if (myWorld.currentQuestType==1) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+23,my+5);
                src.set(290,68,313,73);
                drawBitmap(sprites[1],src,dest);
                mx+=25;

                break;
                case 1:
                dest.set(mx,my,mx+56,my+5);
                src.set(231,68,287,73);
                drawBitmap(sprites[1],src,dest);
                mx+=58;

                break;
                case 2:
                dest.set(mx,my,mx+33,my+5);
                src.set(316,68,349,73);
                drawBitmap(sprites[1],src,dest);
                mx+=35;

                break;
            }
        }

        if (myWorld.currentQuestType==2) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+45,my+5);
                src.set(260,74,305,79);
                drawBitmap(sprites[1],src,dest);
                mx+=47;

                break;
                case 1:
                dest.set(mx,my,mx+49,my+5);
                src.set(307,74,356,79);
                drawBitmap(sprites[1],src,dest);
                mx+=51;

                break;
                case 2:
                dest.set(mx,my,mx+51,my+5);
                src.set(284,86,335,91);
                drawBitmap(sprites[1],src,dest);
                mx+=53;

                break;
                case 3:
                dest.set(mx,my,mx+37,my+5);
                src.set(315,80,352,85);
                drawBitmap(sprites[1],src,dest);
                mx+=39;

                break;
            }
        }

        if (myWorld.currentQuestType==3) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+19,my+5);
                src.set(300,92,319,97);
                drawBitmap(sprites[1],src,dest);
                mx+=21;

                break;

            }
        }

        /*
     row down: "quest reward" and the reward itself
    */

        mx=sx;
        // The next row starts 7px lower: 5px of text plus a 2px gap.
        my=sy+7;

        dest.set(mx,my,mx+61,my+5);
        src.set(207,80,268,85);
        drawBitmap(sprites[1],src,dest);
        mx+=61;
        mx+=2;

        // Several reward labels use the same source rects as shop item names. Coin 2 matches item
        // 11, 3 matches 6, 6 matches 8, 7 matches 9, 8 matches 10, 10 matches 12 and 11 matches
        // 16. Coins 1, 5 and 9 match items 13, 14 and 15. Moving a word in sprites[1] changes
        // both.
        switch (myWorld.currentQuestCoin) {
            case 0:
                setDigits(myWorld.currentQuestPayment,digitsBoard);
                foundFirst=false;

                for (int i=0;i<6;i++) {

                    if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
                    foundFirst=true;

                    dest.set(mx,my,mx+3,my+5);
                    src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=4;
                }

                // Only coin 0 prints a number, the payment, with this word after it.
                dest.set(mx,my,mx+19,my+5);
                src.set(270,80,289,85);
                drawBitmap(sprites[1],src,dest);

                break;
            case 1:
                dest.set(mx,my,mx+15,my+5);
                src.set(305,97,320,102);
                drawBitmap(sprites[1],src,dest);
                mx+=17;


                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;
            case 2:
            dest.set(mx,my,mx+42,my+5);
            src.set(137,110,179,115);
            drawBitmap(sprites[1],src,dest);

            break;
            case 3:
            dest.set(mx,my,mx+49,my+5);
            src.set(137,86,186,91);
            drawBitmap(sprites[1],src,dest);

            break;
            case 4:
            // Draws only the first 39px of the strip that item 5 in renderItemName draws at 65px.
            dest.set(mx,my,mx+39,my+5);
            src.set(137,74,176,79);
            drawBitmap(sprites[1],src,dest);

            break;
            case 5:
                dest.set(mx,my,mx+19,my+5);
                src.set(322,97,341,102);
                drawBitmap(sprites[1],src,dest);
                mx+=21;


                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;

            case 6:
                dest.set(mx,my,mx+19,my+5);
                src.set(137,116,156,121);
                drawBitmap(sprites[1],src,dest);


            break;
            case 7:
                dest.set(mx,my,mx+59,my+5);
                src.set(37,179,96,184);
                drawBitmap(sprites[1],src,dest);


            break;
            case 8:
                dest.set(mx,my,mx+39,my+5);
                src.set(37,184,76,189);
                drawBitmap(sprites[1],src,dest);


            break;

            case 9:
                dest.set(mx,my,mx+31,my+5);
                src.set(298,104,329,109);
                drawBitmap(sprites[1],src,dest);
                mx+=33;

                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;

            case 10:
                dest.set(mx,my,mx+37,my+5);
                src.set(257,122,294,127);
                drawBitmap(sprites[1],src,dest);

            break;

            case 11:
                dest.set(mx,my,mx+54,my+5);
                src.set(293,110,347,115);
                drawBitmap(sprites[1],src,dest);


            break;
        }

    }




    public final void renderMiniStatusQuest() {
        // Starting value only; the first drawn digit recomputes tx.
        tx=lowDisplayW-2;
        ty=22;

        // Shows what is still to do, the amount minus kills, not the full amount.
        setDigits(myWorld.currentQuestAmount-myPlayer.plKillcount,digitsBoard);
        foundFirst=false;

        for (int i=0;i<6;i++) {

            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}

            // This runs exactly once per call, at the first digit drawn. The last slot is never
            // skipped, so this always happens and the tx set above is always replaced. With (6-i)
            // digits at 6px each plus a 12px icon, the block ends at lowDisplayW. For 42 left,
            // i=4: the icon is at W-24, and the digits are at W-12 and W-6.
            if (!foundFirst) {

                // icon of the quest target in front of the first digit
                tx=lowDisplayW-((6-i)*6)-12;
                // The 12x12 icon spans ty-3 to ty+9, so it sits centred on the 7px digit row.
                dest.set(tx,ty-3,tx+12,ty+9);

                switch(myWorld.currentQuestType) {
                    case 0:
                        switch(myWorld.currentQuestItem) {
                            case 0:
                                src.set(0,16,12,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 1:
                                src.set(24,16,36,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 2:
                                src.set(0,96,12,108);
                                drawBitmap(sprites[8],src,dest);
                            break;
                            case 3:
                                src.set(48,16,60,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 4:
                                src.set(72,16,84,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 15:
                                src.set(64,42,76,54);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 16:
                                src.set(88,42,100,54);
                                drawBitmap(sprites[6],src,dest);
                            break;

                        }
                        break;
                    case 1:

                        // Type 1 icons sit in one row of sprites[7], 12px apart, chosen by
                        // currentQuestItem. For example, item 2 reads x 24 to 36.
                        src.set(myWorld.currentQuestItem*12,0,(myWorld.currentQuestItem*12)+12,12);
                        drawBitmap(sprites[7],src,dest);

                        break;
                    case 2:
                        src.set(76,42,88,54);
                        drawBitmap(sprites[6],src,dest);

                    break;
                    // Type 3 has no icon, but tx+=12 still reserves its space.
                    case 3:

                    break;
                }

                tx+=12;
            }

            foundFirst=true;

            dest.set(tx,ty,tx+6,ty+7);
            // This larger font comes from sprites[28]: 6x7 per glyph, digit d at x 6d.
            src.set(digitsBoard[i]*6,0,(digitsBoard[i]*6)+6,7);
            drawBitmap(sprites[28],src,dest);

            tx+=6;

        }
    }





    public final void renderShop(int mx, int my) {
        /*
            item name followed by its price
         */
        int sx = mx;
        int sy = my;

        // A 11px left label, then a 2px gap, the same width-plus-2 step used for every word.
        dest.set(mx,my,mx+11,my+5);
        src.set(137,68,148,73);
        drawBitmap(sprites[1],src,dest);

        mx+=13;
        // also fills digitsBoard with the item's price
        mx = renderItemName(myWorld.shopID,mx,my,sx,sy);
        dest.set(mx,my,mx+11,my+5);
        src.set(151,68,162,73);
        drawBitmap(sprites[1],src,dest);
        mx+=13;
        foundFirst=false;

        // Prints whatever renderItemName left in digitsBoard. For an ID with no case there,
        // nothing refills it, so the digits from the last setDigits call are shown.
        for (int i=0;i<6;i++) {

            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
            foundFirst=true;

            dest.set(mx,my,mx+3,my+5);
            src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
            drawBitmap(sprites[1],src,dest);
            mx+=4;

        }
    }



    /**
     * Draws the name of itemID at (mx,my) and returns the x just past it, including a 2px gap. As
     * a side effect it writes the case's fixed price into myWorld.shopPrice and digitsBoard. sx,sy
     * mark the start of the line; inside a shop, items 5 to 8 add a second line at sy+7. An
     * unlisted ID draws nothing, returns mx and leaves shopPrice unchanged.
     */
    public final int renderItemName(int itemID, int mx, int my, int sx, int sy) {
        int newmx = mx;
        switch (itemID) {
            default:
        break;
            case 1:
                dest.set(newmx,my,newmx+31,my+5);
                src.set(179,110,210,115);
                drawBitmap(sprites[1],src,dest);
                newmx+=33;

                myWorld.shopPrice = 10;
                setDigits(myWorld.shopPrice,digitsBoard);

        break;
            case 2:
                dest.set(newmx,my,newmx+15,my+5);
                src.set(211,110,226,115);
                drawBitmap(sprites[1],src,dest);
                newmx+=17;

                myWorld.shopPrice = 10;
                setDigits(myWorld.shopPrice,digitsBoard);

        break;
            case 3:
                dest.set(newmx,my,newmx+19,my+5);
                src.set(159,116,178,121);
                drawBitmap(sprites[1],src,dest);
                newmx+=21;

                myWorld.shopPrice = 30;
                setDigits(myWorld.shopPrice,digitsBoard);
            break;


        case 5:
            dest.set(newmx,my,newmx+65,my+5);
            src.set(137,74,202,79);
            drawBitmap(sprites[1],src,dest);
            newmx+=67;

            myWorld.shopPrice = 200;
            setDigits(myWorld.shopPrice,digitsBoard);

            // A second line below the name, drawn only inside a shop.
            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+64,sy+12);
                src.set(137,80,201,85);
                drawBitmap(sprites[1],src,dest);
            }

        break;

        case 6:
            dest.set(newmx,my,newmx+49,my+5);
            src.set(137,86,186,91);
            drawBitmap(sprites[1],src,dest);
            newmx+=51;

            myWorld.shopPrice = 50;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+72,sy+12);
                src.set(137,92,209,97);
                drawBitmap(sprites[1],src,dest);
            }


        break;

        case 7:

            dest.set(newmx,my,newmx+73,my+5);
            src.set(137,98,210,103);
            drawBitmap(sprites[1],src,dest);
            newmx+=75;

            myWorld.shopPrice = 200;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+76,sy+12);
                src.set(137,104,213,109);
                drawBitmap(sprites[1],src,dest);
            }

        break;
        case 8:

            dest.set(newmx,my,newmx+19,my+5);
            src.set(137,116,156,121);
            drawBitmap(sprites[1],src,dest);
            newmx+=21;

            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+71,sy+12);
                src.set(137,122,208,127);
                drawBitmap(sprites[1],src,dest);
            }

        break;

        case 9:
            dest.set(newmx,my,newmx+59,my+5);
            src.set(37,179,96,184);
            drawBitmap(sprites[1],src,dest);
            newmx+=61;

            myWorld.shopPrice = 100;
            setDigits(myWorld.shopPrice,digitsBoard);
        break;
        case 10:
            dest.set(newmx,my,newmx+39,my+5);
            src.set(37,184,76,189);
            drawBitmap(sprites[1],src,dest);
            newmx+=41;

            myWorld.shopPrice = 100;
            setDigits(myWorld.shopPrice,digitsBoard);
        break;
        case 11:
            dest.set(newmx,my,newmx+42,my+5);
            src.set(137,110,179,115);
            drawBitmap(sprites[1],src,dest);
            newmx+=44;

            myWorld.shopPrice = 75;
            setDigits(myWorld.shopPrice,digitsBoard);

        break;

        case 12:
            dest.set(newmx,my,newmx+37,my+5);
            src.set(257,122,294,127);
            drawBitmap(sprites[1],src,dest);
            newmx+=39;

            myWorld.shopPrice = 399;
            setDigits(myWorld.shopPrice,digitsBoard);

        break;

        case 13:

            // Two-word names: the word from 337,86 also follows items 14 and 15 and reward coins
            // 1, 5 and 9.
            dest.set(newmx,my,newmx+15,my+5);
            src.set(305,97,320,102);
            drawBitmap(sprites[1],src,dest);
            newmx+=17;


            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);

            newmx+=25;
            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);

                        break;
        case 14:
            dest.set(newmx,my,newmx+19,my+5);
            src.set(322,97,341,102);
            drawBitmap(sprites[1],src,dest);
            newmx+=21;


            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);

            newmx+=25;
            myWorld.shopPrice = 450;
            setDigits(myWorld.shopPrice,digitsBoard);

                        break;

        case 15:

            dest.set(newmx,my,newmx+31,my+5);
            src.set(298,104,329,109);
            drawBitmap(sprites[1],src,dest);
            newmx+=33;

            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);
            newmx+=25;

            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;

        case 16:

            dest.set(newmx,my,newmx+54,my+5);
            src.set(293,110,347,115);
            drawBitmap(sprites[1],src,dest);
            newmx+=56;

            myWorld.shopPrice = 300;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;

        case 17:

            dest.set(newmx,my,newmx+53,my+5);
            src.set(296,116,349,121);
            drawBitmap(sprites[1],src,dest);
            newmx+=55;

            myWorld.shopPrice = 150;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;
        }
        return newmx;
    }


    public final void renderDungeonLevel(int ax, int ay) {

        // inQuest is tested first, so its label wins when inShop is also set.
        if (myWorld.inQuest) {

            dest.set(ax,ay,ax+61,ay+5);
            src.set(137,62,198,67);
            drawBitmap(sprites[1],src,dest);

        } else if (myWorld.inShop) {

            dest.set(ax,ay,ax+57,ay+5);
            src.set(137,56,194,61);
            drawBitmap(sprites[1],src,dest);


        } else if ((myWorld.inShop)||(myWorld.inQuest)||(myWorld.inSpecialDungeon<=0)) {

            // Both flags were ruled out above, so this branch is taken only when inSpecialDungeon
            // is zero or less.
            dest.set(ax,ay,ax+27,ay+5);
            src.set(42,65,69,70);
            drawBitmap(sprites[1],src,dest);
            // The 27px label plus a 5px gap before the number.
            ax+=32;
            foundFirst=false;

            setDigits(myWorld.dungeonLevel,digitsBoard);

            for (int i=0;i<6;i++) {

                if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
                foundFirst=true;

                dest.set(ax,ay,ax+3,ay+5);
                // Level digits use their own glyph row in sprites[1]: digit d spans x 62+3d to
                // 65+3d, y 70 to 75.
                src.set(62+(digitsBoard[i]*3),70,65+((digitsBoard[i]*3)),75);

                drawBitmap(sprites[1],src,dest);
                ax+=4;

            }

        } else {
            // in special world. draw the message
            switch (myWorld.inSpecialDungeon) {
                // Values other than 1 to 3 draw nothing here.
                case 1:
                    dest.set(ax,ay,ax+33,ay+5);
                    src.set(157,162,190,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=35;
                break;
                case 2:
                    dest.set(ax,ay,ax+37,ay+5);
                    src.set(193,162,230,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=39;
                break;
                case 3:
                    dest.set(ax,ay,ax+33,ay+5);
                    src.set(233,162,266,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=35;
                break;
            }


        }

    }

	// Draws the on-screen HUD: health, shield, special item, keys, level, score, coins,
	// rune energy, quest timer and joystick overlays.
	public final void renderStatusBar(){

		// When a coop player 1 has died, only the icon in the else branch is drawn in place of
		// their stats.
		if (!myWorld.isCoop || !myPlayer.died){

			tx = 2;
			ty = 2;
			// When isOuya is set, HUD elements are shifted 4 px inward from the screen edges.
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// crystal?
			dest.set(tx,ty, tx+12,ty+12);
			src.set(12,0,24,12);
			drawBitmap(sprites[0], src, dest);


			// special item status
		if (myPlayer.specialItemFill && !myWorld.inQuest && GameState !=INPAUSE) {
			tx = (lowDisplayW >>1)-18;
			ty = 32;
			if (isOuya){
				ty+=4;
			}
			dest.set(tx,ty, tx+35,ty+5);
			src.set(44,189,79,194);
			drawBitmap(sprites[1], src, dest);

			// The fill is scaled into the 32 px inside the 35 px frame. For example, a bar of 100
			// with value 50 gives 16 px. The source width is cut to the same amount, so the sprite
			// is cropped rather than stretched.
			percent = (32f/myPlayer.specialItemBar) * myPlayer.specialItemValue;
			tx++;
			ty++;
			dest.set(tx,ty, tx+(int)percent,ty+2);
			src.set(10,196,10+(int)percent,198);
			drawBitmap(sprites[1], src, dest);

		}


		// bar health
		if (myPlayer.plHealth <= 40 && worldTicks % 8 >= 4 && myPlayer.hasShield <= 0){
			tx = 15;
			ty = 2;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
		}else{

			tx = 19;
			ty = 4;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// Above level 4, the health and shield frame widens to 52 px with a 50 px fill.
			// Otherwise the frame is 35 px with a 32 px fill.
			if (myPlayer.plLevel > 4){
				dest.set(tx,ty, tx+52,ty+5);
				src.set(0,199,52,204);
				drawBitmap(sprites[1], src, dest);
			}else{
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);
			}

			if (myPlayer.hasShield > 0){
				tx++;
				ty++;
				if (myPlayer.plLevel > 4){
					percent = (50f/myPlayer.hasShieldMax) * myPlayer.hasShield;
					dest.set(tx,ty, tx+(int)percent,ty+2);
					src.set(53,199,53+(int)percent,201);
					drawBitmap(sprites[1], src, dest);
				}else{
					percent = (32f/myPlayer.hasShieldMax) * myPlayer.hasShield;
					dest.set(tx,ty, tx+(int)percent,ty+2);
					src.set(10,196,10+(int)percent,198);
					drawBitmap(sprites[1], src, dest);
				}
				tx = 15;
				ty = 2;
				if (isOuya){
					tx += 4;
					ty += 4;
				}
				
				// heart
				dest.set(tx,ty, tx+7,ty+6);
				src.set(53,10,60,16);
				drawBitmap(sprites[28], src, dest);
				
			}else{
				tx++;
				ty++;
				if (myPlayer.plLevel > 4){
					percent = (50f/myPlayer.plMaxHealth) * myPlayer.plHealth;
				}else{
					percent = (32f/myPlayer.plMaxHealth) * myPlayer.plHealth;
				}
				dest.set(tx,ty, tx+(int)percent,ty+2);
				src.set(44,196,44+(int)percent,198);
				drawBitmap(sprites[1], src, dest);
				tx = 15;
				ty = 2;
				if (isOuya){
					tx += 4;
					ty += 4;
				}
				
				// heart
				dest.set(tx,ty, tx+7,ty+6);
				src.set(24,10,31,16);
				drawBitmap(sprites[28], src, dest);
				
			}
			
			
		}
		
		// keys
		if (!myWorld.isCoop && myPlayer.plKeys > 0){
			// Keys start right of the health bar, which is 52 px wide above level 4 and 35 px
			// otherwise. This relies on tx being 15 from the health block.
			if (myPlayer.plLevel > 4){
				tx+= 56;	
			}else{
				tx+= 40;
			}
			
			ty = 2;
			if (isOuya){
				ty += 4;
			}
			
			// At most 5 key icons are drawn. Icons are 6 px wide on a 5 px step, so they overlap
			// by one pixel.
			if (myPlayer.plKeys>5 ){
				int c=5; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}	
			}else{
				
				int c=myPlayer.plKeys; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}
			}
			
		}

		// xp bar

		tx = 19;
		ty = 11;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		dest.set(tx,ty, tx+35,ty+5);
		src.set(44,189,79,194);
		drawBitmap(sprites[1], src, dest);
		percent = (32f/myPlayer.plNextLvlUp) * (myPlayer.visualXP);
		tx++;
		ty++;
		dest.set(tx,ty, tx+(int)percent,ty+2);
		src.set(44,194,44+(int)percent,196);
		drawBitmap(sprites[1], src, dest);

		tx = 15;
		ty = 8;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		
		// star
		dest.set(tx,ty, tx+9,ty+7);
		src.set(79,189,88,196);
		drawBitmap(sprites[1], src, dest);

		tx= tx+40;
		ty++;
			setDigits(myPlayer.plLevel,digitsBoard);
			foundFirst = false;
			for (int cp=0;cp<6;cp++){
				// Leading zero digits are skipped until the first non-zero one. cp == 5 forces the
				// last digit, so a value of 0 still draws a single "0".
				if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
					foundFirst = true;
					dest.set(tx,ty, tx+6,ty+7);
					src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
					drawBitmap(sprites[28], src, dest);
					tx+=6;
				}
			}
			

		// Rune energy shows steadily above 16. At 16 or below, it blinks on ticks where
		// worldTicks%16 is over 8, and it is hidden at 0 or in a shop.
		if (!myWorld.inShop && (myPlayer.plRuneEnergy > 16 || (worldTicks%16 > 8 && myPlayer.plRuneEnergy>0) )  ){
			tx=19;
			ty=19;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			dest.set(tx,ty, tx+35,ty+5);
			src.set(44,189,79,194);
			drawBitmap(sprites[1], src, dest);
			
			percent = (32f/myPlayer.plRuneMaxEnergy) * (myPlayer.plRuneEnergy );
			
			tx++;
			ty++;
			dest.set(tx,ty, tx+(int)percent,ty+2);
			src.set(10,194,10+(int)percent,196);
			drawBitmap(sprites[1], src, dest);
			tx=15;
			ty=16;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// rune icon
			dest.set(tx,ty, tx+7,ty+8);
			src.set(94 + (myPlayer.plRune*7),0,101 + (myPlayer.plRune*7),8);
			drawBitmap(sprites[28], src, dest);
		}
			
	}else if (myWorld.isCoop){
		tx = 2;
		ty = 2;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		
		
		// crystal?
		dest.set(tx,ty, tx+12,ty+12);
		src.set(112,120,124,132);
		drawBitmap(sprites[28], src, dest);
	}
			
			
		// active player 2
		if (myWorld.isCoop){
			if (!myPlayer2.died){
				
				// Player 2's HUD mirrors player 1's, laid out leftward from the right edge of the
				// screen.
				tx = lowDisplayW - 14;
				ty = 2;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+12,ty+12);
				src.set(12,12,24,24);
				drawBitmap(sprites[12], src, dest);
				
				
				// special item status
			if (myPlayer2.specialItemFill && !myWorld.inQuest && GameState !=INPAUSE) {
				
				tx = (lowDisplayW >>1)-18;
				ty = 38;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);

				percent = (32f/myPlayer2.specialItemBar) * myPlayer2.specialItemValue;
				tx++;
				ty++;
				dest.set(tx,ty, tx+(int)percent,ty+2);
				src.set(10,196,10+(int)percent,198);
				drawBitmap(sprites[1], src, dest);


				}
				
				
				// bar health
				if (myPlayer2.plHealth <= 40 && worldTicks % 8 >= 4 && myPlayer2.hasShield <= 0){
					if (myPlayer2.plLevel > 4){
						tx = lowDisplayW - 15 - 46;
					}else{
						tx = lowDisplayW - 15 - 25;
					}
					ty = 2;
					if (isOuya){
						tx -= 4;
						ty += 4;
					}
					
				}else{

					ty = 4;
					if (isOuya){
						ty += 4;
					}
					if (myPlayer2.plLevel > 4){
						tx = lowDisplayW - 52 - 19;
						dest.set(tx,ty, tx+52,ty+5);
						src.set(0,199,52,204);
						drawBitmap(sprites[1], src, dest);
					}else{
						tx = lowDisplayW - 36 - 19;
						dest.set(tx,ty, tx+35,ty+5);
						src.set(44,189,79,194);
						drawBitmap(sprites[1], src, dest);
					}

					if (myPlayer2.hasShield > 0){

						tx++;
						ty++;
						
						if (myPlayer2.plLevel > 4){
							percent = (50f/myPlayer2.hasShieldMax) * myPlayer2.hasShield;
							// Player 2's bars are mirrored. The destination starts at
							// tx+50-percent so the fill grows leftward from the right edge, while
							// the source still takes the leftmost percent pixels.
							dest.set(tx+50 - (int)percent,ty, tx+50,ty+2);
							src.set(53,199,53+(int)percent,201);
							drawBitmap(sprites[1], src, dest);
							
							// heart
							tx += 48;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(53,10,60,16);
							drawBitmap(sprites[28], src, dest);
							
						}else{
							percent = (32f/myPlayer2.hasShieldMax) * myPlayer2.hasShield;

							dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
							src.set(10,196,10+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							
							
							
							// heart
							tx += 32;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(53,10,60,16);
							drawBitmap(sprites[28], src, dest);
						}
						
					}else{


						tx++;
						ty++;
						if (myPlayer2.plLevel > 4){
							percent = (50f/myPlayer2.plMaxHealth) * myPlayer2.plHealth;
							dest.set(tx+50 - (int)percent,ty, tx+50,ty+2);							
							src.set(44,196,44+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							// heart
							tx += 48;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(24,10,31,16);
							drawBitmap(sprites[28], src, dest);
						}else{
							percent = (32f/myPlayer2.plMaxHealth) * myPlayer2.plHealth;
							dest.set(tx+32 - (int)percent,ty, tx+32,ty+2);							
							src.set(44,196,44+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							
							// heart
							tx += 32;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							
							dest.set(tx,ty, tx+7,ty+6);
							src.set(24,10,31,16);
							drawBitmap(sprites[28], src, dest);
							
					}
						
						

				}
					
				}
				
				
				// xp bar
				tx = lowDisplayW - 36 - 19;
				ty = 11;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);

				percent = (32f/myPlayer2.plNextLvlUp) * (myPlayer2.visualXP);
				tx++;
				ty++;
				dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
				src.set(44,194,44+(int)percent,196);
				drawBitmap(sprites[1], src, dest);


				// The star sits just right of the mirrored XP bar, at lowDisplayW-25 before any
				// isOuya shift.
				tx += 29;
				ty = 8;
				if (isOuya){
					ty += 4;
				}
				
				// star
				dest.set(tx,ty, tx+9,ty+7);
				src.set(79,189,88,196);
				drawBitmap(sprites[1], src, dest);


				// level
				tx = lowDisplayW - 36 - 25;
				ty++;
				
				setDigits(myPlayer2.plLevel,digitsBoard);
				foundFirst = false;
				for (int cp=0;cp<6;cp++){
					if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
						foundFirst = true;
						dest.set(tx,ty, tx+6,ty+7);
						src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
						drawBitmap(sprites[28], src, dest);
						tx+=6;
					}
				}

				if (  !myWorld.inShop && (myPlayer2.plRuneEnergy > 16 || (worldTicks%16 > 8 && myPlayer2.plRuneEnergy>0) )  ){
					tx=lowDisplayW - 36 - 19;
					ty=19;
					if (isOuya){
						tx -= 4;
						ty += 4;
					}
					
					dest.set(tx,ty, tx+36,ty+5);
					src.set(44,189,80,194);
					drawBitmap(sprites[1], src, dest);

					percent = (32f/myPlayer2.plRuneMaxEnergy) * (myPlayer2.plRuneEnergy );

					tx++;
					ty++;
					dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
					src.set(10,194,10+(int)percent,196);
					drawBitmap(sprites[1], src, dest);

					tx+=32;
					ty=16;
					// rune icon
					dest.set(tx,ty, tx+7,ty+8);
					src.set(94 + (myPlayer2.plRune*7),0,101 + (myPlayer2.plRune*7),8);
					drawBitmap(sprites[28], src, dest);
				}
				
			}else{
				// crystal?
				tx = lowDisplayW - 2 - 12;
				ty = 2;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				dest.set(tx,ty, tx+12,ty+12);
				src.set(112,120,124,132);
				drawBitmap(sprites[28], src, dest);
			}
			
			
		}
		
		
			// score
		if (!myWorld.isCoop){

			tx = (lowDisplayW >>1)-18;
			ty = 2;
			if (isOuya){
				ty+=4;
			}
			setDigits(myPlayer.plScore,digitsBoard);

			foundFirst = false;
			// Unlike level and coins, the score always draws all 6 digits, including leading
			// zeros.
			for (int cp=0;cp<6;cp++){
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
				drawBitmap(sprites[28], src, dest);
				tx+=6;
			}
		}else{
			// coop shared keys
			
			tx = (lowDisplayW >>1)-27;
			ty = 2;
			if (isOuya){
				ty += 4;
			}
			
			if (myPlayer.plKeys>5 ){
				int c=5; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}	
			}else{
				
				int c=myPlayer.plKeys; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}
			}
		}
			
		
		
		setDigits(myPlayer.plCoins,digitsBoard);
		foundFirst = false;
		for (int cp=0;cp<6;cp++){
			if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
				// The coin icon is drawn once, just before the first digit that is shown.
				if (foundFirst ==false){
					// coin
					if (myWorld.isCoop){
						tx = (lowDisplayW >>1) + 2;
						ty = 2;
						if (isOuya){
							ty += 4;
						}
						
					}else{
						// Right-aligns the coin count. With cp as the first significant digit,
						// (6-cp) digits follow the 8 px icon. For example, 3 digits (cp=3) gives
						// tx = W-26, so the number ends exactly at W.
						tx = lowDisplayW - ((6-cp)*6) - 8;
						ty = 2;					
						if (isOuya){
							ty += 4;
							tx += -8;
						}
						
					}
					dest.set(tx,ty, tx+7,ty+7);
					src.set(38,10,45,17);
					drawBitmap(sprites[28], src, dest);
					tx+=8;	
				}
				
				foundFirst = true;
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
				drawBitmap(sprites[28], src, dest);
				tx+=6;
			}
		}
		
	
		

		// quest timer?
		if (myWorld.currentQuest && !myWorld.inQuest){

			renderMiniStatusQuest();		

			// miniquest bar!

			if (!myWorld.inShop && GameState != INPAUSE){
				// In the final 10 seconds of the last minute, the minutes digit blinks using
				// worldAge%8. The minutes value is drawn as one glyph, so it is read as a single
				// digit.
				ty = lowDisplayH - 55;
				tx = (lowDisplayW>>1)-7;
				if (myWorld.currentQuestMin>0 || myWorld.currentQuestSec>10 || (myWorld.currentQuestMin==0 && myWorld.worldAge%8 <4) ){
				// minutes
					dest.set(tx,ty, tx+6,ty+7);
					src.set((myWorld.currentQuestMin*6),0,(myWorld.currentQuestMin*6)+6,7);
					drawBitmap(sprites[28], src, dest);					

				}

				tx += 6;
				dest.set(tx,ty, tx+3,ty+7);
				src.set(123,0,126,7);
				drawBitmap(sprites[28], src, dest);
				tx+=5;
				setDigits(myWorld.currentQuestSec,digitsBoard);

				// Only the last two digits of the board are drawn, so seconds always show two
				// digits. For example, 7 appears as "07".
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[4]*6),0,(digitsBoard[4]*6)+6,7);
				drawBitmap(sprites[28], src, dest);	
				tx += 6;
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[5]*6),0,(digitsBoard[5]*6)+6,7);
				drawBitmap(sprites[28], src, dest);	

			}

		}

		// controls
		if (keyBoardOut || GameState ==INPAUSE || GameState ==INCONTINUE || GameState ==INPERMAUPGRADE ){
			// ignore
		}else{
			// Controls are drawn translucent. Alpha is restored to 255 at the end so later drawing
			// is opaque.
			setAlpha(120);
			if (!myWorld.inQuest){
				// -99 marks the stick as untouched, so its base is drawn at a fixed bottom-left
				// spot. Any other negative value draws nothing.
				if (joystick1CenterX == -99){
					tx = 32;
					ty=lowDisplayH-24;

					dest.set(tx-12,ty-12,tx+12,ty+12);
					src.set(0,48,24,72);
					drawBitmap(sprites[4], src, dest);

				}else if (joystick1CenterX >= 0){
					tx = joystick1CenterX;
					ty=joystick1CenterY;

					tx -= 12;
					ty -= 12;
					dest.set(tx,ty,tx+24,ty+24);
					src.set(0,48,24,72);
					drawBitmap(sprites[4], src, dest);

					// The knob is drawn at the current touch point, centred by the -4/+4 offsets.
					dest.set(joystick1X-4,joystick1Y-4,joystick1X+4,joystick1Y+4);
					src.set(24,48,32,56);
					drawBitmap(sprites[4], src, dest);
				}
			}
			tx = lowDisplayW - 34;
			ty = lowDisplayH - 34;
			dest.set(tx,ty,tx+30,ty+30);
			src.set(48,16,78,46);
			drawBitmap(sprites[4], src, dest);

			if (!myWorld.inShop && !myWorld.inQuest){
				tx = (lowDisplayW>>1) + 24;
				ty = 16;
				dest.set(tx,ty,tx+14,ty+14);
				src.set(40,48,54,62);
				drawBitmap(sprites[4], src, dest);
			}
			setAlpha(255);
		}

	}

    /**
     * Meant to be called every tick. Each call moves a volume by 0.1 toward its target.
     */
    public void crossFadeMusic() {
        // With music off, both targets are forced to 0 on every call, so both tracks fade out.
        if (!activePlayer.useMusic) {
            mainMusicTarget = 0f;
            shopMusicTarget = 0f;
        }

        if (mainMusicVolume < mainMusicTarget) {
            if (mainMusicVolume == 0 || !myGameMusic.isPlaying()) {
                myGameMusic.play();
            }
            mainMusicVolume += 0.1f;
            myGameMusic.setVolume(mainMusicVolume);
        }

        if (mainMusicVolume > mainMusicTarget && mainMusicVolume != 0) {
            if (!myGameMusic.isPlaying()) {
                myGameMusic.play();
            }
            mainMusicVolume -= 0.1f;
            myGameMusic.setVolume(mainMusicVolume);
            // Below 0.2 the track is paused and the volume set to exactly 0, so the next fade-in
            // restarts playback.
            if (mainMusicVolume < 0.2f) {
                myGameMusic.pause();
                mainMusicVolume = 0;
            }
        }


        if (shopMusicVolume < shopMusicTarget) {
            if (shopMusicVolume == 0 || !myShopMusic.isPlaying()) {
                myShopMusic.play();
            }
            shopMusicVolume += 0.1f;
            myShopMusic.setVolume(shopMusicVolume);
        }
        if (shopMusicVolume > shopMusicTarget) {
            shopMusicVolume -= 0.1f;
            myShopMusic.setVolume(shopMusicVolume);
            if (shopMusicVolume < 0.2f) {
                myShopMusic.pause();
                shopMusicVolume = 0;
            }
        }
    }

    /**
     * Writes value right-aligned with leading zeros, e.g. 407 into 5 slots gives 0,0,4,0,7. Digits
     * beyond the array's length are dropped from the high end. 0 gives all zeros.
     */
    public void setDigits(int value, int[] digits) {
        // set a given value to an array of digit
        // digits[] should be large enough
        int temp = value;
        int i;

        for (i = 0; i < digits.length; i++) {
            digits[i] = 0;
        }

        for (i = digits.length - 1; i >= 0; i--) {
            digits[i] = temp % 10;
            temp = temp / 10;

            if (temp == 0) {
                // Ends the loop once no digits remain, leaving the leading zeros from the first
                // pass.
                i = -1;
            }
        }
    }

    /**
     * Slides the popup toward its target, halving the distance each frame, and draws it only while
     * it is away from the target.
     */
    public final void renderUnlockedAchievement() {
        if (popAchievementY < popAchievementYTarget) {
            // The halving stalls one pixel short, because a distance of 1 shifted by 1 is 0. Y
            // then stays just below the target, so this branch keeps counting down the delay. E.g.
            // -32 toward 8 goes -12, -2, 3, 5, 6, 7, then holds at 7.
            popAchievementY += (popAchievementYTarget - popAchievementY) >> 1;
            if (popAchievementY > (popAchievementYTarget - 2)) {
                if (popAchievementDelay > 0) {
                    popAchievementDelay--;
                } else {
                    // After the delay the target becomes -32, which slides the popup back up off
                    // screen.
                    popAchievementYTarget = -32;
                }
            }
        } else {
            if (popAchievementY > popAchievementYTarget) {
                popAchievementY -= (popAchievementY - popAchievementYTarget) >> 1;
                if (popAchievementY < (popAchievementYTarget + 2)) {
                    // Snaps to the target on the way out so it ends exactly there and drawing
                    // stops.
                    popAchievementY = popAchievementYTarget;
                }
            }
        }

        if (popAchievementY != popAchievementYTarget) {
            tx = lowDisplayW - 125;
            ty = popAchievementY;
            dest.set(tx, ty, tx + 125, ty + 21);
            src.set(0, 34, 125, 55);
            drawBitmap(sprites[1], src, dest);

            tx += 9;
            ty += 5;
            dest.set(tx, ty, tx + 12, ty + 12);
            src.set(12 * 12, 0, (12 * 13), 12);
            drawBitmap(sprites[7], src, dest);

            tx += 16;
            ty += 2;
            dest.set(tx, ty, tx + 101, ty + 5);
            // Each achievement's text is a 5-pixel strip, and strips are 6 pixels apart in the
            // sheet.
            src.set(0, popAchievementID * 6, 101, (popAchievementID * 6) + 5);
            drawBitmap(sprites[27], src, dest);
        }

    }

    /**
     * Maps every input source onto the two players each frame. Later sources overwrite earlier
     * ones, so a gamepad's analog axes replace touch, digital and mouse values set above.
     */
    public final void doControlls() {
        // Returns before the reset, so while movement is blocked the players keep last frame's
        // pressed flags and offsets.
        if (myPlayer.blockPlayerMovement) {
            return;
        }
        myPlayer.leftPressed = false;
        myPlayer.rightPressed = false;
        myPlayer.upPressed = false;
        myPlayer.downPressed = false;
        myPlayer.actionPressed = false;
        myPlayer.stickOffsetX = 0;
        myPlayer.stickOffsetY = 0;

        myPlayer2.leftPressed = false;
        myPlayer2.rightPressed = false;
        myPlayer2.upPressed = false;
        myPlayer2.downPressed = false;
        myPlayer2.actionPressed = false;
        myPlayer2.stickOffsetX = 0;
        myPlayer2.stickOffsetY = 0;

        // Returns after the reset, so while the shade is fully closed both players get no input at
        // all.
        if (shadeTarget == 255) {
            // inactive
            return;
        }

// is it touchscreen?
        if (controller1.isTouchscreen) {
            if (joystick1TouchID >= 0) {
                if (mTouchX[joystick1TouchID] >= 0 && mTouchY[joystick1TouchID] >= 0) {
                    touchReleased = false;

                    int tmpX;
                    int tmpY;
                    // Converts a screen pixel to a low-res pixel through a percentage, e.g.
                    // displayH 720, lowDisplayH 180, touch y 360 gives 90.
                    tmpY = (int) ((lowDisplayH / 100f) * ((100f / displayH) * mTouchY[joystick1TouchID]));
                    tmpX = (int) ((lowDisplayW / 100f) * ((100f / displayW) * mTouchX[joystick1TouchID]));
                    joystick1X = tmpX;
                    joystick1Y = tmpY;

                    myPlayer.stickOffsetX = joystick1X - joystick1CenterX;
                    myPlayer.stickOffsetY = joystick1Y - joystick1CenterY;

                    // With a floating stick the center is dragged along so the finger stays within
                    // 24 low-res pixels of it, then the center is kept inside the stick zone.
                    if (!activePlayer.fixedStick) {
                        if (joystick1X < (joystick1CenterX - 24)) {
                            joystick1CenterX = joystick1X + 24;
                        } else if (joystick1X > (joystick1CenterX + 24)) {
                            joystick1CenterX = joystick1X - 24;
                        }

                        if (joystick1Y < (joystick1CenterY - 24)) {
                            joystick1CenterY = joystick1Y + 24;
                        } else if (joystick1Y > (joystick1CenterY + 24)) {
                            joystick1CenterY = joystick1Y - 24;
                        }

                        if (joystick1CenterX < 16) {
                            joystick1CenterX = 16;
                        } else if (joystick1CenterX > (lowDisplayW - 64)) {
                            joystick1CenterX = (lowDisplayW - 64);
                        }
                        if (joystick1CenterY < 16) {
                            joystick1CenterY = 48;
                        } else if (joystick1CenterY > lowDisplayH - 16) {
                            joystick1CenterY = lowDisplayH - 16;
                        }
                    }
                } else {
                    // disable
                    joystick1CenterX = -1;
                    joystick1CenterY = -1;
                    joystick1TouchID = -1;
                }
            }

            for (int j = 0; j < mTouchX.length; j++) {
                if (mTouchX[j] >= 0 && mTouchY[j] >= 0) {
                    int tmpX;
                    int tmpY;
                    tmpY = (int) ((lowDisplayH / 100f) * ((100f / displayH) * mTouchY[j]));
                    tmpX = (int) ((lowDisplayW / 100f) * ((100f / displayW) * mTouchX[j]));

                    // pause button
                    if (!myWorld.inQuest && tmpX > (lowDisplayW >> 1) + 8 && tmpX < (lowDisplayW >> 1) + 40 && tmpY > 0 && tmpY < 32) {
                        paused = true;
                        initPauseMenu();
                    } else // abilityButton
                    if (tmpX > (lowDisplayW - 64) && tmpY > 16) {
                        myPlayer.actionPressed = true;
                        touchReleased = false;

                        // not behind the abilitybutton
                    } else if (tmpX > 16 && tmpY > 16 && tmpX < (lowDisplayW - 64) && tmpY < (lowDisplayH - 16)) {
                        // using "stick" 
                        if (joystick1TouchID < 0) {
                            joystick1CenterX = tmpX;
                            joystick1CenterY = tmpY;
                            joystick1X = tmpX;
                            joystick1Y = tmpY;

                            joystick1TouchID = j;
                            touchReleased = false;
                        }
                    }
                } else {
                    touchReleased = true;
                }
            }
        } // touchscreen controls

        if (controller1.backPressed && !controller1.backLocked) {
            controller1.backLocked = true;
            paused = true;
            initPauseMenu();
        }
        // CMD menu coop
        if (myWorld.isCoop && controller2.backPressed && !controller2.backLocked) {
            controller2.backLocked = true;
            paused = true;
            initPauseMenu();
        }
        // Digital directions give a fixed offset of 16, standing in for a half-pushed analog
        // stick.
        if (controller1.leftPressed) {
            myPlayer.leftPressed = true;
            myPlayer.stickOffsetX = -16;
            controller1.leftLocked = true;
        }
        if (controller1.rightPressed) {
            myPlayer.rightPressed = true;
            myPlayer.stickOffsetX = 16;
            controller1.rightLocked = true;
        }
        if (controller1.upPressed) {
            myPlayer.upPressed = true;
            myPlayer.stickOffsetY = -16;
        }
        if (controller1.downPressed) {
            myPlayer.stickOffsetY = 16;
        }
        if (controller1.BUTTON_X) {
            controller1.BUTTON_Xlocked = true;
            myPlayer.actionPressed = true;
        }
        // also check coop
        if (myWorld.isCoop) {
            if (controller2.leftPressed) {
                myPlayer2.leftPressed = true;
                myPlayer2.stickOffsetX = -16;
                controller2.leftLocked = true;
            }
            if (controller2.rightPressed) {
                myPlayer2.rightPressed = true;
                myPlayer2.stickOffsetX = 16;
                controller2.rightLocked = true;
            }
            if (controller2.upPressed) {
                myPlayer2.upPressed = true;
                myPlayer2.stickOffsetY = -16;
            }
            if (controller2.downPressed) {
                myPlayer2.stickOffsetY = 16;
            }
            if (controller2.BUTTON_X) {
                controller2.BUTTON_Xlocked = true;
                myPlayer2.actionPressed = true;
            }
        }

        // in case we have mouse data (et voila, take over)
        myPlayer.mouseAim = false;
        myPlayer.stick2OffsetX = myPlayer.stick2OffsetY = 0;
        if (cursorX > 0 && cursorY > 0 && hideMouse > 0) {

            tx = myPlayer.x - myWorld.worldOffsetX;
            ty = myPlayer.y - myWorld.worldOffsetY;
            myPlayer.mouseAim = true;
            // Aim is the cursor's offset from the player's on-screen position, scaled against the
            // screen size so a full screen width maps to 128.
            myPlayer.stick2OffsetX = (int) (((cursorX - tx) / lowDisplayW) * 128f);
            myPlayer.stick2OffsetY = (int) (((cursorY - ty) / lowDisplayH) * 128f);
        }

        // twinstick = false by default
        myPlayer.twinStick = false;
        myPlayer2.twinStick = false;

        if (controller1.isGamepad) {
            myPlayer.mouseAim = false;

            myPlayer.twinStick = true;
            myPlayer.isAnalog = true;
            myPlayer.stickOffsetX = controller1.AXIS_LX;
            myPlayer.stickOffsetY = controller1.AXIS_LY;
            myPlayer.stick2OffsetX = controller1.AXIS_RX;
            myPlayer.stick2OffsetY = controller1.AXIS_RY;


            // player2
            if (myWorld.isCoop) {
                myPlayer2.isAnalog = true;
                myPlayer2.twinStick = true;
                myPlayer2.stickOffsetX = controller2.AXIS_LX;
                myPlayer2.stickOffsetY = controller2.AXIS_LY;
                myPlayer2.stick2OffsetX = controller2.AXIS_RX;
                myPlayer2.stick2OffsetY = controller2.AXIS_RY;
            }
        }
    }
	// This file is one excerpt of the myCanvas class. It holds the dungeon post-generation pass,
	// which picks shop types, places exits and special monsters and items, and spawns the initial monsters.
	// Members used here that are declared in other parts of the class:
	//   public static final Monster monsterAdd(int mType, int aX, int aY, int mSpriteSet, int mSubType)
	//   public final void spawnMonster()
	//   public final void addItem(int count, int type, boolean needPath)
	//   public final void addPermaItem(int type, boolean needPath)
	//   public final boolean hasPath(int sx, int sy, int dx, int dy, boolean inverse)
	//   public final void initAnimation(int anim)
    int roomID = 0;

    /**
     * Finishes a freshly built level. The render map is created first because exit, lamp, dirt and
     * crack placement read and write it. Shop choice comes before exits, and all static placements
     * and items come before the initial monster spawn.
     */
    public final void postGeneratePass() {

        myWorld.createRenderMap();

        // Seeded with 4 so the loop below draws at least once.
        myWorld.shopID = 4;

        // pick a random shop, never shop 4
        while (myWorld.shopID == 4) {
            myWorld.shopID = 1 + getRandom(16);
        }

        // skip shop 12 until the life spring has been seen
        if (myWorld.shopID == 12 && !activePlayer.hasSeenLifeSpring) {
            // 12 becomes 13 here, before the checks below, so the shop-13 rule still applies to
            // it.
            myWorld.shopID++;
        }


        // shop 17 is the resurrection point
        if (myWorld.shopID == 17) {

            // don't place a resurrect statue if you already have one
            if ((myPlayer.hasResurrect)) {
                // The checks run from the highest id down. A replacement id is only tested by the
                // checks that come after this one.
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a lens of truth shop if you already have the truth
        if (myWorld.shopID == 16) {
            if ((myPlayer.hasLensSecret)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield of type 2 or higher
        if (myWorld.shopID == 15) {
            if ((myPlayer.hasShield > 0 && myPlayer.hasShieldType > 1)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield of type 1 or higher
        if (myWorld.shopID == 14) {
            if ((myPlayer.hasShield > 0 && myPlayer.hasShieldType > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield
        if (myWorld.shopID == 13) {
            if ((myPlayer.hasShield > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a holy grail shop if you already have the grail
        if (myWorld.shopID == 12) {
            if ((myPlayer.hasCup)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a rune shop if you already have a rune
        if (myWorld.shopID == 10 || myWorld.shopID == 9) {
            if ((myPlayer.plRune != 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // already have the cloak of darkness
        if (myWorld.shopID == 8) {
            if ((myPlayer.hasCloack > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // already have regeneration
        if (myWorld.shopID == 7) {
            if ((myPlayer.hasRegen > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // in co-op, force a resurrection point when a player has died
        if (myWorld.isCoop) {
            // This runs after every replacement, so in co-op a death always forces shop 17, even
            // when the resurrect check above swapped it out.
            if ((myPlayer.died) || (myPlayer2.died)) {
                myWorld.shopID = 17;
            }
        }

        // Number of exits placed: one on skill 0 below dungeon level 2, otherwise two.
        int maxCount = 2;
        if (activePlayer.playerSkillLevel == 0 && myWorld.dungeonLevel < 2) {
            maxCount = 1;
        }
        for (int rnd = 1; rnd <= maxCount; rnd++) {

            boolean validExit = false;

            // Search starts in the last room (roomID - 1) and walks back toward room 0. It is
            // clamped so that roomID 0 does not index -1.
            int i = roomID - 1;
            if (i < 0) {
                i = 0;
            }
            tx = -1;

            // Tries left in the current room before moving to the previous one.
            int rSide1 = 16;

            // pick a random spot in a room, starting with the last room
            while (!validExit) {
                tx = roomList[i].x + getRandom(roomList[i].w);
                ty = roomList[i].y + getRandom(roomList[i].h);

                if (myWorld.isSolid(tx, ty) == false) {

                    // then check if there is a path to the player start
                    if (hasPath(tx, ty, playerStartX, playerStartY, true)) {

                        // move to the room's center column and up to the wall above
                        tx = roomList[i].x + (roomList[i].w >> 1);
                        // Climb from the tested floor tile in the centre column until a solid tile
                        // is reached. For example, x=4 and w=7 give column 7.
                        while (!myWorld.isSolid(tx, ty)) {
                            ty--;
                        }
                        // The exit is accepted only on a solid tile with walls on its left, right
                        // and above, so it sits inside a wall face.
                        if (myWorld.isWall(tx - 1, ty) && myWorld.isWall(tx + 1, ty)) {
                            if (myWorld.isWall(tx, ty - 1)) {


                                // 46 marks an exit already written. This keeps the second pass
                                // from reusing the first exit's tile.
                                if (myWorld.getTileRenderMap(tx, ty) != 46) {
                                    // renderMap is 32 tiles wide. Tile (5,3) is index 5 + 3*32 =
                                    // 101.
                                    myWorld.renderMap[tx + (ty * 32)] = 46;
                                    // found our exit
                                    if (rnd == 1) {
                                        monsterAdd(Monster.mEXIT, tx, ty, 2, rnd);
                                        // Stored in pixels at 16 per tile. Tile 5 becomes 80.
                                        myWorld.exitDoorX = tx << 4;
                                        myWorld.exitDoorY = ty << 4;
                                    } else {
                                        // 2nd exits can be a secret
                                        if (!(myPlayer.died || myPlayer2.died) && myWorld.currentQuest == false && getRandom(64) < 44 && (activePlayer.playerSkillLevel > 0 || myWorld.dungeonLevel > 3)) {
                                            monsterAdd(Monster.mEXIT, tx, ty, 2, -3);
                                        } else {
                                            if (activePlayer.playerSkillLevel > 0 || myWorld.dungeonLevel > 1) {
                                                monsterAdd(Monster.mEXIT, tx, ty, 2, -1);
                                            }
                                        }
                                    }
                                    validExit = true;
                                }
                            }
                        }
                    }
                }
                // after 16 tries, switch to a different room
                if (!validExit) {
                    // When the room tries run out and no room is left, the first exit is forced. A
                    // second exit is simply given up.
                    rSide1--;
                    if (rSide1 <= 0) {
                        rSide1 = 16;
                        i--;
                        if (i < 0) {
                            // out of rooms: the first exit goes straight above the player's start position,
                            // a second exit is dropped
                            if (rnd == 1) {
                                tx = playerStartX;
                                ty = playerStartY;

                                // ty > 0 stops the climb at the top row if no solid tile is found
                                // above the start.
                                while (myWorld.isSolid(tx, ty) == false && ty > 0) {
                                    ty--;
                                }
                                monsterAdd(Monster.mEXIT, tx, ty, 2, rnd);
                                myWorld.exitDoorX = tx << 4;
                                myWorld.exitDoorY = ty << 4;
                                validExit = true;
                            } else {
                                validExit = true;
                            }
                        }
                    }
                }
            }
        }


        if (myWorld.fullLit == false && myWorld.inDarkness == false) {
            // These local tx and ty shadow the static fields, so this scan leaves them untouched.
            // It covers rows 1..29 and columns 1, 6, 11, 16, 21 and 26.
            for (int ty = 1; ty < 30; ty++) {
                for (int tx = 1; tx < 30; tx += 5) {
                    if (myWorld.renderMap[tx + (ty * 32)] == 2) {
                        myWorld.renderMap[tx + (ty * 32)] = 36;
                        monsterAdd(Monster.mFLAME, tx, ty, 0, 0);
                    }
                }
            }
        }


        myWorld.maxSpawnBeforeKey = 58;
        // Spawn budget grows by one every 4 levels. Level 20 gives 69, and the cap of 100 is first
        // hit at level 144. The co-op bonus is added after the cap, so it can reach 120.
        myWorld.maxSpawnLeft =64+ (myWorld.dungeonLevel >> 2);
        if (myWorld.maxSpawnLeft>100) {
            myWorld.maxSpawnLeft = 100;
        }
        if (myWorld.isCoop) {
            myWorld.maxSpawnLeft += 20;
        }
        // Level 5 allows 8 + 10 = 18 monsters alive.
        myWorld.maxMonstersLive = 8 + (myWorld.dungeonLevel << 1);
        myWorld.curMonstersLive = 0;

        // add an obsidian chest
        if (myWorld.dungeonLevel > 8 && myWorld.dungeonLevel < 22) {
            // Only levels 9..21. The count is level - 2 capped at 8, so level 9 places 7 and later
            // levels place 8.
            int i = 2 + (myWorld.dungeonLevel - 4);

            if (i > 8) {
                i = 8;
            }
            tx = 0;
            ty = 0;

            // One budget of 128 random draws shared by the whole placement loop. It refills after
            // each success. Once it is spent, the outer loop stops too.
            maxCount = 128;
            while (i > 0 && maxCount > 0) {

                // A chest spot must be open with walls directly above and below it.
                while (maxCount > 0 && (myWorld.isSolid(tx, ty) || !(myWorld.isWall(tx, ty - 1) && myWorld.isWall(tx, ty + 1)))) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(Monster.mWALLSPIKE, tx, ty, 9, 0);
                    // The 99 marks stay in the world through the addItem calls below and are
                    // removed by clean(99) afterwards.
                    myWorld.put(tx, ty, 99);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }

        boolean addedSpecialItem = false;
        if (addedSpecialItem == false) {
            // Life spring on even levels for skill above 2. Only the first room after room 0 with
            // width and height above 4 is tried. If its centre area is blocked, no spring is
            // placed.
            if (myWorld.dungeonLevel % 2== 0 && activePlayer.playerSkillLevel > 2) {
                tx = 0;
                ty = 0;
                boolean found = false;

                for (int r = 1; r < roomID && found == false; r++) {
                    if (roomList[r].w > 4 && roomList[r].h > 4) {
                        found = true;

                        tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                        ty = roomList[r].y + (roomList[r].h >> 1);
                    }
                }

                if (found) {
                    // Needs a clear footprint from tx-1 to tx+2 on the centre row, the outer
                    // columns two rows up, and tx, tx+1 one row above and below.
                    if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx + 2, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                        if (myWorld.isSolid(tx + 2, ty - 1) == false && myWorld.isSolid(tx - 1, ty - 1) == false) {
                            if (myWorld.isSolid(tx + 2, ty - 2) == false && myWorld.isSolid(tx - 1, ty - 2) == false) {
                                if (myWorld.isSolid(tx, ty - 1) == false && myWorld.isSolid(tx + 1, ty - 1) == false) {
                                    if (myWorld.isSolid(tx, ty + 1) == false && myWorld.isSolid(tx + 1, ty + 1) == false) {
                                        if (myWorld.isSolid(tx + 2, ty - 1) == false && myWorld.isSolid(tx + 1, ty + 1) == false) {
                                            monsterAdd(Monster.mAVATAR, tx, ty - 2, 9, 102);
                                            myWorld.putarea(tx, ty, 2, 1, 1);
                                            found = true;
                                            addedSpecialItem = true;
                                            // Setting this unlocks shop 12 on later passes (see
                                            // the check at the top).
                                            activePlayer.hasSeenLifeSpring = true;
                                        } else {
                                            found = false;
                                        }
                                    } else {
                                        found = false;
                                    }
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        } else {
                            found = false;
                        }
                    } else {
                        found = false;
                    }
                }
            }
        }
        // add a fairy fountain + 3 snakes
        if (addedSpecialItem == false) {
            // The fairy fountain is only tried when no life spring was placed, for skill above 3.
            if (activePlayer.playerSkillLevel > 3) {
                if (getRandom(80) > 76) {
                    tx = 0;
                    ty = 0;
                    boolean found = false;

                    for (int r = 1; r < roomID && found == false; r++) {
                        if (roomList[r].w > 3 && roomList[r].h > 3) {
                            found = true;

                            tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                            ty = roomList[r].y + (roomList[r].h >> 1);
                        }
                    }

                    if (found) {
                        if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                            if (myWorld.isSolid(tx, ty - 1) == false) {
                                if (myWorld.isSolid(tx, ty + 1) == false) {
                                    monsterAdd(Monster.mAVATAR, tx, ty, 9, 103);
                                    monsterAdd(Monster.mSWITCH, tx, ty + 1, 9, 0);
                                    myWorld.put(tx, ty, 1);

                                    // Three extra type-14 monsters on random open tiles, each with
                                    // open tiles on all four sides. Draws repeat until all three
                                    // are placed.
                                    int r = 3;
                                    while (r > 0) {
                                        tx = 2 + getRandom(28);
                                        ty = 2 + getRandom(28);

                                        if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx - 1, ty) == false && myWorld.isSolid(tx + 1, ty) == false) {
                                            if (myWorld.isSolid(tx, ty - 1) == false) {
                                                if (myWorld.isSolid(tx, ty + 1) == false) {
                                                    monsterAdd(Monster.mSWITCH, tx, ty, 9, 0);
                                                    r--;
                                                }
                                            }
                                        }
                                    }
                                    found = true;
                                    addedSpecialItem = true;

                                    initAnimation(4);
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        } else {
                            found = false;
                        }
                    }
                }
            }
        }

        // add pillar of fire
        if (myWorld.dungeonLevel > 12 && myWorld.dungeonLevel < 20) {
            // Levels 13..19 place level - 4 pillars, so 9 to 15. Unlike the chest loop, a spent
            // budget does not end this loop. The remaining iterations just count down without
            // placing.
            int i = 6 + (myWorld.dungeonLevel - 10);

            tx = 0;
            ty = 0;

            maxCount = 128;
            while (i > 0) {

                // Spots inside room 0's bounds, edges included, are rejected.
                while (maxCount > 0 && (myWorld.isSolid(tx, ty) || (tx >= roomList[0].x && tx <= roomList[0].x + roomList[0].w && ty >= roomList[0].y && ty <= roomList[0].y + roomList[0].h))) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(Monster.mSPIKES, tx, ty, 6, 1);
                    monsterAdd(Monster.mSPIKES, tx, ty, 6, 2);
                    monsterAdd(Monster.mSPIKES, tx, ty, 6, 3);
                    myWorld.put(tx, ty, 99);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }

        // add random owls
        if (myWorld.dungeonLevel > 26 && getRandom(24)>20) {
            // Count is level - 18, so level 27 tries for 9. Both tx and tx+1 must be open.
            int i = 2 + (myWorld.dungeonLevel - 20);

            tx = 0;
            ty = 0;

            maxCount = 128;
            while (i > 0) {

                while (maxCount > 0 &&
                        (myWorld.isSolid(tx, ty)
                        || myWorld.isSolid(tx + 1, ty)
                        || (tx >= roomList[0].x && tx <= roomList[0].x + roomList[0].w && ty >= roomList[0].y && ty <= roomList[0].y + roomList[0].h))
                    ) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(Monster.mACID, tx, ty, 8, 0);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }


        // add healthrune
        if ((myWorld.dungeonLevel > 24|| (activePlayer.playerSkillLevel > 4 && myWorld.dungeonLevel>8))) {
            tx = 0;
            ty = 0;
            boolean found = false;

            // Same rule as the springs: only the centre of the first room after room 0 larger than
            // 3x3 is tried.
            for (int r = 1; r < roomID && found == false; r++) {
                if (roomList[r].w > 3 && roomList[r].h > 3) {
                    found = true;

                    tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                    ty = roomList[r].y + (roomList[r].h >> 1);
                }
            }

            if (found) {
                if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                    if (myWorld.isSolid(tx, ty - 1) == false) {
                        if (myWorld.isSolid(tx, ty + 1) == false) {
                            monsterAdd(Monster.mFLAMERTURRET, tx, ty, 10, getRandom(2));
                        }
                    }
                }
            }

        }

        // generate items
        boolean hasPermaItem = false;

        // add permanent upgrade for the player's class, if it's not maxed already
        if (myWorld.isCoop == false) {
            // Class upgrade only on the level stored in permaHiddenInLevel, and only while
            // startXPLevel for the class is below 9. The class is indexed as plClass + 1.
            if (activePlayer.playerSkillLevel > 4 && activePlayer.startXPLevel[myPlayer.plClass + 1] < 9 && myWorld.dungeonLevel == myWorld.permaHiddenInLevel) {
                addPermaItem(myPlayer.plClass + 1, false);
                hasPermaItem = true;
            }
        }

        // add random permanent upgrade if there's no class upgrade
        if (hasPermaItem == false && myWorld.isCoop == false) {

            // Shared static scratch value. Only 33, 34 or 35 allow the play-time upgrade.
            tx2 = getRandom(100);

            // general upgrade
            if (myWorld.dungeonLevel > 30 && activePlayer.startXPLevel[myPlayer.plClass + 1] > (activePlayer.permaCount[7] * 2)) {
                addPermaItem(7, false);
            }
            // play-time upgrade
            else if (myWorld.dungeonLevel > 30 && activePlayer.permaCount[8] == 0 && tx2>32 && tx2<36) {
                addPermaItem(8, false);
            }
        }

        // addItem takes the count first. The number of type-3 items equals the dungeon level.
        addItem(myWorld.dungeonLevel, 3, false);
        addItem(8, 0, false);
        addItem(10, 1, false);
        addItem(12, 4, false);
        addItem(8, 2, false);

        // Temporary 99 markers from the chest and pillar placement are cleared only here, after
        // all items have been placed.
        myWorld.clean(99);
        myWorld.clean(2);
        myWorld.hasHostage = false;
        if ((activePlayer.playerSkillLevel == 1 && myWorld.dungeonLevel > 6) || (myWorld.dungeonLevel > 2 && activePlayer.seenAnimation[5]) || activePlayer.playerSkillLevel > 2) {
            myWorld.hasHostage = true;
            addItem(1 + getRandom(3), 100, false);
        }


        // random dirt
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // Tile 34 with monster-solid tiles on both sides may turn into 37.
                if (myWorld.getTileRenderMap(x, y) == 34) {
                    if (myWorld.isSolidForMonster(x - 1, y) && myWorld.isSolidForMonster(x + 1, y)) {
                        if (getRandom(64) > 48) {
                            myWorld.putRendermap(x, y, 37);
                        }
                    }
                }
            }
        }


        // add random cracks
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                if (myWorld.getTileRenderMap(x, y) == 44) {
                    if (getRandom(64) < 26) {
                        // tx is reused as the variant picker. Nothing later in this method reads
                        // it before overwriting it.
                        tx = getRandom(4);

                        switch (tx) {
                            case 0:
                                myWorld.putRendermap(x, y, 62);
                                break;
                            case 1:
                                myWorld.putRendermap(x, y, 63);
                                break;
                            case 2:
                                myWorld.putRendermap(x, y, 70);
                                break;
                            case 3:
                                myWorld.putRendermap(x, y, 71);
                                break;
                        }
                    }
                }
            }
        }


        if (activePlayer.playerSkillLevel > 2 && myWorld.dungeonLevel > 5) {
            // Between 4 + getRandom(8) type-16 monsters. There is no draw budget, so each one
            // retries until a tile that is not monster-solid comes up.
            int i = 4 + getRandom(8);

            tx = 0;
            ty = 0;
            while (i > 0) {

                while (myWorld.isSolidForMonster(tx, ty) == true) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                }
                monsterAdd(Monster.mMEETSPAWN, tx, ty, 6, 0);
                tx = 0;
                ty = 0;
                i--;
            }

        }

        // With delayed spawn set, nothing is spawned here. Otherwise spawnMonster runs until
        // maxSpawnLeft is no longer positive, with a fresh random worldAge before each call.
        if (activePlayer.playerSkillLevel > 2 && getRandom(128) > 120 && myWorld.dungeonLevel > 5) {
            myWorld.delayedSpawn = true;
        } else {
            myWorld.delayedSpawn = false;

            while (myWorld.maxSpawnLeft > 0) {
                myWorld.worldAge = getRandom(1000);
                spawnMonster();
            }
        }

    }


	/**
	 * Builds levels and spawns monsters on a 32x32 tile map indexed x + y*32. In tileMap, 1 is wall
	 * and 0 is carved floor.
	 */
    public final void spawnMonster() {

        // pick a free tile that is not right next to the player
        tx = 0;
        ty = 0;
        while (myWorld.isSolidForMonster(tx, ty)) {
            // Candidates are in pixels (tile times 16), so the 64-pixel box around the player,
            // four tiles each way, can be tested before shifting back to tiles.
            tx = (2 + getRandom(28)) << 4;
            ty = (2 + getRandom(28)) << 4;

            while (tx > myPlayer.x - 64 && tx < myPlayer.x + 64 && ty > myPlayer.y - 64 && ty < myPlayer.y + 64) {
                tx = (2 + getRandom(28)) << 4;
                ty = (2 + getRandom(28)) << 4;
            }
            tx >>= 4;
            ty >>= 4;
        }


        // This 12-tick check wins over the 54- and 40-tick checks below. Tick 108 is a multiple of
        // both 12 and 54, and it still takes this branch.
        if (myWorld.worldAge % 12 == 0) {
            tx2 = 999;
            if (myWorld.currentQuest && myWorld.currentQuestType == 0) {
                tx2 = myWorld.currentQuestItem + 1;
            }

            if (myWorld.dungeonLevel > 6 && tx2 >= 4) {
                tx2 = -(4 + getRandom(3));
            } else if (myWorld.dungeonLevel > 4 && tx2 >= 3) {
                tx2 = -(2 + getRandom(4));

                // -3 needs skill level 2 or more and -5 needs 3 or more. Otherwise the pick falls
                // back to -2.
                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else if (myWorld.dungeonLevel > 3) {
                tx2 = -(1 + getRandom(4));

                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else if (myWorld.dungeonLevel > 2) {
                tx2 = -(1 + getRandom(3));

                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else {
                tx2 = -1;
            }

            // The two calls differ only in the sign of the last argument: negative when
            // delayedSpawn is set, positive otherwise.
            if (myWorld.delayedSpawn) {
                monsterAdd(Monster.mSKULL, tx, ty, 0x06, tx2);
            } else {
                monsterAdd(Monster.mSKULL, tx, ty, 0x06, -tx2);
            }

            myWorld.maxSpawnLeft--;

        } else if (myWorld.worldAge % 54 == 0 && myWorld.checkCorners(tx, ty, false, false, false, false)
                && (activePlayer.playerSkillLevel > 4 && (myWorld.dungeonLevel > 4 || getRandom(80) < 16) || myWorld.dungeonLevel > 10)) {

            // Past level 10 the bound grows by 20 per level (level 12: 40 + 40 = 80). At level 10
            // or below it stays at 40.
            if (myWorld.dungeonLevel > 10) {
                tx2 = getRandom(40 + 20 * (myWorld.dungeonLevel - 10));
            } else {
                tx2 = getRandom(40);
            }

            if (tx2 > 60 && activePlayer.playerSkillLevel > 5) {
                monsterAdd(Monster.mCYCLOP, tx, ty, 0x08, 2);
            } else if (tx2 > 40 && activePlayer.playerSkillLevel > 4) {
                monsterAdd(Monster.mROCKO, tx, ty, 0x08, 0);
            } else if (tx2 > 20) {
                monsterAdd(Monster.mCYCLOP, tx, ty, 0x08, 0);
            }

            // The counter drops even when the roll is 20 or less and nothing was added.
            myWorld.maxSpawnLeft--;
        } else if (activePlayer.playerSkillLevel > 3 && ((myWorld.dungeonLevel > 9) || getRandom(80) < 8)
                && myWorld.worldAge % 40 == 0) {

            monsterAdd(Monster.mFLAMEHEAD, tx, ty, 0x08, 0);

            myWorld.maxSpawnLeft--;

        } else if (myWorld.dungeonLevel <= 15 && (activePlayer.playerSkillLevel <= 4 || myWorld.dungeonLevel <= 3)
                || getRandom(40) <= 20 || myWorld.worldAge % 38 != 0) {

            if (activePlayer.playerSkillLevel > 3 && getRandom(20) > 16 && myWorld.worldAge % 16 == 0) {
                // These four use pixel coordinates (tile << 4) offset by 4 pixels, unlike the tile
                // coordinates passed elsewhere. This branch and the ones after it leave
                // maxSpawnLeft unchanged.
                monsterAdd(Monster.mMEETBOYTINY, (tx << 4), (ty << 4), 0x08, -tx2);
                monsterAdd(Monster.mMEETBOYTINY, (tx << 4) + 4, (ty << 4) + 4, 0x08, -tx2);
                monsterAdd(Monster.mMEETBOYTINY, (tx << 4) + 4, (ty << 4), 0x08, -tx2);
                monsterAdd(Monster.mMEETBOYTINY, (tx << 4), (ty << 4) + 4, 0x08, -tx2);
            } else if (getRandom(20) > 16 && myWorld.worldAge % 64 == 0 && myWorld.checkCorners(tx, ty, false, false, false, false) && (activePlayer.playerSkillLevel > 5 || myWorld.dungeonLevel > 35)) {

                monsterAdd(Monster.mCYCLOP, tx, ty, 0x08, 3);

            }

        } else if (myWorld.delayedSpawn) {
            // This is reached only on a tick that is a multiple of 38 and took no earlier branch,
            // with getRandom(40) above 20. The level must also be above 15, or the level above 3
            // with skill above 4.
            monsterAdd(Monster.mMEETBOY, tx, ty, 0x08, tx2);
        } else {
            monsterAdd(Monster.mMEETBOY, tx, ty, 0x08, -tx2);
        }


    }


    public final void postGenerateShop() {

        // This must run before the renderMap edits below, which patch its result.
        myWorld.createRenderMap();

        int tx2, ty2;
        if (!myWorld.fullLit) {
            for (ty2 = 1; ty2 < 30; ty2++) {
                // The pass visits every fifth column (1, 6, 11, 16, 21, 26) on rows 1-29. A render
                // tile of 2 becomes 36 and gets a type 6 monster on the same tile.
                for (tx2 = 1; tx2 < 30; tx2 += 5) {
                    if (myWorld.renderMap[tx2 + (ty2 * 32)] == 2) {
                        myWorld.renderMap[tx2 + (ty2 * 32)] = 36;
                        monsterAdd(Monster.mFLAME, tx2, ty2, 0, 0);
                    }
                }
            }
        }


        tx = (roomList[2].x + 1);
        ty = (roomList[2].y + 2);

        myWorld.renderMap[tx + (ty * 32)] = 48;
        myWorld.renderMap[tx + 1 + (ty * 32)] = 49;
        myWorld.renderMap[tx + 2 + (ty * 32)] = 50;
        // Setting tileMap to 1, the generators' wall value, makes these decorated tiles solid as
        // well as drawn.
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + 1 + (ty * 32)] = 1;
        myWorld.tileMap[tx + 2 + (ty * 32)] = 1;

        tx = (roomList[2].x + 1);
        ty = (roomList[2].y - 1);

        myWorld.renderMap[tx + (ty * 32)] = 51;
        myWorld.renderMap[tx + ((ty + 1) * 32)] = 52;
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + ((ty + 1) * 32)] = 1;


        tx = roomList[2].x;
        ty = roomList[2].y - 1;

        myWorld.renderMap[tx + (ty * 32)] = 51;
        myWorld.renderMap[tx + ((ty + 1) * 32)] = 52;
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + ((ty + 1) * 32)] = 1;


        // The monster is added only outside coop, but its tile still becomes render tile 56 and
        // solid.
        if (!myWorld.isCoop) {
            monsterAdd(Monster.mITEM, roomList[2].x + 5, roomList[2].y, 7, myWorld.shopID);
        }

        monsterAdd(Monster.mAVATAR, roomList[2].x + 2, roomList[2].y + 1, 11, 0);

        tx = roomList[2].x + 5;
        ty = roomList[2].y;
        myWorld.renderMap[tx + (ty * 32)] = 56;
        myWorld.tileMap[tx + (ty * 32)] = 1;


        monsterAdd(Monster.mEXIT, roomList[0].x, roomList[0].y - 1, 2, -2);

        myWorld.clean(99);
    }

    public final void postGenerateQuest() {
        myWorld.createRenderMap();

        tx = roomList[0].x - 1;
        ty = roomList[1].y - 1;

        myWorld.renderMap[tx + (ty * 32)] = 36;
        monsterAdd(Monster.mFLAME, tx, ty, 0, 0);
        myWorld.renderMap[tx + 4 + (ty * 32)] = 36;
        monsterAdd(Monster.mFLAME, tx + 4, ty, 0, 0);

        tx = roomList[0].x;
        ty = roomList[0].y + roomList[0].h - 1;
        // This paints a three-wide strip (57, 58, 59) from room 0's bottom row up to room 1's top
        // row, skipping solid tiles. If room 1 starts below that row, nothing is painted.
        while (ty >= roomList[1].y) {
            if (!myWorld.isSolid(tx, ty)) {
                myWorld.putRendermap(tx, ty, 57);
            }
            if (!myWorld.isSolid(tx + 1, ty)) {
                myWorld.putRendermap(tx + 1, ty, 58);
            }
            if (!myWorld.isSolid(tx + 2, ty)) {
                myWorld.putRendermap(tx + 2, ty, 59);
            }
            ty -= 1;
        }
        tx = roomList[1].x;

        while (tx < roomList[1].x + roomList[1].w) {
            // Rows y+2 and y+4 of room 1 become a crossing. Strip tiles 57/58/59 turn into
            // 60/61/62, and anything else turns into 53.
            ty = roomList[1].y + 2;

            if (myWorld.getTileRenderMap(tx, ty) == 57) {
                myWorld.putRendermap(tx, ty, 60);
            } else if (myWorld.getTileRenderMap(tx, ty) == 58) {
                myWorld.putRendermap(tx, ty, 61);
            } else if (myWorld.getTileRenderMap(tx, ty) == 59) {
                myWorld.putRendermap(tx, ty, 62);
            } else {
                myWorld.putRendermap(tx, ty, 53);
            }

            ty += 2;
            if (myWorld.getTileRenderMap(tx, ty) == 57) {
                myWorld.putRendermap(tx, ty, 60);
            } else if (myWorld.getTileRenderMap(tx, ty) == 58) {
                myWorld.putRendermap(tx, ty, 61);
            } else if (myWorld.getTileRenderMap(tx, ty) == 59) {
                myWorld.putRendermap(tx, ty, 62);
            } else {
                myWorld.putRendermap(tx, ty, 53);
            }
            tx += 1;
        }

        tx = roomList[1].x + 2;
        ty = roomList[1].y;
        monsterAdd(Monster.mAVATAR, tx, ty, 9, 100);
        monsterAdd(Monster.mAVATAR, tx + 1, ty + 1, 11, 101);
        tx += 1;
        ty += 1;

        // The quest level gets no spawn budget.
        myWorld.maxSpawnLeft = 0;
        myWorld.clean(99);
    }


    public final void addItem(int count, int type, boolean needPath) {
        int itterationMax = 16;
        tx = 0;
        ty = 0;
        // The loop stops after count placements or 16 failed attempts in total, so fewer than
        // count items may appear.
        while (count > 0 && itterationMax > 0) {

            boolean done = false;
            // keep rolling positions until a free tile is found
            while (myWorld.isSolid(tx, ty)) {
                tx = 2 + getRandom(28);
                ty = 2 + getRandom(28);
            }

            // playerStartX/Y must already be set when needPath is true.
            if (!needPath || hasPath(tx, ty, playerStartX, playerStartY, true)) {
                done = true;

                if (type == 100) {
                    monsterAdd(Monster.mAVATAR, tx, ty, 0x0B, 99);
                } else if (type == 101) {
                    // Type 101 also needs all four neighbours open. A blocked neighbour counts as
                    // a failed attempt.
                    if (myWorld.isSolid(tx - 1, ty) || myWorld.isSolid(tx + 1, ty) || myWorld.isSolid(tx, ty - 1) || myWorld.isSolid(tx, ty + 1)) {
                        done = false;
                    } else {
                        monsterAdd(Monster.mALTAR, tx, ty, 0x06, 0x01);
                    }

                } else {
                    monsterAdd(Monster.mITEM, tx, ty, 0x07, type);
                }

            }
            // Resetting to (0,0) forces a fresh roll on the next pass. This relies on isSolid(0,0)
            // being true, and the generators carve nothing below column 3.
            tx = 0;
            ty = 0;
            if (done) {
                count--;

            } else {
                itterationMax--;
            }

        }
    }

    public final void addPermaItem(int type, boolean needPath) {
        int itterationMax = 16;
        tx = 0;
        ty = 0;
        // This places one item and gives up silently after 16 tiles without a path.
        while (itterationMax > 0) {

            boolean done = false;
            // keep rolling positions until a free tile is found
            while (myWorld.isSolid(tx, ty)) {
                tx = 2 + getRandom(28);
                ty = 2 + getRandom(28);
            }

            if (!needPath || hasPath(tx, ty, playerStartX, playerStartY, true)) {
                done = true;
                monsterAdd(Monster.mPICKUP, tx, ty, 0x07, type);
            }
            tx = 0;
            ty = 0;
            if (done) {
                // -1 ends the loop after the single placement.
                itterationMax = -1;

            } else {
                itterationMax--;
            }

        }
    }


    int fillprob = 30;
    int[] tileMap2 = new int[(32 * 32)];

    public final void loadTiles() {

        // SpriteSet values outside 1..5 leave the current tile texture in place; the others
        // release it before loading theirs.
        if (myWorld.SpriteSet >= 1 && myWorld.SpriteSet <= 5) {
            sprites[0x02].dispose();
        }
        switch (myWorld.SpriteSet) {
            default:
                break;
            case 1:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t01.png"));
                break;
            case 2:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t02.png"));
                break;
            case 3:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t03.png"));
                break;
            case 4:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t04.png"));
                break;
            case 5:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t05.png"));
                break;
        }

    }

    public final void generateCave() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = false;
        // dungeonLevel % 4 > 2 only on levels 3, 7, 11 and so on.
        if (getRandom(48) > 40 && myWorld.dungeonLevel % 4 > 2 && activePlayer.playerSkillLevel > 3) {
            myWorld.inDarkness = true;
        }

        // The bound grows by 10 every three levels: 50 on levels 0-2 and 100 on level 15. From
        // level 18 on, a roll of 100 or more wraps back to set 1.
        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        // fogMap is a 64x64 grid indexed x + y*64; (yi*32) << 1 is y*64.
        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }

        int maxLoop = 16;
        int maxRooms = 5;
        if (myWorld.isCoop) {
            maxRooms = 7;
        }
        // At most 16 attempts are made, so fewer than maxRooms rooms can come out. roomID ends as
        // the number carved.
        while (roomID < maxRooms && maxLoop > 0) {
            boolean roomSafe = true;
            if (myWorld.isCoop) {
                roomList[roomID].w = 5 + getRandom(3);
                roomList[roomID].h = 5 + getRandom(3);
                // With w = 5 this is 3 + getRandom(22), which keeps wall between every room and
                // the map edge.
                roomList[roomID].x = 3 + getRandom(32 - (roomList[roomID].w + 5));
                roomList[roomID].y = 3 + getRandom(32 - (roomList[roomID].h + 5));
            } else {
                roomList[roomID].w = 3 + getRandom(3);
                roomList[roomID].h = 3 + getRandom(3);
                roomList[roomID].x = 3 + getRandom(32 - (roomList[roomID].w + 5));
                roomList[roomID].y = 3 + getRandom(32 - (roomList[roomID].h + 5));
            }


            // a room must keep a two-tile margin from any room already carved
            for (ix = roomList[roomID].x - 2; ix <= roomList[roomID].x + roomList[roomID].w + 1; ix++) {
                for (iy = roomList[roomID].y - 2; iy <= roomList[roomID].y + roomList[roomID].h + 1; iy++) {
                    if (!(ix < 0 || iy < 0 || ix >= 32 || iy >= 32)) {
                        if (myWorld.tileMap[ix + (iy * 32)] == 0) {
                            roomSafe = false;
                            // break leaves only the inner loop. The outer loop keeps scanning, but
                            // roomSafe stays false.
                            break;
                        }
                    }
                }
            }
            if (roomSafe) {
                for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
                    for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                        myWorld.tileMap[ix + (iy * 32)] = 0;
                    }
                }
                roomList[roomID].fill();

                roomID++;
            }
            maxLoop = maxLoop - 1;
        }

    }

    public final void generateCoinRoom() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = false;


        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }


        roomID = 0;

        // This is a fixed 11x6 room covering columns 7-17 and rows 18-23.
        roomList[roomID].w = 11;
        roomList[roomID].h = 6;
        roomList[roomID].x = 7;
        roomList[roomID].y = 18;

        for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
            for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                myWorld.tileMap[ix + (iy * 32)] = 0;
            }
        }


        // The start tile is (12, 26), three rows below the room's last row, 23.
        playerStartX = roomList[0].x + 5;
        playerStartY = roomList[0].y + (roomList[0].h + 2);
        myPlayer.gameReset(playerStartX, playerStartY);
        if (myWorld.isCoop) {
            myPlayer2.gameReset(playerStartX + 1, playerStartY);
        }

        myWorld.createRenderMap();

        int tx2;
        int ty2;
        // This is the same every-fifth-column pass as the shop, run regardless of fullLit.
        for (ty2 = 1; ty2 < 30; ty2++) {
            for (tx2 = 1; tx2 < 30; tx2 += 5) {
                if (myWorld.renderMap[tx2 + (ty2 * 32)] == 2) {
                    myWorld.renderMap[tx2 + (ty2 * 32)] = 36;
                    monsterAdd(Monster.mFLAME, tx2, ty2, 0, 0);
                }
            }
        }

        addItem(24, 4, false);
        addItem(3, 3, false);

        monsterAdd(Monster.mEXIT, roomList[0].x + 5, roomList[0].y - 1, 2, 1);
        // The exit door is at (12, 17), the row just above the room, in the start column.
        myWorld.exitDoorX = (roomList[0].x + 5) << 4;
        myWorld.exitDoorY = (roomList[0].y - 1) << 4;
        myPlayer.addKey(myWorld);

        myWorld.clean(99);
    }

    public final void generateItemRoom() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = true;

        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }


        roomID = 0;

        roomList[roomID].w = 11;
        roomList[roomID].h = 6;
        roomList[roomID].x = 7;
        roomList[roomID].y = 18;

        for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
            for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                myWorld.tileMap[ix + (iy * 32)] = 0;
            }
        }


        playerStartX = roomList[0].x + 5;
        // The start tile is (12, 24), the first row under the room.
        playerStartY = roomList[0].y + 6;
        myPlayer.gameReset(playerStartX, playerStartY);
        if (myWorld.isCoop) {
            myPlayer2.gameReset(playerStartX + 1, playerStartY);
        }

        myWorld.createRenderMap();


        tx = roomList[0].x + 5;
        ty = roomList[0].y + 1;
        // The single item sits mid-room on row 19, and its id comes from 5 + getRandom(12).
        monsterAdd(Monster.mITEM, tx, ty, 7, 5 + getRandom(12));

        addItem(24, 4, false);
        addItem(3, 3, false);

        monsterAdd(Monster.mEXIT, roomList[0].x + 5, roomList[0].y - 1, 2, 1);
        myWorld.exitDoorX = (roomList[0].x + 5) << 4;
        myWorld.exitDoorY = (roomList[0].y - 1) << 4;
        myPlayer.addKey(myWorld);

        myWorld.clean(99);
    }

	public final void generateArenaRoom() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;

		// The range grows by 10 every third dungeon level through integer division. Level 5 gives
		// 50+1*10 = 60. Values of 100 and above fall back to set 1.
		tx = getRandom(50+((myWorld.dungeonLevel/3)*10));
		if (tx<20) {
			myWorld.SpriteSet=1;
		} else if (tx<40) {
			myWorld.SpriteSet=2;
		} else if (tx<60) {
			myWorld.SpriteSet=3;
		} else if (tx<80) {
			myWorld.SpriteSet=4;
		} else if (tx<100) {
			myWorld.SpriteSet=5;
		} else {
			myWorld.SpriteSet=1;
		}
		loadTiles();

		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				// The fog map is 64 wide. `*` binds tighter than `<<`, so the index is ix + jy*64;
				// for example, jy=2, ix=3 gives 131.
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		roomID=0;
		// roomList[0] must already hold an object, since only its fields are set here.
		roomList[roomID].w=11;roomList[roomID].h=6;
		roomList[roomID].x=7;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// Start is (12,26), two rows below the carved room, which spans rows 18 to 23.
		playerStartX=roomList[0].x+5;							// start position below the arena
		playerStartY=roomList[0].y+roomList[0].h+2;
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}
		myWorld.createRenderMap();

		// replace marked render tiles and add a monster on each of them
		for(int ty=1;ty<30;ty++) {
			// Columns 1, 6, 11, 16, 21 and 26 are the only ones checked.
			for(int tx=1;tx<30;tx+=5) {
				if (myWorld.renderMap[tx+ty*32]==2) {
					myWorld.renderMap[tx+ty*32]=36;
					monsterAdd(Monster.mFLAME, tx, ty, 0, 0);
				}
			}
		}

		tx = 1 + getRandom(7);											// what kind of arena
		// Order matters: each line may lower tx to a value a later line checks again. For example,
		// a roll of 7 with skill 4 drops to 5, then 3, then 2, where it stays. Only skill 9 or
		// more keeps a roll of 3.
		if (tx==7) { if (activePlayer.playerSkillLevel<6) { tx = 5; } }
		if (tx==6) { if (activePlayer.playerSkillLevel<5) { tx = 3; } }
		if (tx==5) { if (activePlayer.playerSkillLevel<5) { tx = 3; } }
		if (tx==4) { if (activePlayer.playerSkillLevel<3) { tx = 2; } }
		if (tx==3) { if (activePlayer.playerSkillLevel<9) { tx = 2; } }
		if (tx==2) { if (activePlayer.playerSkillLevel<2) { tx = 0; } }
		if (tx==1) { if (activePlayer.playerSkillLevel<3) { tx = 0; } }

		switch(tx) {
			case 0: {
				myWorld.maxSpawnBeforeKey = 10;
				myWorld.maxSpawnLeft = 0;
				// This allows 8 plus twice the dungeon level alive at once; level 3 gives 14.
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=10;
				// Pre-decrement runs the body exactly 10 times, with i going 9 down to 0.
				while(--i>=0) {
					// The room is 11x6 at (7,18), so x is 8 plus a roll from getRandom(9), keeping
					// spawns off the room's outer ring.
					monsterAdd(Monster.mSKULL,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 1+getRandom(2));
				}

				break;
			}
			case 1: {
				myWorld.maxSpawnBeforeKey = 10;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=10;
				while(--i>=0) {
					monsterAdd(Monster.mSKULL,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 5);
				}

				break;
			}
			case 2: {
				myWorld.maxSpawnBeforeKey = 14;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=14;
				while(--i>=0) {
					monsterAdd(Monster.mSKULL,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 3);
				}

				break;
			}
			case 3:
				myWorld.maxSpawnBeforeKey = 4;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(Monster.mFLAMEHEAD, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mFLAMEHEAD, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mFLAMEHEAD, roomList[0].x + 2, roomList[0].y+4, 8, 0);
				monsterAdd(Monster.mFLAMEHEAD, roomList[0].x + 8, roomList[0].y+4, 8, 0);

				break;
			case 4:
				myWorld.maxSpawnBeforeKey = 33;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+1, roomList[0].y+1, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+3, roomList[0].y+1, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+6, roomList[0].y+1, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+3, roomList[0].y+3, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+7, roomList[0].y+2, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+1, roomList[0].y+4, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+6, roomList[0].y+5, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+8, roomList[0].y+5, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+2, roomList[0].y+5, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+9, roomList[0].y+1, 6, 0);
				monsterAdd(Monster.mMEETSPAWN, roomList[0].x+8, roomList[0].y+4, 6, 0);

				break;
			case 5:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(Monster.mCYCLOP, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mCYCLOP, roomList[0].x + 5, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mCYCLOP, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				break;
			case 6:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(Monster.mROCKO, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mROCKO, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				monsterAdd(Monster.mROCKO, roomList[0].x + 5, roomList[0].y + 4, 8, 0);
				break;
			case 7:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(Monster.mCYCLOP, roomList[0].x + 2, roomList[0].y + 1, 8, 2);
				monsterAdd(Monster.mCYCLOP, roomList[0].x + 5, roomList[0].y + 1, 8, 2);
				monsterAdd(Monster.mCYCLOP, roomList[0].x + 8, roomList[0].y + 1, 8, 2);
				break;
		}

		// The door sits one row above the room at (12,17), and its position is recorded for later
		// use.
		monsterAdd(Monster.mEXIT,roomList[0].x+5,roomList[0].y-1, 2, 1);		// the only way out
		myWorld.exitDoorX = (roomList[0].x+5)<<4;
		myWorld.exitDoorY = (roomList[0].y-1)<<4;
		myWorld.clean(99);

	}

	public final void generateShop() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;
		// The shop loads its own tile sheet into slot 2 instead of calling loadTiles.
		sprites[2].dispose();
		sprites[2] = new Texture(Gdx.files.internal(assetsRoot + "t64.png"));

		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		// create 3 rooms
		roomID=0;
		roomList[roomID].w=3;roomList[roomID].h=1;
		roomList[roomID].x=7;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=1;
		roomList[roomID].w=3;roomList[roomID].h=4;
		roomList[roomID].x=10;roomList[roomID].y=16;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=2;
		roomList[roomID].w=6;roomList[roomID].h=6;
		roomList[roomID].x=8;roomList[roomID].y=8;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// force a closed wall
		roomList[0].fill();
		roomList[1].fill();
		roomList[2].fill();

		// connect the rooms with corridors
		roomID=3;

		int rTargetX = roomList[1].x + 1;
		int rTargetY = roomList[1].y;
		// This carves from (11,16) up to row 14, the first row below room 2, which spans rows 8 to
		// 13.
		while (rTargetY >= (roomList[2].y + roomList[2].h)) {
			myWorld.tileMap[(rTargetX + (rTargetY * 32))] = 0;
			rTargetY--;
		}

		rTargetX = roomList[0].x+roomList[0].w;
		rTargetY = roomList[0].y;
		// This only carves when there is a gap. Room 0 ends at x=9 and room 1 starts at x=10, so
		// with these sizes nothing is carved.
		while(rTargetX<roomList[1].x){
			myWorld.tileMap[(rTargetX+(rTargetY*32))] = 0;
			rTargetX++;
		}

		playerStartX=roomList[0].x+1;							// start position inside the first room
		// With h=1, h>>1 is 0, so the start is (8,18).
		playerStartY=roomList[0].y+(roomList[0].h>>1);
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}

	}

	public final void generateQuest() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;
		sprites[2].dispose();
		sprites[2] = new Texture(Gdx.files.internal(assetsRoot + "t63.png"));
		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		// create 2 rooms
		roomID=0;
		roomList[roomID].w=3;roomList[roomID].h=3;
		roomList[roomID].x=11;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=1;
		roomList[roomID].w=7;roomList[roomID].h=7;
		roomList[roomID].x=9;roomList[roomID].y=4;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// force a closed wall
		roomList[0].fill();
		roomList[1].fill();

		// connect the rooms with a corridor going up
		roomID=2;

		int rTargetX = roomList[0].x + 1;
		int rTargetY = roomList[0].y;
		// This carves column 12 from row 18 up to row 11, directly below room 1, which spans rows
		// 4 to 10.
		while (rTargetY >= (roomList[1].y + roomList[1].h)) {
			myWorld.tileMap[(rTargetX + (rTargetY * 32))] = 0;
			rTargetY--;
		}

		playerStartX=roomList[0].x+1;							// start position inside the first room
		playerStartY=roomList[0].y+(roomList[0].h>>1);
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}

	}

	public final void generateSecret() {
		// The search starts at a room other than 0 and wraps round, trying each of the roomID
		// rooms at most once.
		int myRoom = 1 + getRandom(roomID-1);
		boolean done = false;
		// Once done is set, no further edges or rooms are tried, so at most one secret area is
		// placed.
		for(int itterate=0;itterate<roomID;itterate++) {
			if (!done) {
				// next check if we can enter the dungeon here ... LEFT EDGE
				tx = roomList[myRoom].x - 4;
				ty = roomList[myRoom].y + (roomList[myRoom].h >> 1) - 2;
				// This scans left from four tiles outside the room until a solid tile is hit or x
				// reaches 1.
				while ((!myWorld.isSolid(tx, ty)) && (tx > 1)) {
					tx--;
				}
				tile = myWorld.getTileRenderMap(roomList[myRoom].x - 1, (roomList[myRoom].y + (roomList[myRoom].h >> 1)));
				// The wall tile beside the room's middle must not be 46 or -1. The checked area is
				// one column wider on the left than the 3x3 area carved.
				if ((!done) && (myWorld.checkAreaForSecret(tx - 1, ty, 4, 3)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							// Each of the 9 tiles becomes type 9 and gets its own monster of type
							// 3.
							myWorld.tileMap[(x + (y * 32))] = 9;
							monsterAdd(Monster.mITEM, x, y, 7, getRandom(9));
						}
					}
					// The area position is saved before ty is reused for the exit row below.
					myWorld.secretAreaX = tx;
					myWorld.secretAreaY = ty;
					fxAdd(tx, ty, FX.fMASK, 0);
					monsterAdd(Monster.mDOOR, tx, ty, 2, 1);			// reward
					// ty is overwritten here, so the exit uses the room's middle row in the wall
					// column x-1.
					ty = roomList[myRoom].y + (roomList[myRoom].h >> 1);
					myWorld.tileMap[(roomList[myRoom].x - 1) + (ty * 32)] = 9;
					monsterAdd(Monster.mDOOR, (roomList[myRoom].x - 1), ty, 2, 0);			// exit
					done = true;
				}

				// TOP EDGE
				tx = roomList[myRoom].x + (roomList[myRoom].w >> 1) - 2;
				ty = roomList[myRoom].y - 4;
				while ((!myWorld.isSolid(tx, ty)) && (ty > 1)) {
					ty--;
				}
				tile = myWorld.getTileRenderMap((roomList[myRoom].x + (roomList[myRoom].w >> 1)), roomList[myRoom].y - 1);
				// For the top edge, the checked area starts one row above the carved 3x3.
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty - 1, 3, 4)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							monsterAdd(Monster.mITEM, x, y, 7, getRandom(9));
						}
					}

					myWorld.secretAreaX = tx;
					myWorld.secretAreaY = ty;
					fxAdd(tx, ty, FX.fMASK, 0);

					monsterAdd(Monster.mDOOR, tx, ty, 2, 1);			// reward
					tx = roomList[myRoom].x + (roomList[myRoom].w >> 1);
					myWorld.tileMap[tx + ((roomList[myRoom].y - 1) * 32)] = 9;
					monsterAdd(Monster.mDOOR, tx, (roomList[myRoom].y - 1), 2, 0);			// exit
					done = true;
				}

				// RIGHT EDGE
				tx = roomList[myRoom].x + roomList[myRoom].w + 1;
				ty = roomList[myRoom].y + (roomList[myRoom].h >> 1) - 2;
				while ((!myWorld.isSolid(tx, ty)) && (tx < 31)) {
					tx++;
				}
				tile = myWorld.getTileRenderMap(roomList[myRoom].x + roomList[myRoom].w, (roomList[myRoom].y + (roomList[myRoom].h >> 1)));
				// For the right and bottom edges, the 4-wide or 4-tall check starts at tx,ty,
				// extending past the far side.
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty, 4, 3)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							monsterAdd(Monster.mITEM, x, y, 7, getRandom(9));
						}
					}
					myWorld.secretAreaX = tx;
					myWorld.secretAreaY = ty;
					fxAdd(tx, ty, FX.fMASK, 0);

					monsterAdd(Monster.mDOOR, tx, ty, 2, 1);			// reward
					ty = roomList[myRoom].y + (roomList[myRoom].h >> 1);
					myWorld.tileMap[roomList[myRoom].x + roomList[myRoom].w + (ty * 32)] = 9;
					monsterAdd(Monster.mDOOR, (roomList[myRoom].x + roomList[myRoom].w), ty, 2, 0);			// exit
					done = true;
				}

				// BOTTOM
				tx = roomList[myRoom].x + (roomList[myRoom].w >> 1) - 2;
				ty = roomList[myRoom].y + (roomList[myRoom].h + 1);
				while ((!myWorld.isSolid(tx, ty)) && (ty < 31)) {
					ty++;
				}
				tile = myWorld.getTileRenderMap((roomList[myRoom].x + (roomList[myRoom].w >> 1)), roomList[myRoom].y + roomList[myRoom].h);
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty, 3, 4)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							monsterAdd(Monster.mITEM, x, y, 7, getRandom(9));
						}
					}

					myWorld.secretAreaX = tx;
					myWorld.secretAreaY = ty;
					fxAdd(tx, ty, FX.fMASK, 0);

					monsterAdd(Monster.mDOOR, tx, ty, 2, 1);			// reward
					tx=roomList[myRoom].x+(roomList[myRoom].w>>1);
					myWorld.tileMap[(tx)+((roomList[myRoom].y+roomList[myRoom].h)*32)]=9;
					monsterAdd(Monster.mDOOR,tx,(roomList[myRoom].y+roomList[myRoom].h),2, 0);			// exit
					done = true;
				}
			}
			myRoom++;
			// Wrapping to room 0 lets a start near the end still reach every room.
			if (myRoom>=roomID) { myRoom=0; }
		}
	}

	     
	 public final void generatePaths() {
		 int i, x, y, targetRoomID, rSide1, rSide1s, rSide2, rSide2s, rTileX, rTileY, rTargetX, rTargetY;
		 
		targetRoomID = 0;
		// to ensure we can navigate between all rooms, and every room has at least one connection to the world
		for (i = 0; i<roomID-1;i++) 
		{
			// targetRoomID doubles as the loop flag. It starts at i+1 and is set to i once the
			// rooms are linked, or once all 16 side pairs have failed.
			targetRoomID = i+1;
			
			// from
			rSide1 = rSide1s = getRandom(4);
			
			// to
			rSide2 = rSide2s = getRandom(4);

		
			// targetRoomID is set back to i once this room is done
			while (targetRoomID != i)
			{
				switch (rSide1)
				{
					case 1:	// right
						// The door stays off the room's corners. Right and down use x+w and y+h,
						// which is one past the room's last column or row.
						rTileY = roomList[i].y+1+getRandom(roomList[i].h-2);
						rTileX = roomList[i].x+roomList[i].w;
						break;
					case 2:	// down
						rTileX = roomList[i].x+1+getRandom(roomList[i].w-2);
						rTileY = roomList[i].y+roomList[i].h;
						break;
					case 3:	// left
						rTileY = roomList[i].y+1+getRandom(roomList[i].h-2);
						rTileX = roomList[i].x;
						break;
					default:	// up
						rTileX = roomList[i].x+1+getRandom(roomList[i].w-2);
						rTileY = roomList[i].y;
						break;
				}

				switch (rSide2)
				{
					case 1:	// right
						rTargetY = roomList[targetRoomID].y+1+getRandom(roomList[targetRoomID].h-2);
						rTargetX = roomList[targetRoomID].x+roomList[targetRoomID].w;
						break;
					case 2:	// down
						rTargetX = roomList[targetRoomID].x+1+getRandom(roomList[targetRoomID].w-2);
						rTargetY = roomList[targetRoomID].y+roomList[targetRoomID].h;
						break;
					case 3:	// left
						rTargetY = roomList[targetRoomID].y+1+getRandom(roomList[targetRoomID].h-2);
						rTargetX = roomList[targetRoomID].x-1;
						break;
					default:	// up
						rTargetX = roomList[targetRoomID].x+1+getRandom(roomList[targetRoomID].w-2);
						rTargetY = roomList[targetRoomID].y-1;
						break;
				}
					
				// The search runs before any carving. The target tile must still be non-floor
				// here, or updateNode turns it away and room i+1 is never reached.
				if (hasPath(rTileX, rTileY, rTargetX, rTargetY, false)) { // route through non-floor tiles
					myWorld.tileMap[rTargetX+rTargetY*32] = 0;

		 
					// follow the trail.
					tx = rTargetX+rTargetY*32; // starting position
					ty = rTileX+rTileY*32; // goal

					while (tx != ty)
					{
						// carve the corridor and mark its wall neighbours as edge
						myWorld.tileMap[tx] = 0;
						// 20 marks walls touching the corridor. It still counts as non-floor for
						// later searches, and it is turned back into 1 below, so no 20 survives
						// generatePaths.
						if (myWorld.tileMap[tx+1] == 1)
							myWorld.tileMap[tx+1] = 20; 
						if (myWorld.tileMap[tx-1] == 1)
							myWorld.tileMap[tx-1] = 20; 
						if (myWorld.tileMap[tx+32] == 1)
							myWorld.tileMap[tx+32] = 20; 
						if (myWorld.tileMap[tx-32] == 1)
							myWorld.tileMap[tx-32] = 20; 
				
						// parentMap points back toward the hasPath source. The walk runs from the
						// target room to room i, and the source tile itself is cleared after the
						// loop.
						tx = myWorld.parentMap[tx];
					}
					myWorld.tileMap[tx] = 0;

					targetRoomID = i;
				}
				else
				{
					// Each failed try moves to the next target side, and a full turn moves to the
					// next source side. The offsets along each side are rolled again on every try.
					rSide2 ++;
					if (rSide2 > 3)
						rSide2 = 0;
					
					
					if (rSide2 == rSide2s)
					{
						rSide1 ++;
						if (rSide1 > 3)
							rSide1 = 0;
						// all side combinations tried, give up on this room
						if (rSide1 == rSide1s)
							targetRoomID = i;

					}

				}

			}
		}

		
		// change all transitional pixels into walls, so we also have an edge
		for (x=0; x<32;x++)
			for (y=0; y<32;y++)
				if (myWorld.tileMap[x+y*32] == 20) 
						myWorld.tileMap[x+y*32] = 1; 

		
		
		
		// find starting room:
		
		playerStartX = roomList[0].x+(roomList[0].w >> 1);
		playerStartY = roomList[0].y+(roomList[0].h >> 1);
		
		
		// rooms without a path to the starting room are filled with wall

		for (i=1;i<roomID;i++)
		{
			// check for a path between current room and the starting room.
				if (!hasPath(roomList[i].x+(roomList[i].w >> 1), roomList[i].y+(roomList[i].h >> 1), playerStartX, playerStartY, true))
				{
					// Room 0 holds the start, so only rooms from 1 on are tested. The inverse
					// search walks floor only, and an unreachable room is filled with wall over
					// its whole w by h area.
					for (x=roomList[i].x; x<roomList[i].x+roomList[i].w;x++)
						for (y=roomList[i].y; y<roomList[i].y+roomList[i].h;y++)
							myWorld.tileMap[x+y*32] = 1; // set as wall

				}

		 }
		
		

		
		 
		myPlayer.gameReset(playerStartX, playerStartY);
		

		
		// The second player starts one tile to the right of the first.
		if (myWorld.isCoop)
			myPlayer2.gameReset(playerStartX+1, playerStartY);
	    
 }
	 
	 
	 
	 
	 // A* search on the 32x32 grid from source to destination.
	 // inverse walks over floor tiles, otherwise over non-floor tiles.
	 public final boolean hasPath(int sx, int sy, int dx, int dy, boolean inverse) 
	 {
		 int x,y, nx, ny, bestcost;
		 boolean done = false;
		
		 
		 x = 32;
		 while (--x >= 0)
				for (y=0;y<32;y++)
				{
					 // All four maps are reset on every call. A parentMap value of -1 marks a tile
					 // that was never reached.
					 myWorld.openMap[x+y*32] = 0; //PathNone;
					 myWorld.costMap[x+y*32] = 9999;
					 myWorld.fMap[x+y*32] = 9999;
					 myWorld.parentMap[x+y*32] = -1;
				}
		 		
			 
			 // note that 10 is used as the cost of moving one tile 
			 // horizontally or vertically to an adjacent tile.
			 myWorld.openMap[sx+sy*32] = 1;   // put this starting node on the open list
			 myWorld.costMap[sx+sy*32] = 1;
			 myWorld.fMap[sx+sy*32] = 1;

			 
			 // make the current position equal to the start tile
			 nx = sx;
			 ny = sy;

			 while (!done) // keep searching for a path
			 {
				// look for the lowest cost square on the open list. We refer to this as the current square.
				// Switch it to the closed list.
					bestcost = 9999;
					done = false;
					x = 32;
						 
					while (--x >= 0)
						for (y=31; y>=0; y--)
					{
						// Nodes are picked by lowest costMap alone. On a tie the first one found
						// in this scan wins: highest x, then highest y.
						if (myWorld.openMap[x+y*32] == 1)  // on the open list
							if (myWorld.costMap[x+y*32] < bestcost) // lower than our best known value
							{
								bestcost = myWorld.costMap[x+y*32];
								nx = x;
								ny = y;
								done = true;
							}
					 }
						 	
					if  (!done) // empty openlist, nowhere to go.
						 return false;
			
				 
				 // break the loop
				 if ((nx == dx) && (ny == dy)) // reached destination!
					return true;	// nothing to do anymore
				 
				 
				 // seal the current node
				myWorld.openMap[nx+ny*32] = -1; // closed list
				 
				 // check the 4 squares adjacent to this current square
				 updateNode(sx,sy,dx,dy, nx-1,ny,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx+1,ny,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx,ny-1,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx,ny+1,  nx,ny, inverse);

				 done = true;
				 x = 32;
				 while (--x >= 0)
					 for (y=31; y>=0; y--)
					 {	
						 if (myWorld.openMap[x+y*32] > 0) // still open list
							done = false;
					 }

			 }
	 
	 	return false;
	 }
	 
	 public final void updateNode(int sx, int sy, int dx, int dy, int x, int y, int nx,int ny, boolean inverse) 
	 {
		 // Every node stays at least two tiles from the border. This also keeps the ±1 and ±32
		 // neighbour writes in generatePaths inside the 32x32 map.
		 if ((x < 2) || (y < 2) || (x > 30) || (y > 30)) return;
		 if ((!inverse) && (myWorld.tileMap[x+y*32] == 0)) return; // non-walkable
		 if ((inverse) && (myWorld.tileMap[x+y*32] != 0)) return; // non-walkable
		 
		 if (myWorld.openMap[x+y*32] < 0)  // on the closed list
			 return; 

		 
		 if (myWorld.openMap[x+y*32] == 0)  // not on the open list, so add it
		 {
			 //Make the current square the parent of this square. Record the costs of the square. 
			 myWorld.openMap[x+y*32] = 1;
		 
			 // Each of the four neighbours is one step away, so this always adds exactly 10.
			 myWorld.costMap[x+y*32] = myWorld.costMap[nx+ny*32] + ((Math.abs(nx-x) + Math.abs(ny-y)) * 10);
			 myWorld.fMap[x+y*32] = myWorld.costMap[x+y*32] + (Math.abs((sx)-(dx)) + Math.abs((sy)-(dy)));
			 myWorld.parentMap[x+y*32] = nx+ny*32;
		 }
		 else	
			 // it's on the open list already, check to see if this path to that square is better, using G cost as the measure.
			 if (myWorld.costMap[x+y*32] > (myWorld.costMap[nx+ny*32] + ( (Math.abs(nx-x) + Math.abs(ny-y)) * 10)))
			 {
				//Make the current square the parent of this square. 
				myWorld.costMap[x+y*32] = myWorld.costMap[nx+ny*32] + ((Math.abs(nx-x) + Math.abs(ny-y)) * 10);

				myWorld.parentMap[x+y*32] = nx+ny*32;
			 }

	 }
	   
	 
	 
	
	 public final boolean hasPickup(int tx, int ty)
	 {
		 // Tile coordinates are multiplied by 16 before comparing with startX/startY, e.g. tile 3
		 // becomes 48.
		 tx <<= 4;
		 ty <<= 4;
		 
		 // All 512 entries must be non-null. Deleted entries are skipped.
		 for (int i=0; i< monsterList.length;i++)
			 if (!monsterList[i].deleted) 
				 if ((monsterList[i].startX == tx) && (monsterList[i].startY == ty)) 
					 return true;
	 	
		 return false;
	 }
	 
	 
	 
	 // checks that no monster (of the given type, or any type when below 1) starts within size of tx,ty
	 public final boolean isMonsterFree(int tx, int ty, int size, int monsterType)
	 {
		 // Both bounds are inclusive: with size 16 and tx 48, startX 32 through 64 counts as
		 // taken.
		 boolean result = true;
		 
		 for (int i=0; i< monsterList.length;i++)
			 if (!monsterList[i].deleted)
				 if ((monsterList[i].startX >= tx-size) && (monsterList[i].startX <= tx+size)
				&& (monsterList[i].startY >= ty-size) && (monsterList[i].startY <= ty+size))
					if ((monsterType <1) || (monsterList[i].myType == monsterType))
				 	result = false; 
		 
		 return result;
	 }
	 
		
		public final void removeBlock(int x,int y)
		{
			if ((y >= 0) && (y < 31)) return;
		}
		 
	
		// remove the four blocks around x,y
		public final void explodeAt(int x,int y)
		{
			removeBlock(x, y-1);
			removeBlock(x, y+1);
			removeBlock(x-1, y);
			removeBlock(x+1, y);
		}
		
	
		
	
		public final void initAnimation(int anim)
		{
			int count;

			
			// each animation is shown only once, and never while one is running
			if (activePlayer.seenAnimation[anim] || GameState == INANIMATION) return;
			
			mainMusicTarget = 0;
			shopMusicTarget = .7f;

			
			animWorld = anim;
			animScene = 1;
			animAge = 0;
			animShakecount = 0;
			animAgeSkipCounter = 0;
			shadeAlpha = 255;
			shadeTarget = 0;
			
			myWorld.worldOffsetX = 0;
			myWorld.worldOffsetY = 0;

			// reset all avatars
			count = avatarList.length;
			// Every avatar is marked deleted first, so an anim number without a case below leaves
			// the scene empty.
			while (--count >= 0)
				avatarList[count].deleted = true;
		
			// find its build-up scene (to show heroes walk in)  
	
			switch (animWorld)
			{


				case 1:	
					// build up
		    		avatarList[0].reset(-48, -2, Avatar.A_WIZARD);	avatarList[0].setTarget(56, -2);
		    		avatarList[1].reset(-60, -4, Avatar.A_ELF);	avatarList[1].setTarget(42, -4);
		    		avatarList[2].reset(-70, -2, Avatar.A_VALKYRIE);	avatarList[2].setTarget(32, -2);
						
					break;
				case 2:
					avatarList[0].reset(81, -4, Avatar.A_KNIGHT);	avatarList[0].myDirection = 0;
		    		avatarList[1].reset(71, -4, Avatar.A_VALKYRIE);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(52, -4, Avatar.A_WIZARD);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(60, -2, Avatar.A_ELF);	avatarList[3].myDirection = 0;

					break;
				case 3:
					avatarList[0].reset(84, -2, Avatar.A_ELF);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, Avatar.A_WIZARD);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, Avatar.A_VALKYRIE);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, Avatar.A_KNIGHT);	avatarList[3].myDirection = -1;			
					break;
				case 4:
		    		avatarList[0].reset(58, -2,  Avatar.A_WIZARD);	avatarList[0].setTarget(84, -2);
		    		avatarList[1].reset(48, 0, Avatar.A_ELF);	avatarList[1].setTarget(74, -2);
		    		avatarList[2].reset(37, -3, Avatar.A_VALKYRIE);	avatarList[2].setTarget(63, -2);
		    		avatarList[3].reset(35, -2, Avatar.A_KNIGHT);	avatarList[3].setTarget(35, -2);
		    		avatarList[3].myDirection = 1;
		    		break;
		    	case 5:
		    		avatarList[0].reset(84, -2, Avatar.A_ELF);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, Avatar.A_WIZARD);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, Avatar.A_VALKYRIE);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, Avatar.A_KNIGHT);	avatarList[3].myDirection = -1;	
		    		
		    		avatarList[4].reset(0, -29, Avatar.A_BAT);
		    		avatarList[5].reset(17, -19, Avatar.A_BAT);
		    		avatarList[6].reset(26, -26, Avatar.A_BAT);
		    		avatarList[7].reset(92, -30, Avatar.A_BAT);
		    		avatarList[8].reset(115, -22, Avatar.A_BAT);
		    		
					// tx and ty are static scratch fields, shared with generatePaths and
					// avatarUpdate. This is the avatarUpdate screen mapping for avatar 3, shifted
					// by 10 and 7.
					tx=(lowDisplayW >> 1)-68+ avatarList[3].x+10;
					ty=(lowDisplayH >> 1)+18+ avatarList[3].y+7;

		    		break;
		    	case 6:
		    		avatarList[0].reset(-48, -2, Avatar.A_WIZARD);	avatarList[0].setTarget(56, -2);
		    		avatarList[1].reset(-60, -4, Avatar.A_ELF);	avatarList[1].setTarget(42, -4);
		    		avatarList[2].reset(-78, -4, Avatar.A_KNIGHT);	avatarList[2].setTarget(32, -2);
		    		avatarList[3].reset(-70, -2, Avatar.A_VALKYRIE);	avatarList[3].setTarget(24, -2);
		    		
		    		break;
		    	case 7:
		    		avatarList[0].reset(84, -2, Avatar.A_ELF);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, Avatar.A_WIZARD);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, Avatar.A_VALKYRIE);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, Avatar.A_KNIGHT);	avatarList[3].myDirection = -1;	
		    		
		    		break;
		    	case 8:
		    		avatarList[0].reset(162, -3, Avatar.A_ELF);	avatarList[0].setTarget(92, -3);
		    		avatarList[1].reset(154, -2, Avatar.A_WIZARD);	avatarList[1].setTarget(82, -2);
		    		avatarList[2].reset(172, -3, Avatar.A_VALKYRIE);	avatarList[2].setTarget(100, -3);
		    		avatarList[3].reset(142, -2, Avatar.A_KNIGHT);	avatarList[3].setTarget(72, -2);
		    		
		    		avatarList[4].reset(-48, -18, Avatar.A_CYCLOP);	avatarList[4].setTarget(16, -20);
					break;
				case 9:
					avatarList[0].reset(71, -4, Avatar.A_KNIGHT);	avatarList[0].myDirection = 0;
		    		avatarList[1].reset(61, -4, Avatar.A_VALKYRIE);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(42, -4, Avatar.A_WIZARD);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(50, -2, Avatar.A_ELF);	avatarList[3].myDirection = 0;
		    		
		    		break;	
		    	case 10:
		    		avatarList[0].reset(-48, -4, Avatar.A_KNIGHT);	avatarList[0].setTarget(71, -4);
		    		avatarList[1].reset(-60, -4, Avatar.A_VALKYRIE);	avatarList[1].setTarget(23, -3);
		    		avatarList[2].reset(-72, -3, Avatar.A_WIZARD);	avatarList[2].setTarget(38, -3);
		    		avatarList[3].reset(-78, -3, Avatar.A_ELF);	avatarList[3].setTarget(52, -3);
		    		
		    		break;
		    	case 11:
		    		avatarList[0].reset(59, -3, Avatar.A_ELF);	avatarList[0].setTarget(95, -3);
		    		avatarList[1].reset(46, -4, Avatar.A_WIZARD);	avatarList[1].setTarget(82, -4);
		    		avatarList[2].reset(30, -3, Avatar.A_VALKYRIE);	avatarList[2].setTarget(71, -3);
		    		avatarList[3].reset(10, -3, Avatar.A_KNIGHT);	avatarList[3].setTarget(61, -3);
		    		break;
		    	case 12:
		    		avatarList[0].reset(44, -3, Avatar.A_ELF);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(31, -4, Avatar.A_VALKYRIE);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(82, -4, Avatar.A_KNIGHT);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(93, -2, Avatar.A_WIZARD);	avatarList[3].myDirection = -1;
		    		avatarList[4].reset(62, -8, Avatar.A_PERMAITEM);	avatarList[4].setTarget(16, -20);
		    		break;
		    	default:
		    		break;
		    }

			
			GameState = INANIMATION;	
		}
		
	     	
	   	
	     
		 public void avatarUpdate()
		 {
			for (int j = 0; j < avatarList.length; j++)
				if (!avatarList[j].deleted)
				{
					avatarList[j].update();
					
					// Avatars left of -20 are not drawn, so those placed at -48 or further out
					// stay hidden until they walk in.
					if (avatarList[j].x > -20)
					{
						// Screen x is lowDisplayW/2-68+x. With lowDisplayW 320, an avatar at 56
						// lands at 148.
						tx=(lowDisplayW >> 1)-68+ avatarList[j].x;
						ty=(lowDisplayH >> 1)+18+ avatarList[j].y;
		    			dest.set(tx,ty,tx+avatarList[j].w, ty+avatarList[j].h); 
	                			src.set(avatarList[j].xOffset,avatarList[j].yOffset,avatarList[j].xOffset+avatarList[j].w, avatarList[j].yOffset+avatarList[j].h);
		    			addSprite(dest, src, avatarList[j].SpriteSet, avatarList[j].alpha, avatarList[j].rotation);

					}
				}			
										 
		 }
		     

		
		    
		 	public final void uploadHighscore(int score)
		 	{
		        // scores are only uploaded on Steam
		        if ((!isSteam) || (userStats == null) || (score <= 0)) return;
		        
		        steamUploadScore("Top looters", score, true);
		           
		 	}
		 
		 	public final void unlockAchievement(int id)
		 	{
		 		// Coop games neither report nor save achievements.
		 		if (myWorld.isCoop) return;
		 		
		    		 // Steam is told before the local check, so it receives the id on every call,
		    		 // even for achievements already unlocked.
		    		 if ((isSteam) && (userStats.setAchievement(PlayerProfile.googleplusAchievements[id])))
		    	     		userStats.storeStats();
		    	     	
		    		if (activePlayer.unlockedAchievements[id]) return;
		    		activePlayer.unlockedAchievements[id] = true;
		    		activePlayer.useFullScreen = isFullScreen;
		    		activePlayer.saveSettings(PROFILEID);
		    		playSound(FX_ACHIEVE);
		 		
		    		// A popup already on screen (target >= 0) is not replaced. The unlock is still
		    		// saved and the sound still plays.
		    		if (popAchievementYTarget >=0) return;
		 		
		    		popAchievementYTarget = 2;
		    		popAchievementDelay=64;
		    		popAchievementID = id;
		 	}
		 
		    
		 	 public final void renderText(String myText, int myX, int myY)
			    {
			    	String convertedText = 	myText.toUpperCase();
			    	char [] myChars = convertedText.toCharArray();
			    
			    	int i, CharValue;
			    	// These locals shadow the static tx and ty, so text drawing leaves the shared
			    	// fields untouched.
			    	int tx = myX;
			    	int ty = myY;
			    	
			    	// Characters other than A-Z and space, digits included, are neither drawn nor
			    	// advance tx.
			    	for (i=0; i<myChars.length; i++)
			    	{
			    		CharValue = myChars[i];
			    		if (CharValue == 32)
			    		{
			    			tx+=5;
			    		}
			    		else if ((CharValue > 64) & (CharValue < 91))
			    		{
			    			// Glyphs are 5 wide and spaced 6 apart. 'C' (67) becomes 2 and reads x
			    			// 12 to 17 of row 0..7.
			    			CharValue -=65;
			    			dest.set(tx, ty, tx+5, ty+7);
			    			src.set(CharValue*6, 0, CharValue*6+5, 7);
			    			drawBitmap(sprites[25],src, dest);
			    			tx+=5;
			    		}
			    	}
			    }
} // end myCanvas class
