/*
 * Moves an animated sprite across a grid of lanes, drawing one frame of a sheet of 3 columns by 4
 * rows on each tick. Each update adds the speed to the position, and setX/setY snap the cross axis
 * onto the nearest tile column or row. The speed setters keep at most one axis moving. Picking up
 * an extra through setExtraSprite first undoes any previous extra via disableExtras, then swaps
 * bitmaps or scales speeds; restoreBmp brings back the bitmap captured at construction. The ghost
 * extra turns off both collision tests and bouncing in revotar.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public abstract class MoveSprite extends Sprite {
    protected float xSpeed;
    protected float ySpeed;
    public static final int BMP_ROWS = 4;
    public static final int BMP_COLUMNS = 3;
    public static final int LEFT = 0;
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    /**
     * Indexed by the direction number from getDirection, it yields the sheet row. Moving left
     * gives direction 0 and row 1, moving up gives direction 1 and row 3, moving right or standing
     * still gives direction 2 and row 2, and moving down gives direction 3 and row 0.
     */
    protected int[] DIRECTION_TO_ANIMATION_MAP = {UP, DOWN, RIGHT, LEFT};
    protected Rect rIntersection = null;
    private ExtraSprite extraSprite = null;
    /**
     * Starts at 0 so that getMaxSpeed, called from init, computes it. Field initialisers run after
     * the superclass constructor and before init.
     */
    public float maxSpeed = 0;
    /**
     * Half of the base maximum, set once in init; the speed extra does not change it.
     */
    public float minSpeed = 0;
    protected int currentFrame = 0;
    private MoveSprite spriteLastCollition = null;
    private boolean colision = false;
    private MoveSprite sprColision = null;
    private Bitmap bmpOrg;

    public MoveSprite(GameView gameView, Bitmap bmp, int type) {
        super(gameView, bmp, type);
        init();

        Random rnd = new Random();

        //Contrained Position
        int x = rnd.nextInt(gameView.getWidth());
        // y is drawn from hMin up to the view height, so the sprite never starts above hMin. Both
        // coordinates are then snapped onto a tile column and row.
        int y = rnd.nextInt(gameView.getHeight() - GameView.gethMin()) + GameView.gethMin();
        setXCol(x);
        setYRow(y);
    }

    public MoveSprite(GameView gameView, Bitmap bmp, int type, int x, int y) {
        super(gameView, bmp, type);
        init();

        // Constrained Position
        if ((getWidth() + x) > gameView.getWidth()) {
            setXCol(gameView.getWidth() - getWidth());
        } else {
            setXCol(x);
        }
        if ((height + y) > gameView.getHeight()) {
            this.y = (gameView.getHeight() - getHeight());
        } else {
            this.y = y;
        }
    }

    @Override
    public void setX(int x) {
        // Only a purely vertical mover has its x snapped to the column grid, which keeps it
        // centred in its lane; any other mover takes x as given.
        if (ySpeed != 0 && xSpeed == 0) {
            setXCol(x);
        } else {
            this.x = x;
        }
    }

    @Override
    public void setY(int y) {
        // Only a purely horizontal mover has its y snapped to the row grid.
        if (xSpeed != 0 && ySpeed == 0) {
            setYRow(y);
        } else {
            this.y = y;
        }
    }

    protected void setXCol(int tX) {
        x = getXCol(tX)
                - getWidth() / 2;
    }

    /**
     * Adding half a tile before the integer division picks the nearest column. With tiles 40 wide
     * and gaps of 10, the pitch is 50; tX 70 gives (70+20)/50 = 1 and returns 55, and setXCol then
     * places x at 55 minus half the sprite width.
     */
    protected int getXCol(int tX) {
        int divX = (tX + gameView.getWidthTiles() / 2)
                / (gameView.getWidthBetweenTiles() + gameView.getWidthTiles());
        return (gameView.getWidthBetweenTiles() + gameView.getWidthTiles())
                * divX + gameView.getWidthBetweenTiles() / 2;
    }

    /**
     * Works the same way as getXCol on rows, but measures from hMin, so the first row lies half a
     * gap below hMin.
     */
    protected int getYRow(int tY) {
        int divY = (tY + gameView.getHeightTiles() / 2 - GameView.gethMin())
                / (gameView.getHeightBetweenTiles() + gameView.getHeightTiles());
        return (gameView.getHeightBetweenTiles() + gameView.getHeightTiles())
                * divY + GameView.gethMin() + gameView.getHeightBetweenTiles() / 2;
    }

    protected void setYRow(int tY) {
        y = getYRow(tY)
                - getHeight() / 2;
    }

    public void setxSpeed(float speed) {
        // A non-zero x speed set while y is moving zeroes y, so these setters never leave both
        // axes moving. Setting 0 leaves the other axis alone.
        this.xSpeed = speed;
        if (ySpeed != 0 && this.xSpeed != 0) {
            this.ySpeed = 0;
        }
    }

    public void setySpeed(float speed) {
        this.ySpeed = speed;
        if (xSpeed != 0 && this.ySpeed != 0) {
            this.xSpeed = 0;
        }
    }

    public float getxSpeed() {
        return this.xSpeed;
    }

    public float getySpeed() {
        return this.ySpeed;
    }

    private void init() {
        // maxSpeed is still 0 here, so getMaxSpeed computes the base value from the view height.
        maxSpeed = getMaxSpeed();
        minSpeed = getMaxSpeed() / 2;
        // The width and height of sprite
        width = bmp.getWidth() / BMP_COLUMNS;
        height = bmp.getHeight() / BMP_ROWS;
        // Keep the original bitmap so restoreBmp() can bring it back
        bmpOrg = bmp;
    }

    private float rndSpeed() {
        float retorno = 0;
        Random rnd = new Random();
        retorno = rnd.nextFloat() * maxSpeed * 2 - maxSpeed;
        return (float) (retorno * Math.sin(Math.PI / 2));
    }

    @Override
    public void update() {
        // The rounded position passes through setX/setY, which snap the cross axis. The frame then
        // cycles 0, 1, 2 across the sheet columns.
        setX(Math.round(x + xSpeed));
        setY(Math.round(y + ySpeed));
        // update the sprite frame
        currentFrame = (++currentFrame) % BMP_COLUMNS;
    }

    /**
     * Returns EXTRA_DISABLE when there is no extra.
     */
    public int getTypeExtra() {
        return extraSprite != null ? extraSprite.getType() : ExtraSprite.EXTRA_DISABLE;
    }

    public ExtraSprite getExtraSprite() {
        return extraSprite;
    }

    public void setExtraSprite(ExtraSprite extra) {
        // Any non-null extra adds 500 to the score and is handed to addTemp before its effect
        // starts. An unknown type only clears the current extra, yet it is still stored.
        if (extra != null) {
            this.gameView.incScore(500);
            this.gameView.addTemp(extra);

            int typeExtra = extra.getType();
            switch (typeExtra) {
                case ExtraSprite.EXTRA_SPEED:
                    // Aumentar la velocidad
                    enableExtraSpeed();
                    break;
                case ExtraSprite.EXTRA_STOPTIME:
                    // Congela los malos
                    enableExtraStoptime();
                    break;
                case ExtraSprite.EXTRA_GHOST:
                    // Atraviesa sprites
                    enableExtraGhost();
                    break;
                case ExtraSprite.EXTRA_PUNK:
                    enableExtraPunk();
                    break;
                default:
                    disableExtras();
                    break;
            }
            // Stored only after the switch, because each case calls disableExtras(), which undoes
            // and forgets the previous extra.
            this.extraSprite = extra;
        } else {
            disableExtras();
        }
    }

    public void disableExtras() {
        // Does nothing when no extra is held, so every enable method can call it first without a
        // check.
        if (this.extraSprite != null) {
            int typeExtra = extraSprite.getType();

            switch (typeExtra) {
                case ExtraSprite.EXTRA_SPEED:
                    disableExtraSpeed();
                    break;
                case ExtraSprite.EXTRA_STOPTIME:
                    disableExtraStoptime();
                    break;
                case ExtraSprite.EXTRA_GHOST:
                    disableExtraGhost();
                    break;
                case ExtraSprite.EXTRA_PUNK:
                    disableExtraPunk();
                    break;
                default:
                    break;
            }
            this.extraSprite = null;
        }
    }

    /*****
     Methods used by setExtraSprite and disableExtras
     *****/

    private void disableExtraPunk() {
        this.restoreBmp();
    }

    private void enableExtraPunk() {
        this.disableExtras();
        this.setBmp(
                gameView.getBitmapScaledResource(R.drawable.punk_santa,
                        4, 3)
        );
    }

    private void disableExtraGhost() {
        this.restoreBmp();
    }

    private void enableExtraGhost() {
        this.disableExtras();
        this.setBmp(
                gameView.getBitmapScaledResource(R.drawable.ghost,
                        4, 3)
        );
    }

    private void disableExtraStoptime() {
        gameView.restoreBadsSpritesBitmap();
    }

    private void enableExtraStoptime() {
        this.disableExtras();
        // Asks the view to give BADS sprites the ice bitmap; disableExtraStoptime asks the view to
        // restore them.
        gameView.changeSpritesBitmap(BADS, R.drawable.lobo_ice);
    }

    private void disableExtraSpeed() {
        // Undoes enableExtraSpeed by dividing by 1.5 and rounding. Whole speeds come back exactly,
        // but 2.4 becomes 4 and returns as 3.
        this.xSpeed = Math.round(xSpeed / 1.5);
        this.ySpeed = Math.round(ySpeed / 1.5);
        maxSpeed = Math.round(maxSpeed / 1.5);
    }

    private void enableExtraSpeed() {
        this.disableExtras();

        // disableExtras has already reset any earlier boost, so getMaxSpeed returns the unboosted,
        // non-zero maxSpeed. For example, 18 becomes 27, and an x speed of 18 becomes 27.
        maxSpeed = Math.round(getMaxSpeed() * 1.5);
        this.xSpeed = Math.round(xSpeed * 1.5);
        this.ySpeed = Math.round(ySpeed * 1.5);
    }

    @Override
    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
        // The frame size is recomputed from each new bitmap, so a replacement sheet must keep the
        // 3-by-4 layout for the source rectangles in onDraw to line up.
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;
    }

    @Override
    public Bitmap getBmp() {
        return this.bmp;
    }

    public void restoreBmp() {
        this.setBmp(bmpOrg);
    }

    public float getMaxSpeed() {
        // Computed once from the view height by difficulty and cached. A view 1080 px tall gives
        // 24 on PESADILLA and 18 on the lowest setting. A view shorter than the divisor gives 0,
        // so the value is recomputed on every call.
        if (maxSpeed == 0) {
            long lSpeed = 0;
            if (gameView.getDificultad() == GameView.DIFICULTAD_PESADILLA) {
                lSpeed = gameView.getHeight() / 45;
            } else if (gameView.getDificultad() == GameView.DIFICULTAD_DIFICIL) {
                lSpeed = gameView.getHeight() / 50;
            } else if (gameView.getDificultad() == GameView.DIFICULTAD_MEDIA) {
                lSpeed = gameView.getHeight() / 55;
            } else {
                lSpeed = gameView.getHeight() / 60;
            }
            maxSpeed = lSpeed;
        }
        return maxSpeed;
    }

    /**
     * Reverses speed away from spr. A ghost (EXTRA_GHOST) never bounces.
     */
    public void revotar(MoveSprite spr) {
        if (getTypeExtra() != ExtraSprite.EXTRA_GHOST)
        {
            // Vectors point from this sprite's centre to spr's centre.
            int distX = spr.getCenterX() - this.getCenterX();
            int distY = spr.getCenterY() - this.getCenterY();

            Rect sprBounds = spr.getBounds();
            // Compares the slope of the centre line with the slope of spr's own diagonal. A zero
            // width or a zero distX gives 5000, a steep slope that selects the vertical case.
            float sprTang = (sprBounds.width() != 0 ? (float) sprBounds.height() / (float) sprBounds.width() : 5000);
            float sprMinTang = (float) sprBounds.height() / (float) (2 * sprBounds.width());
            float sprMaxTang = 2 * ((float) sprBounds.height()) / (float) sprBounds.width();
            float tang = (distX != 0 ? Math.abs((float) distY / (float) distX) : 5000);
            //Se ha chocado de lado
            if ((sprMinTang < tang) && (tang < sprMaxTang)) {
                if (((distY > 0) && (this.ySpeed > 0)) || ((distY < 0) && (this.ySpeed < 0))) {
                    this.ySpeed = -this.ySpeed;
                }
                if (((distX > 0) && (this.xSpeed > 0)) || ((distX < 0) && (this.xSpeed < 0))) {
                    this.xSpeed = -this.xSpeed;
                }
            } else {
                // A steeper-than-diagonal hit flips y, otherwise x flips. With spr 40 by 40, distX
                // 30 and distY 5 give slope 0.17, so xSpeed reverses.
                if (tang > sprTang) {
                    this.ySpeed = -this.ySpeed;
                } else {
                    this.xSpeed = -this.xSpeed;
                }
            }
        }
    }

    @Override
    public double distance(double EndX, double EndY) {
        // Measures from the sprite's centre, not its top-left corner.
        return Math.hypot(getCenterX() - EndX, getCenterY() - EndY);
    }

    public double distance(MoveSprite spr) {
        return Math.hypot(getCenterX() - spr.getCenterX(), getCenterY() - spr.getCenterY());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // where to draw the sprite
        int srcX = currentFrame * width;
        // The column is the animation frame and the row comes from the movement direction.
        int srcY = getAnimationRow() * height;
        Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
        Rect dst = new Rect(x, y, x + getWidth(), y + getHeight());
        if (getTypeExtra() == ExtraSprite.EXTRA_SPEED) {
            //Draw the steles
            //When collide, I bounces and change direction, so...
            if (this.getDirection() != UP) {
                drawSteles(src, canvas);
                canvas.drawBitmap(bmp, src, dst, null);
            } else {
                canvas.drawBitmap(bmp, src, dst, null);
                drawSteles(src, canvas);
            }
        } else {
            canvas.drawBitmap(bmp, src, dst, null);
        }
    }

    private void drawSteles(Rect src, Canvas canvas) {
        //Steles factor to my last x-y
        //Increase size (up to down)
        int[] factSpeed = {4, 2};
        float[] factSize = {0.5f, 0.8f};
        // Index 0 is the farther trail: 4 ticks behind, half size and alpha 100. Index 1 is 2
        // ticks behind, 0.8 size and alpha 150. Moving up reverses the painting order.
        int[] factAlpha = {100, 150};

        //Solo porque al rebotar necesito que la estela pòr detrás… revisar lógica
        if (this.getDirection() != UP) {
            for (int i = 0; i < factSpeed.length; i++) {
                drawStele(src, factSpeed[i], factSize[i], factAlpha[i], canvas);
            }
        } else {
            for (int i = (factSpeed.length - 1); i >= 0; i--) {
                drawStele(src, factSpeed[i], factSize[i], factAlpha[i], canvas);
            }
        }
    }

    private void drawStele(Rect src, int factSpeed, float factSize, int factAlpha, Canvas canvas) {
        // Centred the given number of ticks back along the speed: xSpeed 27 with factor 4 puts it
        // 108 px behind the centre. It reuses the current frame.
        int xDst = Math.round(getCenterX() - factSpeed * this.xSpeed);
        int yDst = Math.round(getCenterY() - factSpeed * this.ySpeed);
        int dstW = Math.round(width * factSize);
        int dstH = Math.round(height * factSize);
        Paint p = gameView.createPaint();
        p.setAlpha(factAlpha);
        Rect dst = new Rect(xDst - dstW / 2, yDst - dstH / 2, xDst + dstW / 2, yDst + dstH / 2);
        canvas.drawBitmap(bmp, src, dst, p);
    }

    // Get the row of bitmap.png to draw for this animation
    protected int getAnimationRow() {
        // atan2 in quarter turns plus 2 rounds to 0 for left, 1 for up, 2 for right or no motion,
        // and 3 for down. Left gives atan2 = π, which becomes 4 and wraps to 0.
        double dirDouble = (Math.atan2(ySpeed, xSpeed) / (Math.PI / 2) + 2);
        int direction = (int) Math.round(dirDouble) % BMP_ROWS;

        return DIRECTION_TO_ANIMATION_MAP[direction];
    }

    private int getDirection() {
        double dirDouble = (Math.atan2(ySpeed, xSpeed) / (Math.PI / 2) + 2);
        return (int) Math.round(dirDouble) % BMP_ROWS;
    }

    @Override
    public boolean isCollision(float x2, float y2) {
        //If Extra not Ghost, check collision
        return ((getTypeExtra() != ExtraSprite.EXTRA_GHOST) && (x2 > x && x2 < x + width && y2 > y && y2 < y + height));
    }

    @Override
    public boolean isCollision(Rect bounds) {
        Rect sprBounds = getBounds();
        //Si es fantasma no se considera que haya colisión
        return ((getTypeExtra() != ExtraSprite.EXTRA_GHOST) && sprBounds.intersect(bounds));
    }

    /**
     * GOODS is good and BADS is bad; any other type is neither.
     */
    public boolean isGood() {
        return type == GOODS;
    }

    public boolean isBad() {
        return type == BADS;
    }
}
