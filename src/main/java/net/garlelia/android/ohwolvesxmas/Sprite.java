/*
 * Holds a bitmap drawn at a top-left position in the game view, with helpers for center and
 * distance, rectangle and per-pixel collision, and blinking or shaking draws. Width and height
 * always follow the current bitmap, and every bounds check uses x, y, width and height together.
 * isCollision(Sprite) first intersects the two bounding rectangles and only then compares pixels
 * inside the overlap, keeping the hit point in pointCollision for later reads.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {
	private boolean select=false;
	private Point pointCollision = null; 
	public final static int BADS=0;
	public final static int GOODS=1;
	public final static int HOME=2;
	public final static int ICON=3;
	public final static int TRANSLATE=4;
	/**
	 * x and y are the top-left corner in view coordinates; width and height are copied from the
	 * bitmap by init and setBmp; tics counts blink calls.
	 */
	int width, height, x=0, y=0, type, tics=0;
	GameView gameView;
	Bitmap bmp;

	
	public Sprite(GameView gameView, Bitmap bmp, int type) {
		this.gameView=gameView;
		this.bmp=bmp;
		this.type=type;
		init();
		// The random position is drawn but not applied; the sprite stays at {0,0}
		Random rnd = new Random();
		rnd.nextInt(gameView.getWidth()); 
		int minY = GameView.gethMin();
		int maxY = gameView.getHeight();
		int randomY = rnd.nextInt(maxY-minY)+minY;
	}
	public Sprite(GameView gameView, Bitmap bmp, int type, int x, int y) {
		this.gameView=gameView;
		this.bmp=bmp;
		this.type=type;
		init();
		// Clamps only at the right and bottom edges; for example, with a view width of 480 and a
		// sprite width of 100, x=400 gives 500 > 480, so x becomes 380. Negative values are kept
		// as given.
		if (this.getWidth()+x>gameView.getWidth())
			this.x = gameView.getWidth()-this.getWidth();
		else
			this.x = x;
		if (this.height+y>gameView.getHeight())
			this.y = gameView.getHeight()-this.getHeight();
		else
			this.y = y;
	}
	public void setSelect(boolean bool){
		select = bool;
	}
	public boolean isSelect(){
		return select;
	}
	public Point getPointCollision() {
		return pointCollision;
	}
	public void setPointCollision(Point p) {
		pointCollision = p;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
	/**
	 * Integer division rounds the half size down; a 25-pixel-wide sprite centered at 100 gets x =
	 * 100 - 12 = 88.
	 */
	public void setCenter(int x, int y) {
		this.x = x-this.getWidth()/2;
		this.y = y-this.getHeight()/2;
	}
	public int getCenterX() {
		return this.x+this.getWidth()/2;
	}
	public int getCenterY() {
		return this.y+this.getHeight()/2;
	}
	public int getType() {
		return type;
	}
	private void init() {
		width = bmp.getWidth();
		height = bmp.getHeight();
	}
	public void update() {
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
		width = bmp.getWidth();
		height = bmp.getHeight();
	}
	public Bitmap getBmp() {
		return bmp;
	}
	//Compuesto por {x,y}, devuelve la distancia al punto 
	public double distance(double x, double y) {
		// Euclidean distance from this sprite's center, with the center values already truncated
		// to whole pixels.
		return Math.hypot(this.getCenterX()-x,this.getCenterY()-y);
	}
	//Compuesto por sprite, devuelve la distancia al sprite 
	public double distance(Sprite spr) {
		return Math.hypot(this.getCenterX()-spr.getCenterX() , this.getCenterY()-spr.getCenterY());
	}
	//Dibuja el bmp en la posición {x,y}
	public void onDraw(Canvas canvas) {
		onDraw(canvas, x, y);
	}
	//Dibuja el bmp en la posición {nX,nY}
	public void onDraw(Canvas canvas, int nX, int nY) {
		// The source is the whole bitmap and the destination is the same size, so the bitmap is
		// drawn 1:1 with no scaling.
		Rect src = new Rect(0,0, width,height);
		Rect dst = new Rect(nX,nY, nX+this.getWidth(),nY+this.getHeight());
		canvas.drawBitmap(bmp, src, dst, null);
	}
	public boolean isCollision(float pointX, float pointY){
		// Edges are excluded; with x=10 and width=20, pointX 10 and 30 miss while 29.5 hits.
		return (pointX > x && pointX < x + width && pointY > y && pointY < y + height);
	}
	public boolean isCollision(Rect bounds){
		Rect sprBounds = this.getBounds();
		// intersect changes only the fresh bounds copy from getBounds, so the sprite's position is
		// unaffected; the argument is not changed.
		return (sprBounds.intersect(bounds));
	}
	public Point isCollision(Sprite spr) {
		// Reset first so the field and the return value show only the result of this test.
		pointCollision=null;
		Rect bounds = this.getBounds();
        Rect boundsSprite = spr.getBounds();
        // The starting size is irrelevant; setIntersect overwrites it with the overlap when one
        // exists.
        Rect rectIntersect = new Rect(0,0,width,height);
        if (rectIntersect.setIntersect(bounds,boundsSprite)) 
        	pointCollision = isCollisionPixel(rectIntersect, spr, boundsSprite);
		return pointCollision;
	}
	private Point isCollisionPixel(Rect rectIntersect, Sprite spr, Rect boundsSprite){
		Point p=null;
		Bitmap bmpSpr = spr.bmp; 
		// Check the pixels
        for (int bmpY = rectIntersect.top;
             bmpY < rectIntersect.bottom; bmpY++) {
             for (int bmpX = rectIntersect.left;
                  bmpX < rectIntersect.right; bmpX++) {
                  // The overlap is in view coordinates, so subtracting each sprite's top-left
                  // gives that pixel's position inside its own bitmap.
                  int pixel1 = bmp.getPixel( bmpX-x, bmpY-y);
                  int pixelSpr = bmpSpr.getPixel(
								   bmpX-boundsSprite.left,
								   bmpY-boundsSprite.top);
                  // Only pixels exactly equal to Color.TRANSPARENT count as empty.
                  if ((pixel1 != Color.TRANSPARENT) &&
                      (pixelSpr != Color.TRANSPARENT))
                  {
                  	p = new Point(bmpX, bmpY); 
                  	
                   // There is a collision
                   break;
                  }
               }
               // Leaves the outer loop too, so the result is the first shared opaque pixel
               // scanning rows top to bottom, then left to right.
               if (p!=null) break;
        }
        return p;
	}
	public void parpadea(Canvas canvas){
		// Draws only on even counts, so the sprite shows on every second call and appears to
		// blink.
		tics++;
		if(tics%2 == 0) this.onDraw(canvas);
	}
	public void parpadea(Canvas canvas, int nX, int nY){
		tics++;
		if(tics%2 == 0) this.onDraw(canvas, nX, nY);
	}
	public void temblar(Canvas canvas, int nX, int nY){
		int rndX, rndY, xTemblor, yTemblor; 
		Random rnd = new Random();
		rnd.setSeed(rnd.nextLong());
		
		// The shake range is a sixtieth of the view height; a height of 600 gives 10 and offsets
		// from -5 to 4. nextInt requires a view height of at least 60.
		int tamTemblor = gameView.getHeight()/60;
		rndX = rnd.nextInt(tamTemblor)-(tamTemblor/2);
		rndY = rnd.nextInt(tamTemblor)-(tamTemblor/2);
		xTemblor = nX + rndX;
		yTemblor = nY + rndY;
		Rect src = new Rect(0,0, width,height);
		Rect dst = new Rect(xTemblor,yTemblor, xTemblor+this.getWidth(),yTemblor+this.getHeight());
		canvas.drawBitmap(bmp, src, dst, null);
	}
	public Rect getBounds() {
		// Builds a new Rect on each call, so callers may modify it freely.
		return new Rect(x, y, x + width, y + height);
	}
	public String toString() {
		String text="";
		text+="Type: "+type;
		text+=" bounds="+getBounds();
		text+=" pointCollision="+pointCollision;
		text+=" this="+super.toString();
		return text;
	}
}
