/*
 * Runs the player character each frame and draws it. run() first ages its timers and steers the
 * guide arrow. It then applies input through moveOperate. Next it takes one of two paths: the
 * normal path (attackOperate, searchEnemy, adjustEnemy, then gravity and collision movement
 * through doMove) or a scripted long-jump arc. attackOperate runs before searchEnemy, so a shot
 * uses the targetEnemy, targetEnemyIsHit and dirPos left by the previous frame, and searchEnemy
 * aims from the viewPos that calcViewPos computed at the end of that frame. draw renders the body,
 * gun, a hair strip rebuilt by operateHair, ejected shells and flashes. drawInterface paints HP,
 * MP, ammo, guide and warnings. Items, damage and revive change HP, MP, grenades and the two
 * weapon slots.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import android.util.FloatMath;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.graphics.RotateHelper;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

public class PlayerObject extends GameObject {
	/**
	 * Per-frame velocity; x and z are overwritten from the pad each frame, while y accumulates
	 * jumps and the 0.02 gravity step before doMove applies it.
	 */
	private Vector3 move = new Vector3();
	/**
	 * Point under the player: pos lowered by the intersect distance that doMove left in
	 * intersectResult.
	 */
	private Vector3 groundPos = new Vector3();
	/**
	 * Aim origin, rebuilt by calcViewPos at the end of each run; searchEnemy, adjustEnemy and the
	 * shotgun and laser measure from it.
	 */
	private Vector3 viewPos = new Vector3();
	private Vector3 shotHitPos = new Vector3();
	/**
	 * Set from bit value 2 of the doMove result; both jumping and walking need it.
	 */
	private boolean groundFlag;
	private boolean walkEnable;
	/**
	 * While walking this cycles through 1..8 and then -7..8, so its sign drives the hair bounce
	 * and its absolute value drives the body bob in draw; when walking stops it decays to 0.
	 */
	private int walkCnt;
	private int hp, hpMax;
	/**
	 * Time-stop gauge from 0 to MP_MAX. It drains 100 per frame while time is stopped, so a full
	 * gauge lasts 200 frames, and it refills 5 per frame otherwise.
	 */
	private int mp;
	public static final int MP_MAX = 20000;
	/**
	 * Frames the guide has been active; the arrow appears only after 10.
	 */
	private int guideEffect;
	private float guideYaw;
	/**
	 * Invulnerability frames: isDamageHit is false while this is nonzero. damage sets it to 30 and
	 * revive to 90.
	 */
	private int damageCnt;
	/**
	 * Frames of red screen flash after a hit; damage sets it to 6.
	 */
	private int shakeCnt;
	/**
	 * Chosen by searchEnemy each frame. targetEnemyIsHit is true only when the aim line passes
	 * within the enemy's width, and only then do handgun and machine-gun shots deal damage.
	 */
	private EnemyObject targetEnemy = null;
	private float targetEnemyDistance = 0.0f;
	private boolean targetEnemyIsHit = true;
	/**
	 * Far end of the aim segment, 50 units from viewPos along the view direction; the angle and
	 * line-distance tests use the segment from viewPos to this point.
	 */
	private Vector3 dirPos = new Vector3();
	private Vector3 dirEnemy = new Vector3();
	/**
	 * Warning levels for enemies outside the central 45 degrees: 2 within 8 units, 1 within 16, 0
	 * otherwise.
	 */
	private int enemyLeft = 0, enemyRight = 0, enemyBack = 0;
	/**
	 * A bullet count of -1 means unlimited and belongs to the handgun; otherwise it is the shots
	 * left, and when it reaches 0 the weapon is dropped.
	 */
	private int weaponMain, weaponMainBullet;
	private int weaponSub, weaponSubBullet;
	/**
	 * Cooldown in frames; a shot fires only when it is 0, and it is decremented before the check,
	 * so a wait of 3 fires every third frame.
	 */
	private int weaponWait;
	private int weaponChangeEffect;
	private int grenadeNum;
	/**
	 * Ring buffer of ejected casings: shellNextIndex wraps, so a ninth casing reuses the oldest
	 * slot even if that casing is still in flight.
	 */
	private static final int SHELL_MAX = 8;
	private int shellNextIndex;
	private int[] shellCnt = new int[SHELL_MAX];
	private float[] shellPosX = new float[SHELL_MAX];
	private float[] shellPosY = new float[SHELL_MAX];
	private float[] shellMoveX = new float[SHELL_MAX];
	private float[] shellMoveY = new float[SHELL_MAX];
	private float[] shellRoll = new float[SHELL_MAX];
	private float[] shellRollAdd = new float[SHELL_MAX];
	/**
	 * Laser charge from 0 to 1, rising 0.05 per held frame (20 frames to full); only a release at
	 * full charge fires.
	 */
	private float laserChage;
	/**
	 * Countdown that spaces out voice lines: attack voices play only when it is 0, and each voice
	 * resets it to ATTACK_VOICE_WAIGHT.
	 */
	private int attackVoiceCnt;
	public static final int ATTACK_VOICE_WAIGHT = 20;
	// 髪の毛
	private float hairMoveX, hairMoveY;
	/**
	 * Four hair segments, each a quad drawn as two triangles: 6 vertices times 3 floats is 18
	 * floats per segment and 72 in all, and 6 times 2 is 12 UV floats per segment.
	 */
	private float[] hairVertex, hairUv;
	private FloatBuffer hairVertexBuff, hairUvBuff;
	// 定数
	private static final int WALKCNT_MAX = 8; // 歩行カウンタ
	// タイムストップシステム
	private boolean isTimeStop;
	/**
	 * Fade from 0 to 1 for the time-stop overlay, moving 0.05 per frame toward 1 while time is
	 * stopped and toward 0 otherwise.
	 */
	private float timestopEffect;
	// 視点移動
	private float viewMoveYaw, viewMovePitch;
	// 銃
	public static final int GRENADE_MAX = 9;
	/**
	 * The weapon ids index the three tables below and are added to the base ids of the gun
	 * textures, shot sounds and HUD icon rows.
	 */
	public static final int WEAPON_HG = 0;
	public static final int WEAPON_MG = 1;
	public static final int WEAPON_SG = 2;
	public static final int WEAPON_RING = 3;
	public static final int WEAPON_SPREAD = 4;
	public static final int WEAPON_LASER = 5;
	public static final int WEAPON_GR = 6;
	// 弾薬数、威力、ウェイト
	private static final int[] weaponBulletList = { -1, 300, 16, 30, 16, 2, 5 };
	/**
	 * Damage per hit; the shotgun value is the maximum before distance falloff.
	 */
	private static final int[] weaponPowList = { 8, 5, 160, 2, 24, 240, 60 };
	/**
	 * Cooldown frames set after each successful shot.
	 */
	private static final int[] weaponWaitList = { 5, 3, 15, 20, 8, 20, 5 };
	// 腕のぶれ（攻撃時）
	private float armBlowback;
	// マズルフラッシュ
	private float muzzleFlashAlpha;
	private float muzzleFlashScale;
	// エネミーエフェクトカウンタ
	private int enemyEffectCnt;
	/**
	 * Used as an index 0 to 2 in pickItem and getBulletMax, so it must stay in that range.
	 */
	private int difficulty; // 難易度
	// UIエフェクト
	private float uiEffect;
	private float uiEffectAbs;
	// ロングジャンプ
	private boolean isLongJumpRun;
	private boolean isLongJumpEnable;
	/**
	 * Sawtooth from 0 to 1 that tints the long-jump prompt.
	 */
	private float longJumpEffect;
	/**
	 * longJumpCnt counts frames into the jump; longJumpTime is set to 60 when the jump starts.
	 */
	private int longJumpCnt, longJumpTime;
	/**
	 * Filled by gameField.isLongJumpEnable while no jump runs, so the endpoints stay fixed during
	 * a jump.
	 */
	private Vector3 longJumpStart = new Vector3();
	private Vector3 longJumpEnd = new Vector3();
	/**
	 * Static scratch vectors for the jump interpolation, shared by every instance and used only
	 * inside run.
	 */
	private static Vector3 longJumpStartTemp = new Vector3();
	private static Vector3 longJumpEndTemp = new Vector3();

	public Vector3 getMove() {
		return move;
	}

	public Vector3 getGroundPos() {
		return groundPos;
	}

	public Vector3 getViewPos() {
		return viewPos;
	}

	public int getHp() {
		return hp;
	}

	public int getHpMax() {
		return hpMax;
	}

	public int getMp() {
		return mp;
	}

	public int getWeaponMain() {
		return weaponMain;
	}

	public int getWeaponSub() {
		return weaponSub;
	}

	public boolean isTimeStop() {
		return isTimeStop;
	}

	@Override
	public void init() {
		super.init();
		objectType = TYPE_PLAYER;
		viewMoveYaw = 0.0f;
		viewMovePitch = 0.0f;
		pos.set(0.0f, 2.000f, 0.0f);
		shotHitPos.set(0.0f, 0.0f, 0.0f);
		move.set(0.0f, 0.0f, 0.0f);
		groundPos.set(0.0f, 0.0f, 0.0f);
		viewPos.copy(pos);
		groundFlag = false;
		walkEnable = false;
		walkCnt = 0;
		uiEffect = 0.0f;
		uiEffectAbs = 0.0f;
		hpMax = 5;
		hp = 5;
		mp = MP_MAX;
		damageCnt = 0;
		shakeCnt = 0;
		targetEnemy = null;
		targetEnemyDistance = 0.0f;
		targetEnemyIsHit = false;
		weaponMain = WEAPON_HG;
		weaponMainBullet = -1;
		weaponSub = WEAPON_HG;
		weaponSubBullet = -1;
		weaponWait = 0;
		weaponChangeEffect = 0;
		grenadeNum = 3;
		laserChage = 0.0f;
		attackVoiceCnt = 0;
		guideEffect = 0;
		enemyEffectCnt = 0;
		enemyLeft = 0;
		enemyRight = 0;
		enemyBack = 0;
		armBlowback = 0.0f;
		muzzleFlashAlpha = 0.0f;
		muzzleFlashScale = 1.0f;
		isTimeStop = false;
		timestopEffect = 0.0f;
		isLongJumpRun = false;
		isLongJumpEnable = false;
		longJumpCnt = 0;
		longJumpTime = 0;
		longJumpEffect = 0.0f;
		longJumpStart.set(0.0f, 0.0f, 0.0f);
		longJumpEnd.set(0.0f, 0.0f, 0.0f);
		// 髪の毛
		int vertexLen = 18 * 4;
		int uvLen = 12 * 4;
		hairVertex = new float[vertexLen];
		hairUv = new float[uvLen];
		int index = 0;
		float z = -0.5f, y = 0.5f, z2 = 0.5f, y2 = 0.25f;
		// Segment i spans y from 0.5 - 0.25i down to 0.25 - 0.25i. Its triangles are (top back,
		// bottom back, bottom front) and (bottom front, top front, top back).
		for (int i = 0; i < 4; i++) {
			hairVertex[index + 0 + 0 * 3] = 0;
			hairVertex[index + 1 + 0 * 3] = y;
			hairVertex[index + 2 + 0 * 3] = z;
			hairVertex[index + 0 + 1 * 3] = 0;
			hairVertex[index + 1 + 1 * 3] = y2;
			hairVertex[index + 2 + 1 * 3] = z;
			hairVertex[index + 0 + 2 * 3] = 0;
			hairVertex[index + 1 + 2 * 3] = y2;
			hairVertex[index + 2 + 2 * 3] = z2;
			hairVertex[index + 0 + 3 * 3] = 0;
			hairVertex[index + 1 + 3 * 3] = y2;
			hairVertex[index + 2 + 3 * 3] = z2;
			hairVertex[index + 0 + 4 * 3] = 0;
			hairVertex[index + 1 + 4 * 3] = y;
			hairVertex[index + 2 + 4 * 3] = z2;
			hairVertex[index + 0 + 5 * 3] = 0;
			hairVertex[index + 1 + 5 * 3] = y;
			hairVertex[index + 2 + 5 * 3] = z;
			index += 18;
			y -= 0.25f;
			y2 -= 0.25f;
		}
		index = 0;
		// Each segment maps one quarter of the texture height: v runs 0 to 0.25 for the first and
		// 0.75 to 1 for the last, with u covering the full width.
		float u = 0.0f, v = 0.0f, u2 = 1.0f, v2 = 0.25f;
		for (int i = 0; i < 4; i++) {
			hairUv[index + 0 + 0 * 2] = u;
			hairUv[index + 1 + 0 * 2] = v;
			hairUv[index + 0 + 1 * 2] = u;
			hairUv[index + 1 + 1 * 2] = v2;
			hairUv[index + 0 + 2 * 2] = u2;
			hairUv[index + 1 + 2 * 2] = v2;
			hairUv[index + 0 + 3 * 2] = u2;
			hairUv[index + 1 + 3 * 2] = v2;
			hairUv[index + 0 + 4 * 2] = u2;
			hairUv[index + 1 + 4 * 2] = v;
			hairUv[index + 0 + 5 * 2] = u;
			hairUv[index + 1 + 5 * 2] = v;
			index += 12;
			v += 0.25f;
			v2 += 0.25f;
		}
		// operateHair later rewrites hairVertexBuff in place; hairUvBuff keeps these coordinates.
		hairVertexBuff = CommonHelper.setFloatBuffer(hairVertex);
		hairUvBuff = CommonHelper.setFloatBuffer(hairUv);
		hairMoveX = 0.0f;
		hairMoveY = 0.0f;
		shellNextIndex = 0;
		for (int i = 0; i < SHELL_MAX; i++) {
			shellCnt[i] = 0;
			shellPosX[i] = 0.0f;
			shellPosY[i] = 0.0f;
			shellMoveX[i] = 0.0f;
			shellMoveY[i] = 0.0f;
			shellRoll[i] = 0.0f;
			shellRollAdd[i] = 0.0f;
		}
	}

	/**
	 * Restores HP and MP, gives 90 frames of invulnerability and resets both slots to the
	 * unlimited handgun, keeping the player's position.
	 */
	public void revive() {
		hp = hpMax;
		mp = MP_MAX;
		move.set(0.0f, 0.0f, 0.0f);
		damageCnt = 90;
		shakeCnt = 0;
		guideEffect = 0;
		weaponMain = WEAPON_HG;
		weaponMainBullet = -1;
		weaponSub = WEAPON_HG;
		weaponSubBullet = -1;
		weaponWait = 0;
		// Keeps any surplus grenades: 2 becomes 4, while 7 stays 7.
		grenadeNum = Math.max(4, grenadeNum);
		// Mutes attack voices for ATTACK_VOICE_WAIGHT frames.
		attackVoiceCnt = ATTACK_VOICE_WAIGHT;
		isTimeStop = false;
		timestopEffect = 0.0f;
	}

	/**
	 * Sets both max and current HP, so it should follow init, which sets 5. A value that matches
	 * none of the three constants leaves HP unchanged.
	 */
	public void setDifficulty(int d) {
		this.difficulty = d;
		if (difficulty == SceneBase.DIFFICULTY_EASY) {
			hpMax = 15;
			hp = 15;
		}
		if (difficulty == SceneBase.DIFFICULTY_NORMAL) {
			hpMax = 10;
			hp = 10;
		}
		if (difficulty == SceneBase.DIFFICULTY_HARD) {
			hpMax = 5;
			hp = 5;
		}
	}

	public void reset() {
	}

	@Override
	public void run() {
		// Cycles 0 to 7.
		enemyEffectCnt = (enemyEffectCnt + 1) % 8;
		longJumpEffect += 0.05f;
		if (longJumpEffect > 1.0f) {
			longJumpEffect -= 1.0f;
		}
		attackVoiceCnt = Math.max(attackVoiceCnt - 1, 0);
		uiEffect += 0.05f;
		if (uiEffect > 1.0f) {
			uiEffect -= 2.0f;
		}
		uiEffectAbs = Math.abs(uiEffect);
		damageCnt = Math.max(0, damageCnt - 1);
		shakeCnt = Math.max(0, shakeCnt - 1);
		if (muzzleFlashAlpha > 0.0f) {
			muzzleFlashAlpha = Math.max(muzzleFlashAlpha - 0.4f, 0.0f);
			muzzleFlashScale += 0.1f;
		}
		armBlowback = Math.max(armBlowback - 0.3f, 0.0f);
		weaponChangeEffect = Math.max(weaponChangeEffect - 1, 0);
		// The guide shows only when the current region has a next guide point, no enemies remain
		// and no long jump runs; otherwise guideEffect resets and the arrow hides.
		Vector3 guide = gameField.getNextGuide(gameField.getNowRegion());
		if (guide != null && objectManager.getEnemyObjectNum() == 0
				&& !isLongJumpRun) {
			// Within 10 units of the guide point, the arrow looks one region ahead if that region
			// has a point, so it does not point at a spot already reached.
			if (Vector3.length(guide, pos) < 10.0f) {
				Vector3 nextGuide = gameField.getNextGuide(gameField
						.getNowRegion() + 1);
				if (nextGuide != null)
					guide = nextGuide;
			}
			float nextYaw = (float) Math.atan2(guide.z - pos.z, guide.x
					- pos.x);
			// guideYaw eases toward the target heading by turnToFace with step 0.1, rather than
			// snapping to it.
			guideYaw = RotateHelper.turnToFace(nextYaw, guideYaw, 0.1f);
			guideEffect++;
		} else
			guideEffect = 0;
		// Availability is polled only outside a jump, so longJumpStart and longJumpEnd cannot
		// change mid-arc.
		if (!isLongJumpRun) {
			isLongJumpEnable = gameField.isLongJumpEnable(pos, 3.0f,
					longJumpStart, longJumpEnd);
		}
		// Runs before the branch, so the camera still turns during a long jump; moveOperate itself
		// skips walking and jumping then.
		moveOperate();
		if (!isLongJumpRun) {
			attackOperate();
			searchEnemy();
			adjustEnemy();
			// Gravity of 0.02 per frame: a 0.3 jump rises for 15 frames.
			move.y -= 0.02f;
			int moveRes = doMove(move, 0.5f, 1.8f, GameField.CollisionFace.INTERSECT_SLIP, GameField.CollisionFace.CHECK_NORMAL);
			// 接地判定
			groundFlag = (moveRes & 2) != 0;
			groundPos.copy(pos);
			groundPos.y -= intersectResult.distance;
		} else {
			groundFlag = false;
			// Long jump: pos is linearly interpolated from start to end and raised by a sine arc
			// 10 units high. At frame 30 of 60, rate is 0.5, so pos is the midpoint plus 10 in y.
			longJumpCnt++;
			if (longJumpCnt >= longJumpTime) {
				// At the end the player snaps to the endpoint and stops. Clearing nowCollFace
				// keeps the region from being updated from the face under the take-off point.
				pos.copy(longJumpEnd);
				isLongJumpRun = false;
				move.set(0.0f, 0.0f, 0.0f);
				nowCollFace = null;
			} else {
				float oldPosY = pos.y;
				float rate = (float) longJumpCnt / (float) longJumpTime;
				longJumpStartTemp.copy(longJumpStart);
				longJumpStartTemp.mul(1.0f - rate);
				longJumpEndTemp.copy(longJumpEnd);
				longJumpEndTemp.mul(rate);
				Vector3.add(longJumpStartTemp, longJumpEndTemp, pos);
				pos.y += FloatMath.sin((float) Math.PI * rate) * 10.0f;
				// Records the vertical delta so operateHair can tell rising from falling.
				move.y = pos.y - oldPosY;
			}
		}
		operateHair();
		// The region follows the collision face the player is on, and gameField's current region
		// is updated to match.
		if (nowCollFace != null) {
			setRegion(nowCollFace.getRegion());
			gameField.setNowRegon(getRegion());
		}
		calcViewPos();
		// Each live casing falls with 0.01 gravity for 60 frames; its x and y are offsets that
		// draw uses in the character's local space.
		for (int i = 0; i < SHELL_MAX; i++) {
			if (shellCnt[i] > 0) {
				shellCnt[i]--;
				shellMoveY[i] -= 0.01f;
				shellPosX[i] += shellMoveX[i];
				shellPosY[i] += shellMoveY[i];
				shellRoll[i] += shellRollAdd[i];
			}
		}
	}

	/**
	 * The slide pad adds angular velocity to yaw and pitch. With no slide, that velocity decays by
	 * 0.6 per frame while the pad is touched and by 0.85 once released. It is clamped to ±0.5 rad
	 * per frame, and pitch itself to ±30 degrees.
	 */
	public void moveOperate() {
		// Besides flipping pitch when Y is inverted, the 0.5 magnitude halves pitch speed relative
		// to yaw.
		float invert = 0.5f;
		if (isYInvert())
			invert = -invert;
		// 移動、視点
		float moveDirX = keyControl.getDirPadX();
		float moveDirY = keyControl.getDirPadY();
		// Sensitivity scales turn speed linearly; a sensitivity of 1 gives 0.001 rad per pad unit.
		float rollAddSpeed = 0.0005f + 0.0005f * getSensitive();
		if (keyControl.getSlidePadX() != 0.0f) {
			viewMoveYaw += keyControl.getSlidePadX() * rollAddSpeed;
		} else {
			if (keyControl.isSlidPadTouch())
				viewMoveYaw *= 0.6f;
			else
				viewMoveYaw *= 0.85f;
		}
		if (keyControl.getSlidePadY() != 0.0f) {
			viewMovePitch += keyControl.getSlidePadY() * -rollAddSpeed * invert;
		} else {
			if (keyControl.isSlidPadTouch())
				viewMovePitch *= 0.6f;
			else
				viewMovePitch *= 0.85f;
		}
		float rollSpeed = 0.5f;
		viewMoveYaw = Math.max(-rollSpeed, Math.min(rollSpeed, viewMoveYaw));
		viewMovePitch = Math
				.max(-rollSpeed, Math.min(rollSpeed, viewMovePitch));
		yaw += viewMoveYaw;
		pitch += viewMovePitch;
		pitch = (float) Math.max(Math.toRadians(-30),
				Math.min(Math.toRadians(30), pitch));
		if (!isLongJumpRun) {
			float speed = 0.3f;
			// Rotates the pad vector by yaw at speed 0.3. At yaw 0 with pad (0, -1), move.x = (0 +
			// 1 × 1) × 0.3 = 0.3 and move.z = 0.
			move.x = (FloatMath.sin(yaw) * -moveDirX + FloatMath.cos(yaw)
					* -moveDirY)
					* speed;
			move.z = (FloatMath.cos(yaw) * moveDirX + FloatMath.sin(yaw)
					* -moveDirY)
					* speed;
			// Only on the press frame and while grounded. Where a long jump is available, this
			// starts the 60-frame arc instead of a 0.3 vertical jump.
			if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_JUMP)
					&& groundFlag) {
				if (isLongJumpEnable) {
					isLongJumpEnable = false;
					isLongJumpRun = true;
					longJumpCnt = 0;
					longJumpTime = 60;
				} else
					move.y = 0.3f;
				soundManager.playSound(SoundManager.TRACK_VOICE, SoundManager.VOICE_ATTACK1);
			}
			if (groundFlag && (move.x != 0.0f || move.z != 0.0f)) {
				walkEnable = true;
			} else {
				walkEnable = false;
			}
			// Counting past 8 subtracts 16, so 8 goes to 9 and then to -7. When idle, abs minus 1
			// brings the count back to 0 one step per frame.
			if (walkEnable) {
				walkCnt++;
				if (walkCnt > WALKCNT_MAX)
					walkCnt -= WALKCNT_MAX * 2;
			} else if (walkCnt != 0) {
				walkCnt = Math.abs(walkCnt) - 1;
			}
		}
	}

	private void attackOperate() {
		// 武器
		boolean isShot = false, isHit = false, isChange = false, shotSuccess = false, isDropShell = false;
		// Power and wait are read before any swap this frame, so a shot uses the weapon held at
		// the start of the frame.
		int shotPow = weaponPowList[weaponMain];
		int shotWait = weaponWaitList[weaponMain];
		weaponWait = Math.max(0, weaponWait - 1);
		// While time is stopped MP drains, and at 0 time stop ends by itself with its end voice.
		if (isTimeStop) {
			mp -= 100;
			if (mp <= 0) {
				mp = 0;
				isTimeStop = false;
				soundManager.playSound(SoundManager.TRACK_VOICE, SoundManager.VOICE_MAGIC2);
				attackVoiceCnt = ATTACK_VOICE_WAIGHT;
			}
			timestopEffect = Math.min(1.0f, timestopEffect + 0.05f);
		} else {
			mp = Math.min(mp + 5, MP_MAX);
			timestopEffect = Math.max(0.0f, timestopEffect - 0.05f);
		}
		// The laser charges while the button is held and fires on release only at full charge; an
		// early release discards the charge.
		if (weaponMain == WEAPON_LASER) {
			if (keyControl.isTapButtonKeep(KeyControl.TAP_BUTTON_SHOT)) {
				if (laserChage == 0.0f)
					soundManager.playSound(SoundManager.TRACK_GUN, SoundManager.GUN_SHOT6B);
				laserChage = Math.min(1.0f, laserChage + 0.05f);
			} else if (keyControl.isTapButtonUp(KeyControl.TAP_BUTTON_SHOT)) {
				if (laserChage >= 1.0f)
					isShot = true;
				laserChage = 0.0f;
			}
		} else {
			// Other weapons fire on the press frame; the machine gun also fires on every held
			// frame, limited only by weaponWait.
			if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_SHOT))
				isShot = true;
			else if (keyControl.isTapButtonKeep(KeyControl.TAP_BUTTON_SHOT))
				if (weaponMain == WEAPON_MG)
					isShot = true;
			laserChage = 0.0f;
		}
		if (isShot && weaponWait == 0) {
			Vector3 hitPos;
			if (weaponMain == WEAPON_HG || weaponMain == WEAPON_MG) {
				// The hitscan damages the enemy only when searchEnemy marked the aim line as
				// touching it. The hit point is set 0.5 short of the enemy along the aim from
				// viewPos, with ±0.05 jitter; a miss aims 20 units ahead of pos.
				if (targetEnemy != null && targetEnemyIsHit) {
					targetEnemy.damage(shotPow, weaponMain);
					hitPos = getDirection();
					hitPos.mul(targetEnemyDistance - 0.5f);
					hitPos.add(viewPos);
					hitPos.add(CommonHelper.getRandomFloat() * 0.1f - 0.05f,
							CommonHelper.getRandomFloat() * 0.1f - 0.05f,
							CommonHelper.getRandomFloat() * 0.1f - 0.05f);
					isHit = true;
				} else {
					hitPos = getDirection();
					hitPos.mul(20.0f);
					hitPos.add(pos);
				}
				// Yaw and pitch from pos to the hit point orient the tracer belt.
				float gx = hitPos.x - pos.x;
				float gz = hitPos.z - pos.z;
				float lenXZ = (float) Math.sqrt(gx * gx + gz * gz);
				float hitYaw = (float) Math.atan2(gz, gx);
				float hitPitch = (float) Math.atan2(hitPos.y - pos.y, lenXZ);
				// On a hit, two effects are spawned at the hit point: a spark and a short orange
				// flash. Either is skipped if the effect pool has no free object.
				if (isHit) {
					EffectObject e = objectManager.getFreeEffectObject();
					if (e != null) {
						e.init();
						e.setTime(6);
						e.setAddBlend(true);
						e.setTextureIndex(GameScene.IMAGE_HIT);
						e.setRoll(CommonHelper.getRandom(0, 359));
						e.setScale(1.0f);
						e.setScaleAdd(0.4f);
						e.setPos(hitPos);
					}
					e = objectManager.getFreeEffectObject();
					if (e != null) {
						e.init();
						e.setTime(3);
						e.setAddBlend(true);
						e.setColor(8.0f, 0.6f, 0.2f);
						e.setTextureIndex(GameScene.IMAGE_FLASH);
						e.setScale(6.0f);
						e.setPos(hitPos);
					}
				}
				// The tracer is spawned 10 units ahead of pos along the view and moves 10 units
				// per frame for 10 frames.
				EffectObject e = objectManager.getFreeEffectObject();
				if (e != null) {
					Vector3 move = getDirection();
					move.mul(10.0f);
					e.init();
					e.setTime(10);
					e.setTextureIndex(GameScene.IMAGE_FLASH);
					e.setBillBord(false);
					if (weaponMain == WEAPON_HG) {
						e.setColor(0.5f, 0.5f, 0.5f);
						e.setScale(20.0f, 0.2f, 1.0f);
					}
					if (weaponMain == WEAPON_MG) {
						e.setColor(0.6f, 0.6f, 0.4f);
						e.setScale(20.0f, 0.3f, 1.0f);
					}
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BELT);
					e.setYaw((float) Math.toDegrees(-hitYaw));
					e.setPitch((float) Math.toDegrees(hitPitch));
					e.setRoll(90.0f);
					e.setPos(pos.x + move.x + CommonHelper.getRandomFloat()
							* 0.2f - 0.1f, pos.y + move.y
							+ CommonHelper.getRandomFloat() * 0.2f - 0.1f, pos.z
							+ move.z + CommonHelper.getRandomFloat() * 0.2f
							- 0.1f);
					e.setMove(move);
				}
				shotSuccess = true;
				isDropShell = true;
			} else if (weaponMain == WEAPON_SG) {
				// Shotgun: every targetable enemy within 16 units and a 40-degree cone takes
				// damage. Full damage reaches to 14 units and then falls linearly to 0 at 16; at d
				// = 15, pow = 160 × (1 - 1/2) = 80.
				GameObject[] list = objectManager.getSolidObject();
				float d, enemyTargetDistance = 16.0f, distanceMin = 14.0f, angle, angleLimit = (float) Math
						.toRadians(40);
				for (int i = 0; i < list.length; i++) {
					// 使用中のエネミー
					if (list[i] != null && list[i].isEnable()
							&& list[i].objectType == TYPE_ENEMY) {
						EnemyObject enemy = (EnemyObject) list[i];
						d = Vector3.length(viewPos, enemy.getPos());
						angle = Vector3.angle(viewPos, dirPos, enemy.getPos());
						dirEnemy.copy(enemy.getPos());
						dirEnemy.sub(viewPos);
						dirEnemy.normalize();
						if (d <= enemyTargetDistance && angle <= angleLimit
								&& enemy.isTarget()) {
							int pow = (int) ((float) shotPow * Math.min(
									1.0f,
									1.0f - (d - distanceMin)
											/ (float) (enemyTargetDistance - distanceMin)));
							// ダメージが0以下なら与えない
							if (pow > 0)
								enemy.damage(pow, weaponMain);
						}
					}
				}
				// エフェクト
				EffectObject e = objectManager.getFreeEffectObject();
				if (e != null) {
					Vector3 move = getDirection();
					move.mul(3.2f);
					e.init();
					e.setTime(5);
					e.setTextureIndex(GameScene.IMAGE_RING);
					e.setBillBord(true);
					e.setColor(1.0f, 0.4f, 0.3f);
					e.setScale(1.0f, 2.0f, 2.0f);
					e.setScaleAdd(1.0f, 2.0f, 2.0f);
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BORD);
					e.setPos(pos.x + move.x, pos.y + move.y, pos.z + move.z);
					e.setMove(move);
				}
				e = objectManager.getFreeEffectObject();
				if (e != null) {
					Vector3 move = getDirection();
					move.mul(1.0f);
					e.init();
					e.setTime(10);
					e.setTextureIndex(GameScene.IMAGE_SMOKE);
					e.setBillBord(true);
					e.setColor(0.6f, 0.6f, 0.6f, 0.5f);
					e.setScale(1.0f, 1.5f, 1.5f);
					e.setScaleAdd(1.0f, 0.2f, 0.2f);
					e.setAddBlend(false);
					e.setShapeType(EffectObject.SHAPE_BORD);
					e.setPos(pos.x + move.x, pos.y + move.y, pos.z + move.z);
					e.setMove(move);
					e.setMoveMul(0.8f);
					e.setGravity(0.01f);
				}
				e = objectManager.getFreeEffectObject();
				if (e != null) {
					Vector3 move = getDirection();
					move.mul(2.0f);
					e.init();
					e.setTime(8);
					e.setTextureIndex(GameScene.IMAGE_SMOKE);
					e.setBillBord(true);
					e.setColor(0.8f, 0.8f, 0.8f, 0.5f);
					e.setScale(1.5f, 1.5f, 1.5f);
					e.setScaleAdd(1.5f, 1.5f, 1.0f);
					e.setAddBlend(false);
					e.setShapeType(EffectObject.SHAPE_BORD);
					e.setPos(pos.x + move.x, pos.y + move.y, pos.z + move.z);
					e.setMove(move);
					e.setMoveMul(0.95f);
				}
				shotSuccess = true;
				isDropShell = true;
			} else if (weaponMain == WEAPON_RING) {
				// Ring and spread guns spawn a pooled projectile. With no free bullet object,
				// shotSuccess stays false, so no ammo, cooldown or sound is spent.
				BulletObject bullet = objectManager.getFreeBulletObject();
				if (bullet != null) {
					Vector3 bulletMove = getDirection();
					bulletMove.mul(0.8f);
					bullet.init();
					bullet.setPos(pos);
					bullet.setMove(bulletMove);
					bullet.setWeaponType(weaponMain);
					bullet.setPow(shotPow);
					bullet.setAttackRange(6.0f);
					bullet.setMaxCnt(30);
					shotSuccess = true;
				}
			} else if (weaponMain == WEAPON_SPREAD) {
				BulletObject bullet = objectManager.getFreeBulletObject();
				if (bullet != null) {
					Vector3 bulletMove = getDirection();
					bulletMove.mul(1.2f);
					bullet.init();
					bullet.setPos(pos);
					bullet.setMove(bulletMove);
					bullet.setWeaponType(weaponMain);
					bullet.setPow(shotPow);
					bullet.setAttackRange(5.0f);
					bullet.setMaxCnt(60);
					shotSuccess = true;
				}
			} else if (weaponMain == WEAPON_LASER) {
				// The laser pierces: every targetable enemy within 60 units whose distance from
				// the aim line is within its width takes full damage.
				GameObject[] list = objectManager.getSolidObject();
				float distanceLimit = 60;
				for (int i = 0; i < list.length; i++) {
					// 使用中のエネミー
					if (list[i] != null && list[i].isEnable()
							&& list[i].objectType == TYPE_ENEMY) {
						EnemyObject enemy = (EnemyObject) list[i];
						float d = Vector3.length(viewPos, enemy.getPos());
						float angle = Vector3.distanceToPoint(viewPos, dirPos,
								enemy.getPos());
						dirEnemy.copy(enemy.getPos());
						dirEnemy.sub(viewPos);
						dirEnemy.normalize();
						if (d <= distanceLimit && angle <= enemy.getWidth()
								&& enemy.isTarget()) {
							enemy.damage(shotPow, weaponMain);
						}
					}
				}
				// The beam visuals run from pos to a point 60 units ahead, regardless of what was
				// hit.
				hitPos = getDirection();
				hitPos.mul(distanceLimit);
				hitPos.add(pos);
				float gx = hitPos.x - pos.x;
				float gz = hitPos.z - pos.z;
				float lenXZ = (float) Math.sqrt(gx * gx + gz * gz);
				float hitYaw = (float) Math.atan2(gz, gx);
				float hitPitch = (float) Math.atan2(hitPos.y - pos.y, lenXZ);
				// エフェクト
				EffectObject e = objectManager.getFreeEffectObject();
				if (e != null) {
					e.init();
					e.setTime(20);
					e.setTextureIndex(GameScene.IMAGE_LASER);
					e.setBillBord(false);
					e.setColor(1.0f, 0.1f, 0.1f);
					e.setScale(distanceLimit, 1.0f, 1.0f);
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BELT);
					e.setYaw((float) Math.toDegrees(-hitYaw));
					e.setPitch((float) Math.toDegrees(hitPitch));
					e.setRoll(90);
					e.setPos(hitPos);
				}
				e = objectManager.getFreeEffectObject();
				if (e != null) {
					e.init();
					e.setTime(20);
					e.setTextureIndex(GameScene.IMAGE_LASER);
					e.setBillBord(false);
					e.setColor(1.0f, 0.1f, 0.1f);
					e.setScale(distanceLimit, 1.0f, 1.0f);
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BELT);
					e.setYaw((float) Math.toDegrees(-hitYaw));
					e.setPitch((float) Math.toDegrees(hitPitch));
					e.setPos(hitPos);
				}
				e = objectManager.getFreeEffectObject();
				if (e != null) {
					e.init();
					e.setTime(22);
					e.setTextureIndex(GameScene.IMAGE_FLASH);
					e.setBillBord(true);
					e.setColor(1.0f, 0.1f, 0.1f);
					e.setScale(1.0f, 1.2f, 1.2f);
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BORD);
					e.setPos(pos);
				}
				e = objectManager.getFreeEffectObject();
				if (e != null) {
					e.init();
					e.setTime(8);
					e.setTextureIndex(GameScene.IMAGE_RING);
					e.setBillBord(true);
					e.setColor(1.0f, 1.0f, 1.0f);
					e.setScale(1.0f, 2.0f, 2.0f);
					e.setScaleAdd(0.0f, 0.1f, 0.1f);
					e.setAddBlend(true);
					e.setShapeType(EffectObject.SHAPE_BORD);
					e.setPos(pos);
				}
				shotSuccess = true;
			}
			if (shotSuccess) {
				int shotWeapon = weaponMain;
				// The shot sound id is GUN_SHOT1 offset by the weapon index.
				soundManager.playSound(SoundManager.TRACK_GUN, SoundManager.GUN_SHOT1 + weaponMain);
				if (attackVoiceCnt == 0) {
					soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_ATTACK1, SoundManager.VOICE_ATTACK3));
					attackVoiceCnt = ATTACK_VOICE_WAIGHT;
				}
				armBlowback = 1.0f;
				muzzleFlashAlpha = 1.0f;
				muzzleFlashScale = 0.2f;
				weaponWait = shotWait;
				// When the last round is used, main becomes the handgun with -1 and isChange swaps
				// the slots. For example, main MG with 1 round and sub SG with 10 becomes main SG
				// with 10 and sub handgun.
				if (weaponMainBullet != -1) {
					weaponMainBullet--;
					if (weaponMainBullet <= 0) {
						weaponMain = WEAPON_HG;
						weaponMainBullet = -1;
						isChange = true;
					}
				}
				// The casing starts at a per-weapon offset near the gun and gets a random upward
				// and sideways kick and spin.
				if (isDropShell) {
					shellCnt[shellNextIndex] = 60;
					if (shotWeapon == WEAPON_HG) {
						shellPosX[shellNextIndex] = 0.406f;
						shellPosY[shellNextIndex] = 0.200f;
					} else {
						shellPosX[shellNextIndex] = 0.257f;
						shellPosY[shellNextIndex] = -0.191f;
					}
					shellMoveX[shellNextIndex] = 0.03f + CommonHelper
							.getRandomFloat() * 0.04f;
					shellMoveY[shellNextIndex] = 0.06f + CommonHelper
							.getRandomFloat() * 0.04f;
					shellRoll[shellNextIndex] = CommonHelper.getRandomFloat()
							* 360.0f;
					shellRollAdd[shellNextIndex] = CommonHelper
							.getRandomFloat() * 40.0f - 20.0f;
					shellNextIndex = (shellNextIndex + 1) % SHELL_MAX;
				}
			}
		}
		if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_CHANGE)) {
			isChange = true;
		}
		// Swaps main and sub along with their ammo; weaponChangeEffect slides the HUD icon for 5
		// frames.
		if (isChange) {
			soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_CHANGE);
			int oldWeapon = weaponMain;
			int oldBullet = weaponMainBullet;
			armBlowback = 1.0f;
			weaponMain = weaponSub;
			weaponMainBullet = weaponSubBullet;
			weaponSub = oldWeapon;
			weaponSubBullet = oldBullet;
			weaponChangeEffect = 5;
		}
		// The voice plays on any press while grenades remain, but a grenade is spent only when a
		// pooled bullet is free. The throw adds 0.4 upward to half the view direction.
		if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_GRENADE)
				&& grenadeNum > 0) {
			soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_ATTACK1, SoundManager.VOICE_ATTACK3));
			attackVoiceCnt = ATTACK_VOICE_WAIGHT;
			BulletObject bullet = objectManager.getFreeBulletObject();
			if (bullet != null) {
				Vector3 bulletMove = getDirection();
				bulletMove.mul(0.5f);
				bulletMove.y += 0.4f;
				bullet.init();
				bullet.setPos(pos);
				bullet.setMove(bulletMove);
				bullet.setWeaponType(WEAPON_GR);
				bullet.setPow(40);
				bullet.setAttackRange(10.0f);
				bullet.setMaxCnt(45);
				grenadeNum--;
			}
		}
		// The magic button toggles time stop; starting it needs mp above 0.
		if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_MAGIC)) {
			if (!isTimeStop && mp > 0) {
				// タイムストップ開始
				isTimeStop = true;
				timestopEffect = 0.0f;
				soundManager.playSound(SoundManager.TRACK_VOICE, SoundManager.VOICE_MAGIC1);
				attackVoiceCnt = ATTACK_VOICE_WAIGHT;
			} else if (isTimeStop) {
				isTimeStop = false;
				soundManager.playSound(SoundManager.TRACK_VOICE, SoundManager.VOICE_MAGIC2);
				attackVoiceCnt = ATTACK_VOICE_WAIGHT;
			}
		}
	}

	/**
	 * The camera distance shrinks with pitch: 1.5 when level and 1.0 at ±30 degrees. The offset is
	 * rotated 155 degrees from yaw and raised 0.4 above pos.
	 */
	public void calcViewPos() {
		float len = 1.0f + 0.5f
				* (1.0f - Math.abs(pitch) / ((float) Math.toRadians(30)));
		viewPos.createYawPitchLength(getYaw() + (float) Math.toRadians(155),
				-pitch, len);
		viewPos.add(0.0f, 0.400f, 0.000f);
		viewPos.add(pos);
	}

	/**
	 * Picks the enemy closest to the aim in angle, within 50 units and the aim-assist cone; each
	 * match narrows maxAngle, so a later enemy wins only with a smaller angle. It also rebuilds
	 * the left, right and back warnings.
	 */
	public void searchEnemy() {
		GameObject[] list = objectManager.getSolidObject();
		float d, angle, scale, maxAngle;
		// Cones for aim-assist levels 0 to 3: 20, 20, 60 and 180 degrees.
		float[] maxAngleList = { (float) Math.toRadians(20),
				(float) Math.toRadians(20), (float) Math.toRadians(60),
				(float) Math.toRadians(180), };
		enemyLeft = 0;
		enemyRight = 0;
		enemyBack = 0;
		float maxDistance = 50;
		maxAngle = maxAngleList[getAimassist()];
		float distanceScreenBackLimit = (float) Math.toRadians(135);
		float distanceScreenLimit = (float) Math.toRadians(45);
		Vector3 direction = getDirection();
		dirPos.copy(direction);
		dirPos.mul(maxDistance);
		dirPos.add(viewPos);
		targetEnemy = null;
		targetEnemyDistance = 0.0f;
		// Cleared first, so an empty field leaves no target and the reticle white.
		targetEnemyIsHit = false;
		for (int i = 0; i < list.length; i++) {
			// 使用中のエネミー
			if (list[i] != null && list[i].isEnable()
					&& list[i].objectType == TYPE_ENEMY) {
				EnemyObject enemy = (EnemyObject) list[i];
				d = Vector3.length(viewPos, enemy.getPos());
				angle = Vector3.angle(viewPos, dirPos, enemy.getPos());
				scale = Vector3.distanceToPoint(viewPos, dirPos,
						enemy.getPos());
				dirEnemy.copy(enemy.getPos());
				dirEnemy.sub(viewPos);
				dirEnemy.normalize();
				if (d <= maxDistance && angle <= maxAngle && enemy.isTarget()) {
					float fieldHitLen = -1.0f;
					if (fieldHitLen < 0.0f) {
						maxAngle = angle;
						targetEnemy = enemy;
						targetEnemyDistance = d;
						if (scale <= enemy.getWidth())
							targetEnemyIsHit = true;
						else
							targetEnemyIsHit = false;
					}
				}
				// Warnings cover enemies more than 45 degrees off the aim. Beyond 135 degrees they
				// count as behind; otherwise the sign of the cross product's y component picks
				// left or right.
				if (angle > distanceScreenLimit) {
					int worn = 0;
					if (d <= 8.0f)
						worn = 2;
					else if (d <= 16.0f)
						worn = 1;
					if (worn != 0) {
						if (angle > distanceScreenBackLimit)
							enemyBack = Math.max(enemyBack, worn);
						else {
							Vector3 cross = Vector3.cross(dirEnemy, direction);
							if (cross.y < 0.0f)
								enemyLeft = Math.max(enemyLeft, worn);
							if (cross.y > 0.0f)
								enemyRight = Math.max(enemyRight, worn);
						}
					}
				}
			}
		}
	}

	/**
	 * With a target and a nonzero aim assist, turns yaw and pitch toward the enemy's position from
	 * viewPos by a per-level step each frame. Level 0 disables this, so the first list entry is
	 * never used.
	 */
	public void adjustEnemy() {
		float[] adjustSpeedList = { 0.03f, 0.03f, 0.05f, 0.08f, };
		if (targetEnemy != null && getAimassist() != 0) {
			float gx = targetEnemy.pos.x - viewPos.x;
			float gz = targetEnemy.pos.z - viewPos.z;
			float lenXZ = (float) Math.sqrt(gx * gx + gz * gz);
			float enemyYaw = (float) Math.atan2(gz, gx);
			float enemyPitch = (float) Math.atan2(targetEnemy.pos.y
					- viewPos.y, lenXZ);
			float adjustSpeed = adjustSpeedList[getAimassist()];
			yaw = RotateHelper.turnToFace(enemyYaw, yaw, adjustSpeed);
			pitch = RotateHelper
					.turnToFace(enemyPitch, pitch, adjustSpeed);
		}
	}

	/**
	 * Target offsets come from the ground state and the walk phase, or from rising versus falling,
	 * plus sideways pad input. They are then smoothed as 1/8 new and 7/8 old, so the hair lags the
	 * motion.
	 */
	public void operateHair() {
		// 移動からのふわふわ
		float oldX = hairMoveX;
		float oldY = hairMoveY;
		if (groundFlag) { // 接地
			if (walkEnable) {
				if (walkCnt > 0)
					hairMoveY = 0.05f;
				else
					hairMoveY = -0.05f;
			} else {
				hairMoveY = 0.0f;
			}
		} else { // 空中
			if (move.y < 0.0f)
				hairMoveY = 0.05f;
			else
				hairMoveY = -0.02f;
		}
		hairMoveX = keyControl.getDirPadX() * -0.05f;
		hairMoveY += Math.abs(keyControl.getDirPadX()) * 0.02f;
		hairMoveX = (hairMoveX + oldX * 7.0f) / 8.0f;
		hairMoveY = (hairMoveY + oldY * 7.0f) / 8.0f;
		// ふわふわをスムーズに
		float[] yArr = { 0.5f, 0.25f, 0, -0.25f, -0.5f };
		float[] zArr = { 0, 0, 0, 0, 0 };
		float addX = 0.0f, addY = 0.0f, rate = 1.0f;
		for (int i = 2; i < 5; i++) {
			addX += hairMoveX * rate;
			addY += hairMoveY * rate;
			zArr[i] += addX;
			yArr[i] += addY;
			rate += 1.0f;
		}
		// ふわふわ更新
		int index = 0;
		float z1, z2, y1, y2;
		// Rebuilds the same two-triangle layout as init from the displaced points, keeping each
		// quad 1 unit wide in z.
		for (int i = 0; i < 4; i++) {
			z1 = zArr[i];
			z2 = zArr[i + 1];
			y1 = yArr[i];
			y2 = yArr[i + 1];
			hairVertex[index + 0 + 0 * 3] = 0;
			hairVertex[index + 1 + 0 * 3] = y1;
			hairVertex[index + 2 + 0 * 3] = z1 - 0.5f;
			hairVertex[index + 0 + 1 * 3] = 0;
			hairVertex[index + 1 + 1 * 3] = y2;
			hairVertex[index + 2 + 1 * 3] = z2 - 0.5f;
			hairVertex[index + 0 + 2 * 3] = 0;
			hairVertex[index + 1 + 2 * 3] = y2;
			hairVertex[index + 2 + 2 * 3] = z2 + 0.5f;
			hairVertex[index + 0 + 3 * 3] = 0;
			hairVertex[index + 1 + 3 * 3] = y2;
			hairVertex[index + 2 + 3 * 3] = z2 + 0.5f;
			hairVertex[index + 0 + 4 * 3] = 0;
			hairVertex[index + 1 + 4 * 3] = y1;
			hairVertex[index + 2 + 4 * 3] = z1 + 0.5f;
			hairVertex[index + 0 + 5 * 3] = 0;
			hairVertex[index + 1 + 5 * 3] = y1;
			hairVertex[index + 2 + 5 * 3] = z1 - 0.5f;
			index += 18;
		}
		// put writes from the buffer's current position, so the rewind to 0 keeps glVertexPointer
		// and the next put starting at the first float.
		hairVertexBuff.put(hairVertex);
		((Buffer) hairVertexBuff).position(0);
	}

	@Override
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// Walk bob lowers the body by |walkCnt| / 8 × 0.1, at most 0.1 when the count is 8.
		gl.glTranslatef(pos.x, pos.y - (float) Math.abs(walkCnt) / 8.0f * 0.1f, pos.z);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// キャラ描画
		setBillBordRote(gl);
		billBord.setTexture(GameScene.IMAGE_PLAYER_BODY);
		billBord.draw(gl);
		// プレイヤーモデル
		gl.glPushMatrix();
		// Recoil pushes the handgun up and the other guns back, by up to 0.05 as armBlowback
		// decays.
		if (weaponMain == WEAPON_HG)
			gl.glTranslatef(-0.01f, armBlowback * 0.05f + 0.0f, 0.0f);
		else
			gl.glTranslatef(-0.01f, 0.0f, 0.0f - armBlowback * 0.05f);
		// The gun texture id is IMAGE_PLAYER_GUN0 offset by the weapon index.
		billBord.setTexture(GameScene.IMAGE_PLAYER_GUN0 + weaponMain);
		billBord.draw(gl);
		gl.glPopMatrix();
		// ふわふわ
		boolean isHeadDraw=true;
		if (isHeadDraw) {
			gl.glPushMatrix();
			gl.glTranslatef(-0.02f, 0.0f, 0.0f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GlHelper
					.getTextureNo(GameScene.IMAGE_PLAYER_HEAD));
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, hairVertexBuff);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, hairUvBuff);
			// 72 floats / 3 = 24 vertices, four segments of two triangles.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, hairVertex.length / 3);
			gl.glPopMatrix();
		}
		if (weaponMain == WEAPON_SPREAD) {
			gl.glPushMatrix();
			gl.glTranslatef(-0.03f, 0.0f, 0.0f - armBlowback * 0.05f);
			billBord.setTexture(GameScene.IMAGE_PLAYER_GUN4B);
			billBord.draw(gl);
			gl.glPopMatrix();
		}
		// 排莢
		for (int i = 0; i < SHELL_MAX; i++) {
			if (shellCnt[i] > 0) {
				gl.glPushMatrix();
				gl.glTranslatef(-0.02f, shellPosY[i], shellPosX[i]);
				gl.glRotatef(shellRoll[i], 1.0f, 0.0f, 0.0f);
				gl.glScalef(0.05f, 0.05f, 0.05f);
				billBord.setTexture(GameScene.IMAGE_SHELL);
				billBord.draw(gl);
				gl.glPopMatrix();
			}
		}
		// マズルフラッシュ（攻撃時）
		gl.glDepthMask(false);
		if (muzzleFlashAlpha > 0.0f && (weaponMain == WEAPON_HG || weaponMain == WEAPON_MG || weaponMain == WEAPON_SG)) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glColor4f(1.0f, 1.0f, 1.0f, muzzleFlashAlpha);
			gl.glPushMatrix();
			if (weaponMain == WEAPON_HG)
				gl.glTranslatef(0.02f, 0.25f, 0.45f);
			else if (weaponMain == WEAPON_MG || weaponMain == WEAPON_SG)
				gl.glTranslatef(0.02f, -0.05f, 0.4f);
			gl.glPushMatrix();
			gl.glScalef(muzzleFlashScale, muzzleFlashScale,
					muzzleFlashScale);
			billBord.setTexture(GameScene.IMAGE_EXPLOAD);
			billBord.draw(gl);
			gl.glPopMatrix();
			// run drops the alpha by 0.4 per frame, so alpha equals exactly 1.0 only on the shot
			// frame, and the dark flash shows just once.
			if (muzzleFlashAlpha == 1.0f) {
				gl.glColor4f(0.2f, 0.2f, 0.2f, 1.0f);
				billBord.setTexture(GameScene.IMAGE_FLASH);
				billBord.draw(gl);
			}
			gl.glPopMatrix();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		if(laserChage > 0.0f) {
			// The glow grows from 0.2 to 0.8 with charge plus a small flicker, and turns paler
			// once fully charged.
			float scale = laserChage * 0.6f + CommonHelper.getRandomFloat() * 0.05f + 0.2f;
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			if(laserChage >= 1.0f)
				gl.glColor4f(1.0f, 0.4f, 0.3f, 1.0f);
			else
				gl.glColor4f(1.0f, 0.1f, 0.0f, 1.0f);
			billBord.setTexture(GameScene.IMAGE_FLASH);
			gl.glPushMatrix();
			gl.glTranslatef(0.02f, 0.25f, 0.45f);
			gl.glPushMatrix();
			gl.glScalef(scale, scale, scale);
			billBord.draw(gl);
			gl.glPopMatrix();
			gl.glScalef(0.15f, 0.15f, 0.15f);
			gl.glColor4f(0.8f, 0.8f, 0.8f, 1.0f);
			billBord.draw(gl);
			gl.glPopMatrix();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// タイムストップエフェクト
		if(timestopEffect>0.0f) {
			float scale = timestopEffect * 10.0f;
			gl.glPushMatrix();
			// 深度無効
			gl.glDisable(GL10.GL_DEPTH_TEST);
			// 描画
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);
			gl.glScalef(scale, scale, scale);
			billBord.setTexture(GameScene.IMAGE_FLASH);
			billBord.draw(gl);
			// 深度有効
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}

	public void drawInterface(GL10 gl) {
		int x, y;
		int[] hpOX = { -4, -15, -2, 31, 70, };
		int[] hpOY = { 100, 61, 18, -7, -9, };
		int[] hpSX = { 96, 0, 48, 48, 96, };
		int[] hpSY = { 176, 176, 176, 176 - 48, 176 - 48, };
		x = 0;
		y = 0;
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x, y, 0, 0, 192, 192,
				128, 128);
		float alpha = 0.6f + uiEffectAbs * 0.4f;
		// Five petals show HP in layers: petal i holds (hp + 4 - i) / 5. With hp 7 that gives 2,
		// 2, 1, 1, 1 (yellow, yellow, then red), and drawing stops at the first empty petal.
		for (int i = 0; i < 5; i++) {
			int spHp = (hp + 4 - i) / 5;
			if (spHp == 0)
				break;
			if (spHp == 1) {
				gl.glColor4f(1.0f, 0.0f, 0.0f, alpha);
			} else if (spHp == 2) {
				gl.glColor4f(1.0f, 1.0f, 0.0f, alpha);
			} else if (spHp == 3) {
				gl.glColor4f(0.0f, 0.615f, 0.588f, alpha);
			} else {
				gl.glColor4f(0.0f, 1.0f, 0.0f, alpha);
			}
			GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x + hpOX[i],
					y + hpOY[i], hpSX[i], hpSY[i], 72, 72, 48, 48);
		}
		// The MP gem darkens as the gauge empties; a second pass adds a pulsing tint.
		float col = (float) mp / MP_MAX;
		gl.glColor4f(col, 0, col, 0.9f);
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x + 97, y + 39, 0,
				128, 72, 72, 48, 48);
		gl.glColor4f(0.760f * col, 0.572f * col, 0.752f * col,
				uiEffectAbs * 0.3f);
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x + 97, y + 39, 0,
				128, 72, 72, 48, 48);
		x = CommonHelper.getScrW() / 2;
		y = CommonHelper.getScrH() / 2;
		// The reticle turns red only when a hitscan shot would connect.
		if (targetEnemy != null && targetEnemyIsHit)
			gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
		else
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x - 32, y - 32, 128, 64,
				64, 64);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GlHelper.drawValue(gl, GameScene.IMAGE_VALUE,
				grenadeNum, -1, CommonHelper
						.getScrW() - 96, 176, 32, 64, GlHelper.ANC_RIGHT
						| GlHelper.ANC_TOP);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// The weapon icon starts shifted right by 4 pixels per remaining weaponChangeEffect frame,
		// up to 20, and slides back.
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, CommonHelper
				.getScrW() - 128
				+ weaponChangeEffect * 4, 64, 192, 32 + weaponMain * 32, 128,
				64, 64, 32);
		// A bullet count of -1 draws the unlimited icon instead of a number.
		if (weaponMainBullet == -1)
			GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, CommonHelper
					.getScrW()
					- 192 + weaponChangeEffect * 4, 64, 96, 224, 40, 32);
		else
			GlHelper.drawValue(gl, GameScene.IMAGE_VALUE,
					weaponMainBullet, -1,
					CommonHelper.getScrW() - 128 + weaponChangeEffect * 4, 64,
					32, 64, GlHelper.ANC_RIGHT | GlHelper.ANC_TOP);
		GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM,
				CommonHelper.getScrW() - 92, 32, 192, 32 + weaponSub * 32, 64,
				32);
		if (weaponSubBullet == -1)
			GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, CommonHelper
					.getScrW() - 128, 32, 96, 224, 20, 16, 40, 32);
		else {
			GlHelper.drawValue(gl, GameScene.IMAGE_VALUE, weaponSubBullet,
					-1,
					CommonHelper.getScrW() - 92, 32, 16, 32,
					GlHelper.ANC_RIGHT | GlHelper.ANC_TOP);
		}
		// ガイド
		if (guideEffect > 10) {
			x = CommonHelper.getScrW() / 2;
			y = 96;
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0.0f);
			gl.glRotatef(70, 1.0f, 0.0f, 0.0f);
			gl.glRotatef((float) Math.toDegrees(guideYaw - yaw), 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(0.0f, 0.0f - guideEffect % 20, 0.0f);
			gl.glPushMatrix();
			gl.glTranslatef(0.0f, 0.0f, -8.0f);
			gl.glScalef(1.1f, 1.1f, 1.1f);
			gl.glColor4f(0.0f, 0.4f, 0.8f, 0.8f);
			GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, -32, -48, 160,
					128, 64, 96, 32, 48);
			gl.glPopMatrix();
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, -32, -48, 160, 128, 64,
					96, 32, 48);
			gl.glPopMatrix();
			if (guideEffect % 40 > 20) {
				y += 24;
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				GlHelper.drawImage(gl, GameScene.IMAGE_SYSTEM, x - 16,
						y - 32, 144, 176, 48, 32);
			}
		}
		// The long-jump prompt shows while a jump is available, tinted by longJumpEffect.
		if(isLongJumpEnable){
			gl.glColor4f(1.0f,longJumpEffect,longJumpEffect,1.0f);
			GlHelper.drawImage(gl,GameScene.IMAGE_SYSTEM,CommonHelper.getScrW()-384,CommonHelper.getScrH()-80,136,224,140,64,120,32);
		}
		// Red overlay while shakeCnt counts down after damage.
		if (shakeCnt > 0) { // ダメージエフェクト
			gl.glColor4f(1.0f, 0.0f, 0.0f, 0.5f);
			GlHelper.fillRect(gl, 0, 0, CommonHelper.getScrW(),
					CommonHelper.getScrH());
		}
	}

	/**
	 * Sounds play and true is returned for every type, including types that match no branch.
	 */
	public boolean pickItem(int type) {
		soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_CHANGE);
		soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_ITEM1, SoundManager.VOICE_ITEM2));
		attackVoiceCnt = ATTACK_VOICE_WAIGHT;
		if (type == ItemObject.TYPE_WEAPON0) // machinegun
			pickWeapon(WEAPON_MG);
		else if (type == ItemObject.TYPE_WEAPON1) // shotgun
			pickWeapon(WEAPON_SG);
		else if (type == ItemObject.TYPE_WEAPON2) // ring cannon
			pickWeapon(WEAPON_RING);
		else if (type == ItemObject.TYPE_WEAPON3) // spread gun
			pickWeapon(WEAPON_SPREAD);
		else if (type == ItemObject.TYPE_WEAPON4) {// laser beam
			pickWeapon(WEAPON_LASER);
		} else if (type == ItemObject.TYPE_BOMB) {
			grenadeNum = Math.min(GRENADE_MAX, grenadeNum + 1);
		} else if (type == ItemObject.TYPE_BLLET) {
			// Ammo adds half the capacity to each non-handgun slot, capped at full.
			if (weaponMain != WEAPON_HG)
				weaponMainBullet = Math.min(weaponMainBullet
						+ getBulletMax(weaponMain) / 2, getBulletMax(weaponMain));
			if (weaponSub != WEAPON_HG)
				weaponSubBullet = Math.min(weaponSubBullet
						+ getBulletMax(weaponSub) / 2, getBulletMax(weaponSub));
		} else if (type == ItemObject.TYPE_HP) {
			// Healing depends on difficulty index 0, 1 or 2: 5, 3 or 1 HP, capped at hpMax.
			int incHp = new int[] { 5, 3, 1 }[difficulty];
			hp = Math.min(hpMax, hp + incHp);
		} else if (type == ItemObject.TYPE_MP) {
			// Adds half of MP_MAX, capped.
			mp = Math.min(MP_MAX, mp + MP_MAX / 2);
		}
		return true;
	}

	/**
	 * A weapon already in the sub slot only gets ammo added there. Otherwise, a special main
	 * weapon moves to an empty handgun sub slot before the new weapon goes into main. If main
	 * already holds a different special weapon and sub is taken, that main weapon is replaced and
	 * its ammo lost. Picking up the main weapon again adds ammo.
	 */
	private void pickWeapon(int weapon) {
		int bulletMax = getBulletMax(weapon);
		// At least one round; for example a laser capacity of 2 × 1 = 2 gives 1.
		int bulletSupply = Math.max(1, getBulletMax(weapon) / 2);
		if (weaponSub == weapon) {
			weaponSubBullet = Math.min(weaponSubBullet
					+ bulletSupply, bulletMax);
		} else {
			if (weaponMain != WEAPON_HG && weaponSub == WEAPON_HG
					&& weaponMain != weapon) {
				weaponSub = weaponMain;
				weaponSubBullet = weaponMainBullet;
				weaponMain = WEAPON_HG;
				weaponMainBullet = 0;
			}
			// Ammo starts from 0 when main changes or held the handgun's -1, so the old count does
			// not carry over.
			if (weaponMainBullet == -1 || weaponMain != weapon)
				weaponMainBullet = 0;
			weaponMain = weapon;
			weaponMainBullet = Math.min(
					weaponMainBullet + bulletSupply, bulletMax);
			weaponChangeEffect = 5;
		}
	}

	public int getBulletMax(int index) {
		// A difficulty value of 0 triples the base ammo, 1 doubles it and 2 keeps it as is.
		return weaponBulletList[index] * (3 - difficulty);
	}

	public boolean isShake() {
		return shakeCnt > 0;
	}

	public boolean isDamageHit() {
		// Invulnerable during damageCnt frames and for the whole long jump.
		return damageCnt == 0 && !isLongJumpRun;
	}

	public void damage(int pow) {
		// HP is clamped at 0. Only a hit the player survives starts invulnerability and the shake;
		// a lethal one just plays the down voice.
		hp = Math.max(0, hp - pow);
		if (hp > 0) {
			damageCnt = 30;
			shakeCnt = 6;
			soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_DAMAGE1, SoundManager.VOICE_DAMAGE3));
		} else {
			soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_DOWN1, SoundManager.VOICE_DOWN2));
		}
	}

	public boolean isDead() {
		return hp <= 0;
	}

	/**
	 * Inverse of the weapon types in pickItem. The handgun and the grenade give TYPE_NONE.
	 */
	public static int weaponToItem(int weapon) {
		int res;
		if (weapon == WEAPON_MG)
			res = ItemObject.TYPE_WEAPON0;
		else if (weapon == WEAPON_SG)
			res = ItemObject.TYPE_WEAPON1;
		else if (weapon == WEAPON_RING)
			res = ItemObject.TYPE_WEAPON2;
		else if (weapon == WEAPON_SPREAD)
			res = ItemObject.TYPE_WEAPON3;
		else if (weapon == WEAPON_LASER)
			res = ItemObject.TYPE_WEAPON4;
		else if (weapon == WEAPON_MG)
			res = ItemObject.TYPE_WEAPON0;
		else if (weapon == WEAPON_MG)
			res = ItemObject.TYPE_WEAPON0;
		else
			res = ItemObject.TYPE_NONE;
		return res;
	}
}
