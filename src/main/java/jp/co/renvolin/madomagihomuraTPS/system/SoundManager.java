/*
 * Plays game audio on four independent tracks (BGM, sound effects, gunshots and voice), with one
 * MediaPlayer per track. Callers only record a request through playSound. A background
 * SoundThread, created by init, calls run about every 50 ms. run loads the raw resource named by
 * the track prefix and sound number, applies the track's volume and starts it. A per-track
 * completion listener restarts looping sounds, and BGM restarts at its loop point. suspend
 * releases the players and ends the thread. resume starts a new thread and requests the looping
 * BGM again. init must run first because it creates the listeners and the thread.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * サウンド管理クラス.
 */
public class SoundManager {
	/**
	 * Track ids index every per-track array and trackFileName, so the prefixes must stay in this
	 * order and TRACK_MAX must equal the number of tracks.
	 */
	public static final int TRACK_BGM = 0;
	public static final int TRACK_SE = 1;
	public static final int TRACK_GUN = 2;
	public static final int TRACK_VOICE = 3;
	public static final int TRACK_MAX = 4;
	
	public static final int BGM1 = 0;
	public static final int BGM2 = 1;
	public static final int BGM3 = 2;
	public static final int BGM4 = 3;
	public static final int BGM5 = 4;
	public static final int BGM6 = 5;
	
	public static final int SE_OK = 0;
	public static final int SE_CANCEL = 1;
	public static final int SE_BOMB = 2;
	public static final int SE_KILL1 = 3;
	public static final int SE_KILL2 = 4;
	public static final int SE_KILL_BOSS = 5;
	public static final int SE_CHANGE = 6;
	
	public static final int GUN_SHOT1 = 0;
	public static final int GUN_SHOT2 = 1;
	public static final int GUN_SHOT3 = 2;
	public static final int GUN_SHOT4 = 3;
	public static final int GUN_SHOT5 = 4;
	public static final int GUN_SHOT6 = 5;
	public static final int GUN_SHOT6B = 6;
	
	/**
	 * Voice numbers are appended to the voice prefix, so VOICE_DAMAGE1 loads raw/homura1; numbers
	 * with no constant, such as 7 and 8, are simply never requested here.
	 */
	public static final int VOICE_DAMAGE1 = 1;
	public static final int VOICE_DAMAGE2 = 2;
	public static final int VOICE_DAMAGE3 = 3;
	public static final int VOICE_ATTACK1 = 4;
	public static final int VOICE_ATTACK2 = 5;
	public static final int VOICE_ATTACK3 = 6;
	public static final int VOICE_ITEM1 = 9;
	public static final int VOICE_ITEM2 = 10;
	public static final int VOICE_MAGIC1 = 11;
	public static final int VOICE_MAGIC2 = 12;
	public static final int VOICE_START1 = 13;
	public static final int VOICE_START2 = 14;
	public static final int VOICE_START3 = 15;
	public static final int VOICE_CREAR1 = 16;
	public static final int VOICE_CREAR2 = 17;
	public static final int VOICE_CREAR3 = 18;
	public static final int VOICE_CREAR4 = 19;
	public static final int VOICE_RANK1 = 20;
	public static final int VOICE_RANK2 = 21;
	public static final int VOICE_RANK3 = 22;
	public static final int VOICE_RANK4 = 23;
	public static final int VOICE_DOWN1 = 24;
	public static final int VOICE_DOWN2 = 25;
	public static final int VOICE_GAMEOVER1 = 26;
	public static final int VOICE_GAMEOVER2 = 27;
	public static final int VOICE_CONTINUE1 = 28;
	public static final int VOICE_CONTINUE2 = 29;
	public static final int VOICE_BOSS1 = 30;
	public static final int VOICE_BOSS2 = 31;
	
	/**
	 * サウンドトラックのrawリソース名の接頭辞.
	 */
	private static final String[] trackFileName = {
		"bgm", "se", "gun", "homura"
	};
	
	/**
	 * Sound currently loaded on each track, or -1 for none; run compares it with the request to
	 * choose between building a new player and restarting the loaded one.
	 */
	private int[] playSoundIndex = new int[TRACK_MAX];
	/**
	 * Starts at 0 after init, and run applies it before every start, so a track stays silent until
	 * setVolume is called for it.
	 */
	private float[] volume = new float[TRACK_MAX];
	/**
	 * Pending request per track, -1 for none; a second playSound before the thread's next tick
	 * overwrites the first, so only the latest request is played.
	 */
	private int[] soundStack = new int[TRACK_MAX];
	private boolean[] soundLoopStack = new boolean[TRACK_MAX];
	private MediaPlayer[] sounds = new MediaPlayer[TRACK_MAX];
	private MediaPlayerListener[] listeners = new MediaPlayerListener[TRACK_MAX];
	private volatile Thread soundThread;
	private volatile boolean threadStop;
	private boolean isPause;

