/*
 * Holds one reusable draw request, with source and destination rectangles, sprite index, alpha and
 * rotation, marked free or in use by deleted.
 */
package com.galsaria.infdungeon;

import com.galsaria.utils.Rect;

public class Spriter {

	Rect dest=new Rect();
	Rect src=new Rect();
	int spriteIDX;
	int spriteAlpha;
	int rotation;
	boolean deleted=true;


	public final void doDeleted() {
		deleted=true;
	}

	public final void reinit(int idx, Rect mDest, Rect mSrc, int malpha, int mrotate) {
		deleted=false;
		dest.set(mDest);
		src.set(mSrc);
		spriteIDX=idx;
		spriteAlpha=malpha;
		rotation=mrotate;
	}
}
