/*
 * Holds one room rectangle with an in-use flag; doCopy copies all five fields from another room.
 */
package com.galsaria.infdungeon;

public class DungeonRoom {
	int x;
	int y;
	int w;
	int h;
	
	boolean inUse;
	
	public DungeonRoom() {
		inUse=false;
	}
	
	public final void clear() {
		inUse=false;
	}
	
	public final void fill() {
		inUse=true;
	}
	
	public final void doCopy(DungeonRoom source) {
		x=source.x;
		y=source.y;
		w=source.w;
		h=source.h;
		inUse=source.inUse;
	}
}