	/**
	 * サウンドを初期化する.
	 */
	public void init() {
		for(int i = 0; i < playSoundIndex.length; i++) {
			playSoundIndex[i] = -1;
			volume[i] = 0.0f;
			soundStack[i] = -1;
			soundLoopStack[i] = false;
			sounds[i] = null;
			listeners[i] = new MediaPlayerListener();
		}
		isPause = false;
		threadStop = false;
		
		soundThread = new Thread(new SoundThread());
		soundThread.start();
	}
	
	/**
	 * 何もしない.
	 */
	public void setSoundNum(int count) {

	}
	
	/**
	 * 何もしない（常にtrueを返す）.
	 */
	public boolean load(int type, String name) {

		return true;
	}

	/**
	 * サウンドを再生する（ループしない）.
	 */
	public void playSound(int audio, int sound) {
		soundStack[audio] = sound;
		soundLoopStack[audio] = false;
	}

	/**
	 * サウンドを再生する（audio=0の場合は指定位置に戻ってループ）.
	 */
	public void playSound(int audio, int sound, boolean isLoop) {
		soundStack[audio] = sound;
		soundLoopStack[audio] = isLoop;
	}
	
	/**
	 * サウンドを停止する.
	 */
	public synchronized void stopSound(int audio) {
		if(playSoundIndex[audio] != -1) {
			try {
				sounds[audio].setOnCompletionListener(null);
				sounds[audio].pause();
				sounds[audio].stop();
				sounds[audio].release();
				sounds[audio] = null;
				playSoundIndex[audio] = -1;
			} catch(Exception e) {

			}
		}
	}
	
	/**
	 * 音量を設定する.
	 */
	public void setVolume(int vol, int audio) {
		// Maps the caller's level onto player gain: vol 3 gives 1.0, and vol 1 gives about 0.33.
		// The value is kept so that players built later by run use it too.
		volume[audio] = (float) vol / 3.0f;
		if(sounds[audio] != null) {
			sounds[audio].setVolume(volume[audio], volume[audio]);
		}
		
		CommonHelper.log("sound Volume " + audio + "  " + vol);
	}
	
	/**
	 * サウンドを一時停止する.
	 */
	public synchronized void suspend() {
		if(sounds != null) {
			for(int i = 0; i < sounds.length; i++) {
				if(sounds[i] != null) {
					try {
						if(sounds[i].isPlaying()) {
							sounds[i].setOnCompletionListener(null);
							sounds[i].stop();
						}
					} catch(Exception e) {

					}
					// Each player is released even if stop threw. playSoundIndex is left as it is,
					// so resume can still tell which BGM was loaded.
					sounds[i].release();
					sounds[i] = null;
				}
			}
		}
		
		if(soundThread != null) {
			// The thread is not joined. Clearing soundThread makes its loop condition fail, so it
			// ends after at most one more tick, even if resume has already reset threadStop.
			threadStop = true;
			
			soundThread = null;
		}
		
		isPause = true;
	}
	
	/**
	 * 一時停止したサウンドを再開する.
	 */
	public synchronized void resume() {
		if(isPause) {
			isPause = false;
			
			if(sounds != null) {
				// Read before the indices are cleared. With the indices at -1, run builds a new
				// player for this BGM instead of reusing the one suspend released.
				int prevIndex = playSoundIndex[TRACK_BGM];
				for(int i = 0; i < playSoundIndex.length; i++) {
					playSoundIndex[i] = -1;
				}
				
				// Only a looping BGM comes back, and it plays from the beginning; for example,
				// BGM2 requested with isLoop true is requested again, but one-shot sounds on the
				// other tracks are not replayed.
				if(prevIndex >= 0 && soundLoopStack[TRACK_BGM] == true) {
					this.playSound(TRACK_BGM, prevIndex, true);
				}
			}
			
			if(soundThread == null) {
				threadStop = false;
				
				soundThread = new Thread(new SoundThread());
				soundThread.start();
			}
		}
	}
	
