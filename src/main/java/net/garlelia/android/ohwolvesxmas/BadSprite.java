/*
 * Moves an enemy sprite along one axis at a time at maxSpeed. It picks a new axis and direction at
 * the screen borders and, by chance, inside rectangles reported by gameView.isInCorner. Each
 * update sets xSpeed and ySpeed first and only then calls MoveSprite.update, so a turn takes
 * effect on the same tick. Both constructors start the enemy on a horizontal heading.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class BadSprite extends MoveSprite {

    /**
     * Set after a random turn at an intersection, so the next qualifying check clears it instead
     * of turning again and two intersection turns never happen in a row.
     */
    private boolean chgSpeed = false;

    public BadSprite(GameView gameView, Bitmap bmp) {
        super(gameView, bmp, BADS);
        speedH();
    }

    public BadSprite(GameView gameView, Bitmap bmp, int x, int y) {
        super(gameView, bmp, BADS, x, y);
        speedH();
    }

    /**
     * The method called to draw
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Takes the cell of width by height pixels at column currentFrame and row
        // getAnimationRow() from the sheet, and draws it scaled into the getWidth() by getHeight()
        // box at x, y.
        int srcX = currentFrame * width;
        int srcY = getAnimationRow() * height;
        Rect src = new Rect(srcX, srcY, width + srcX, height + srcY);
        Rect dst = new Rect(x, y, x + getWidth(), y + getHeight());
        canvas.drawBitmap(bmp, src, dst, null);
    }

    /**
     * The method that handles moving the enemy.
     */
    @Override
    public void update() {
        // Side borders are checked before top and bottom. Hitting a side while moving sideways
        // switches to vertical movement, and hitting the top or bottom while moving vertically
        // switches to horizontal. Only away from borders can an intersection cause a turn.
        if (collitionBorderH()) {
            if (xSpeed != 0) {
                speedV();
            }
        } else {
            if (collitionBorderV()) {
                if (ySpeed != 0) {
                    speedH();
                }
            } else {
                speedHOrV();
            }
        }
        // Gives a stopped enemy another chance to pick a heading before the speeds are applied.
        if (xSpeed == 0 && ySpeed == 0) {
            speedHOrV();
        }
        super.update();
    }

    boolean collitionBorderH() {
        // True when one more step of xSpeed would carry the sprite past the right edge of the view
        // or left of zero.
        return (x > (gameView.getWidth() - getWidth() - xSpeed) || x + xSpeed < 0);
    }

    boolean collitionBorderV() {
        return (y > (gameView.getHeight() - getHeight() - ySpeed) || y + ySpeed < GameView.gethMin());
    }

    private void speedHOrV() {
        Rect auxRect = gameView.isInCorner(this);
        if (auxRect == null) {
            if (xSpeed == 0) {
                setX(getX());
            } else {
                if (ySpeed == 0) {
                    setY(getY());
                }
            }
        }
        // Acts only when the rectangle differs from the one stored in rIntersection, or when the
        // sprite is stationary, so staying inside one rectangle while moving does not repeat the
        // decision.
        if (rIntersection == null || !rIntersection.equals(auxRect) || ((xSpeed == 0) && (ySpeed == 0))) {
            rIntersection = auxRect;
            int cX = getCenterX();
            int cY = getCenterY();
            boolean mitadInterseccion = false;

            if (rIntersection != null) {
                int cXRect = rIntersection.centerX();
                int cYRect = rIntersection.centerY();

                // mitadInterseccion is set while the sprite's center has not yet passed the
                // rectangle's center in its direction of travel. For example, moving right with
                // center x 40 and a rectangle center of 50 qualifies, but a center of 60 does not.
                if (xSpeed > 0) {
                    if (cX < cXRect) {
                        mitadInterseccion = true;
                    }
                }
                if (xSpeed < 0) {
                    if (cX > cXRect) {
                        mitadInterseccion = true;
                    }
                }
                if (ySpeed > 0) {
                    if (cY < cYRect) {
                        mitadInterseccion = true;
                    }
                }
                if (ySpeed < 0) {
                    if (cY > cYRect) {
                        mitadInterseccion = true;
                    }
                }
                if ((xSpeed == 0) && (ySpeed == 0)) {
                    mitadInterseccion = true;
                }
                if (mitadInterseccion) {
                    // Values 0 to 49 turn the sprite onto the other axis unless the last decision
                    // was already a turn; any outcome without a turn clears chgSpeed.
                    if (new Random().nextInt(100) < 50) {
                        if (!chgSpeed) {
                            if (xSpeed != 0) {
                                speedV();
                            } else {
                                speedH();
                            }
                            chgSpeed = true;
                        } else {
                            chgSpeed = false;
                        }
                    } else {
                        chgSpeed = false;
                    }
                }
            }
        }
    }

    private void speedH() {
        // Within one sprite width of the left edge it must go right and past the right limit it
        // must go left. Otherwise it goes right for nextInt values 51 to 99, which is 49 chances
        // in 100.
        if (x < getWidth()) {
            xSpeed = maxSpeed;
            ySpeed = 0;
        } else {
            if (x > (gameView.getWidth() - getWidth())) {
                xSpeed = -maxSpeed;
                ySpeed = 0;
            } else {
                if (new Random().nextInt(100) > 50) {
                    xSpeed = maxSpeed;
                    ySpeed = 0;
                } else {
                    xSpeed = -maxSpeed;
                    ySpeed = 0;
                }
            }
        }
    }

    private void speedV() {
        // Mirrors speedH vertically, with the top limit measured from GameView.gethMin().
        if (y < GameView.gethMin() + getHeight()) {
            xSpeed = 0;
            ySpeed = maxSpeed;
        } else {
            if (y > (gameView.getHeight() - getHeight())) {
                xSpeed = 0;
                ySpeed = -maxSpeed;
            } else {
                if (new Random().nextInt(100) > 50) {
                    ySpeed = maxSpeed;
                    xSpeed = 0;
                } else {
                    ySpeed = -maxSpeed;
                    xSpeed = 0;
                }
            }
        }
    }
}
