/*
 * Keeps one shared set of game sounds: short effects in a SoundPool, looped background music in a
 * MediaPlayer, all held in static fields. getInstance(Context) must run first, since it builds the
 * pool, gets the AudioManager and preloads the effects; the play and stop methods read those
 * fields directly. The state value decides what may play: playSound checks it for effects and
 * playMusic checks it for music. cleanup frees the pool and the player and clears the instance, so
 * the next getInstance(Context) rebuilds everything.
 */
package net.garlelia.android.ohwolvesxmas;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SoundManager { 
	/**
	 * SONIDO_SI lets both effects and music play, MUSICA_NO lets only effects play, and SONIDO_NO
	 * blocks both, as playSound and playMusic test them.
	 */
	public static final int SONIDO_SI = 0;
	public static final int MUSICA_NO = 1;
	public static final int SONIDO_NO = 2;
	
	private static SoundManager _instance;
    private static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager  mAudioManager;
    private static Context mContext;
    private static MediaPlayer _mp;
    
    /**
     * Starts at MUSICA_NO, so effects play but playMusic does nothing until the state becomes
     * SONIDO_SI.
     */
    private static int state=MUSICA_NO;
    public static int getState() {
		return state;
	}
	public static void setState(int st) {
		state = st;
	}

	private SoundManager() {
	}

    /**
     * Only the first call uses the context; later calls return the existing instance and ignore
     * the argument.
     */
    public static synchronized SoundManager getInstance(Context theContext) {
    	Log.d("SoundManager","getInstance");
    	if(_instance == null) {
    		_instance = new SoundManager() ;
    		initSounds(theContext); 
        	loadSounds();
    	}
        return _instance;
    }
    /**
     * Returns null before the first getInstance(Context) call and again after cleanup.
     */
    public static synchronized SoundManager getInstance() {
    	Log.d("SoundManager","getInstance");
        return _instance;
    }
    private static void initSounds(Context theContext){
    	Log.d("SoundManager","initSounds");
    	mContext = theContext;
        // Allows up to 16 effects to sound at once on the music stream.
        mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    /**
     * Stores the pool's load id under the caller's key, replacing any earlier entry with that key.
     */
    public static void addSound(int id,int SoundID){
            mSoundPoolMap.put(id, mSoundPool.load(mContext, SoundID, 1));
    }
    private static void loadSounds() {
    	Log.d("SoundManager","loadSounds");
    	// Each key is the raw resource id itself, so playSound(R.raw.coin) finds its entry without
    	// a separate lookup table.
    	mSoundPoolMap.put(R.raw.oow, mSoundPool.load(mContext, R.raw.oow, 1));
    	mSoundPoolMap.put(R.raw.applause, mSoundPool.load(mContext, R.raw.applause, 1));
    	mSoundPoolMap.put(R.raw.wolf, mSoundPool.load(mContext, R.raw.wolf, 1));
    	mSoundPoolMap.put(R.raw.explosion, mSoundPool.load(mContext, R.raw.explosion, 1));
    	mSoundPoolMap.put(R.raw.ghost, mSoundPool.load(mContext, R.raw.ghost, 1));
    	mSoundPoolMap.put(R.raw.clock_tick, mSoundPool.load(mContext, R.raw.clock_tick, 1));
    	mSoundPoolMap.put(R.raw.guitar_loop, mSoundPool.load(mContext, R.raw.guitar_loop, 1));
    	mSoundPoolMap.put(R.raw.punch, mSoundPool.load(mContext, R.raw.punch, 1));
    	mSoundPoolMap.put(R.raw.thunder, mSoundPool.load(mContext, R.raw.thunder, 1));
    	mSoundPoolMap.put(R.raw.click, mSoundPool.load(mContext, R.raw.click, 1));
    	mSoundPoolMap.put(R.raw.eat, mSoundPool.load(mContext, R.raw.eat, 1));
    	mSoundPoolMap.put(R.raw.key, mSoundPool.load(mContext, R.raw.key, 1));
    	mSoundPoolMap.put(R.raw.door_close, mSoundPool.load(mContext, R.raw.door_close, 1));
    	mSoundPoolMap.put(R.raw.wind, mSoundPool.load(mContext, R.raw.wind, 1));
    	mSoundPoolMap.put(R.raw.error, mSoundPool.load(mContext, R.raw.error, 1));
    	mSoundPoolMap.put(R.raw.coin, mSoundPool.load(mContext, R.raw.coin, 1));
    	mSoundPoolMap.put(R.raw.open_chest, mSoundPool.load(mContext, R.raw.open_chest, 1));
    	mSoundPoolMap.put(R.raw.happy, mSoundPool.load(mContext, R.raw.happy, 1));
    	mSoundPoolMap.put(R.raw.fanfare, mSoundPool.load(mContext, R.raw.fanfare, 1));
    	mSoundPoolMap.put(R.raw.evil_laugh, mSoundPool.load(mContext, R.raw.evil_laugh, 1));
    	mSoundPoolMap.put(R.raw.bells_xmas, mSoundPool.load(mContext, R.raw.bells_xmas, 1));
    	mSoundPoolMap.put(R.raw.desenvelop, mSoundPool.load(mContext, R.raw.desenvelop, 1));
    	mSoundPoolMap.put(R.raw.pop, mSoundPool.load(mContext, R.raw.pop, 1));
    }

    public static void playSound(int id, float speed) {
    	if(state==SONIDO_SI || state==MUSICA_NO) {
	        // Volume is the music stream's current level over its maximum; for example, level 5 of
	        // 15 gives 0.333 for both channels.
	        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        Integer sound = mSoundPoolMap.get(id);
	        // A resource that was not preloaded is loaded on first use and cached, so later calls
	        // reuse the same pool id.
	        if(sound==null) {
	        	sound = mSoundPool.load(mContext, id, 1);
	        	mSoundPoolMap.put(id, sound);
	        }
	        // Priority 1, loop 0 plays the effect once, and speed sets the playback rate (1.0 is
	        // normal).
	        mSoundPool.play(sound, streamVolume, streamVolume, 1, 0, speed);
    	}
    }
    public static void playSound(int id) {
    	playSound(id, 1.0f);
    }
    
   public static void playMusic(){
    	// The player is created even when music is off, so later calls reuse it rather than
    	// recreating it.
    	if (_mp==null) _mp = MediaPlayer.create(mContext, R.raw.jungle_xmas);
		// The isPlaying check keeps a second call from restarting music that is already running.
		if (state==SONIDO_SI && !_mp.isPlaying()){ 
			_mp.setLooping(true);
			_mp.start(); 
		}
    }
    public static void pauseMusic(){
    	if (_mp!=null && _mp.isPlaying()){
			_mp.pause(); 
		}
    }
    public static void stopSound(int id) {
    	if(mSoundPoolMap!=null && mSoundPoolMap.get(id)!=null){
    		mSoundPool.stop(mSoundPoolMap.get(id));
    	}
    }
    public static void stopAllSound(){
    	if (mSoundPoolMap!=null){
    		Collection<Integer> colect = mSoundPoolMap.values();
			Iterator<Integer> iter = colect.iterator();
			while (iter.hasNext()) {
				Integer sound = iter.next();
				mSoundPool.stop(sound);
			}
    	}
    	// Also pauses the music, so after this call neither effects nor music are sounding.
    	pauseMusic();
    }
    public static void cleanup() {
    	Log.d("SoundManager","cleanup");
    	if(mSoundPool!=null){
    		mSoundPool.release();
    		mSoundPool=null;
    	}
		// The map is only cleared, not set to null, so stopSound and stopAllSound still pass their
		// null checks afterwards and simply find no entries.
		if(mSoundPoolMap!=null)	mSoundPoolMap.clear();
		if(mAudioManager!=null) mAudioManager.unloadSoundEffects();
		if(_mp!=null) _mp.release();
		// Clearing the instance makes the next getInstance(Context) run initSounds and loadSounds
		// again.
		_instance = null;
		_mp = null;
	}
}
