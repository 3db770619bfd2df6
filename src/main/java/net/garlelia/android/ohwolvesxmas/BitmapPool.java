/*
 * Keeps one lazily created instance and a static map from resource id to a bitmap decoded through
 * the GameView's resources and resized by its scale correction. getInstance must run before the
 * static lookups, because they use the map and view set in the constructor. Lookups rebuild
 * missing or recycled entries, and putBitmapInPool recycles whatever bitmap it replaces. The file
 * and resource decoders reduce large images by powers of two using a bounds-only first pass.
 */
package net.garlelia.android.ohwolvesxmas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Cache of scaled bitmaps keyed by resource id
 * 
 */
public class BitmapPool {

    /**
     * Created once in the constructor, so every static method depends on getInstance having been
     * called first.
     */
    static private HashMap<Integer, Bitmap> bitmapPool;
    static private GameView gameView;
    private static BitmapPool _instance = null;

    private BitmapPool(GameView gv) {
        gameView = gv;
        bitmapPool = new HashMap<Integer, Bitmap>();
    }

    /**
     * Only the GameView from the first call is kept; later arguments are ignored.
     */
    static public synchronized BitmapPool getInstance(GameView gv) {
        if (_instance == null) {
            _instance = new BitmapPool(gv);
        }
        return _instance;
    }

    static public void clear() {
        // Does nothing while the view reports it is loading; after clearing, it tells the view
        // that its images must be preloaded again.
        if (bitmapPool != null && !gameView.isLoading()) {
            bitmapPool.clear();
            System.gc();
            gameView.setPreloadImages(false);
        }
    }

    static public Bitmap getNewBitmapInPool(int resource) {
        // Always decodes and scales afresh, even when the pool already holds this resource.
        Bitmap bmp = getScaledBitmapResource(resource);
        bitmapPool.put(resource, bmp);
        return bmp;
    }

    // Method to obtain bitmap from pool or create and add it if it isn't
    // present
    static public Bitmap getBitmapInPool(int resource) {
        Bitmap bmp = bitmapPool.get(resource);
        // A recycled bitmap can no longer be drawn, so it is treated like a missing entry and
        // rebuilt.
        if (bmp == null || bmp.isRecycled()) {
            bmp = getScaledBitmapResource(resource);
            putBitmapInPool(resource, bmp);
        }
        return bmp;
    }

    // Method to obtain bitmap from pool or create and add it if it isn't
    // present; scaled so its size divides into the given rows and columns
    static public Bitmap getBitmapInPool(int resource, int rows, int cols) {
        // rows and cols only matter when the bitmap is rebuilt here; a cached entry is returned
        // whatever its size.
        Bitmap bmp = bitmapPool.get(resource);
        if (bmp == null || bmp.isRecycled()) {
            bmp = getScaledBitmapResource(resource, rows, cols);
            putBitmapInPool(resource, bmp);
        }
        return bmp;
    }

    static public void putBitmapInPool(int resource, Bitmap bmp) {
        Bitmap bmpAux = bitmapPool.get(resource);
        // The replaced bitmap is recycled to free its pixel memory, so callers must stop drawing
        // it.
        if (bmpAux != null) {
            bmpAux.recycle();
            if (!gameView.isLoading()) {
                System.gc();
            }
        }
        bitmapPool.put(resource, bmp);
    }


    /**
     * Método para la carga de imagenes de archivos, reducidas por potencias
     * de dos.
     * 
     * @param f
     *            Fichero de la imagen
     * @return Mapa de bits a representar
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image bounds, so no pixels are allocated before the
            // sample size is known.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Doubles the sample size while both halved sides stay at 70 or more. A 400x300 file
            // goes to 200x150, then 100x75, stops because 50 is below 70, and decodes with
            // inSampleSize 4.
            while (true) {
                if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    public static Bitmap decodeResource_OLD(int resource) {
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(gameView.getResources(), resource, o);
        // The target is the full width times the scale correction, and both sides are halved only
        // while they stay at or above it.
        final int REQUIRED_SIZE = Math.round(o.outWidth * gameView.getScaleCorrection());
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeResource(gameView.getResources(), resource, o2);
    }

    public static Bitmap getBitmapResource(int resource) {
        return BitmapFactory.decodeResource(gameView.getResources(), resource);
    }

    /**
     * Método para la carga de imágenes desde los recursos de la aplicación con
     * redimensión a la resolución del dispositivo.
     * 
     * @param resource
     *            Id del recurso
     * @return El bitmap
     */
    private static Bitmap getScaledBitmapResource(int resource) {
        Bitmap bmp = BitmapFactory.decodeResource(gameView.getResources(), resource);
        return createScaledBitmap(bmp);
    }

    private static Bitmap createScaledBitmap(Bitmap bmp) {
        Bitmap bmpScaled;
        // Bitmaps that, after the scale correction, stay under three quarters of the view in both
        // directions keep their proportions. Larger ones are stretched to the full view width,
        // with only the height scaled by the correction.
        int bmpHeight = (int) (bmp.getHeight() * gameView.getScaleCorrection());
        int bmpWidth = (int) (bmp.getWidth() * gameView.getScaleCorrection());
        int gameHeight = gameView.getHeight();
        int gameWidth = gameView.getWidth();

        if ((bmpHeight < ((gameHeight * 0.75)) && (bmpWidth < (gameWidth * 0.75)))) {
            bmpScaled = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * gameView.getScaleCorrection()), Math.round(bmp.getHeight()
                    * gameView.getScaleCorrection()), false);
        } else {
            bmpScaled = Bitmap.createScaledBitmap(bmp, gameView.getWidth(), Math.round(bmp.getHeight() * gameView.getScaleCorrection()), false);
        }
        return bmpScaled;
    }

    private static Bitmap getScaledBitmapResource(int resource, int rows, int cols) {
        Bitmap bmp = BitmapFactory.decodeResource(gameView.getResources(), resource);
        return createScaledBitmap(bmp, rows, cols);
    }

    private static Bitmap createScaledBitmap(Bitmap bmp, int rows, int cols) {
        // Rounds each scaled side to a multiple of the grid size, so every cell of a rows by cols
        // sheet has a whole-pixel size.
        int width = Math.round(bmp.getWidth() * gameView.getScaleCorrection());
        int height = Math.round(bmp.getHeight() * gameView.getScaleCorrection());

        width = nextDiv(width, cols);
        height = nextDiv(height, rows);

        return Bitmap.createScaledBitmap(bmp, width, height, false);
    }

    // Rounds valor to the nearest multiple of divisor
    private static int nextDiv(int valor, int divisor) {
        // Rounds to the nearest multiple, with an exact half going down. For divisor 4, 103
        // (25.75) becomes 104, 101 (25.25) becomes 100 and 102 (25.5) becomes 100.
        int resultado = valor;
        if (resultado % divisor != 0) {
            float div = (float) resultado / (float) divisor;
            int intDiv = resultado / divisor;
            if ((div - intDiv) > 0.5) {
                while (resultado % divisor != 0) {
                    resultado++;
                }
            } else {
                while (resultado % divisor != 0) {
                    resultado--;
                }
            }
        }
        return resultado;
    }
}
