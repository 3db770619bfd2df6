/*
 * A player-controlled sprite that moves along a grid of tiles and intersections, loses lives with
 * a blinking period, and draws a trail of its route. Each update costs score, counts down the
 * blink, stops speed at borders or the house facade, moves, animates, looks up the current
 * intersection, applies at most one pending direction flag, then extends the trail. A direction
 * flag stays set until its move actually yields speed that way, so a turn asked for between
 * intersections is retried every tick. The trail has two paths: sprPath joins intersection points,
 * while miniPath follows the sprite since the last one.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class GoodSprite extends MoveSprite {

	/**
	 * Intersection found by the previous getIntersection call, compared by goIntersection with the
	 * current one.
	 */
	protected Rect rLastIntersection = null;
	
	// Dibujo del rastro
	private float mX=0,mY=0, rI_X=0, rI_Y=0;
	/**
	 * Both constructors call pathStart, which overwrites these with a tenth of the tile size;
	 * being static, all instances share the last value.
	 */
	private static int TOUCH_TOLERANCE_X = 4, TOUCH_TOLERANCE_Y = 4;
	private Paint mPaint;
	/**
	 * sprPath joins snapped intersection points; miniPath holds the finer line drawn since the
	 * last of them.
	 */
	private Path sprPath, miniPath;

	// Vidas restantes
	private int lives = 1;
	
	// Duración del efecto parpadeo
	private int ticsDeath = MAX_TICS_DEATH;
	/**
	 * Blink length in update ticks; ticsDeath starts here, so a new sprite blinks too.
	 */
	private static final int MAX_TICS_DEATH = 25;
	
	// Dirección del movimiento, para teclado y mejorar el dedo
	private boolean goLeft = false, goRight = false, goDown = false, goUp = false;
		
	/* Constructores para el sprite bueno */
	public GoodSprite(GameView gameView, Bitmap bmp) {
		super(gameView, bmp , GOODS);
		pathStart();
	}
	
	public GoodSprite(GameView gameView, Bitmap bmp, int x, int y) {
		super(gameView, bmp , GOODS, x, y);
		pathStart();
	}
	
	/* gettters y setters */
	public boolean isTempDeath() {
		// True while ticsDeath is 0 or more; update lowers it to -1 and stops there, so this turns
		// false one tick after blinking ends.
		return ticsDeath >= 0;
	}
	
	public void setTempDeath(boolean death) {
		if (death) { ticsDeath = MAX_TICS_DEATH; }
		else { ticsDeath = 0; }
	}
	
	public int getLives() {
		return lives;
	}
	
	public void setLives(int lives) {
		this.lives = lives;
	}
	
	public void decLives() {
		lives--;
		SoundManager.playSound(R.raw.oow);
		ticsDeath = MAX_TICS_DEATH;
	}
	
	public void incLives() {
		lives++;
	}
	
	@Override
	public void update() {
		
		// Score drops on every tick.
		gameView.decScore();
		
		if(ticsDeath >= 0){ ticsDeath--; }
		
		// Checks use the current speed, so speed is zeroed before the move that would pass an
		// edge.
		if(collitionBorderH() && xSpeed != 0){ xSpeed = 0; }
		if(collitionBorderV() && ySpeed != 0){ ySpeed = 0; }
		collisionOtherSprite();
	
		// Mover el sprite
        setX(Math.round(x + xSpeed));
        setY(Math.round(y + ySpeed));
		
        if(xSpeed == 0 && ySpeed == 0){ currentFrame = 1; }
        else { currentFrame = ++currentFrame % BMP_COLUMNS;}
        
        // getIntersection first copies the old rIntersection into rLastIntersection, which
        // goIntersection relies on.
        rIntersection = getIntersection();
        
        // initDirFlags keeps at most one flag set, so at most one move runs per tick.
        if (goLeft) { moveLeft(); }
        else if (goRight) { moveRight(); }
        else if (goDown) { moveDown(); }
        else if (goUp) { moveUp(); }
        
        pathMove();
    }

	// Choque con los bordes laterales
	boolean collitionBorderH() {
    	boolean result;
    	
    	// Blocks when the next step leaves the view; e.g. view 480, sprite 32, xSpeed 6: any x
    	// above 442 blocks.
    	if(x > (gameView.getWidth()-getWidth()-xSpeed) || (x + xSpeed) < 0){
    		result = true;
    	} else {
    		result = false;
    	}
    	
    	return result;
    }
	
    boolean collitionBorderV() {
    	// Blocked below the view bottom; over the house span, blocked while the sprite's bottom is
    	// above 80% of the house height (less ySpeed); elsewhere, blocked above hMin; with no
    	// house only the bottom blocks.
    	boolean result = true;
    	Sprite house = gameView.getHouse();
    	
    	// fuera del mapa
    	if(y >= (gameView.getHeight()-getHeight()-ySpeed) ){
    		result = true;
    	// dentro del mapa
    	} else {
    		if (house != null) {
    			// Miramos casa
	    		if(getCenterX() >= house.getX() && getCenterX() <= house.getX()+house.getWidth()){
	    			// Dentro casa
		    		if(y + getHeight() < (house.getY()+house.getHeight()*.8)-ySpeed){
		    			result = true;
		    		} else { 
		    			result = false;
		    		}	
	    		} else {
	    			// No dentro fachada
		    		if(y + ySpeed < GameView.gethMin()){
		    			result = true;
		    		} else { 
		    			result = false;
		    		}
	    		}
    		} else {
    			result = false;
    		}
    	}
		return result;
    }
    /**
     * En las analógicas cuando en la ortogonal hay una pared.
     */
    private void checkIntersection(float xSpeedAnt, float ySpeedAnt){
    	
    	// Off an intersection, a previous speed on the other axis is set again; at one, the sprite
    	// is aligned to the row or column of its new axis.
    	rIntersection = getIntersection();
    	gameView.getHouse();
    	
    	// dejar lo que no intersecta
        if (rIntersection == null){
	        // seguir por ejes
        	if (xSpeedAnt != 0 && getySpeed() != 0) {
        		setxSpeed(xSpeedAnt);
        	} else if (ySpeedAnt != 0 && getxSpeed() != 0){
        		setySpeed(ySpeedAnt);
        	}
        // ir por un eje a la intersección
        } else {
	        // Moving horizontally snaps y to the row; moving vertically snaps x to the column.
	        if (getxSpeed() != 0) {
	        	// Orden: y cuando inicia dir x
	        	setYRow(y);
	        } else if (getySpeed() != 0) {
	        	// Orden x, cuando inicia dir y
	        	setXCol(x);
        	}
        }
        // corregir si se para en una intersección
        if (getxSpeed() == 0 && getySpeed() == 0){
        	// If both speeds ended at zero, the old heading is put back, x preferred, so the
        	// sprite never stalls here.
        	if (xSpeedAnt != 0) {
        		setxSpeed(xSpeedAnt);
        	} else if (ySpeedAnt != 0){
        		setySpeed(ySpeedAnt);
        	}
        }
    }
    
    public void goUp() {
    	initDirFlags();
    	goUp = true;
    }
    
    public void goDown() {
    	initDirFlags();
    	goDown = true;
    }
    
    public void goLeft() {
    	initDirFlags();
    	goLeft = true;
    }

    public void goRight() {
    	initDirFlags();
    	goRight = true;
    }
    
    private void moveUp() {
    	float xSpeedAnt = getxSpeed(), ySpeedAnt = getySpeed();
    	// Speed is 1.2 times max, rounded; max 5 gives -6.
    	setySpeed(Math.round(-1.2 * getMaxSpeed()));
    	checkIntersection(xSpeedAnt, ySpeedAnt);
		// The flag clears only once the speed really points up; otherwise update retries next
		// tick.
		if(getySpeed() < 0) { goUp = false; }
	}
	
	private void moveDown() {
		float xSpeedAnt = getxSpeed(), ySpeedAnt = getySpeed();
		setySpeed(Math.round(1.2 * getMaxSpeed()));
		checkIntersection(xSpeedAnt, ySpeedAnt);
		if(getySpeed() > 0) { goDown = false; }
	}
	
	private void moveLeft() {
		float xSpeedAnt = getxSpeed(), ySpeedAnt = getySpeed();
		setxSpeed(Math.round(-1.2 * getMaxSpeed()));
		checkIntersection(xSpeedAnt, ySpeedAnt);
		if(getxSpeed() < 0) { goLeft = false; }
	}

	private void moveRight() {
		float xSpeedAnt = getxSpeed(), ySpeedAnt = getySpeed();
		setxSpeed(Math.round(1.2 * getMaxSpeed()));
		checkIntersection(xSpeedAnt, ySpeedAnt);
		if(getxSpeed() > 0) { goRight = false; }
	}
	
	/**
	 * Calcular la dirección hacia el punto indicado
	 */
	public void calculateDirection(float cX, float cY) {
		int dirX = Math.round(cX) - getCenterX(), dirY = Math.round(cY) - getCenterY();
		setDirFlags(dirX, dirY);
	}
	
	public void setDirFlags(float dirX, float dirY) {
		// The larger of |cos| and |sin| picks the axis, ties going vertical; sin > 0 means down in
		// screen coordinates. dirX 10, dirY -30 sets goUp; (0,0) gives angle 0 and sets goRight.
		double angulo = Math.atan2(dirY, dirX);
		initDirFlags();
		if(Math.abs(Math.cos(angulo)) > Math.abs(Math.sin(angulo))){
			if(Math.cos(angulo) > 0){
				goRight = true;
			} else {
				goLeft = true;
			}
		} else {
			if(Math.sin(angulo) > 0){
				goDown = true;
			} else {
				goUp = true;
			}
		}
		
	}
	
	/**
	 * Poner todos los flags de direcciones a false
	 */
	private void initDirFlags() {
		goLeft = false;
		goRight = false;
		goDown = false;
		goUp = false;
	}
	
	/**
	 * Same axis choice as setDirFlags, but speed (1.15 times max; max 5 gives 6) is applied at
	 * once with no flag to retry.
	 */
	public void move(float cX, float cY) {
		int dirX = Math.round(cX) - getCenterX(), dirY = Math.round(cY) - getCenterY();
		
		float xSpeedAnt = getxSpeed(), ySpeedAnt = getySpeed();
		double angulo = Math.atan2(dirY, dirX);
		
		if(Math.abs(Math.cos(angulo)) > Math.abs(Math.sin(angulo))){
			if(Math.cos(angulo) > 0){
				setxSpeed(Math.round(1.15 * getMaxSpeed()));
			} else {
				setxSpeed(Math.round(-1.15 * getMaxSpeed()));
			}
		} else {
			if(Math.sin(angulo) > 0){
				setySpeed(Math.round(1.15 * getMaxSpeed()));
			} else {
				setySpeed(Math.round(-1.15 * getMaxSpeed()));
			}
		}
		
		checkIntersection(xSpeedAnt, ySpeedAnt);
	}
	
	/**
	 * Calcular intersección actual.
	 * @return Actual intersección en el mapa.
	 */
	private Rect getIntersection(){
		rLastIntersection = rIntersection;
		return gameView.isInCorner(this);
	}
	
	private void goIntersection(){
		// Snaps to column and row when the intersection changed or either one is missing.
		if (rLastIntersection != null && rIntersection != null){
			if (!rIntersection.equals(rLastIntersection)){
				setXCol(x);
				setYRow(y);
			}
		} else {
			setXCol(x);
			setYRow(y);
		}
	}
	
	Sprite collisionOtherSprite() {
		return gameView.collisionOtherSprite(this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Blinks only while ticsDeath is above zero.
		if (ticsDeath > 0) {
			parpadea(canvas);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	public void parpadea(Canvas canvas) {
		tics++;
		// Draws on even tics only, so the sprite shows every other frame.
		if (tics % 2 == 0) {
			super.onDraw(canvas);
		}
	}

	/* PATH */
	
	public void pathStart() {
		
		TOUCH_TOLERANCE_X = gameView.getWidthTiles()/10;
		TOUCH_TOLERANCE_Y = gameView.getHeightTiles()/10;
		float tX = getCenterX(), tY = getCenterY();
    	
        sprPath = new Path();
        
        createPaintPath();
        
        sprPath.reset();
        sprPath.moveTo(tX, tY);
        mX = tX;
        mY = tY;
        // rI_X and rI_Y mark the last intersection point written to sprPath.
        rI_X = tX;
        rI_Y = tY;
        
        miniPathStart(tX, tY);
        
	}
	
	public void miniPathStart(float tX, float tY){
        miniPath = new Path();
        miniPath.reset();
        miniPath.moveTo(tX, tY);
	}
	
	public float getYPath(float tY) {
		// Row centre less half the stroke, clamped so the stroke stays in view: height 800, stroke
		// 8, cY 798 becomes 796.
		float cY = getYRow((int) tY) + getHeight()/2 - mPaint.getStrokeWidth()/2;
		if (cY + mPaint.getStrokeWidth()/2 > gameView.getHeight()) {
			cY = gameView.getHeight() - mPaint.getStrokeWidth()/2;
		}
		return cY;
	}
	
	private void pathMove(){
		float tX = getCenterX(), tY = getCenterY();
		float dx = Math.abs(tX - mX), dy = Math.abs(tY - mY),
			drI_x = Math.abs(tX - rI_X), drI_y = Math.abs(tY - rI_Y);
		// diag is the diagonal of one tile plus gap; tile 40x40 and gap 10 give about 70.7, so the
		// check below fires when the sprite drifts more than diag from the last intersection point
		// on either axis.
		double diag = Math.sqrt(Math.pow((gameView.getWidthTiles()+gameView.getWidthBetweenTiles()),2) + 
								Math.pow((gameView.getHeightTiles()+gameView.getHeightBetweenTiles()),2)),
								tole_X = diag-gameView.getWidthTiles(), tole_Y = diag-gameView.getHeightTiles();
        // Points are recorded only after moving at least a tenth of a tile.
        if (dx >= TOUCH_TOLERANCE_X || dy >= TOUCH_TOLERANCE_Y) {
        	/*
        	 * Cada X puntos dibujo dos, el último y el siguiente desde el anterior al último.
        	 * En una intersección dibuja hasta el centro y nueva mini línea.
        	 * Si se pasa de intersección vuelve al centro (pierdes menor distancia).
        	 */
        	if(rIntersection != null) {	// EN INTERSECCIÓN
        		// en cruces no ponemos centro sino inicio para ver la dirección
        		tX = getXCol((int) tX);
        		tY = getYRow((int) tY);
        		// At an intersection the snapped point extends sprPath, becomes the new anchor and
        		// restarts miniPath.
        		sprPath.lineTo(tX, tY);
        		rI_X = tX;
        		rI_Y = tY;
        		miniPathStart(tX, tY);
        	} else {	// FUERA DE INTERSECCIÓN
        		miniPath.lineTo(tX, tY);
        		if (drI_x > gameView.getWidthTiles()+tole_X || drI_y > gameView.getHeightTiles()+tole_Y ) {
        			tX = getXCol((int) tX);
            		tY = getYRow((int) tY);
            		// Too far from the last anchor, the sprite is snapped to the grid as if at an
            		// intersection.
            		goIntersection();
            		sprPath.lineTo(tX, tY);
            		rI_X = tX;
            		rI_Y = tY;
            		miniPathStart(tX, tY);
        		}
        	}
    		// Stores the possibly snapped point, so the next distance starts from it.
    		mX = tX;
    		mY = tY;
        }
	}
	
	public void drawPath(Canvas canvas) {
		// Both paths share one paint.
		canvas.drawPath(miniPath, mPaint);// Trazo mini
        canvas.drawPath(sprPath, mPaint);// Trazo overview
	}
	
	private void createPaintPath() {
		mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Nightmare difficulty draws the trail in a dark colour.
        if (gameView != null && gameView.getDificultad() == GameView.DIFICULTAD_PESADILLA) {
        	mPaint.setColor(0xFF2B0F00);
        } else { mPaint.setColor(0xFF00C9FF); }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke is 80% of the gap between tiles; getYPath reads it, so pathStart must run first.
        mPaint.setStrokeWidth(gameView.getWidthBetweenTiles()*.8f);
	}

}
