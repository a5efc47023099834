/*
 * Pools of game objects (solids such as enemies, effects, bullets and items) sit in fixed-size
 * arrays, and each frame is driven through run and draw. init fills every slot with a disabled
 * instance. Spawning code claims a slot through a getFree* method and enables it. run, draw and
 * delete visit only the slots that are non-null, and run and draw only the enabled ones. The
 * player is held apart from the pools. The static GameField is shared by every manager and must be
 * set before run reaches any enabled solid.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import javax.microedition.khronos.opengles.GL10;

/**
 *   ゲーム中に使用するオブジェクトの制御
 **/
public class GameObjectManager {

	/** static ---------------------------------------------------------------------------------------*/

	// フィールドデータ
	private static GameField gameField = null;

	/** 定数 ---------------------------------------------------------------------------------------*/

	// オブジェクト上限定数
	private static final int SOLID_OBJECT_MAX = 16;
	private static final int EFFECT_OBJECT_MAX = 32;
	/**
	 * With only two bullet slots, a third bullet cannot be claimed while two are enabled, because
	 * getFreeBulletObject then returns null.
	 */
	private static final int BULLET_OBJECT_MAX = 2;
	private static final int ITEM_OBJECT_MAX = 8;

	/** 変数  ---------------------------------------------------------------------------------------*/

	// ソリッドオブジェクトリスト(エネミーとか)
	private GameObject[] solidList = new GameObject[SOLID_OBJECT_MAX];

	// エフェクトオブジェクトリスト
	private GameObject[] effectList = new GameObject[EFFECT_OBJECT_MAX];

	// バレットオブジェクトリスト
	private BulletObject[] bulletList = new BulletObject[BULLET_OBJECT_MAX];

	// アイテムオブジェクトリスト
	private ItemObject[] itemList = new ItemObject[ITEM_OBJECT_MAX];

	// プレイヤーオブジェクト(バレットは別計算なので)
	private PlayerObject playerObject;

	// 敵オブジェクト数
	private int enemyNum;

	/** プロパティ ----------------------------------------------------------------------------------*/

	public PlayerObject getPlayerObject() {return(playerObject);}

	/**
	 * run, draw and delete each null-check the player, so a manager with no player still works.
	 */
	public void setPlayerObject(PlayerObject po) {playerObject = po;}

	/**
	 * Static, so one field is shared by all managers; run reads it without a null check.
	 */
	public static final void setGameField(GameField gf) {gameField = gf;}

	/**
	 *   初期化
	 **/
	public void init() {

		// Every solid slot gets an EnemyObject, which is what lets getFreeEnemyObject cast a free
		// solid slot back to EnemyObject.
		enemyNum = 0;

		// ソリッドオブジェクト
		for(int i = 0; i < solidList.length; i++) {
			solidList[i] = new EnemyObject();
			solidList[i].init();
			solidList[i].setEnable(false);
		}

		// エフェクトオブジェクト
		for(int i = 0; i < effectList.length; i++) {
			effectList[i] = new EffectObject();
			effectList[i].init();
			effectList[i].setEnable(false);
		}

		// バレットオブジェクト
		for(int i = 0; i < bulletList.length; i++) {
			bulletList[i] = new BulletObject();
			bulletList[i].init();
			bulletList[i].setEnable(false);
		}

		// アイテムリスト
		for(int i = 0; i < itemList.length; i++) {
			itemList[i] = new ItemObject();
			itemList[i].init();
			itemList[i].setEnable(false);
		}
	}

	/**
	 *   処理
	 **/
	public void run() {

		// プレイヤーはDontStop
		if(playerObject != null) playerObject.run();

		// While the player's time stop is active, solids are not run and enNum stays 0, so
		// enemyNum reads 0 for that frame.
		int enNum = 0;
		if(playerObject != null && playerObject.isTimeStop()) {}
		else {

			for(int i = 0; i < solidList.length; i++) {
 
				if(solidList[i] != null && solidList[i].isEnable()) {
 
					// Right after its run, a solid whose region is below the field's current
					// region is disabled and left out of the count; for example, region 2 is
					// dropped when the field is at region 3.
					solidList[i].run();

					// 範囲から外れた場合はすぐに外す
					if(solidList[i].getRegion() < GameObjectManager.gameField.getNowRegion()) solidList[i].setEnable(false);

					// 敵の数を数えておく
					if(solidList[i].isEnable()) enNum += solidList[i].getExistCount();
				}
			}
		}

		// This sums existCount rather than slots: two enabled solids with existCount 3 and 1 give
		// 4.
		enemyNum = enNum;

		// ITEM
		for(int i = 0; i < itemList.length; i++) {
			if(itemList[i] != null && itemList[i].isEnable()) itemList[i].run();
		}

		// EFFECT
		for(int i = 0; i < effectList.length; i++) {
			if(effectList[i] != null && effectList[i].isEnable()) effectList[i].run();
		}

		// BULLET
		for(int i = 0; i < bulletList.length; i++) {
			if(bulletList[i] != null && bulletList[i].isEnable()) bulletList[i].run();
		}
	}

