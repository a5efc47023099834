/*
 * A pickup spins in place, falls under a small constant pull, bounces at a stored ground height,
 * and is collected once the player comes close. Placement code sets the ground height, either
 * directly or through checkGroundHeight, which casts the inherited downward ray. Collection passes
 * the item type to the player and disables the object so its pool slot can be reused.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;

/**
 *   アイテムオブジェクト
 **/
public class ItemObject extends GameObject {

	// 種類別定数
	public static final int TYPE_NONE = -1;
	public static final int TYPE_WEAPON0 = 0;
	public static final int TYPE_WEAPON1 = 1;
	public static final int TYPE_WEAPON2 = 2;
	public static final int TYPE_WEAPON3 = 3;
	public static final int TYPE_WEAPON4 = 4;
	public static final int TYPE_WEAPON5 = 5;
	public static final int TYPE_BOMB = 6;
	public static final int TYPE_BLLET = 7;
	public static final int TYPE_HP = 8;
	public static final int TYPE_MP = 9;
	public static final int TYPE_SCORE = 10;

	// アイテム取得距離
	public static final float PICK_RANGE = 3.0f;

	private int itemType;
	private int allId;
	private Vector3 move = new Vector3();
	private float groundHeight;

	/**
	 *   ID設定
	 **/
	public void setId(int id) {allId = id;}

	public void setItemType(int t) {itemType = t;}

	/**
	 * The stored height sits one unit above the given surface, so 5.0 becomes 6.0.
	 */
	public void setGroundHeight(float gh) {groundHeight = gh + 1.0f;}

	public void setMove(Vector3 v) {move.copy(v);}


	/**
	 *   初期化
	 **/
	public void init() {
		super.init();
		objectType = TYPE_ITEM;
		itemType = TYPE_WEAPON0;
		groundHeight = 0.0f;
		move.set(0, 0, 0);
	}

	/**
	 *   処理
	 **/
	public void run() {

		// 回る
		yaw += 10.0f;

		// 地面まで浮遊
		move.y -= 0.01f;
		// Vertical speed drops by 0.01 each frame before it moves the item. After a bounce at 0.2,
		// the item rises about 1.9 units before it falls again.
		pos.add(move);

		if(pos.y < groundHeight) {
			pos.y = groundHeight;
			move.set(0, 0.2f, 0);
		}

		// プレイヤー取得距離内にいる
		PlayerObject player = objectManager.getPlayerObject();

		// The manager's player must be non-null here. Within 3.0 units, the item type goes to the
		// player and the slot is freed.
		if(Vector3.length(pos, player.getPos()) < PICK_RANGE) {
			player.pickItem(itemType);
			setEnable(false);
		}
	}

	/**
	 *   描画
	 **/
	public void draw(GL10 gl) {

		// BillBord用アイテムベース描画
		gl.glPushMatrix();
		// The base glow is blended additively, so its dark grey color only brightens what lies
		// behind it.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl.glColor4f(0.2f, 0.2f, 0.2f, 1.0f);
		gl.glTranslatef(pos.x, pos.y, pos.z);
		gl.glScalef(6.0f, 6.0f, 6.0f);
		super.drawBillBord(gl, 51);
		billBord.draw(gl);
		gl.glPopMatrix();

		// -------------------------------------------------------

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// With culling off, both faces of the spinning quad stay visible; culling is turned back
		// on afterwards.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPushMatrix();
		gl.glTranslatef(pos.x, pos.y, pos.z);
		gl.glRotatef(yaw, 0, 1, 0);
		// The texture is IMAGE_ITEM0 + itemType, e.g. TYPE_HP uses IMAGE_ITEM8.
		billBord.setTexture(GameScene.IMAGE_ITEM0 + itemType);
		billBord.draw(gl);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	/**
	 *   着地高さ
	 **/
	public void checkGroundHeight() {
		// The downward ray's hit distance is subtracted from the current height to find the
		// surface, and setGroundHeight then adds its one-unit offset.
		if(gameField.isHitRay(pos, downRay, GameField.CollisionFace.CHECK_ALL, intersectResult)) {
			setGroundHeight(pos.y - intersectResult.distance);
		}
	}
}
