package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;

/**
 * A decor sprite that moves at a fixed speed. After enough updates off screen it reappears beyond
 * the opposite edge.
 */
public class TranslateSprite extends Sprite {
	private static final int TICS_INI = 50;
	
	int ticsIni = TICS_INI;
	int countTics = ticsIni;
	
	protected float xSpeed = 0;
	protected float ySpeed = 0;
	
	private int resource;
	private boolean playingSound;
	

	/** 
	 * Constructor.
	 * En todos los objetos de este tipo el travel es igual a 4 de manera fija.
	 * Sirve para poblar el decorado del juego. 
	 */
	public TranslateSprite(GameView gameView, Bitmap bmp, int resource, int x, int y, float xSpeed, float ySpeed, int tics) {
		super(gameView, bmp, TRANSLATE, x, y);
		this.xSpeed = xSpeed;
		this.ySpeed = ySpeed;
		this.resource = resource;
		ticsIni = tics;
		countTics = tics;
	}

	public TranslateSprite(GameView gameView, Bitmap bmp, int resource, int x, int y, float xSpeed, float ySpeed) {
		this(gameView, bmp, resource, x, y, xSpeed, ySpeed, TICS_INI);
	}	
	
	/** Actualizacion de la posicion del sprite. */
	@Override
	public void update() {
		setX(Math.round(x+xSpeed));
		setY(Math.round(y+ySpeed));
		
		// Counts only on axes with non-zero speed. Wrapping needs tics+1 off-screen updates: 51
		// with the default of 50.
		if (outBorderH() || outBorderV()) {
			countTics--;
		}

		// The bells play once per pass. They are re-armed each time the sled touches a horizontal
		// border.
		if (resource == R.drawable.santa_sled) {
			if (!collisionBorderH() && !playingSound) {
				SoundManager.playSound(R.raw.bells_xmas);
				playingSound = true;			
			} else if (collisionBorderH()) {
				playingSound = false;
			}
		}
		
		if (countTics < 0) {
			countTics = ticsIni;
			// The sprite is placed just outside the edge it will enter from. An axis with zero
			// speed keeps its position.
			if (xSpeed < 0) {
				x = gameView.getWidth();
			} else if (xSpeed > 0) {
				x = -getWidth();
			}
			if (ySpeed < 0) {
				y = gameView.getHeight();
			} else if (ySpeed > 0) {
				y = -getHeight();
			}
		}
		
		super.update();
	}
	
	/** Cambio de velocidad sprite horizontal */
	public void setxSpeed(float xSpeed) {
		this.xSpeed = xSpeed;		
	} 
	
	/** Cambio de velocidad sprite vertical */
	public void setySpeed(float ySpeed) {
		this.ySpeed = ySpeed;		
	} 
	
	/** Velocidad horizontal */
	public float getxSpeed() {
		return xSpeed;
	}
	
	/** Velocidad vertical */
	public float getySpeed() {
		return ySpeed;
	}

	/** Fuera de borde horizontal */
	boolean outBorderH() {
		return (xSpeed != 0
				&& (x > gameView.getWidth() ||  x + (getWidth()) < 0));
	}
	
	/** Fuera de borde vertical */
	boolean outBorderV() {
		return (ySpeed != 0
				&& (y > gameView.getHeight() || y + (getHeight()) < 0));
	}
	
	/** colision de borde horizontal */
	boolean collisionBorderH() {
		// True when the next step would cross the left or right edge.
		return (x > gameView.getWidth() - getWidth() - xSpeed 
				|| x + xSpeed < 0);
	}
	
	/** colision de borde vertical */
	boolean collisionBorderV() {
		return (y > gameView.getHeight() - getHeight() - ySpeed 
				|| y + ySpeed < 0);
	}
	
}