	/**
	 *   描画
	 **/
	public void draw(GL10 gl) {

		// SOLID
		for(int i = 0; i < solidList.length; i++) {
			if(solidList[i] != null && solidList[i].isEnable()) solidList[i].draw(gl);
		}

		// Once the solids have written depth, bullets, effects and items are drawn without depth
		// writes, fog or face culling, so none of them hides the ones drawn after it.
		gl.glDepthMask(false);
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_CULL_FACE);

		// BULLET
		for(int i = 0; i < bulletList.length; i++) {
			if(bulletList[i] != null && bulletList[i].isEnable()) bulletList[i].draw(gl);
		}

		// EFFECT
		for(int i = 0; i < effectList.length; i++) {
			if(effectList[i] != null && effectList[i].isEnable()) effectList[i].draw(gl);
		}

		// ITEM
		for(int i = 0; i < itemList.length; i++) {
			if(itemList[i] != null && itemList[i].isEnable()) itemList[i].draw(gl);
		}
		
		// Depth writes come back before the player is drawn, but fog and culling are left disabled
		// when this method returns.
		gl.glDepthMask(true);

		// プレイヤーにはFOGを適用しない
		if(playerObject != null) playerObject.draw(gl);
	}

	/**
	 *   解放
	 **/
	public void delete() {

		// SOLID
		for(int i = 0; i < solidList.length; i++) {
			// The instances are told to delete but stay in their slots.
			if(solidList[i] != null) solidList[i].delete();
		}

		// EFFECT
		for(int i = 0; i < effectList.length; i++) {
			if(effectList[i] != null) effectList[i].delete();
		}

		// BULLET
		for(int i = 0; i < bulletList.length; i++) {
			if(bulletList[i] != null) bulletList[i].delete();
		}

		// ITEM
		for(int i = 0; i < itemList.length; i++) {
			if(itemList[i] != null) itemList[i].delete();
		}

		if(playerObject != null) playerObject.delete();
	}


	/**
	 *   空きIDを返す
	 **/
	public EnemyObject getFreeEnemyObject() {

		// Returns the first slot that is non-null and disabled. It returns null when every slot is
		// enabled or has been nulled by deleteSolidObject or deleteEnemyObject, so callers must
		// check.
		for(int i = 0; i < solidList.length; i++) {
			if(solidList[i] != null && !solidList[i].isEnable()) return((EnemyObject)solidList[i]);
		}
		return(null);
	}

	public EffectObject getFreeEffectObject() {

		for(int i = 0; i < effectList.length; i++) {
			if(effectList[i] != null && !effectList[i].isEnable()) return((EffectObject)effectList[i]);
		}
		return(null);
	}

	public BulletObject getFreeBulletObject() {

		for(int i = 0; i < bulletList.length; i++) {
			if(bulletList[i] != null && !bulletList[i].isEnable()) return(bulletList[i]);
		}
		return(null);
	}

	public ItemObject getFreeItemObject() {

		for(int i = 0; i < itemList.length; i++) {
			if(itemList[i] != null && !itemList[i].isEnable()) return(itemList[i]);
		}
		return(null);
	}

	/**
	 *   ソリッドオブジェクトリストを返す
	 **/
	public GameObject[] getSolidObject() {return(solidList);}

	/**
	 *   ソリッドオブジェクトはインスタンスの数
	 **/
	public int getSolidObjectNum() {

		// ソリッドオブジェクト内のインスタンス数
		int sn = 0;
		// Counts non-null slots whether or not they are enabled, so the count is 16 right after
		// init and drops only as slots are nulled.
		for(int i = 0; i < solidList.length; i++) {
			if(solidList[i] != null) sn++;
		}

		return(sn);
	}

	/**
	 *   エネミーオブジェクトはexistCountの数
	 **/
	public int getEnemyObjectNum() {return(enemyNum);}


	/**
	 *   指定リージョンのソリッドオブジェクトを消す(-1ですべて)
	 **/
	public void deleteSolidObject(int region) {
		// Passing -1 clears every slot. Nulled slots are never refilled until init runs again, so
		// the solid pool shrinks.
		for(int i = 0; i < solidList.length; i++) {
			if(solidList[i] != null && (region == -1 || solidList[i].getRegion() == region)) {
				solidList[i] = null;
			}
		}
	}

	/**
	 *   引数以外の敵を消す
	 **/
	public void deleteEnemyObject(GameObject leave) {
		for(int i = 0; i < solidList.length; i++) {
			if(solidList[i] != null) {
				// Only TYPE_ENEMY objects are removed, and the kept one is matched by reference; a
				// null leave removes every enemy.
				if(solidList[i].objectType == GameObject.TYPE_ENEMY && solidList[i] != leave) {
					solidList[i] = null;
				}
			}
		}
	}

}
