/*
 * Toggle with several states that shows one bitmap per option. Each enabled click advances to the
 * next option and passes its index to a game-view setter chosen by the type.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

public class MySwitchButton extends MyButton {

    /**
     * These type codes share numbers with MyButton's (SONIDO and START are both 1), but this
     * class's own onClick switch reads them.
     */
    public static final int SONIDO = 1;
    public static final int IDIOMA = 2;
    public static final int DIFICULTAD = 3;
    public static final int DIFICULTAD_SCORES = 4;
    public static final int GAMEMODE_SCORES = 5;
    public static final int BACKGROUND = 6;

    /**
     * Indexed by valor. Position and size come from bitmap 1, which goes to the superclass, so the
     * list needs at least two entries, all drawn into that size.
     */
    private List<Bitmap> bmps;

    public MySwitchButton(GameView gameView,
                          float x, float y,
                          List<Bitmap> bmps, int type, int valor) {
        super(gameView, x, y, bmps.get(1), type);
        this.bmps = bmps;
        this.valor = valor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        update();

        Rect src = new Rect(0, 0,
                bmps.get(valor).getWidth(), bmps.get(valor).getHeight());
        Rect dst = new Rect(
                Math.round(x),
                Math.round(y),
                Math.round(x + getWidth()),
                Math.round(y + getHeight())
        );
        if (gameView != null) {
            // Unlike MyButton, nothing is drawn when the view is null.
            gameView.drawBitmapDrawable(canvas, bmps.get(valor), dst);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void onClick() {
        if (isEnable()) {
            // Wraps to the first option: with three bitmaps, valor 2 becomes 0. The new index is
            // what reaches the setter.
            valor = ++valor % bmps.size();
            SoundManager.playSound(R.raw.click);
            switch (getType()) {
                case SONIDO:
                    gameView.setSonido(valor);
                    break;
                case IDIOMA:
                    gameView.setIdioma(valor);
                    break;
                case DIFICULTAD:
                    gameView.setDificultad(valor);
                    break;
                case DIFICULTAD_SCORES:
                    gameView.setDificultadScores(valor);
                    break;
                case GAMEMODE_SCORES:
                    gameView.setGameModeScores(valor);
                    break;
                case BACKGROUND:
                    gameView.setFondo(valor);
                    break;
                default:
                    break;
            }
        } else {
            SoundManager.playSound(R.raw.error);
        }
    }

    @Override
    public boolean isCollision(float x2, float y2) {
        return x2 > x && x2 < x + getWidth() && y2 > y && y2 < y + getHeight();
    }

}
