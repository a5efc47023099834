/*
 * Holds the game-wide state that every scene shares as statics: the requested next scene, the
 * chosen stage and difficulty, the continue point, and best score, time and rank per difficulty
 * and stage. sceneInit resets all of it. loadSaveData and saveSaveData move the continue values
 * and records to and from one file as a fixed run of ints. The instance methods are empty hooks
 * for each scene subclass to override.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.ByteReader;
import jp.co.renvolin.madomagihomuraTPS.system.ByteReaderWriter;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

//==========================================================
/**
 * ゲームを行うシーンのためのベース<br>
 * 必要なインスタンスは各自作成してください<br>
 * よく使う情報をstaticにしております
 */
public class SceneBase extends BasicInfo{
	
	//◆シーン
	public static final int SCENE_NONE		=	-1;
	/**
	 * sceneInit leaves nextScene at SCENE_NONE. Scenes request a change with setNextScene.
	 */
	public static final int SCENE_TITLE		=	0;
	public static final int SCENE_GAME		=	1;
	public static final int SCENE_TUTORIAL	=	2;
	public static final int SCENE_STAFF		=	3;
	public static final int SCENE_MAX		=	4;
	
	//◆ステージ情報
	public static final int STAGE_MAX			=	10;
	protected static boolean singleStage		=	false;			//　各ステージ単独プレイモードか
	protected static int currentStage			=	0;				//　現在のステージ
	
	//◆難易度
	public static final int DIFFICULTY_EASY		=	0;
	public static final int DIFFICULTY_NORMAL	=	1;
	public static final int DIFFICULTY_HARD		=	2;
	public static final int DIFFICULTY_MAX		=	3;
	/**
	 * Together with currentStage, this picks an entry of the best-record arrays, which are indexed
	 * [difficulty][stage].
	 */
	protected static int difficulty				=	DIFFICULTY_EASY;
	
	//◆ランク
	public static final int RANK_S					=	0;
	public static final int RANK_A					=	1;
	public static final int RANK_B					=	2;
	public static final int RANK_C					=	3;
	
	//◆シーンからのアクセス用
	protected static int continueStage			=	0;				//　続き再開用ステージ
	protected static int continueDifficulty		=	0;				//　続き再開用難易度
	protected static int continueScore			=	0;				//　続き再開用スコア
	protected static int continueTime			=	0;				//　続き再開用タイム
	/**
	 * Indexed [difficulty][stage].
	 */
	protected static int[][] bestScore			=	new int[DIFFICULTY_MAX][STAGE_MAX];
																	//　各ステージのベストスコア
	protected static int[][] bestTime			=	new int[DIFFICULTY_MAX][STAGE_MAX];
																	//　各ステージのベストタイム
	protected static int[][] bestRank			=	new int[DIFFICULTY_MAX][STAGE_MAX];
																	//　各ステージの達成したランク
	
	
	//◆自身のシーンに関係する
	private static int nextScene;
																	//　次のシーン
	
	//===============================================================================================
	//【セーブデータの取り扱い】
	//===============================================================================================
	
	//◆セーブデータ情報
	private static final int saveFileSize		=	512;			//　セーブデータファイルのデータサイズ(byte)
	/**
	 * Written as the first int of the save file; loadSaveData reads it and discards it.
	 */
	private static final int verIndex			=	0;				//　データバージョン
	private static final String saveFileName	=	"save.sav";		//　セーブデータファイル名
	
	//------------------------------------------------------------------------
	//【全体初期化】
	//------------------------------------------------------------------------
	/**
	 * 全体共通の初期化処理を行う
	 */
	public static void sceneInit(){
		nextScene				=	SCENE_NONE;
		currentStage			=	0;
		singleStage				=	false;
		difficulty				=	DIFFICULTY_EASY;
		continueStage			=	0;
		continueDifficulty		=	0;
		continueScore			=	0;
		continueTime			=	0;
		for( int j=0; j<DIFFICULTY_MAX; j++ ){
			for( int i=0; i<STAGE_MAX; i++ ){
				bestScore[j][i]	=	0;
				// Best times start at 180 * 1000 = 180000 rather than 0, and ranks start at
				// RANK_C, the last of the four ranks.
				bestTime[j][i]	=	180 * 1000;
				bestRank[j][i]	=	RANK_C;
			}
		}
	}
	
