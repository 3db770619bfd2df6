/*
 * Level-selection button drawn as a plain bitmap, with its level number and a score string painted
 * over it.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class MyLevelButton extends MyButton {

    private String score = "";

    public MyLevelButton(GameView gameView,
                         float x, float y,
                         Bitmap bmp, int type) {
        // false makes the superclass onDraw copy the bitmap straight onto the canvas.
        super(gameView, x, y, bmp, type, false);
    }

    public MyLevelButton(GameView gameView,
                         float x, float y,
                         Bitmap bmp, int type,
                         int valor,
                         String score) {
        super(gameView, x, y, bmp, type, false);
        this.valor = valor;
        this.score = score;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = gameView.createPaint();
        // The level number's text baseline sits at the button's top-left corner.
        canvas.drawText("" + this.valor,
                this.x,
                this.y,
                p);
        // The score is centred horizontally using widthText, with its baseline at 95% of the
        // button height.
        canvas.drawText(
                this.score,
                this.x + this.getWidth() / 2 - gameView.widthText(this.score, p) / 2.0f,
                Math.round(this.y + this.getHeight() * 0.95),
                p);
    }
}
