/*
 * Keeps the game options as a static byte table indexed by the OPTION_ constants, with
 * basicInfoInit writing the defaults and static getters exposing sensitivity, vertical inversion
 * and aim assist. It also holds static KeyControl and SoundManager references that callers set.
 * The getters read optionParam directly, so they return 0 (and isYInvert false) until
 * basicInfoInit has run.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

public class BasicInfo {

	protected static final int OPTION_VERSION		= 0;
	protected static final int OPTION_SOUNDONOFF	= 1;
	protected static final int OPTION_BGM			= 2;
	protected static final int OPTION_SE			= 3;
	protected static final int OPTION_VOICE		= 4;
	protected static final int OPTION_SENSITIVE	= 5;
	protected static final int OPTION_YINVERT		= 6;
	protected static final int OPTION_AIMASSIST	= 7;
	/**
	 * One past the last index and the size of optionParam, so adding an option means giving it the
	 * next index and raising this value.
	 */
	protected static final int OPTION_MAX			= 8;
	
	public static byte getSensitive(){ return optionParam[OPTION_SENSITIVE]; }
	/**
	 * Any nonzero byte counts as inverted; the default 0 means not inverted.
	 */
	public static boolean isYInvert(){ return (optionParam[OPTION_YINVERT]!=0); }
	public static byte getAimassist(){ return optionParam[OPTION_AIMASSIST]; }

	protected static KeyControl keyControl = null;
	public static void setKeyControl( final KeyControl kc ){
		keyControl = kc;
	}
	
	protected static SoundManager soundManager = null;
	public static void setSoundManager( final SoundManager sm ){ soundManager = sm; }
	
	/**
	 * Java zero-fills the array, so before basicInfoInit every option reads as 0.
	 */
	protected static byte[] optionParam = new byte[OPTION_MAX];
	
	public static void basicInfoInit(){
		optionParam[OPTION_VERSION]			= 0;	//バージョン
		optionParam[OPTION_SOUNDONOFF]		= 1;	//サウンドON/OFF
		optionParam[OPTION_BGM]				= 3;	//BGM音量
		optionParam[OPTION_SE]				= 3;	//SE音量
		optionParam[OPTION_VOICE]			= 3;	//VOICE音量
		optionParam[OPTION_SENSITIVE]		= 2;	//感度
		optionParam[OPTION_YINVERT]			= 0;	//上下反転
		optionParam[OPTION_AIMASSIST]		= 1;	//エイムアシスト
	}

}