	//------------------------------------------------------------------------
	//【次のシーンの設定】
	//------------------------------------------------------------------------
	/**
	 * 次のシーンを設定する
	 * @param next 次のシーン
	 */
	public static void setNextScene( int next ){
		nextScene	=	next;
	}
	
	//------------------------------------------------------------------------
	//【次のシーンの取得】
	//------------------------------------------------------------------------
	/**
	 * 次のシーンを取得する
	 * @return 次のシーン
	 */
	public static int getNextScene(){
		return	nextScene;
	}
	
	//------------------------------------------------------------------------
	//【セーブデータ読み込み】
	//------------------------------------------------------------------------
	/**
	 * セーブデータを読み込む
	 * @return 読み込み成功の有無
	 */
	public static boolean loadSaveData(){
		byte[]	data	=	CommonHelper.readStorage( saveFileName );
		// When there is no file, every field keeps its current value (the sceneInit defaults if
		// run first) and false is returned. Otherwise the read order must match saveSaveData
		// exactly: version, the four continue values, then score, time and rank for each stage of
		// each difficulty.
		if( data != null ){
			ByteReader	br	=	new ByteReader( data );
			br.readInt();											//　データバージョン（読み飛ばし）
			continueStage		=	br.readInt();
			continueDifficulty	=	br.readInt();
			continueScore		=	br.readInt();
			continueTime		=	br.readInt();
			for( int j=0; j<DIFFICULTY_MAX; j++ ){
				for( int i=0; i<STAGE_MAX; i++ ){
					bestScore[j][i]	=	br.readInt();
					bestTime[j][i]	=	br.readInt();
					bestRank[j][i]	=	br.readInt();
				}
			}
			br.close();
			return	true;
		}
		return	false;
	}
	
	//------------------------------------------------------------------------
	//【セーブデータ保存】
	//------------------------------------------------------------------------
	/**
	 * セーブデータを保存する
	 * @return 保存成功の有無
	 */
	public static boolean saveSaveData(){
		// Writes in the same order loadSaveData reads. Changing the order or the loop bounds in
		// one method without the other shifts every later value.
		ByteReaderWriter	bw	=	new ByteReaderWriter( saveFileSize );
		bw.writeInt( verIndex );
		bw.writeInt( continueStage );
		bw.writeInt( continueDifficulty );
		bw.writeInt( continueScore );
		bw.writeInt( continueTime );
		for( int j=0; j<DIFFICULTY_MAX; j++ ){
			for( int i=0; i<STAGE_MAX; i++ ){
				bw.writeInt( bestScore[j][i] );
				bw.writeInt( bestTime[j][i] );
				bw.writeInt( bestRank[j][i] );
			}
		}
		// The result of writeStorage is the return value. The writer is closed only after its data
		// has been handed over.
		boolean	ret	=	CommonHelper.writeStorage( saveFileName, bw.getData() );
		bw.close();
		return	ret;
	}
	
	//===============================================================================================
	//【シーンからの処理呼び出し】
	//===============================================================================================
	
	//------------------------------------------------------------------------
	//【初期化】
	//------------------------------------------------------------------------
	/**
	 * 全体の初期化処理<br>
	 * 同じシーンで複数回初期化処理を行いたい場合はinit処理を作成する
	 */
	public void totalInit(){
	}
	
	//------------------------------------------------------------------------
	//【初期化】
	//------------------------------------------------------------------------
	/**
	 * シーンの初期化処理
	 */
	public void init(){
	}
	
	//------------------------------------------------------------------------
	//【画像読み込み】
	//------------------------------------------------------------------------
	/**
	 * リソースの読み込みを行う
	 */
	public void loadResource( Resources res, GL10 gl ){
	}
	
	//------------------------------------------------------------------------
	//【動作】
	//------------------------------------------------------------------------
	/**
	 * フレーム動作を行う
	 */
	public void run(){
	}
	
	//------------------------------------------------------------------------
	//【描画】
	//------------------------------------------------------------------------
	/**
	 * 描画を行う
	 * @param gl 描画に使用するGL10
	 */
	public void draw( GL10 gl ){
	}
	//------------------------------------------------------------------------
	//【削除】
	//------------------------------------------------------------------------
	/**
	 * 動的メモリの開放処理を行う
	 */
	public void delete(){
	}
}
