package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {

	public final boolean isDemo = false;

	// paths to assets
	String assetsRoot = "data/";
	private static final String PROFILEID = "dungeon";
	public String myVersion;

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

	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	static TileMap myWorld = new TileMap();
	static TileMap copyWorld = new TileMap();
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
		
		
		GameState = 40;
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
		GameState = 41;
		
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
	 * These pools are static, so every myCanvas instance shares them.
	 */
	static FX[] fxList = new FX[128];
	static Monster[] monsterList = new Monster[512];
	static Bullets[] bulletList = new Bullets[512];
	static DungeonRoom[] roomList = new DungeonRoom[12];
	static Spriter[] spriteList = new Spriter[512];

	/**
	 * Same length as monsterList, so each monster slot has a matching copy slot.
	 */
	static Monster[] copyMonsterList = new Monster[512];
	static int[] digitsBoard = new int[6];
	int animAge, animWorld, animScene, animCounter, animShakecount;
	
	static Avatar[] avatarList = new Avatar[16];
	
	

	int animAgeSkipCounter;
	int tile;
	/**
	 * These static scratch values are shared between all instances.
	 */
	static int tx, ty, tx2;
	static boolean foundFirst;
	static Rect dest = new Rect();
	static Rect src = new Rect();
	
	
	
	
	
	Sound FX_SPLASH;

	float	percent;

	Music myGameMusic;
	Music myShopMusic;
	Music myGameOver;
	
	
	
	
}
