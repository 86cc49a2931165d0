package com.galsaria.infdungeon;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class Main {
	static myCanvas startCanvas;

	
	public static void main(String[] args) {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "Heroes of Loot - 2.1.9";
		cfg.resizable = true;
		cfg.vSyncEnabled = false;
		cfg.foregroundFPS = 50;

		cfg.width = 720;
		cfg.height = 480;
		cfg.fullscreen=false;

		cfg.addIcon("data/icon128.png", Files.FileType.Internal);
		cfg.addIcon("data/icon32.png", Files.FileType.Internal);
		cfg.addIcon("data/icon16.png", Files.FileType.Internal);
		
		startCanvas=new myCanvas();

		
		// Flags match as case-insensitive substrings, so any argument containing the word sets it
		// on the canvas. They and the title are set before the application starts and reads them.
		for(String arg:args) {
			if (arg.toLowerCase().contains("nocontroller")) {
				startCanvas.argument_noController=true;
				cfg.title=cfg.title+" - nocontroller";
			}
			if (arg.toLowerCase().contains("forcewindow")) {
				startCanvas.argument_forceWindowed=true;
				cfg.title=cfg.title+" - windowed";
			}
		}
		new LwjglApplication(startCanvas, cfg);

	}


}
