/*
 * Tracks one gift tile on the board, which the good sprite opens by passing through the gaps
 * diagonal to its corners, and draws it each frame. onDraw first runs update, which asks
 * checkCorner where the good sprite's center lies. updateCorners turns two adjacent visited
 * corners into one completed side, and isActive becomes true once all four sides are set. On that
 * frame the tile swaps in the open gift bitmap and activates its ExtraSprite, or plays a pop sound
 * when it has none.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class TileSprite {
	private GameView gameView;
	Bitmap bmpChest;
	private boolean drawFlags = false;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * Indexed by UP_LEFT to DOWN_RIGHT; a true entry is a corner gap the good sprite entered that
	 * has not yet been used up in forming a side.
	 */
	private boolean[] corners = new boolean[4]; 
	/**
	 * Indexed by CENTER_UP to CENTER_RIGHT; this class only sets these flags, so completed sides
	 * survive the sprite leaving the tile.
	 */
	private boolean[] sides = new boolean[4]; 
	private int num;
	private ExtraSprite extraSprite = null;
	
	/**
	 * Latches the opening so the bitmap swap, extra activation and sound happen once, although
	 * isActive() stays true on every later frame.
	 */
	private boolean active = false;
	
	public static final int UP_LEFT = 0;
	public static final int UP_RIGHT = 1;
	public static final int DOWN_LEFT = 2;
	public static final int DOWN_RIGHT = 3;
	
	public static final int CENTER_UP = 0;
	public static final int CENTER_LEFT = 1;
	public static final int CENTER_DOWN = 2;
	public static final int CENTER_RIGHT = 3;
	
	public static final int NO_CORNER = -1;
	
	public static int[] giftClose = {
		R.drawable.gift_blue_close,
		R.drawable.gift_yellow_close,
		R.drawable.gift_red_close,
		R.drawable.gift_pink_close,
		R.drawable.gift_green_close
	};
	
	public static int[] giftOpen = {
		R.drawable.gift_blue_open,
		R.drawable.gift_yellow_open,
		R.drawable.gift_red_open,
		R.drawable.gift_pink_open,
		R.drawable.gift_green_open
	};
	
	public static int[] confetti = {
		R.drawable.confetti1,
		R.drawable.confetti2,
		R.drawable.confetti3,
		R.drawable.confetti4
	};
	
	/**
	 * Counts confetti frames up to confetti.length, then stays there so the last frame is held.
	 */
	private int countCofetti = 0;
	
	Paint mPaint = null;
	
	/**
	 * Constructor de Tiles (cofres).
	 * Se genera un imagen de un cofre con un aspecto distinto segun el parametro num.
	 * Se asigna un ExtraSprite, que podra estar activo o no segun las condiciones.
	 */
	public TileSprite(GameView gameView, float x, 
			float y, int width, int height, 
			ExtraSprite spr, int num) {
		
		this.gameView = gameView;
		this.extraSprite = spr;
		this.width = width;
		this.height = height;
		this.num = num;
		
		// num selects the colour cyclically: num 7 gives index 2 of the five closed gifts.
		this.bmpChest = BitmapPool.getBitmapInPool(giftClose[num % giftClose.length]);
		
		// Clamps the tile inside the view: with a view width of 480 and a width of 80, x 450
		// becomes 400 and x -10 becomes 0.
		this.x = Math.round(Math.min(Math.max(x, 0), gameView.getWidth() - this.getWidth()));
	    this.y = Math.round(Math.min(Math.max(y, 0), gameView.getHeight() - this.getHeight()));
	    
	    if (extraSprite != null) {
	    	// setCenter centers the extra on the tile, then setY replaces its vertical placement
	    	// with a point a quarter of the tile height below the top edge.
	    	extraSprite.setCenter(this.getCenterX(), this.getCenterY());
	    	extraSprite.setY(this.y + this.getHeight()/4);
	    }
	}
	
	
	/** Retorna el ancho del tile en pixels. */
	public int getWidth() {
	    return width;
	}
	
	/** retorna el alto del tile en pixels. */
	public int getHeight() {
	    return height;
	}
	
	/** Retorna la coordenada X del centro del tile. */
	public int getCenterX() {
	    return x + getWidth()/2;
	}
	
	/** Retorna la coordenada Y del centro del tile. */
	public int getCenterY() {
	    return y + getHeight()/2;
	}
	
	/** Retorna el extraSprite contenido en el tile. */
	public ExtraSprite getExtraSprite() {
	    return extraSprite;
	}
	
	/** Creacion del pincel para pintar un tile NO activo. */
	private Paint createPaintNotActive() {
		
		// The paint is cached, so the difficulty is read only on the first draw. On nightmare the
		// colour 0xFF2B0F00 is used with its alpha lowered to 100 of 255.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			if (gameView.getDificultad() != GameView.DIFICULTAD_PESADILLA) {
				mPaint.setColor(Color.BLACK);
				mPaint.setAlpha(50);
			} else {
				mPaint.setColor(0xFF2B0F00);
				mPaint.setAlpha(100);
			}
		}
		return mPaint;
	}
	
	/** Creacion del pincel para pintar un tile activo. */
	private Paint createPaintActive() {
		// A new paint is built on each call; this local hides the cached field.
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLUE);
		return mPaint;
	}
	
	/** Pintado del tile */
	public void onDraw(Canvas canvas) {
	    // Runs before drawing so a gift opened on this frame is drawn open on this same frame.
	    update();
	    final Rect dst = new Rect(x, y, x + width, y + height);
	    
	    canvas.drawRect(dst, createPaintNotActive());
	    
	    final Rect src = new Rect(0, 0, bmpChest.getWidth(), bmpChest.getHeight());
	    // The source covers the whole bitmap, which is stretched over the tile rectangle drawn
	    // just above.
	    canvas.drawBitmap(bmpChest, src, dst, null);
	    
	    if(isActive()) {
	    	drawConfetti(canvas);
	    	if (extraSprite != null) {
	    		extraSprite.onDraw(canvas);
	    	}
	    }
	    
	    // Debug overlay: draws all marker outlines and gap lines, then fills only the corners and
	    // sides reached so far.
	    if (drawFlags) {
	    	drawCorners(canvas);
	    	drawLimits(canvas);
	    	
	    	Paint pActive =  createPaintActive();
	    	
	    	if (corners[UP_LEFT]) {
	    		// For a 100 by 100 tile at 0,0, a corner marker spans 0 to 20 on each axis, and a
	    		// side marker spans 40 to 60 along its edge and 20 deep.
	    		final Rect rCorner = new Rect(x, y, x + width/5, y + height/5);
	    		canvas.drawRect(rCorner, pActive);
	    	}
	    	if (corners[UP_RIGHT]) {
	    		final Rect rCorner = new Rect(x + (width * 4)/5, y, x + width, y + height/5);
	    		canvas.drawRect(rCorner, pActive);
	    	}
	    	if (corners[DOWN_LEFT]) {
	    		final Rect rCorner = new Rect(x, y + (height * 4)/5, x + width/5, y + height);
	    		canvas.drawRect(rCorner, pActive);
	    	}
	    	if (corners[DOWN_RIGHT]) {
	    		final Rect rCorner = new Rect(x + (width * 4)/5, y + (height * 4)/5, x + width, y + height);
	    		canvas.drawRect(rCorner, pActive);
	    	}
	    	
	    	if (sides[CENTER_UP]) {
	    		final Rect rSide = new Rect(x + (width * 4)/10, y, x + (width * 6)/10, y + height/5);
	    		canvas.drawRect(rSide, pActive);
	    	}
	    	if (sides[CENTER_LEFT]) {
	    		final Rect rSide = new Rect(x, y + (height * 4)/10, x + width/5, y + (height * 6)/10);
	    		canvas.drawRect(rSide, pActive);
	    	}
	    	if (sides[CENTER_DOWN]) {
	    		final Rect rSide = new Rect(x + (width * 4)/10, y + (height * 4)/5, x + (width * 6)/10, y + height);
	    		canvas.drawRect(rSide, pActive);
	    	}
	    	if (sides[CENTER_RIGHT]) {
	    		final Rect rSide = new Rect(x + (width * 4)/5, y + (height * 4)/10, x + width, y + (height * 6)/10);
	    		canvas.drawRect(rSide, pActive);
	    	}
	    }
	}
	
	
	private void update() {
		
		// Only the good sprite's position advances this tile's corners and sides.
		GoodSprite sprGood = gameView.getGood();
		
		if (sprGood != null) {
			checkCorner(sprGood);
			// isActive() reports the sides, and active records that the opening was already
			// handled.
			if (isActive() && !active) {
				active = true;
				bmpChest = BitmapPool.getBitmapInPool(giftOpen[num % giftOpen.length]);
				
				if (extraSprite != null) {
					extraSprite.activate();
				} else {
					SoundManager.playSound(R.raw.pop);
				}
			}
			
			// Acorn, life and key extras are exempt. For any other active extra, a count below
			// zero removes it from this tile and from the good sprite, so later frames neither
			// draw it nor let the player keep it.
			if (extraSprite != null && extraSprite.isActive()) {
				// los extras de tipo 6, 9 y 8 no caducan por cuenta atras
				if (extraSprite.getType() != ExtraSprite.EXTRA_ACORN && 
						extraSprite.getType() != ExtraSprite.EXTRA_LIFE && 
						extraSprite.getType() != ExtraSprite.EXTRA_KEY) {
					int count = extraSprite.getCountBackExtra();
					if (count < 0) {							
						extraSprite = null;
						GoodSprite good = gameView.getGood();
						good.setExtraSprite(null);
					}
				}
			}
		}
	}
	
	/** Actualizacion de las esquinas y los laterales del tile. */
	private void updateCorners(int corner) {
		// With NO_CORNER nothing new is marked, but any pair of adjacent corners is still checked.
		if(corner != NO_CORNER) {
			corners[corner] = true;
		}

		// Only one side is formed per call. After visiting UP_LEFT then UP_RIGHT, CENTER_UP is
		// set, UP_LEFT is cleared and UP_RIGHT is kept; a later DOWN_RIGHT then forms
		// CENTER_RIGHT.
		if (corners[UP_LEFT] && corners[UP_RIGHT]) {
			sides[CENTER_UP] = true;
			resetCorner(UP_LEFT, corner);
			resetCorner(UP_RIGHT, corner);
		} else if (corners[UP_LEFT] && corners[DOWN_LEFT]) {
			sides[CENTER_LEFT] = true;
			resetCorner(UP_LEFT, corner);
			resetCorner(DOWN_LEFT, corner);
		} else if (corners[DOWN_RIGHT] && corners[DOWN_LEFT]) {
			sides[CENTER_DOWN] = true;
			resetCorner(DOWN_RIGHT, corner);
			resetCorner(DOWN_LEFT, corner);
		} else if (corners[DOWN_RIGHT] && corners[UP_RIGHT]) {
			sides[CENTER_RIGHT] = true;
			resetCorner(DOWN_RIGHT, corner);
			resetCorner(UP_RIGHT, corner);
		}
	}
	
	/** Pintado del confetti. */
	public void drawConfetti(Canvas canvas) {
		
		Bitmap bmp;
		
		// Frames 0 to 3 play on the first four active draws, and every later draw reuses frame 3.
		if (countCofetti < confetti.length) {
			bmp = BitmapPool.getBitmapInPool(confetti[countCofetti % confetti.length]);
		} else {
			bmp = BitmapPool.getBitmapInPool(confetti[confetti.length - 1]);
		}
		
		// Scales the confetti as the chest is scaled: a tile 100 high, a chest bitmap 200 high and
		// confetti 120 high give coefY 0.5, and the confetti rect rises 60 pixels from the tile
		// bottom across the full width.
		float coefY = (float) height / (float) bmpChest.getHeight();
		
		int xInf = x + width;
		int yInf = y + height;
		final Rect dst = new Rect(x, 
				Math.round(yInf - bmp.getHeight() * coefY), xInf, yInf);
		
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawBitmap(bmp, src, dst, null);
		
		if (countCofetti < confetti.length) {
			countCofetti++;
		}
	}
	
	/** Pintado de los laterales del tile. */
	public void drawSides(Canvas canvas) {
		
		// Outlines all four side markers with the view's paint, whatever their state.
		Paint p = gameView.createPaint();

		Rect rSide = new Rect(x + (width * 4)/10, y, x + (width * 6)/10, y + height/5);
		canvas.drawRect(rSide, p);
		
		Rect rSide1 = new Rect(x, y + (height * 4)/10, x + width/5, y + (height * 6)/10);
		canvas.drawRect(rSide1, p);
		
		Rect rSide2 = new Rect(x + (width * 4)/10, y + (height * 4)/5, x + (width * 6)/10, y + height);
		canvas.drawRect(rSide2, p);
		
		Rect rSide3 = new Rect(x + (width * 4)/5, y + (height * 4)/10, x + width, y + (height * 6)/10);
		canvas.drawRect(rSide3, p);
	}
	
	/** Pintado de las esquinas del tile. */
	public void drawCorners(Canvas canvas) {
		
		// Outlines all four corner markers with the view's paint, whatever their state.
		Paint p = gameView.createPaint();
		
		Rect rCorner = new Rect(x, y, x + width/5, y + height/5);
		canvas.drawRect(rCorner, p);
		
		Rect rCorner1 = new Rect(x + (width * 4)/5, y, x + width, y + height/5);
		canvas.drawRect(rCorner1, p);
		
		Rect rCorner2 = new Rect(x, y + (height * 4)/5, x + width/5, y + height);
		canvas.drawRect(rCorner2, p);
		
		Rect rCorner3 = new Rect(x + (width * 4)/5, y + (height * 4)/5, x + width, y + height);
		canvas.drawRect(rCorner3, p);
	}
	
	
	/** Pintado de los limites del tile. */
	public void drawLimits(Canvas canvas) {
		
		// Draws one diagonal from each tile corner outward across the gap, one gap width and one
		// gap height long.
		int widthBetweenTiles = gameView.getWidthBetweenTiles();
		int heightBetweenTiles = gameView.getHeightBetweenTiles();
		
		int iX = Math.round(x);
		int iY = Math.round(y);
		
	
		Paint p = gameView.createPaint();
		canvas.drawLine(iX - widthBetweenTiles, iY - heightBetweenTiles, iX, iY, p);
		canvas.drawLine(width + iX, iY, width + iX + widthBetweenTiles, iY - heightBetweenTiles, p);
		
		canvas.drawLine(width + iX, height + iY, width + iX + widthBetweenTiles, height + iY +heightBetweenTiles, p);
		canvas.drawLine(iX, height + iY, iX - widthBetweenTiles, height + iY +heightBetweenTiles, p);
	}
	
	/** Obtencion de la interseccion del tile. */
	public Rect getIntersertion(int corner) {
		// Returns the gap rectangle diagonal to the given corner, or null for any other value; the
		// rectangles match the regions tested in checkCorner.
		int widthBetweenTiles = gameView.getWidthBetweenTiles();
		int heightBetweenTiles = gameView.getHeightBetweenTiles();
		
		int iX = Math.round(x);
		int iY = Math.round(y);
		Rect rIntersection = null;
		
		if (corner == UP_LEFT) {
			rIntersection = new Rect(iX - widthBetweenTiles, iY - heightBetweenTiles, iX, iY);
		} else if (corner == UP_RIGHT) {
			rIntersection = new Rect(width + iX, iY - heightBetweenTiles, width + iX + widthBetweenTiles, iY);
		} else if (corner == DOWN_RIGHT) {
			rIntersection = new Rect(width + iX, 
					height + iY, width + iX + widthBetweenTiles, height + iY +heightBetweenTiles);
		} else if (corner == DOWN_LEFT) {		
			rIntersection = new Rect(iX - widthBetweenTiles, height + iY, iX, height + iY +heightBetweenTiles) ;
		}
		
		return rIntersection;
	}
	
	/** Chequea las esquinas y los laterales de un tile. */
	public int checkCorner(MoveSprite sprCheck) {
		int widthBetweenTiles = gameView.getWidthBetweenTiles();
		int heightBetweenTiles = gameView.getHeightBetweenTiles();
		
		// Returns which corner gap holds the sprite's center, or NO_CORNER when the sprite is null
		// or in no gap.
		int corner = NO_CORNER;
		
		if (sprCheck != null) {
			
			int sprCenterX = sprCheck.getCenterX();
			int sprCenterY = sprCheck.getCenterY();

			// The tile is expanded by two gaps on every side. When the good sprite's center leaves
			// this area, its pending corners are cleared but completed sides are kept.
			Rect boundAmpl = new Rect(x - widthBetweenTiles * 2, 
					y - heightBetweenTiles * 2, 
					x + width + widthBetweenTiles * 2, 
					y + height + heightBetweenTiles * 2);	

			if (boundAmpl.contains(sprCenterX, sprCenterY)) {
				// Bounds are strict, so a center exactly on a tile or gap edge gives NO_CORNER.
				if (sprCenterX > (x - widthBetweenTiles) && sprCenterX < x 
						&& sprCenterY > (y - heightBetweenTiles) && sprCenterY < y) {
					corner = UP_LEFT;
				} else if (sprCenterX > (x + width) && sprCenterX < x + width + widthBetweenTiles 
						&& sprCenterY > (y - heightBetweenTiles) && sprCenterY < y) {
					corner = UP_RIGHT;
				} else if (sprCenterX > (x + width) && sprCenterX < x + width + widthBetweenTiles 
						&& sprCenterY > (y + height) && sprCenterY < (y + height + heightBetweenTiles)) {
					corner = DOWN_RIGHT;
				} else if (sprCenterX > (x - widthBetweenTiles) && sprCenterX < x 
						&& sprCenterY > (y + height) && sprCenterY < (y + height + heightBetweenTiles)) {
					corner = DOWN_LEFT;
				}
			} else if (sprCheck.isGood()) {
				resetCorners(); 
			}
	
			// Other sprites only get the returned corner and change no state here.
			if(sprCheck.isGood()) {
				updateCorners(corner);
			}
		}
		
		return corner;
	}
	
	/** Reseteo de una esquina, salvo que sea la esquina actual. */
	private void resetCorner(int resetCorner, int actCorner) {
		// The current corner is kept so it can start the next side.
		if (actCorner != resetCorner) {
			corners[resetCorner] = false;
		}
	}
	
	/** Reseteo de todas las esquinas. */
	private void resetCorners() {
		corners[UP_LEFT] = false;
		corners[UP_RIGHT] = false;
		corners[DOWN_LEFT] = false;
		corners[DOWN_RIGHT] = false;
	}
	
	/** Busca si existen todos los lados activos. */
	public boolean isActive() {
		// True only when all four sides are set; corner flags play no part.
		if (sides[CENTER_UP] && sides[CENTER_LEFT] && sides[CENTER_DOWN] && sides[CENTER_RIGHT]) { 
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * A new rectangle of the tile's clamped position and size is built on each call.
	 */
	public Rect getBounds() {
		return new Rect(x, y, x + width, y + height);
	}

}
