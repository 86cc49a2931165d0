package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas {

	String assetsRoot = "data/";

	PlayerProfile activePlayer;
	
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	
	// =====================
	// world related vars
	static TileMap myWorld = new TileMap();
	
	int shadeTarget;
	
	int menuMode;
	
	int menuState;
	int menuSelected;
	int nextState;
	int menuSelectedChar;
	int menuSelectedChar2;
	int menuFlagFrame;
	int menuFlagDelay;
	int menuFlagFrame2;
	int menuFlagDelay2;
	int initmapState = 0;

	boolean menuReadyPlayer1;
	boolean menuReadyPlayer2;

	int statusBarY;
	int statusBarTarget;
		

	static int[] digitsBoard = new int[6];

	Music myGameMusic, myShopMusic, myGameOver;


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
		myWorld.inSpecialDungeon = 0;
		myWorld.isInSecret = false;
		myWorld.shakeCountDown = 0;
		myWorld.displayW = lowDisplayW;
		myWorld.displayH = lowDisplayH;
		
		myWorld.triggersSet = false;
		
		
		myWorld.currentQuest = false;
		myWorld.questDone = false;
		
		setDigits(myWorld.dungeonLevel, digitsBoard);

		// player sprite sheets: slot 0 for player1, slot 12 for player2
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
		GameState = 51;
		initmapState = -1;
	}

	
	public final void questDone() {
		// The questDone flag makes the reward pay out once, even if this is called again.
		if (!myWorld.questDone) {
			fxAdd(myPlayer.x, myPlayer.y, 12, 1);
			playSound(FX_QUEST);

			// Every reward goes to player1 only. An unlisted coin value grants nothing, but the
			// quest is still marked done.
			switch(myWorld.currentQuestCoin) {
				case 0:
					myPlayer.plCoins += myWorld.currentQuestPayment;
				break;

				case 1:
					myPlayer.setShield(0);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 13);
					playSound(FX_SHINE);

				break;
				case 2:
					myPlayer.addKey(myWorld);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 11);
					playSound(FX_SHINE);
					
				break;

				case 3:
					myPlayer.addHealth(99);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 6);
					playSound(FX_SHINE);
					
				break;

				case 4:
					myPlayer.addExperience(80);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 5);
					playSound(FX_SHINE);
					
				break;
				case 5:
					myPlayer.setShield(1);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 14);
					playSound(FX_SHINE);
					
				break;

				case 6:
					myPlayer.hasCloack = 48;
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 8);
					playSound(FX_SHINE);
					
				break;

				case 7:
					myPlayer.setRune(1);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 9);
					playSound(FX_SHINE);
					
				break;

				case 8:
					myPlayer.setRune(2);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 10);
					playSound(FX_SHINE);
					
				break;

				case 9:
					myPlayer.setShield(2);
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 15);
					playSound(FX_SHINE);
					
				break;

				case 10:
					myPlayer.hasCup = true;
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 12);
					playSound(FX_SHINE);
					
				break;
				case 11:
					myPlayer.hasLensSecret = true;
					fxAdd(myPlayer.x, myPlayer.y-18, 29, 16);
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
		menuMode = 1;
	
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
		GameState = 42;
		
		statusBarY = 0;
		statusBarTarget = 0;
		
		worldTicks = 0;
		menuState = 1;
		
		// The fullscreen state is copied into the profile before saving so the next launch
		// restores it.
		activePlayer.useFullScreen = isFullScreen;
		activePlayer.saveSettings("dungeon");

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
		fxAdd(0, 16, 14, 5);
		GameState = 53;
		menuReadyPlayer1 = false;
		menuReadyPlayer2 = false;
	}
	
	
	
	public final void initPauseMenu() {
		

		shadeTarget = 255;
		nextState = 52;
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

	public float mainMusicVolume = 0.7f;
	public float shopMusicVolume = 0f;
	public float mainMusicTarget = 0.7f;
	public float shopMusicTarget = 0f;
	

	Sound FX_SPLASH;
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


}
