/*
 * Draws a short-lived effect centered on a point: a fixed bitmap, a growing and shrinking
 * explosion, or a blinking new-record title. Each onDraw first counts down life, and the sprite
 * removes itself from the shared list it was given once life drops below 1. The type must be one
 * of the six constants, since it picks the bitmap whose size sets the position.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

public class TempSprite {
	private GameView gameView;
	private int type;
	private int x;
	private int y;
	private Bitmap bmp;
	private List<TempSprite> temps;
	/**
	 * life counts the remaining draws, and size is the explosion's scale factor, starting at half
	 * size.
	 */
	private int life = 25;
	private float size=0.5f;
	public static final int GOOD_DEAD=0;
	public static final int ADD_GOAL_SCORE=1;
	public static final int SUBS_GOAL_SCORE=2;
	public static final int EXPLOSION=3;
	public static final int HIT=4;
	public static final int NEW_RECORD=5;
	
	public TempSprite(List<TempSprite> temps, GameView gameView, float x, float y, int type) {
		this.gameView = gameView;
		this.type = type;
		if(type==GOOD_DEAD) this.bmp = gameView.getBitmapScaledResource(R.drawable.good_dead);
		else if(type==ADD_GOAL_SCORE) this.bmp = gameView.getBitmapScaledResource(R.drawable.win_500);
		else if(type==SUBS_GOAL_SCORE) this.bmp = gameView.getBitmapScaledResource(R.drawable.lose_500);
		else if(type==EXPLOSION) this.bmp = gameView.getBitmapScaledResource(R.drawable.boomm);
		else if(type==HIT) this.bmp = gameView.getBitmapScaledResource(R.drawable.pfoom);
		else if(type==NEW_RECORD) this.bmp = gameView.getBitmapScaledResource(R.drawable.fence);
		// Shifts the top-left corner so the bitmap is centered on the given point; half the width
		// is truncated to an integer before rounding.
		this.x = Math.round(x - getWidth() / 2);
		this.y = Math.round(y - getHeight() / 2);
		this.temps = temps;
	}
	public int getWidth() {
		return bmp.getWidth();
	}
	public int getHeight() {
		return bmp.getHeight();
	}
	public int getType() {
		return type;
	}
	public int getCenterX() {
		return this.x+this.getWidth()/2;
	}
	public int getCenterY() {
		return this.y+this.getHeight()/2;
	}
	public void onDraw(Canvas canvas) {
		update();
		Rect src = new Rect(0,0, bmp.getWidth(),bmp.getHeight());
		if (type==EXPLOSION){
			// Draws at life 24 to 15 grow the scale by 0.05 ten times, from 0.5 to 1.0; draws at
			// life 14 to 0 shrink it by 1/15 fifteen times, back to about 0.
			if(life<15) size -=1f/15;
			else size +=1f/20;
			int left = Math.round(getCenterX()-(getWidth()*size)/2);
			int top = Math.round(getCenterY()-(getHeight()*size)/2);
			int right = Math.round(getCenterX()+(getWidth()*size)/2);
			int bottom = Math.round(getCenterY()+(getHeight()*size)/2);
			Rect dst = new Rect(left,top, right,bottom);
			// Gives the game view the current explosion rectangle on each frame, so what it hits
			// grows and shrinks with the drawing.
			this.gameView.checkExplosion(dst);
			canvas.drawBitmap(this.bmp, src, dst, null);
		}else if (type == NEW_RECORD){
			// Only the title text is drawn, on even life values, so it blinks; the bitmap serves
			// only to set the position.
			if(life%2==0)
				this.gameView.drawTitleCentered(canvas,R.string.new_record,gameView.getWidth(),0);				
		}else{
			Rect dst = new Rect(x,y, x+this.getWidth(),y+this.getHeight());
			canvas.drawBitmap(this.bmp, src, dst, null);
		}
		
	}
	private void update() {
		// The decrement comes first, so the 25th draw sees life 0 and removes the sprite, though
		// that frame is still drawn.
		if (--life < 1) {
			this.temps.remove(this);
		 }
	}
}