	/**
	 * スレッドで呼び出されるサウンド再生メソッド.<br />
	 * playSound()でサウンドスタックにセットされたサウンドを再生する.
	 */
	public synchronized void run() {
		// Runs once per thread tick and serves each track's pending request in track order. It
		// holds this manager's lock, so suspend, resume, stopSound and delete wait for the tick.
		for(int i = 0; i < soundStack.length; i++) {
			if(soundStack[i] != -1) {
				int musicIndex = soundStack[i];

				
				CommonHelper.log("sound Play In " + i + "  " + musicIndex);
				// Requesting the BGM that is already loaded leaves it playing uninterrupted. The
				// request is cleared and the later tracks are still served.
				if(playSoundIndex[i] == musicIndex && i == TRACK_BGM) {
					soundStack[i] = -1;
					continue;
				}

				if(playSoundIndex[i] != musicIndex) {
					
					try {
						// 再生中のサウンドを停止・解放
						if(playSoundIndex[i] != -1) {
							sounds[i].setOnCompletionListener(null);
							sounds[i].stop();
							sounds[i].release();
						}
					} catch(Exception e) {
						CommonHelper.log("sound Play Stop error " + e.toString());
					}
					
					try {
						// トラック名とサウンド番号からrawリソースを探して読み込む
						Context context = CommonHelper.getContext();
						Resources res = context.getResources();
						// Builds the resource name from the track prefix and the sound number; for
						// example, TRACK_GUN with GUN_SHOT6B (6) looks up raw/gun6.
						int resId = res.getIdentifier(trackFileName[i] + musicIndex, "raw", context.getPackageName());

						sounds[i] = MediaPlayer.create(context, resId);
						listeners[i].setIndex(musicIndex);
						sounds[i].setOnCompletionListener(listeners[i]);
					} catch(Exception e) {
						CommonHelper.log("sound Play Load error " + e.toString());
						return;
					}

					// ループ再生指定があればリスナーにループを設定
					if(soundLoopStack[i] == true) {
						listeners[i].setLoop(true);
						if(i == TRACK_BGM) {
							// Only the BGM listener ever gets a seek point, so BGM1 (index 0)
							// loops back to loopPoint[0], 17050 ms, while looping sounds on the
							// other tracks restart from 0.
							listeners[i].setSeek(loopPoint[musicIndex]);
						}
					} else {
						listeners[i].setLoop(false);
					}
				} else {
					
					try {
						// Replaying the sound that is already loaded: a player that is still
						// playing is stopped and prepared again, because MediaPlayer needs prepare
						// before it can start again after stop.
						if(sounds[i].isPlaying()) {
							sounds[i].stop();
							sounds[i].prepare();
						}
						if(sounds[i] != null) {
							sounds[i].seekTo(0);
						}
					} catch(Exception e) {
						CommonHelper.log("sound Play Load error " + e.toString());
						return;
					}
				}

				try {
					// 音量を設定して再生開始
					sounds[i].setVolume(volume[i], volume[i]);
					sounds[i].start();
					
					playSoundIndex[i] = musicIndex;
					
					CommonHelper.log("sound Play " + i + "  " + musicIndex);

				} catch(Exception e) {
					CommonHelper.log("sound Play error " + e.toString());
				}

				// Cleared here and for the BGM already loaded. Every early return leaves it pending.
				soundStack[i] = -1;
			}
		}
	}

	/**
	 * サウンドを終了する.
	 */
	public synchronized void delete() {
		if(sounds != null && isPause == false) {
			int i;
			for(i = 0; i < sounds.length; i++) {
				if(sounds[i] != null) {
					try {
						if(sounds[i].isPlaying()) {
							sounds[i].setOnCompletionListener(null);
							sounds[i].stop();
						}
					} catch(Exception e) {

					}
					
					sounds[i].release();
					sounds[i] = null;
				}
				
				playSoundIndex[i] = -1;
			}
		}
		
		if(soundThread != null) {
			threadStop = true;
			
			soundThread = null;
		}
	}
	
	/**
	 * Keeps one instance per track, reused by every player that run builds on that track. When
	 * loop is on, it seeks to the loop point and starts again; otherwise the player stays
	 * finished.
	 */
	class MediaPlayerListener implements OnCompletionListener {
		private int index = 0;
		private boolean loopEnable = false;
		private int loopSeekPoint = 0;
		
		public MediaPlayerListener() {
			super();
		}
		
		public void setIndex(int i) {
			this.index = i;
		}
		
		public void setLoop(boolean flag) {
			this.loopEnable = flag;
		}
		
		public void setSeek(int msec) {
			this.loopSeekPoint = Math.max(0, msec);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if(loopEnable) {
				mp.seekTo(loopSeekPoint);
				mp.start();
			}
		}
		
	}
	
	/**
	 * サウンド再生用のスレッド.<br />
	 * スレッドループにより、スタックを監視してサウンドを再生し続ける.
	 */
	public class SoundThread implements Runnable {
		@Override
		public void run() {
			// threadStop, or another thread taking this one's place, ends the loop. An interrupt
			// or an exception from run is swallowed and polling goes on every 50 ms.
			while(threadStop == false && soundThread == Thread.currentThread()) {
				try {
					Thread.yield();
					Thread.sleep(50);
				
					SoundManager.this.run();
				} catch(Exception e) {

				}
			}
		}
	}
	
	/**
	 * BGMごとのループ開始位置（ミリ秒）.
	 */
	private int[] loopPoint = new int[]{
		17050, 17776, 723, 0, 20573, 0
	};
			
}
