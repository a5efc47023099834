/*
 * Drives one pooled enemy-side object that can be a normal enemy, a boss or an enemy bullet, all
 * sharing the same fields and told apart by enemyCategory. A caller runs init, then setPos and
 * setEnemyType; setEnemyType loads stats from enemyStatusList, and for bosses setBossState steps
 * through pattern and state rows as timers run out. Each frame run advances timers, hurts the
 * player on contact, picks a movement, fires attacks through setShot or addEnemy, applies gravity
 * and collision, and records a trail; draw then renders billboards from that state. Bullets and
 * minions keep their spawner as owner and die when it reports isChildKill. At zero hp a boss moves
 * to its next pattern or plays a kill sequence, while other objects disable themselves, pay out
 * score and may drop an item.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

/**
 * Frame-stepped enemy logic on top of GameObject; objectManager, gameField, gameScene,
 * soundManager, pos, billBord, beltShape and the collision helpers used below are inherited, since
 * this class declares none of them.
 */
public class EnemyObject extends GameObject {
	
	/**
	 * Chooses which branch of setEnemyType, run and draw applies; NORMAL and BOSS also index the
	 * second level of enemyStatusList, while BULLET never indexes the table.
	 */
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_BOSS   = 1;
	public static final int CATEGORY_BULLET = 2;
	
	/**
	 * Movement patterns read from column 0 of a status row; run picks a heading relative to the
	 * player at the start of each move, and STOP never sets a heading.
	 */
	public static final int MOVE_TYPE_STOP       = 0;
	public static final int MOVE_TYPE_RANDOM     = 1;
	public static final int MOVE_TYPE_RUNAWAY    = 2;
	public static final int MOVE_TYPE_ORBIT      = 3;
	public static final int MOVE_TYPE_NEARORBIT  = 4;
	public static final int MOVE_TYPE_NEAR       = 5;
	
	/**
	 * Movement options from column 1: JUMP hops when grounded, SKY hovers toward flyHeight, PEND
	 * turns gravity off, and WOBBLE, SWING, WAVE and PEND also change how the sprite is tilted or
	 * stretched.
	 */
	public static final int MOVE_OP_NONE         = 0;
	public static final int MOVE_OP_JUMP         = 1;
	public static final int MOVE_OP_SKY          = 2;
	public static final int MOVE_OP_WOBBLE       = 3;
	public static final int MOVE_OP_SWING        = 4;
	public static final int MOVE_OP_WAVE         = 5;
	public static final int MOVE_OP_PEND         = 6;
	
	/**
	 * Attack kinds from column 5, grouped in threes so run can dispatch by range: THROW through
	 * HOMING, WIPE and VLASER go to setShot, TACKLE and DIVE start a dash, and ENEMY spawns a
	 * minion.
	 */
	public static final int ATTACK_NONE      = 0;
	public static final int ATTACK_TACKLE1   = 1;
	public static final int ATTACK_TACKLE2   = 2;
	public static final int ATTACK_TACKLE3   = 3;
	public static final int ATTACK_THROW1    = 4;
	public static final int ATTACK_THROW2    = 5;
	public static final int ATTACK_THROW3    = 6;
	public static final int ATTACK_SHOT1     = 7;
	public static final int ATTACK_SHOT2     = 8;
	public static final int ATTACK_SHOT3     = 9;
	public static final int ATTACK_HOMING1   = 10;
	public static final int ATTACK_HOMING2   = 11;
	public static final int ATTACK_HOMING3   = 12;
	public static final int ATTACK_DIVE1     = 13;
	public static final int ATTACK_DIVE2     = 14;
	public static final int ATTACK_DIVE3     = 15;
	public static final int ATTACK_ENEMY1    = 16;
	public static final int ATTACK_ENEMY2    = 17;
	public static final int ATTACK_ENEMY3    = 18;
	public static final int ATTACK_WIPE1     = 19;
	public static final int ATTACK_WIPE2     = 20;
	public static final int ATTACK_WIPE3     = 21;
	public static final int ATTACK_VLASER1   = 22;
	public static final int ATTACK_VLASER2   = 23;
	public static final int ATTACK_VLASER3   = 24;
	
	/**
	 * With FAST, setEnemyType zeroes the first attack wait, so a normal enemy attacks on its first
	 * frame instead of after a random delay.
	 */
	public static final int ATTACK_OP_NONE   = 0;
	public static final int ATTACK_OP_FAST   = 1;
	
	/**
	 * Kind of dash in progress while attackMoveCnt is positive; DIVE also hides the enemy from
	 * targeting and changes how it is drawn.
	 */
	public static final int ATTACK_MOVE_NONE   = 0;
	public static final int ATTACK_MOVE_TACKLE = 1;
	public static final int ATTACK_MOVE_DIVE   = 2;
	
	/**
	 * Bullet kinds passed as the type to setEnemyType with CATEGORY_BULLET; WIPE and VLASER skip
	 * collision and cannot be damaged.
	 */
	public static final int BULLET_NORMAL    = 0;
	public static final int BULLET_HOMING    = 1;
	public static final int BULLET_WIPE      = 2;
	public static final int BULLET_VLASER    = 3;
	
	public static final int CHILD_MAX        = 2;
	
	/**
	 * Default per-frame vertical acceleration, also used by the tackle and throw launch formulas.
	 */
	public static final float GRAVITY        = -0.01f;
	
	/**
	 * TRACK_MAX is the trail length in frames; KILL_EFFECT_MAX is both the length of the boss kill
	 * sequence and the hidden linger after it.
	 */
	public static final int TRACK_MAX        = 32;
	public static final int KILL_EFFECT_MAX  = 90;
	
	private int difficulty;
	private int stageIndex;
	private int enemyType;
	private int enemyCategory;
	/**
	 * Frames left before a bullet expires; run decrements it for every category, but only bullets
	 * act on it, and touching the player forces it to 0.
	 */
	private int bulletLiveCnt;
	private int imageIndex;
	/**
	 * move is the per-frame velocity, drawPos the rendered position (lowered during a dive), and
	 * shakeMove a jitter added only when drawing.
	 */
	private Vector3 move = new Vector3();
	private Vector3 drawPos = new Vector3();
	private Vector3 shakeMove = new Vector3();
	private boolean groundFlag;
	private int hp;
	private int hpMax;
	private int score;
	private int dropItem;
	/**
	 * Added to move.y each frame unless the object is PEND or a SKY flyer in a dash; setShot sets
	 * 0 for aimed, homing, wipe and laser bullets.
	 */
	private float gravity;
	/**
	 * Object that spawned this one; once it reports isChildKill this object drops to 0 hp.
	 */
	private EnemyObject owner;
	private float scale;
	/**
	 * Collision half-sizes passed to doMove and doMoveRay; hitScaleW is also the contact radius
	 * base through getWidth, and bullets keep the init value of 0.5.
	 */
	private float hitScaleW;
	private float hitScaleH;
	private float roll;
	/**
	 * flyHeight is the hover target for SKY movers; groundHeight is the distance from the last
	 * collision move and is treated as height above ground for hovering, dive drawing and item
	 * drops.
	 */
	private float flyHeight;
	private float groundHeight;
	/**
	 * damageCnt tints the sprite red while positive and shakeCnt jitters it; both count down by
	 * one per frame.
	 */
	private int damageCnt;
	private int shakeCnt;
	/**
	 * attackWait counts frames to the next attack and pauses during a dash; attackMoveCnt is the
	 * frames left in that dash.
	 */
	private int attackWait;
	private int attackMoveCnt;
	private int attackMoveType;
	/**
	 * moveCnt counts frames in the current move, with 0 meaning a new heading is due; moveWait
	 * counts the pause between moves and, for bosses, marks the end of a state.
	 */
	private int moveCnt;
	private int moveWait;
	/**
	 * Pop-in progress from 0 to 1; normal enemies start at 0 and gain 0.2 per frame, while bullets
	 * and bosses start at 1.
	 */
	private float popRate;
	/**
	 * killEffectCnt runs the boss explosion sequence; deathWait keeps a dead boss hidden but still
	 * present for KILL_EFFECT_MAX frames after it.
	 */
	private int killEffectCnt;
	private int deathWait;
	private int allId;
	/**
	 * Boss bookkeeping: pattern count, current pattern (equal to bossPatternMax once dying), and
	 * the absolute row range [bossStateStart, bossStateEnd) plus the current row within the boss
	 * list.
	 */
	private int bossPatternMax;
	private int nowBossPattern;
	private int bossStateStart;
	private int bossStateEnd;
	private int bossStateIndex;
	/**
	 * While bossImageChange is set the boss skips its AI and contact damage and grows in as
	 * bossImageChangeRate rises by 0.01 per frame, about 100 frames.
	 */
	private boolean bossImageChange;
	private float bossImageChangeRate;
	/**
	 * Set in the dead branch when a pattern ends and cleared at the start of the boss's next run;
	 * it makes isChildKill true so minions and bullets die with the pattern.
	 */
	private boolean bossPatternChange;
	/**
	 * Frame counter driving sprite animation; normal enemies start it at a random value so their
	 * swings are out of step.
	 */
	private int effectCnt;
	
	/**
	 * Current movement and attack parameters copied from a status row by setEnemyType or
	 * setBossState; moveSpeed is the row value times 0.01.
	 */
	private int moveType;
	private int moveOption;
	private int moveTime;
	private int moveWaitTime;
	private float moveSpeed;
	private int attackType;
	private int attackOption;
	private int attackTime;
	
	/**
	 * Recent drawPos samples, newest at index 0, used by draw for trails.
	 */
	private Vector3[] trackPos = new Vector3[TRACK_MAX];
	
	// ボス: 12要素の行がパターンの開始、8要素の行は同じパターン内の状態 (移動・攻撃パラメータのみ)
	public static final int[][][][] enemyStatusList =
	{
		{	
			{  // stage1-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 10, 5, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 1, 30, 5, ATTACK_THROW1, ATTACK_OP_NONE, 40, 60, 0, 400, 100 },
			},
			{  // stage1-boss
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 20, 20, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 20, 20, ATTACK_THROW1, ATTACK_OP_NONE, 30 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 30, 20, 30, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 20, 20, ATTACK_THROW1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 60, 10, 40, ATTACK_THROW1, ATTACK_OP_NONE, 10, 600, 0, 1500, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 90, 20, 40, ATTACK_NONE, ATTACK_OP_NONE, 20 },
			},
		},
		{	
			{  // stage2-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_WOBBLE, 40, 20, 20, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_WOBBLE, 40, 20, 20, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 1, 200, 10 },
				{ MOVE_TYPE_NEAR, MOVE_OP_WOBBLE, 30, 5, 50, ATTACK_TACKLE1, ATTACK_OP_NONE, 90, 12, 0, 300, 50 },
				{ MOVE_TYPE_NEAR, MOVE_OP_WOBBLE, 30, 5, 50, ATTACK_TACKLE1, ATTACK_OP_NONE, 90, 12, 1, 300, 50 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_WOBBLE, 20, 10, 20, ATTACK_THROW1, ATTACK_OP_FAST, 120, 2, 2, 200, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 1, 30, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 30, 60, 0, 500, 100 },
			},
			{  // stage2-boss
				{ MOVE_TYPE_ORBIT, MOVE_OP_WOBBLE, 20, 10, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 200, 1000 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_WOBBLE, 20, 10, 40, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_WOBBLE, 20, 10, 40, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 60, 30, 20, ATTACK_THROW1, ATTACK_OP_NONE, 90 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_JUMP, 90, 10, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 1, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_JUMP, 60, 30, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 90 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_JUMP, 60, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 90, 600, 1, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_JUMP, 60, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 90 },
				{ MOVE_TYPE_STOP, MOVE_OP_JUMP, 90, 20, 40, ATTACK_NONE, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_JUMP, 60, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 100 },
				{ MOVE_TYPE_STOP, MOVE_OP_JUMP, 90, 20, 40, ATTACK_NONE, ATTACK_OP_NONE, 20 },
			},
		},
		{	
			{  // stage3-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 20, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_SKY, 30, 20, 10, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 1, 200, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 20, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 1, 200, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 10, 10, ATTACK_THROW1, ATTACK_OP_NONE, 40, 2, 0, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 1, 30, 10, ATTACK_SHOT1, ATTACK_OP_FAST, 40, 50, 0, 500, 100 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 10, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 40, 24, 1, 200, 0 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 10, 10, ATTACK_THROW1, ATTACK_OP_NONE, 50, 24, 1, 200, 0 },
			},
			{  // stage3-boss
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 60, 20, ATTACK_NONE, ATTACK_OP_NONE, 60, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 20, ATTACK_ENEMY1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 60, 20, ATTACK_NONE, ATTACK_OP_NONE, 60, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 20, ATTACK_ENEMY2, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_WAVE, 110, 10, 10, ATTACK_THROW1, ATTACK_OP_NONE, 20, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 0, 5, 10, ATTACK_ENEMY1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 0, 5, 10, ATTACK_ENEMY2, ATTACK_OP_NONE, 10 },
			},
		},
		{	
			{  // stage4-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 20, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_JUMP, 30, 5, 15, ATTACK_TACKLE1, ATTACK_OP_NONE, 90, 2, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 20, 15, ATTACK_THROW1, ATTACK_OP_FAST, 60, 2, 0, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 1, 30, 10, ATTACK_SHOT1, ATTACK_OP_FAST, 40, 50, 0, 500, 100 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_JUMP, 90, 30, 20, ATTACK_THROW1, ATTACK_OP_NONE, 60, 60, 0, 500, 100 },
			},
			{  // stage4-boss
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 60, 30, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 50, 5, 20, ATTACK_WIPE1, ATTACK_OP_NONE, 70 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 50, 5, 20, ATTACK_WIPE1, ATTACK_OP_NONE, 70 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 30, 5, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 30, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 70, 5, 20, ATTACK_WIPE2, ATTACK_OP_NONE, 40 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_NONE, 35, 5, 40, ATTACK_WIPE1, ATTACK_OP_NONE, 60, 600, 0, 1500, 0 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_NONE, 35, 5, 40, ATTACK_WIPE1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 5, 40, ATTACK_NONE, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 150, 5, 20, ATTACK_WIPE3, ATTACK_OP_NONE, 40 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 5, 40, ATTACK_NONE, ATTACK_OP_NONE, 60 },
			},
		},
		{	
			{  // stage5-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_SWING, 40, 20, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 24, 0, 300, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_SWING, 40, 20, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 24, 1, 300, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SWING, 40, 40, 15, ATTACK_SHOT1, ATTACK_OP_NONE, 60, 24, 0, 300, 20 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SWING, 40, 40, 15, ATTACK_SHOT1, ATTACK_OP_FAST, 80, 24, 1, 300, 20 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SWING, 30, 20, 15, ATTACK_DIVE1, ATTACK_OP_NONE, 60, 16, 0, 300, 20 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SWING, 30, 20, 15, ATTACK_DIVE1, ATTACK_OP_FAST, 60, 16, 1, 300, 20 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SWING, 30, 20, 15, ATTACK_DIVE1, ATTACK_OP_FAST, 60, 16, 1, 300, 0 },
			},
			{  // stage5-boss
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 5, 10, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 5, 10, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1300, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_SWING, 30, 5, 10, ATTACK_THROW2, ATTACK_OP_NONE, 4 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 5, 10, ATTACK_DIVE1, ATTACK_OP_NONE, 120, 600, 0, 1100, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SWING, 30, 5, 10, ATTACK_THROW2, ATTACK_OP_NONE, 4 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 5, 10, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 5, 10, ATTACK_DIVE1, ATTACK_OP_NONE, 120, 600, 0, 900, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 5, 40, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SWING, 30, 5, 40, ATTACK_THROW2, ATTACK_OP_NONE, 4 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_NONE, 30, 5, 40, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 5, 40, ATTACK_ENEMY1, ATTACK_OP_NONE, 120 },
			},
		},
		{	
			{  // stage6-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 20, 20, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 30, 30, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 20, 20, ATTACK_SHOT1, ATTACK_OP_FAST, 60, 2, 0, 200, 20 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 30, 15, ATTACK_SHOT1, ATTACK_OP_NONE, 50, 2, 0, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 20, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 40, 60, 0, 400, 100 },
				{ MOVE_TYPE_NEAR, MOVE_OP_JUMP, 30, 40, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 60, 240, 0, 800, 200 },
			},
			{  // stage6-boss
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 70, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 3000, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 1, 50, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 3000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 1, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 120 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 3000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 1, 50, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 1, 50, ATTACK_NONE, ATTACK_OP_NONE, 40 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 1, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 120 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 3000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 60, 1, 50, ATTACK_VLASER2, ATTACK_OP_NONE, 40 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 60, 1, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 120 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 80, 1, 50, ATTACK_HOMING1, ATTACK_OP_NONE, 20 },
			},
		},
		{	
			{  // stage7-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_WAVE, 30, 10, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 0, 300, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_WAVE, 30, 10, 15, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 0, 300, 10 },
				{ MOVE_TYPE_NEAR, MOVE_OP_WAVE, 40, 20, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 30, 240, 1, 800, 200 },
				{ MOVE_TYPE_NEAR, MOVE_OP_WAVE, 40, 20, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 30, 240, 1, 800, 200 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_WAVE, 40, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 30, 32, 0, 300, 20 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_WAVE, 40, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 30, 24, 0, 300, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_WAVE, 30, 20, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 40, 60, 0, 400, 100 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_WAVE, 60, 30, 15, ATTACK_SHOT1, ATTACK_OP_NONE, 50, 60, 0, 400, 100 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_WAVE, 30, 10, 30, ATTACK_SHOT1, ATTACK_OP_NONE, 40, 24, 0, 300, 0 },
			},
			{  // stage7-boss
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 90 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 5, 50, ATTACK_WIPE2, ATTACK_OP_NONE, 50 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 10, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 5, 50, ATTACK_WIPE3, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 30, 5, 50, ATTACK_NONE, ATTACK_OP_NONE, 90 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 90, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 90 },
			},
		},
		{	
			{  // stage8-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 30, 30, 30, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 0, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 30, 30, 30, ATTACK_NONE, ATTACK_OP_NONE, 1, 2, 1, 200, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 40, 30, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 50, 2, 0, 200, 20 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 30, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 30, 2, 1, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 40, 30, 20, ATTACK_THROW1, ATTACK_OP_NONE, 40, 80, 0, 500, 100 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 40, 30, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 40, 60, 1, 500, 100 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 20, 20, 15, ATTACK_SHOT1, ATTACK_OP_NONE, 50, 60, 1, 500, 100 },
			},
			{  // stage8-boss
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_NEAR, MOVE_OP_SKY, 50, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 5, 80, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SKY, 30, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 11 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 60, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 30 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 90, 5, 40, ATTACK_HOMING1, ATTACK_OP_NONE, 10, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_JUMP, 60, 30, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 100 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SKY, 25, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SKY, 25, 5, 80, ATTACK_WIPE2, ATTACK_OP_NONE, 40 },
			},
		},
		{	
			{  // stage9-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 20, 10, 20, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 0, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_JUMP, 20, 10, 30, ATTACK_TACKLE1, ATTACK_OP_NONE, 40, 16, 0, 200, 20 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_JUMP, 20, 10, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 40, 16, 0, 200, 20 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 20, 10, 20, ATTACK_TACKLE1, ATTACK_OP_NONE, 40, 16, 0, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 10, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 30, 80, 0, 500, 100 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 20, 10, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 30, 80, 0, 500, 100 },
				{ MOVE_TYPE_NEAR, MOVE_OP_JUMP, 20, 30, 30, ATTACK_TACKLE1, ATTACK_OP_NONE, 20, 240, 0, 800, 200 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 60, 30, ATTACK_SHOT1, ATTACK_OP_NONE, 90, 16, 0, 200, 0 },
			},
			{  // stage9-boss
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 30, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT3, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 30, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 90, 5, 50, ATTACK_THROW3, ATTACK_OP_NONE, 8 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 30, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 40, 5, 50, ATTACK_SHOT2, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 40, 5, 50, ATTACK_SHOT3, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 30, 20, 50, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 1500, 0 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_ENEMY1, ATTACK_OP_NONE, 60 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 90, 5, 50, ATTACK_THROW3, ATTACK_OP_NONE, 8 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_VLASER1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 90, 5, 50, ATTACK_THROW3, ATTACK_OP_NONE, 8 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_PEND, 5, 5, 50, ATTACK_SHOT3, ATTACK_OP_NONE, 20 },
			},
		},
		{	
			{  // stage10-normal
			//    moveType, moveOpt, moveT, moveWT, moveS , attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score
				{ MOVE_TYPE_RANDOM, MOVE_OP_NONE, 15, 30, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_NONE, 15, 30, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 1, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_SKY, 15, 30, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 0, 200, 10 },
				{ MOVE_TYPE_RANDOM, MOVE_OP_SKY, 15, 30, 40, ATTACK_NONE, ATTACK_OP_NONE, 1, 16, 1, 200, 10 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_NONE, 20, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 40, 16, 0, 200, 20 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 20, 10, 40, ATTACK_TACKLE1, ATTACK_OP_NONE, 40, 16, 1, 200, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_NONE, 20, 10, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 30, 80, 2, 500, 100 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 20, 10, 20, ATTACK_SHOT1, ATTACK_OP_NONE, 30, 80, 2, 500, 100 },
				{ MOVE_TYPE_NEAR, MOVE_OP_JUMP, 20, 30, 30, ATTACK_TACKLE1, ATTACK_OP_NONE, 20, 240, 3, 800, 200 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 60, 40, ATTACK_WIPE1, ATTACK_OP_NONE, 80, 16, 0, 200, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 60, 40, ATTACK_SHOT1, ATTACK_OP_NONE, 80, 16, 0, 200, 0 },
			},
			{  // stage10-boss
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 120, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 1000 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 20, 5, 80, ATTACK_VLASER3, ATTACK_OP_NONE, 5 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 40, 5, 80, ATTACK_VLASER2, ATTACK_OP_NONE, 80 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1, 600, 0, 2000, 0 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 10, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 10, 5, 80, ATTACK_WIPE2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_NEARORBIT, MOVE_OP_SKY, 40, 5, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 10, 5, 80, ATTACK_WIPE2, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 10, 5, 80, ATTACK_WIPE1, ATTACK_OP_NONE, 20 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 5, 5, 80, ATTACK_ENEMY1, ATTACK_OP_NONE, 60, 600, 0, 2000, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 10, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 10, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 30, 10, 80, ATTACK_NONE, ATTACK_OP_NONE, 1 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 20, 5, 80, ATTACK_VLASER3, ATTACK_OP_NONE, 5 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 40, 5, 80, ATTACK_VLASER2, ATTACK_OP_NONE, 80 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 5, 5, 80, ATTACK_ENEMY2, ATTACK_OP_NONE, 60, 600, 0, 2000, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 50, 10, 60, ATTACK_SHOT2, ATTACK_OP_NONE, 16 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 50, 10, 60, ATTACK_SHOT2, ATTACK_OP_NONE, 16 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 80, 10, 60, ATTACK_THROW3, ATTACK_OP_NONE, 8 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 30, 10, 60, ATTACK_NONE, ATTACK_OP_NONE, 8 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 5, 140, ATTACK_HOMING1, ATTACK_OP_NONE, 10, 600, 0, 2000, 0 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 5, 140, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_ORBIT, MOVE_OP_SKY, 60, 5, 140, ATTACK_HOMING1, ATTACK_OP_NONE, 10 },
				{ MOVE_TYPE_STOP, MOVE_OP_SKY, 60, 30, 140, ATTACK_TACKLE1, ATTACK_OP_NONE, 100 },
				{ MOVE_TYPE_RUNAWAY, MOVE_OP_SKY, 90, 5, 60, ATTACK_THROW3, ATTACK_OP_NONE, 8 },
			},
		},
	};
	
	/**
	 * Width of a full status row (12): moveType, moveOpt, moveTime, moveWaitTime, moveSpeed,
	 * attackType, attackOpt, attackTime, hpMax, imageIndex, scale, score. The table is indexed
	 * [stage][category][row], and boss lists mark each pattern start with a row of this width.
	 */
	private static int baseStatusLen = enemyStatusList[0][0][0].length;
	
	/**
	 * Per-bullet yaw offsets in radians for SHOT1, SHOT2 and SHOT3: one straight shot, three at 0
	 * and ±10 degrees, four at ±10 and ±30 degrees.
	 */
	private static float[][] shotWayDir = {
		{ 0 },
		{
			0,
			(float)Math.toRadians(10), -(float)Math.toRadians(10),
		},
		{
			(float)Math.toRadians(30),
			(float)Math.toRadians(10), -(float)Math.toRadians(10),
			-(float)Math.toRadians(30),
		},
	};
	
	/**
	 * Scratch vectors shared by every instance; each use overwrites them, so a value must be used
	 * before the next call that writes them.
	 */
	private static Vector3 playerDir = new Vector3();
	private static Vector3 effectPos = new Vector3();
	
	
	public void setId(int newId) {
		allId = newId;
	}
	
	public void setBulletLiveCnt(int newBulletLiveCnt) {
		bulletLiveCnt = newBulletLiveCnt;
	}

	/**
	 * Allocates the trail vectors once so later frames reuse them.
	 */
	public EnemyObject() { 
		for(int i = 0; i < TRACK_MAX; i++) {
			trackPos[i] = new Vector3();
		}
	}
	
	public void setMove(Vector3 newMove) {
		move.copy(newMove);
	}
	
	public void setMove(float x, float y, float z) {
		move.set(x, y, z);
	}
	
	public int getHp() {
		return hp;
	}
	
	public int getHpMax() {
		return hpMax;
	}
	
	public void setScore(int newScore) {
		score = newScore;
	}
	
	public void setItem(int newItem) {
		dropItem = newItem;
	}

	public void setGravity(float newGravity) {
		gravity = newGravity;
	}
	
	public void setOwner(EnemyObject newOwner) {
		owner = newOwner;
	}
	
	public int getBossPatternMax() {
		return bossPatternMax;
	}
	
	public int getNowBossPattern() {
		return nowBossPattern;
	}
	
	/**
	 * Resets every per-life field to a plain normal enemy so a pooled object can be reused;
	 * callers set position, type and the other settings after this, since it would overwrite them.
	 */
	@Override
	public void init() {
		super.init();
		objectType = TYPE_ENEMY;
		difficulty = SceneBase.DIFFICULTY_EASY;
		enemyType = 0;
		enemyCategory = CATEGORY_NORMAL;
		bulletLiveCnt = 120;
		imageIndex = GameScene.IMAGE_ENEMY1;
		move.set(0, 0, 0);
		drawPos.set(0, 0, 0);
		shakeMove.set(0, 0, 0);
		groundFlag = false;
		hp = 1;
		hpMax = 1;
		score = 10;
		dropItem = -1;
		gravity = GRAVITY;
		owner = null;
		scale = 1.0f;
		hitScaleW = 0.5f;
		hitScaleH = 0.5f;
		roll = 0;
		flyHeight = 0;
		groundHeight = 0;
		damageCnt = 0;
		shakeCnt = 0;
		attackWait = 0;
		attackMoveCnt = 0;
		attackMoveType = ATTACK_MOVE_NONE;
		moveCnt = 0;
		moveWait = 0;
		popRate = 0;
		killEffectCnt = 0;
		deathWait = 0;
		effectCnt = 0;
		stageIndex = 0;
		bossPatternMax = 0;
		nowBossPattern = 0;
		bossStateStart = 0;
		bossStateEnd = 0;
		bossStateIndex = 0;
		bossPatternChange = false;
		
		moveType = MOVE_TYPE_STOP;
		moveOption = MOVE_OP_NONE;
		moveTime = 0;
		moveWaitTime = 0;
		moveSpeed = 0;
		attackType = ATTACK_NONE;
		attackOption = ATTACK_OP_NONE;
		attackTime = 0;
		
	}
	
	/**
	 * Configures by category: bullets get only a sprite and scale, normal enemies load one status
	 * row with difficulty-adjusted hp, and bosses count their patterns and load pattern 0. init
	 * must come first, and for non-bullets stage and type must be valid table indexes.
	 */
	public void setEnemyType(int stage, int type, int category, int newDifficulty) {
		enemyType = type;
		enemyCategory = category;
		stageIndex = stage;
		difficulty = newDifficulty;
		
		if(enemyCategory == CATEGORY_BULLET)
		{
			// Only NORMAL and HOMING bullets get a sprite; -1 marks WIPE and VLASER, which draw
			// their own shapes and leave no death puff.
			if(type == BULLET_NORMAL || type == BULLET_HOMING)
				imageIndex = GameScene.IMAGE_EN_SHOT0;
			else imageIndex = -1;
			// Bullets appear at full size at once; their hit box stays at the init value.
			scale = 1.5f;
			popRate = 1.0f;
		}
		else if(enemyCategory == CATEGORY_NORMAL)
		{
			moveType = enemyStatusList[stage][category][type][0];
			moveOption = enemyStatusList[stage][category][type][1];
			moveTime = enemyStatusList[stage][category][type][2];
			moveWaitTime = enemyStatusList[stage][category][type][3];
			// Example: a speed column of 5 gives 0.05 units per frame, and a scale column of 200
			// gives 2.0.
			moveSpeed = enemyStatusList[stage][category][type][4] * 0.01f;
			attackType = enemyStatusList[stage][category][type][5];
			attackOption = enemyStatusList[stage][category][type][6];
			attackTime = enemyStatusList[stage][category][type][7];
			hpMax = enemyStatusList[stage][category][type][8];
			imageIndex = GameScene.IMAGE_ENEMY1 + enemyStatusList[stage][category][type][9];
			scale = enemyStatusList[stage][category][type][10] * 0.01f;
			score = enemyStatusList[stage][category][type][11];
			
			// Hit box follows sprite size: scale 2.0 gives half-sizes of 1.0 and, in run, a
			// contact radius of 2.5.
			hitScaleW = hitScaleH = scale * 0.5f;
			
			// Each enemy gets its own hover height, 4.0 plus twice a random float, so SKY enemies
			// spread out vertically.
			flyHeight = 4.0f + CommonHelper.getRandomFloat() * 2.0f;
			
			// Random starting waits keep enemies spawned together from moving and attacking on the
			// same frame; attackWait is at least attackTime.
			moveWait = CommonHelper.getRandom(0, moveWaitTime);
			attackWait = attackTime + CommonHelper.getRandom(0, attackTime);
			if(attackOption == ATTACK_OP_FAST)
			{
				attackWait = 0;
			}
			// Random phase so neighbouring enemies' swing and wave animations differ.
			effectCnt = CommonHelper.getRandom(0, 30);
			
			// Normal hp is halved on easy and multiplied by 1.5 on hard, with
			// integer math: 2 becomes 1 or 3, and 60 becomes 30 or 90.
			if(difficulty == SceneBase.DIFFICULTY_EASY)
			{
				hpMax /= 2;
			}
			if(difficulty == SceneBase.DIFFICULTY_HARD)
			{
				hpMax = hpMax * 3 / 2;
			}
			
			hp = hpMax;
		}
		else if(enemyCategory == CATEGORY_BOSS) {
			
			// Boss starts at full size with no pop-in stretch.
			popRate = 1.0f;
			bossPatternMax = 0;
			// -1 differs from the pattern 0 passed below, so setBossState takes its pattern-change
			// path and loads hp, image and scale.
			nowBossPattern = -1;
			bossStateStart = 0;
			bossStateEnd = 0;
			bossStateIndex = 0;
			// Counts 12-wide rows; the stage1 boss has rows of width 12, 8, 12, 8, 12, 8, giving 3
			// patterns.
			for(int i = 0; i < enemyStatusList[stage][category].length; i++) {
				if(enemyStatusList[stage][category][i].length == baseStatusLen) {
					bossPatternMax++;
				}
			}
			// setBossState adds the row's image offset to this; every stage's first boss row has
			// offset 0, so the image-change effect does not play on spawn.
			imageIndex = GameScene.IMAGE_BOSS;
			
			setBossState(0, 0);
		}
	}
	
	/**
	 * Advances one frame. Timers and child cleanup run first; a living object then handles
	 * contact, image change or AI, attacks, gravity, trail and collision in that order, while a
	 * dead one runs the boss kill steps or removes itself and pays out.
	 */
	@Override
	public void run() {
		
		// Horizontal distances: beyond NEAR_RANGE approachers close in and normal enemies skip
		// tackles; inside FAR_RANGE a normal enemy's move is cut short.
		final float NEAR_RANGE = 12.0f;
		final float FAR_RANGE = 8.0f;
		// Cleared each frame so the flag set in the dead branch lasts only until this boss's next
		// run.
		bossPatternChange = false;
		
		if(popRate < 1.0f)
		{
			popRate = Math.min(1.0f, popRate + 0.2f);
		}
		// These visual timers tick for dead objects too, so flashes and shakes finish during the
		// kill sequence.
		damageCnt = Math.max(0, damageCnt - 1);
		shakeCnt = Math.max(0, shakeCnt - 1);
		effectCnt++;
		
		// Minions and bullets die when their owner is dead or has just changed pattern; with hp at
		// 0 the child falls into the removal branch below on this same frame.
		if(owner != null && owner.isChildKill())
		{
			hp = 0;
			owner = null;
		}
		
		if(hp > 0)
		{
			// attackWait is frozen during a tackle or dive, so the next countdown starts after the
			// dash.
			if(attackMoveCnt == 0) attackWait = Math.max(0, attackWait - 1);
			bulletLiveCnt = Math.max(0, bulletLiveCnt - 1);
			
			if(moveWait > 0)
			{
				moveWait--;
				// When a boss's wait between moves reaches 0 it moves to the next row of its
				// pattern; setBossState wraps past bossStateEnd back to the first row.
				if(enemyCategory == CATEGORY_BOSS)
				{
					if(moveWait == 0)
					{
						setBossState(nowBossPattern, bossStateIndex + 1);
					}
				}
			}
			
			// Random jitter for the hit shake; reset to zero when the shake ends so the sprite
			// settles.
			if(shakeCnt > 0)
			{
				shakeMove.set(CommonHelper.getRandomFloat() * 0.8f - 0.4f,
						      CommonHelper.getRandomFloat() * 0.8f - 0.4f,
						      CommonHelper.getRandomFloat() * 0.8f - 0.4f);
			}
			else
			{
				shakeMove.set(0, 0, 0);
			}
			
			// The player object is used without a null check here, so one must exist whenever
			// enemies run.
			PlayerObject player = objectManager.getPlayerObject();
			
			if(enemyCategory == CATEGORY_BULLET && enemyType == BULLET_VLASER)
			{
				// A laser strikes once, on the frame its countdown reads 1, the frame before it
				// expires: it hurts a player within 4.5 units and spawns a ring and a blast one
				// unit above.
				if(bulletLiveCnt == 1) {
					if(Vector3.length(pos, player.getPos()) < 4.5f && player.isDamageHit()) {
						player.damage(1);
					}
					
					effectPos.copy(pos);
					effectPos.add(0, 1, 0);
					EffectObject e;
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(8);
						e.setTextureIndex(GameScene.IMAGE_RING);
						e.setPitch(90);
						e.setScale(10);
						e.setScaleAdd(0.5f);
						e.setColor(1, 1, 1);
						e.setAddBlend(true);
						e.setBillBord(false);
						e.setPos(effectPos);
					}
					
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(6);
						e.setTextureIndex(GameScene.IMAGE_EXPLOAD);
						e.setScale(6);
						e.setScaleAdd(2.0f);
						e.setColor(1, 1, 1);
						e.setAddBlend(true);
						e.setBillBord(true);
						e.setPos(effectPos);
					}
					
					soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_BOMB);
				}
			}
			else if(Vector3.length(pos, player.getPos()) < getWidth() + 1.5f && player.isDamageHit() && !bossImageChange)
			{
				// Every other object hurts the player within its half-width plus 1.5 (2.0 for
				// bullets), except while bossImageChange is set; zeroing bulletLiveCnt makes a
				// bullet expire later in this frame.
				player.damage(1);
				bulletLiveCnt = 0;
			}
			
			
			
			// During a boss image change the AI is skipped, so the boss neither moves nor attacks
			// until the rate reaches 1.
			if(bossImageChange)
			{
				bossImageChangeRate += 0.01f;
				if(bossImageChangeRate >= 1) {
					bossImageChange = false;
					bossImageChangeRate = 0;
				}
			}
			
			else if(enemyCategory != CATEGORY_BULLET)
			{
				// Offset to the player in the ground plane; len is flat distance and angleY a
				// heading where x uses sin and z uses cos, matching the move formulas below.
				float dx = player.pos.x - pos.x;
				float dz = player.pos.z - pos.z;
				float len = (float) Math.sqrt(dx * dx + dz * dz);
				float angleY = (float) Math.atan2(dx, dz);
				float angleX = (float) Math.atan2(player.pos.y - pos.y, len);
		
				// Movement logic runs only between waits.
				boolean moveEnable = moveWait == 0;
				
				// A dash owns the velocity until its counter ends; then horizontal motion stops
				// and vertical motion is left to gravity.
				if(attackMoveCnt > 0) {
					attackMoveCnt = Math.max(0, attackMoveCnt - 1);
					if(attackMoveCnt == 0)
					{
						move.x = 0;
						move.z = 0;
						attackMoveType = ATTACK_MOVE_NONE;
					}
				}
				else if(moveEnable)
				{
					// A new heading is chosen at the start of a move; a JUMP enemy in the air
					// waits to land first, and moveCnt staying 0 keeps the move from starting
					// until then.
					if(moveCnt == 0 && (moveOption != MOVE_OP_JUMP || groundFlag))
					{
		    			float moveAngle;
		    			if(moveType == MOVE_TYPE_RANDOM) {
			    			// Heading toward the player turned by a random offset of up to 90
			    			// degrees either way.
			    			moveAngle = angleY + (float)Math.toRadians(CommonHelper.getRandomFloat() * 180 - 90);
			    			move.x = FloatMath.sin(moveAngle) * moveSpeed;
							move.z = FloatMath.cos(moveAngle) * moveSpeed;
		    			}
		    			else if(moveType == MOVE_TYPE_RUNAWAY) {
			    			// Heading straight away from the player.
			    			moveAngle = angleY + (float)Math.toRadians(180);
			    			move.x = FloatMath.sin(moveAngle) * moveSpeed;
							move.z = FloatMath.cos(moveAngle) * moveSpeed;
		    			}
		    			else if(moveType == MOVE_TYPE_ORBIT) {
		    				// Perpendicular to the player on a random side, so repeated moves
		    				// circle around the player.
		    				moveAngle = angleY + (float)Math.toRadians(90);
		    				if(CommonHelper.getRandom(0, 1) == 0) moveAngle += (float)Math.toRadians(180);
			    			move.x = FloatMath.sin(moveAngle) * moveSpeed;
							move.z = FloatMath.cos(moveAngle) * moveSpeed;
		    			}
		    			else if(moveType == MOVE_TYPE_NEARORBIT) {
		    				// Perpendicular when within NEAR_RANGE, but 45 degrees toward the
		    				// player when farther, e.g. at 20 units, so the enemy spirals in until
		    				// within 12.
		    				moveAngle = (float)Math.toRadians(90);
		    				if(NEAR_RANGE < len) moveAngle *= 0.5f;
		    				if(CommonHelper.getRandom(0, 1) == 0) moveAngle *= -1;
		    				moveAngle += angleY;
			    			move.x = FloatMath.sin(moveAngle) * moveSpeed;
							move.z = FloatMath.cos(moveAngle) * moveSpeed;
		    			}
		    			else if(moveType == MOVE_TYPE_NEAR) {
		    				// Approaches only when farther than NEAR_RANGE; otherwise the velocity
		    				// stays as it was, which the waiting branch has usually zeroed.
		    				if(NEAR_RANGE < len) {
				    			moveAngle = angleY;
				    			move.x = FloatMath.sin(moveAngle) * moveSpeed;
								move.z = FloatMath.cos(moveAngle) * moveSpeed;
		    				}
		    			}
		    			
		    			// Marks the move as started; the block below increments again on the same
		    			// frame, so a move lasts about moveTime - 1 frames (29 for moveTime 30),
		    			// and moveTime 0 or 1 ends it at once.
		    			moveCnt++;
					}
					
					// Every grounded frame of a move launches a hop of 0.35 for bosses and 0.1 for
					// normal enemies.
					if(moveOption == MOVE_OP_JUMP && groundFlag)
					{
						if(enemyCategory == CATEGORY_BOSS) move.y = 0.35f;
						else move.y = 0.1f;
					}
					
					// 近すぎる場合は移動を打ち切る
					if(enemyCategory == CATEGORY_NORMAL && FAR_RANGE > len) {
						// Setting the counter to moveTime makes the block below end the move this
						// frame and start moveWaitTime.
						moveCnt = moveTime;
					}
					
					// End of a move: the counter resets so the next move picks a fresh heading
					// after moveWaitTime frames.
					if(moveCnt > 0)
					{
						moveCnt++;
						if(moveCnt >= moveTime)
						{
							moveCnt = 0;
							moveWait = moveWaitTime;
						}
					}
				}
				else
				{
					// While waiting horizontal motion stops, except that a JUMP enemy in the air
					// keeps its momentum until it lands.
					if(moveOption != MOVE_OP_JUMP || groundFlag)
					{
						move.x = 0;
						move.z = 0;
					}
				}
				
				// Whatever the attack type, the countdown resets to attackTime afterwards,
				// including a tackle skipped for range, which then waits a full period.
				if(attackWait == 0)
				{
					// The THROW1 to HOMING3 range (4 to 12) also takes in SHOT1 to SHOT3, which
					// lie between them.
					if((attackType >= ATTACK_THROW1 && attackType <= ATTACK_HOMING3) ||
							(attackType >= ATTACK_WIPE1 && attackType <= ATTACK_WIPE3) ||
							(attackType >= ATTACK_VLASER1 && attackType <= ATTACK_VLASER3))
					{
						setShot(pos, attackType, player);
					}
					else if(attackType >= ATTACK_TACKLE1 && attackType <= ATTACK_TACKLE3)
					{
						// Normal enemies tackle only within NEAR_RANGE; bosses tackle from any
						// distance.
						if(len <= NEAR_RANGE || enemyCategory == CATEGORY_BOSS)
						{
							// A 30-frame lunge aimed at the player's current spot: horizontal
							// speed is len/30, so 12 units gives 0.4 per frame.
							float time = 30;
							float speed = len / time;
							move.x = FloatMath.sin(angleY) * speed;
							move.z = FloatMath.cos(angleY) * speed;
							move.y = player.pos.y - pos.y;
							
							if(moveOption == MOVE_OP_SKY) {
								move.y /= time;
							}
							else {
								// Launch speed vy = (dy - 0.5*g*t^2)/t; with dy 0, t 30 and g
								// -0.01 this gives 4.5/30 = 0.15. SKY enemies get no gravity
								// during the dash, so they fly straight at dy/t instead.
								move.y = (move.y - 0.5f * time * time * GRAVITY) / time;
							}
							attackMoveCnt = (int)time;
							attackMoveType = ATTACK_MOVE_TACKLE;
						}
					}
					else if(attackType >= ATTACK_DIVE1 && attackType <= ATTACK_DIVE3)
					{
						// Dive: a flat rush at 0.4 per frame for len/0.4 frames, capped at 90,
						// e.g. 50 frames for 20 units.
						float speed = 0.4f;
						move.x = FloatMath.sin(angleY) * speed;
						move.z = FloatMath.cos(angleY) * speed;
						attackMoveCnt = Math.min(90, (int)(len / speed));
						attackMoveType = ATTACK_MOVE_DIVE;
					}
					else if(attackType >= ATTACK_ENEMY1 && attackType <= ATTACK_ENEMY3)
					{
						// Copied into effectPos because addEnemy passes the vector on to setPos.
						effectPos.copy(pos);
						addEnemy(effectPos, attackType - ATTACK_ENEMY1);
					}
					attackWait = attackTime;
				}
				
				// moveCnt rises every frame of a move, so the tilt flips sides each frame while
				// moving and rests at -5 while waiting.
				if(moveOption == MOVE_OP_WOBBLE) {
					if((moveCnt % 2) == 0) roll = -5.0f;
					else                   roll = 5.0f;
				}
				else {
					roll = 0;
				}
			}
			
			
			
			// Hover: below flyHeight the 0.02 lift beats default gravity -0.01 for a net rise of
			// 0.01; above it the enemy sinks 0.01; the ±0.1 clamp keeps the bob slow. Gravity is
			// left out during a dash.
			if(moveOption == MOVE_OP_SKY)
			{
				if(attackMoveCnt == 0) {
					move.y += gravity;
					if(groundHeight < flyHeight) {
						move.y += 0.02f;
					}
					move.y = Math.max(-0.1f, Math.min(0.1f, move.y));
				}
			}
			else if(moveOption != MOVE_OP_PEND)
			{
				// Everything except PEND gets gravity here, bullets included; setShot gives most
				// bullets 0.
				move.y += gravity;
			}
			
			// 軌跡更新
			for(int i = TRACK_MAX - 1; i > 0; i--) {
				trackPos[i].copy(trackPos[i - 1]);
			}
			trackPos[0].copy(drawPos);
			
			
			// WIPE and VLASER bullets move without collision and end only by timeout; a laser
			// stays put because setShot gives it no velocity.
			if(enemyCategory == CATEGORY_BULLET && enemyType != BULLET_NORMAL && enemyType != BULLET_HOMING)
			{
				pos.add(move);
				
				if(bulletLiveCnt <= 0) {
					setEnable(false);
				}
				else if(enemyType == BULLET_WIPE && bulletLiveCnt % 2 == 0)
				{
					// A wipe bullet leaves a tall stretched flash every second frame.
					EffectObject e;
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(4);
						e.setAddBlend(true);
						e.setColor(1, 1, 1);
						e.setTextureIndex(GameScene.IMAGE_FLASH);
						e.setScale(1, 1, 1);
						e.setScaleAdd(-0.1f, 3.0f, -0.1f);
						e.setPos(pos);
					}
				}
			}
			else
			{
				// Homing steering: velocity decays by 5% and gains 0.02 toward the player each
				// frame, so speed settles where v = 0.95v + 0.02, i.e. 0.4, down from the launch
				// speed of 1.0.
				if(enemyCategory == CATEGORY_BULLET && enemyType == BULLET_HOMING)
				{
					float turnFactor = 0.05f; 
					float speed = 0.4f;
					// getShotMove returns the shared playerDir itself, so this assignment and the
					// scaling below act on that one vector.
					playerDir = getShotMove(player.getPos());
					playerDir.mul(speed);
					move.mul(0.95f);
					playerDir.mul(turnFactor);
					move.add(playerDir);
				}
				
				int moveFlag;
				// Bullets stop at the first surface they hit; enemies slide along surfaces.
				if(enemyCategory == CATEGORY_BULLET) moveFlag = doMoveRay(move, hitScaleW, hitScaleH, GameField.CollisionFace.INTERSECT_STOP, GameField.CollisionFace.CHECK_ALL);
				else                   moveFlag = doMove(move, hitScaleW, hitScaleH, GameField.CollisionFace.INTERSECT_SLIP, GameField.CollisionFace.CHECK_ALL);
				
				// Bit value 2 of the move result marks ground contact and drives JUMP launches and
				// landing.
				groundFlag = (moveFlag & 2) != 0;
				groundHeight = intersectResult.distance;
				
				if(enemyCategory == CATEGORY_BULLET)
				{
					// Bullet sprite cycles three consecutive images, switching every 9 frames.
					imageIndex = GameScene.IMAGE_EN_SHOT0 + (effectCnt / 9) % 3;
					// Any collision flag ends the bullet; a lob's lifetime equals its flight time,
					// so it also ends around landing.
					if(moveFlag != 0 || bulletLiveCnt <= 0)
					{
						setEnable(false);
					}
				}
			}
			
			drawPos.copy(pos);
			if(attackMoveCnt > 0 && attackMoveType == ATTACK_MOVE_DIVE)
			{
				// While diving the enemy is drawn groundHeight - 0.1 lower than its body and
				// leaves a dark rising after-image every 4th frame.
				drawPos.y -= groundHeight - 0.1f;
				if(attackMoveCnt % 4 == 0) {
					EffectObject e;
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(6);
						e.setAlphaCalk(true);
						e.setColor(0.1f, 0.1f, 0.4f);
						e.setTextureIndex(imageIndex);
						e.setScale(scale, 1.0f, scale);
						e.setScaleAdd(0, 1, 0);
						e.setPos(drawPos);
						e.setMove(0, 0.5f, 0);
						e.setRollAdd(CommonHelper.getRandomFloat() * 20.0f - 10.0f);
					}
				}
				
				return;
			}
			
		}
		else
		{
			// After the final explosion the boss stays hidden for KILL_EFFECT_MAX frames; counting
			// stops at 1 so draw keeps skipping it while the removal path below runs next.
			if(deathWait > 1) {
				deathWait--;
			}
			else if(killEffectCnt > 0)
			{
				// killEffectCnt counts from 90 to 0 with the body shaking: a smoke puff and blast
				// at a random offset of up to 10 units' spread every 6 frames, a ring and bomb
				// sound every 20, and the large finish at 0.
				final int BOOM_CNT = 6;
				killEffectCnt--;
				shakeMove.set(CommonHelper.getRandomFloat() * 0.8f - 0.4f,
					      	  CommonHelper.getRandomFloat() * 0.8f - 0.4f,
					      	  CommonHelper.getRandomFloat() * 0.8f - 0.4f);
				
				EffectObject e;
				if(killEffectCnt % BOOM_CNT == 0) {
					effectPos.copy(pos);
					effectPos.x += (CommonHelper.getRandomFloat() - 0.5f) * 10;
					effectPos.y += (CommonHelper.getRandomFloat() - 0.5f) * 10;
					effectPos.z += (CommonHelper.getRandomFloat() - 0.5f) * 10;
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(BOOM_CNT);
						e.setTextureIndex(GameScene.IMAGE_BLACK);
						e.setScale(18);
						e.setScaleAdd(0.01f);
						e.setPos(effectPos);
					}
					
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(8);
						e.setTextureIndex(GameScene.IMAGE_EXPLOAD);
						e.setRoll(CommonHelper.getRandom(0, 359));
						e.setScale(8);
						e.setScaleAdd(1.0f);
						e.setAddBlend(true);
						e.setPos(effectPos);
					}
				}
				
				if(killEffectCnt == 0) {
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(BOOM_CNT * 4);
						e.setTextureIndex(GameScene.IMAGE_EXPLOAD);
						e.setRoll(CommonHelper.getRandom(0, 359));
						e.setScale(30);
						e.setScaleAdd(4.0f);
						e.setAddBlend(true);
						e.setPos(pos);
					}
					
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(BOOM_CNT * 8);
						e.setTextureIndex(GameScene.IMAGE_RING);
						e.setPitch(90);
						e.setScale(30);
						e.setScaleAdd(2.0f);
						e.setColor(1, 1, 1);
						e.setAddBlend(true);
						e.setBillBord(false);
						e.setPos(pos);
					}
					
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(BOOM_CNT * 10);
						e.setTextureIndex(GameScene.IMAGE_FLASH);
						e.setScale(50);
						e.setScaleAdd(-0.1f);
						e.setAddBlend(true);
						e.setAlphaCalk(true);
						e.setPos(pos);
					}
					
					soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_KILL_BOSS);
					soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_CREAR1, SoundManager.VOICE_CREAR4));
					
					// Starts the hidden linger counted in the branch above.
					deathWait = KILL_EFFECT_MAX;
				}
				else if(killEffectCnt % 20 == 0) {
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(30);
						e.setTextureIndex(GameScene.IMAGE_RING);
						e.setPitch(90);
						e.setScale(20);
						e.setScaleAdd(0.5f);
						e.setColor(1.0f, 0.7f, 0.2f);
						e.setAddBlend(true);
						e.setBillBord(false);
						e.setPos(pos);
					}
					
					soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_BOMB);
				}
				
			}
			else
			{
				// Boss death path. When the last pattern (`bossPatternMax` - 1) runs out, it is pushed
				// to `bossPatternMax` and the 90-frame kill sequence starts. Once that sequence ends,
				// this branch is skipped and the boss is removed below like any other enemy.
				if(enemyCategory == CATEGORY_BOSS && nowBossPattern < bossPatternMax) {
					if(nowBossPattern == bossPatternMax-1) {
						nowBossPattern++; //死亡状態に変更
						killEffectCnt = KILL_EFFECT_MAX;
						soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_BOMB);
					}
					else {
						// The next pattern reloads hp, image and scale; bossPatternChange tells
						// its children to die.
						setBossState(nowBossPattern + 1, 0);
						bossPatternChange = true;
						
						soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_KILL_BOSS);
						damageCnt = 20;
						shakeCnt = 20;
						// 60-frame stun. When it ends, the wait handler in the living branch steps
						// one row, so the new pattern resumes at its second row, or its first if
						// it has only one.
						moveWait = 60;
						move.x = move.y = move.z = 0;
						// Each broken pattern scatters two random items at the boss.
						gameField.popRandItem(pos);
						gameField.popRandItem(pos);
						
						EffectObject e;
						e = objectManager.getFreeEffectObject();
						if(e != null) {
							e.init();
							e.setTime(20);
							e.setTextureIndex(GameScene.IMAGE_BLACK);
							e.setScale(40);
							e.setScaleAdd(0.01f);
							e.setAddBlend(false);
							e.setPos(pos);
						}
						
						e = objectManager.getFreeEffectObject();
						if(e != null) {
							e.init();
							e.setTime(30);
							e.setTextureIndex(GameScene.IMAGE_RING);
							e.setPitch(90);
							e.setScale(20);
							e.setScaleAdd(0.5f);
							e.setColor(1.0f, 0.7f, 0.2f);
							e.setAddBlend(true);
							e.setBillBord(false);
							e.setPos(pos);
						}
					}
					// Returns before removal in both cases: a refilled hp means living again next
					// frame, and an hp still 0 runs the kill sequence.
					return;
				}
				
				// Removal of a normal enemy, a bullet, or a boss after its linger: the enemy count
				// and score are updated for each, with bullets and minions worth 0 as set by their
				// spawners.
				setEnable(false);
				gameField.subEnemy();
				gameScene.addScore(score);
				
				if(dropItem != -1) {
					ItemObject item = objectManager.getFreeItemObject();
					if(item != null) {
						item.init();
						item.setPos(pos);
						item.setItemType(dropItem);
						// Gives the item the ground level under the enemy.
						item.setGroundHeight(pos.y - groundHeight);
					}
				}
				
				if(enemyCategory == CATEGORY_BULLET)
				{
					if(imageIndex == -1) return;
					
					EffectObject e;
					e = objectManager.getFreeEffectObject();
					if(e != null) {
						e.init();
						e.setTime(8);
						e.setAlphaCalk(true);
						e.setColor(0.8f, 0.5f, 0.5f);
						e.setTextureIndex(imageIndex);
						e.setScale(scale);
						e.setScaleAdd(scale / -8);
						e.setRoll(roll);
						e.setPos(pos);
					}
				}
				else if(enemyCategory == CATEGORY_NORMAL)
				{
					EffectObject e = objectManager.getFreeEffectObject();
					float r;
					if(e != null) {
						// The sprite is flung upward, spinning 10 to 30 degrees per frame in a
						// random direction, then falls under gravity -0.1.
						r = CommonHelper.getRandom(10, 30);
						if(CommonHelper.getRandom(0, 1) == 0) r *= -1;
						e.init();
						e.setTime(20);
						e.setAlphaCalk(false);
						e.setColor(0.8f, 0.5f, 0.5f);
						e.setTextureIndex(imageIndex);
						e.setRollAdd(r);
						e.setScale(scale);
						e.setGravity(-0.1f);
						e.setPos(pos);
						e.setMove((CommonHelper.getRandomFloat() - 0.5f) * 0.5f,
								   CommonHelper.getRandomFloat() * 0.2f + 1.0f,
								   (CommonHelper.getRandomFloat() - 0.5f) * 0.5f);
					}
					
					// Plays SE_KILL1 or the following sound effect at random.
					soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_KILL1 + CommonHelper.getRandom(0, 1));
				}
			}
			
		}
		
	}

	/**
	 * Renders according to category and state; each additive pass turns off depth writes and
	 * restores blending and the depth mask afterwards. Nothing is drawn while deathWait is
	 * positive.
	 */
	@Override
	public void draw(GL10 gl) {
		if(deathWait > 0) {
			
		}
		else
		{
			// The STAGE2 boss, once past its first pattern, draws 8 copies from every 4th
			// trail sample, each 10% smaller.
			if(stageIndex == GameField.STAGE2 && enemyCategory == CATEGORY_BOSS && nowBossPattern > 0)
			{
				// Copies start at half scale and grow with the change rate during an image change.
				float s = scale * 0.5f;
				if(bossImageChange) s *= bossImageChangeRate;
				float angle = 0;
				gl.glColor4f(1, 1, 1, 1);
				gl.glDepthMask(false);
				for(int i = 0; i < TRACK_MAX; i += 4) {
					gl.glPushMatrix();
					gl.glTranslatef(trackPos[i].x, trackPos[i].y, trackPos[i].z);
					gl.glScalef(s, s, s);
					setBillBordRote(gl);
					// Each copy turns a further 140 degrees about x and shifts 0.05 more along x
					// per sample index, fanning the trail; the regular sprite is still drawn after
					// this loop.
					gl.glRotatef(angle, 1, 0, 0);
					gl.glTranslatef(0.1f + 0.05f * i, -0.25f, 0);
					
					billBord.setTexture(GameScene.IMAGE_BOSS2);
					billBord.draw(gl);
					
					gl.glPopMatrix();
					angle += 140;
					s *= 0.9f;
				}
				gl.glDepthMask(true);
			}
			else if(enemyCategory == CATEGORY_BULLET)
			{
				if(imageIndex == -1) {
					//
				}
				else {
					// Bullet trail: homing bullets draw 16 green flashes and others 4 grey ones,
					// starting at 0.75 of scale and shrinking 10% per step.
					float s = scale * 0.75f;
					int maxRange;
					if(enemyType == BULLET_HOMING) {
						maxRange = 16;
						gl.glColor4f(0.05f, 0.3f, 0.05f, 1);
					}
					else {
						maxRange = 4;
						gl.glColor4f(0.4f, 0.4f, 0.4f, 1);
					}
					// With depth writes off and additive blending, overlapping flashes brighten
					// each other instead of hiding one another.
					gl.glDepthMask(false);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					for(int i = 0; i < maxRange; i++) {
						gl.glPushMatrix();
						gl.glTranslatef(trackPos[i].x, trackPos[i].y, trackPos[i].z);
						gl.glScalef(s, s, s);
						setBillBordRote(gl);
						
						billBord.setTexture(GameScene.IMAGE_FLASH);
						billBord.draw(gl);
						
						gl.glPopMatrix();
						s *= 0.9f;
					}
					gl.glDepthMask(true);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
			}
			
			gl.glPushMatrix();
			
			if(enemyCategory == CATEGORY_BULLET && enemyType == BULLET_WIPE) {
				// A wipe bullet without an owner draws nothing; setShot sets the owner, and it is
				// cleared when the owner dies or changes pattern.
				if(owner == null) {
					
				}
				else {
					gl.glDepthMask(false);
					gl.glDisable(GL10.GL_CULL_FACE);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					
					// Offset from the owner to the bullet; the belt is turned by its yaw and
					// elevation and scaled along x by its length, with a random roll each frame
					// for flicker.
					float dx = pos.x - owner.pos.x;
					float dy = pos.y - owner.pos.y;
					float dz = pos.z - owner.pos.z;
					float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
					float lenXZ = (float) Math.sqrt(dx * dx + dz * dz);
					
					float rotY = -(float) Math.toDegrees(Math.atan2(dz, dx));
					float rotZ = (float) Math.toDegrees(Math.atan2(dy, lenXZ));
					
					gl.glColor4f(0.5f, 0.5f, 0.1f, 1);
					
					gl.glPushMatrix();
					gl.glTranslatef(drawPos.x, drawPos.y, drawPos.z);
					gl.glRotatef(rotY, 0, 1, 0);
					gl.glRotatef(rotZ, 0, 0, 1);
					gl.glRotatef(CommonHelper.getRandomFloat() * 360, 1, 0, 0);
					gl.glScalef(len, 1, 1);
					beltShape.setTexture(GameScene.IMAGE_LASER);
					beltShape.draw(gl);
					gl.glPopMatrix();
					
					gl.glColor4f(1, 1, 1, 1);
					gl.glPushMatrix();
					gl.glTranslatef(drawPos.x, drawPos.y, drawPos.z);
					setBillBordRote(gl);
					billBord.setTexture(GameScene.IMAGE_FLASH);
					billBord.draw(gl);
					gl.glPopMatrix();
					
					gl.glEnable(GL10.GL_CULL_FACE);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					gl.glDepthMask(true);
				}
				
			}
			
			else if(enemyCategory == CATEGORY_BULLET && enemyType == BULLET_VLASER)
			{
				// Laser warning: four thin red columns 40 tall circle the strike point at radius
				// bulletLiveCnt*0.4 and angle 5 degrees per remaining frame, closing in as time
				// runs out, e.g. radius 18 at 45 frames and 0.4 on the last.
				gl.glDepthMask(false);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				gl.glColor4f(1, 0.1f, 0.1f, 1);
				float rad = bulletLiveCnt * 0.4f;
				float angle = bulletLiveCnt * (float)Math.toRadians(5);
				for(int i = 0; i < 4; i++) {
					gl.glPushMatrix();
					gl.glTranslatef(drawPos.x + FloatMath.cos(angle) * rad,
									drawPos.y,
									drawPos.z + FloatMath.sin(angle) * rad);
					setBillBordRote(gl);
					gl.glScalef(0.2f, 40, 0.2f);
					billBord.setTexture(GameScene.IMAGE_FLASH);
					billBord.draw(gl);
					gl.glPopMatrix();
					angle += (float)Math.PI * 0.5f;
				}
				
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				// A dark red disc one unit larger than the columns' radius marks the strike point.
				rad += 1;
				gl.glPushMatrix();
				gl.glTranslatef(drawPos.x, drawPos.y + 0.2f, drawPos.z);
				gl.glRotatef(-90, 0, 0, 1);
				gl.glScalef(rad, rad, rad);
				gl.glColor4f(0.3f, 0, 0, 1);
				billBord.setTexture(GameScene.IMAGE_FLASH);
				billBord.draw(gl);
				gl.glPopMatrix();
				
				gl.glDepthMask(true);
			}
			
			else if(attackMoveCnt > 0 && attackMoveType == ATTACK_MOVE_DIVE)
			{
				// A diving enemy is drawn as a flash turned 90 degrees about z instead of its
				// sprite.
				gl.glTranslatef(drawPos.x, drawPos.y, drawPos.z);
				gl.glRotatef(-90, 0, 0, 1);
				gl.glScalef(scale, scale, scale);
				gl.glColor4f(0.8f, 0.8f, 0.8f, 1);
				billBord.setTexture(GameScene.IMAGE_FLASH);
				billBord.draw(gl);
			}
			
			else if(imageIndex != -1)
			{
				gl.glTranslatef(drawPos.x + shakeMove.x,
						        drawPos.y + shakeMove.y,
						        drawPos.z + shakeMove.z);
				
				// Scale priority: grow-in during an image change, then pop-in stretch, then
				// normal. Pop-in at popRate 0.2 and scale 2.0 is 0.4 wide and 18 tall, settling at
				// 2.0 when popRate reaches 1.
				if(bossImageChange) {
					gl.glScalef(scale * bossImageChangeRate, scale * bossImageChangeRate, scale * bossImageChangeRate);
				}
				else if(popRate < 1.0f) {
					float ysc = scale + (1.0f - popRate) * 20.0f;
					gl.glScalef(scale * popRate, ysc, scale * popRate);
				}
				else {
					gl.glScalef(scale, scale, scale);
				}
				
				// Colour priority: fade during the kill sequence (45 of 90 frames left gives grey
				// 0.5 at alpha 0.75), dim during pop-in, red while damaged, else white.
				if(killEffectCnt > 0)
				{
					float col = (float)killEffectCnt / (float)KILL_EFFECT_MAX;
					gl.glColor4f(col, col, col, col * 0.5f + 0.5f);
				}
				else if(popRate < 1.0f)
				{
					gl.glColor4f(popRate, popRate, popRate, 1.0f);
				}
				else if(damageCnt > 0)
				{
					gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
				}
				else
				{
					gl.glColor4f(1, 1, 1, 1);
				}
				
				setBillBordRote(gl);
				
				// roll is the WOBBLE tilt set in run.
				gl.glRotatef(roll, 1, 0, 0);
				
				// SWING rocks ±20 degrees about a pivot 0.5 below centre and WAVE stretches height
				// ±10% from that point, both over 30 frames at 12 degrees per frame; PEND sways
				// ±10 degrees about a pivot 0.5 above over 90 frames.
				if(moveOption == MOVE_OP_SWING)
				{
					gl.glTranslatef(0, -0.5f, 0);
					gl.glRotatef((float)Math.sin(Math.toRadians(effectCnt * 12)) * 20.0f, 1.0f, 0.0f, 0.0f);
					gl.glTranslatef(0, 0.5f, 0);
				}
				else if(moveOption == MOVE_OP_WAVE)
				{
					gl.glTranslatef(0, -0.5f, 0);
					gl.glScalef(1, 1 + (float)Math.sin(Math.toRadians(effectCnt * 12)) * 0.1f, 1);
					gl.glTranslatef(0, 0.5f, 0);
				}
				else if(moveOption == MOVE_OP_PEND)
				{
					gl.glTranslatef(0, 0.5f, 0);
					gl.glRotatef((float)Math.sin(Math.toRadians(effectCnt * 4)) * 10.0f, 1.0f, 0.0f, 0.0f);
					gl.glTranslatef(0, -0.5f, 0);
				}
				
				billBord.setTexture(imageIndex);
				billBord.draw(gl);
				

			}
			
			gl.glPopMatrix();
			
			// An additive flash four times the boss's size fades out as the image change
			// completes.
			if(bossImageChange) 
			{
				gl.glPushMatrix();
				
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - bossImageChangeRate);
				gl.glTranslatef(pos.x, pos.y, pos.z);
				setBillBordRote(gl);
				gl.glTranslatef(-0.1f, 0, 0);
				gl.glScalef(scale * 4, scale * 4, scale * 4);
				billBord.setTexture(GameScene.IMAGE_FLASH);
				billBord.draw(gl);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				gl.glPopMatrix();
			}
		}

	}

	/**
	 * Also fills the whole trail with the new position, so a reused object does not draw a streak
	 * from where it was before.
	 */
	@Override
	public void setPos(Vector3 newPos) {
		super.setPos(newPos);
		for(int i = 0; i < TRACK_MAX; i++) {
			trackPos[i].copy(newPos);
		}
	}
	
	/**
	 * Used as the contact radius base in run.
	 */
	@Override
	public float getWidth() {
		return hitScaleW;
	}
	
	/**
	 * Dead objects, bullets and divers cannot be targeted.
	 */
	@Override
	public boolean isTarget() {
		if(attackMoveCnt > 0 && attackMoveType == ATTACK_MOVE_DIVE) return false;
		
		return hp > 0 && enemyCategory != CATEGORY_BULLET;
	}
	
	/**
	 * Counts one for a living non-bullet, otherwise zero.
	 */
	@Override
	public int getExistCount() {
		return (hp > 0 && enemyCategory != CATEGORY_BULLET) ? 1 : 0;
	}
	
	/**
	 * Read by children through owner each frame.
	 */
	public boolean isChildKill() {
		return hp <= 0 || bossPatternChange;
	}
	
	/**
	 * Wipe and laser bullets ignore damage; others lose pow hp without going below 0, flash red
	 * for at least 3 frames, shake for at least 6 and end any pop-in. The death itself is handled
	 * on the next run.
	 */
	public void damage(int pow, int type) {
		
		if(enemyCategory == CATEGORY_BULLET && 
				(enemyType == BULLET_WIPE || enemyType == BULLET_VLASER)) return;
		if(hp > 0)
		{
			hp = Math.max(0, hp - pow);
			damageCnt = Math.max(3, damageCnt);
			shakeCnt = Math.max(6, shakeCnt);
			popRate = 1.0f;
		}
	}
	
	/**
	 * Unit vector from this object to target, written into and returned as the shared playerDir.
	 */
	private Vector3 getShotMove(Vector3 target)
	{
		playerDir.copy(target);
		playerDir.sub(pos);
		playerDir.normalize();
		return playerDir;
	}
	
	/**
	 * Spawns one bullet per direction (1, 3 or 4 for SHOT1 to SHOT3, otherwise 1) from pooled
	 * enemies, skipping a bullet if the pool has none free. Each gets init, this object's region,
	 * id -1, start point, velocity, gravity and lifetime, then setEnemyType and this object as
	 * owner.
	 */
	private void setShot(Vector3 addPos, int type, PlayerObject player) {
		
		int bulletNum = 1;
		int shotWayType = -1;
		
		if(type == ATTACK_SHOT1) shotWayType = 0;
		if(type == ATTACK_SHOT2) shotWayType = 1;
		if(type == ATTACK_SHOT3) shotWayType = 2;
		if(shotWayType != -1) {
			bulletNum = shotWayDir[shotWayType].length;
		}
		
		for(int i = 0; i < bulletNum; i++) {
			int bulletType = 0;
			EnemyObject enemyObject = objectManager.getFreeEnemyObject();
			if(enemyObject != null)
			{
				enemyObject.init();
				enemyObject.setRegion(getRegion());
				enemyObject.setId(-1);
				
				if(type >= ATTACK_SHOT1 && type <= ATTACK_SHOT3) {
					// Aimed shot at 0.4 per frame: yaw from atan2(dz, dx) plus the spread offset,
					// pitch toward the player, 120 frames, no gravity.
					float speed = 0.4f;
					
					float dx = player.pos.x - addPos.x;
					float dz = player.pos.z - addPos.z;
					float len = (float) Math.sqrt(dx * dx + dz * dz);
					
					float angleY = (float) Math.atan2(dz, dx);
					float angleX = (float) Math.atan2(player.pos.y - addPos.y, len);
					
					playerDir.createYawPitchLength(shotWayDir[shotWayType][i] + angleY, angleX, speed);
					enemyObject.setPos(addPos);
					enemyObject.setMove(playerDir);
					enemyObject.setGravity(0);
					enemyObject.setBulletLiveCnt(120);
					bulletType = BULLET_NORMAL;
				}
				else if(type >= ATTACK_THROW1 && type <= ATTACK_THROW3) {
					
					// Lob: THROW1 flies 90 frames under half gravity (-0.005); THROW2 and THROW3
					// fly 80 frames under full gravity.
					int time = 90;
					float g = GRAVITY / 2;
					
					if(type == ATTACK_THROW2 || type == ATTACK_THROW3) {
						time = 80;
						g = GRAVITY;
					}
					
					// Flat direction and distance to the player.
					playerDir.copy(player.pos);
					playerDir.sub(pos);
					playerDir.y = 0;
					float len = playerDir.length();
					playerDir.normalize();
					
					// THROW3 leads the target: it aims where the player would be after time frames
					// at its current flat velocity, but keeps the range to the player's current
					// position.
					if(type == ATTACK_THROW3) {
						playerDir.copy(player.getMove());
						playerDir.y = 0;
						playerDir.mul(time);
						playerDir.add(player.pos);
						playerDir.sub(pos);
						playerDir.y = 0;
						playerDir.normalize();
					}
					
					// Random changes to the flat direction and range spread repeated lobs around
					// the target.
					if(type == ATTACK_THROW2 || type == ATTACK_THROW3) {
						playerDir.x += (CommonHelper.getRandomFloat() - 0.5f) * 0.8f; 
						playerDir.z += (CommonHelper.getRandomFloat() - 0.5f) * 0.8f;
						len *= CommonHelper.getRandomFloat() * 0.2f + 0.9f;
						playerDir.normalize();
					}
					
					// Flat speed is range over flight time, so the bullet covers the range in time
					// frames.
					playerDir.mul(len / time);
					
					// Aims 2 units below the player's y. vy = (dy - 0.5*g*t^2)/t; for a player at
					// the same height under THROW1 that is (-2 + 20.25)/90, about 0.20.
					float y = player.pos.y - 2.0f - addPos.y;
					y = (y - 0.5f * time * time * g) / time;
					
					enemyObject.setPos(addPos);
					enemyObject.setGravity(g);
					enemyObject.setMove(playerDir.x, y, playerDir.z);
					// Lifetime equals flight time, so the bullet ends around the landing point.
					enemyObject.setBulletLiveCnt(time);
					
					bulletType = BULLET_NORMAL;
				}
				
				else if(type >= ATTACK_HOMING1 && type <= ATTACK_HOMING3) {
					
					// Homing launch: speed 1.0 at a random yaw and a random pitch up to a quarter
					// turn; steering in run then bends it toward the player.
					float speed = 1.0f;
					
					playerDir.createYawPitchLength(CommonHelper.getRandomFloat() * (float)Math.PI * 2.0f,
												   CommonHelper.getRandomFloat() * (float)Math.PI * 0.5f,
												   speed);
					
					enemyObject.setPos(addPos);
					enemyObject.setMove(playerDir);
					enemyObject.setGravity(0);
					enemyObject.setBulletLiveCnt(120);
					
					bulletType = BULLET_HOMING;
				}
				
				else if(type >= ATTACK_WIPE1 && type <= ATTACK_WIPE3) {
					
					// Wipe: starts 10 units ((40/2) * 0.5) from the player's ground position and
					// travels 0.5 per frame the opposite way for 40 frames, so it crosses the
					// player's spot at frame 20 and ends 10 units past it.
					int time = 40;
					float speed = 0.5f;
					
					float dx = addPos.x - player.pos.x;
					float dz = addPos.z - player.pos.z;
					
					// Angle of the offset from player to enemy; WIPE1 uses it as is, WIPE2 turns
					// 90 degrees and picks one of two flanks, WIPE3 picks a random angle.
					float enemyAngle = (float) Math.atan2(dz, dx);
					if(type == ATTACK_WIPE2) {
						enemyAngle += (float)Math.PI * 0.5f;
						enemyAngle += CommonHelper.getRandom(0, 1) * (float)Math.PI;
					}
					if(type == ATTACK_WIPE3) {
						enemyAngle += CommonHelper.getRandomFloat() * (float)Math.PI * 2.0f;
					}
					
					effectPos.createYawPitchLength(enemyAngle, 0, (time / 2) * speed);
					effectPos.add(player.getGroundPos());
					playerDir.createYawPitchLength(enemyAngle + (float)Math.PI, 0, speed);
					enemyObject.setPos(effectPos);
					enemyObject.setGravity(0);
					enemyObject.setMove(playerDir);
					enemyObject.setBulletLiveCnt(time);
					
					bulletType = BULLET_WIPE;
				}
				
				else if(type >= ATTACK_VLASER1 && type <= ATTACK_VLASER3) {
					
					// Laser strike at the player's ground position: VLASER1 lands 3 units toward
					// this enemy after 45 frames, VLASER2 on the player after 30, VLASER3 15 units
					// toward the enemy plus a random scatter after 30.
					int time = 30;
				
					effectPos.copy(player.getGroundPos());
					if(type == ATTACK_VLASER1) {
						time = 45;
						playerDir.copy(pos);
						playerDir.sub(effectPos);
						playerDir.y = 0;
						playerDir.normalize();
						playerDir.mul(3);
						effectPos.add(playerDir);
					}
					else if(type == ATTACK_VLASER3) {
						playerDir.copy(pos);
						playerDir.sub(effectPos);
						playerDir.y = 0;
						playerDir.normalize();
						playerDir.mul(15);
						effectPos.add(playerDir);
						effectPos.x += (CommonHelper.getRandomFloat() - 0.5f) * 20.0f;
						effectPos.z += (CommonHelper.getRandomFloat() - 0.5f) * 20.0f;
					}
					
					enemyObject.setPos(effectPos);
					enemyObject.setGravity(0);
					enemyObject.setBulletLiveCnt(time);
					
					bulletType = BULLET_VLASER;
				}
				
				// setEnemyType comes last because for bullets it leaves position and velocity
				// alone; setScore(0) makes bullets worth nothing.
				enemyObject.setEnemyType(stageIndex, bulletType, CATEGORY_BULLET, difficulty);
				enemyObject.setScore(0);
				enemyObject.setOwner(this);
			}
		}
	}
	
	/**
	 * Spawns one minion at addPos while the manager reports fewer than 3 enemies; type 0 picks the
	 * stage's last normal row and type 1 the one before, e.g. rows 7 and 6 in stage 3.
	 */
	private void addEnemy(Vector3 addPos, int type) {
		
		if(objectManager.getEnemyObjectNum() < 3) {
			EnemyObject enemyObject = objectManager.getFreeEnemyObject();
			if(enemyObject != null)
			{
				int i = enemyStatusList[stageIndex][CATEGORY_NORMAL].length - 1 - type;
				enemyObject.init();
				enemyObject.setRegion(getRegion());
				enemyObject.setId(-1);
				enemyObject.setPos(addPos);
				enemyObject.setEnemyType(stageIndex, i, CATEGORY_NORMAL, difficulty);
				enemyObject.setScore(0);
				enemyObject.setOwner(this);
				// Offset by the spawner's own scale: SKY minions start half that scale higher,
				// others a quarter lower; the trail was already filled at the unshifted point by
				// setPos.
				if(enemyObject.moveOption == MOVE_OP_SKY) enemyObject.pos.y += scale * 0.5f;
				else enemyObject.pos.y -= scale * 0.25f;
			}
		}
	}
	
	/**
	 * Loads a boss row. When ptn differs from the current pattern, the rows following the previous
	 * bossStateEnd become the pattern, so patterns are used in table order and ptn serves only to
	 * signal a change; otherwise state, an absolute row index, wraps to the pattern's first row
	 * once past its end. Move and attack timers are reset in both cases.
	 */
	private void setBossState(int ptn, int state) {
		
		boolean isPtnChange = false;
		// Saved to detect an image change below.
		int prevImage = imageIndex;
		
		if(ptn != nowBossPattern) {
			// For the stage1 boss rows 0 to 5: pattern 0 spans [0, 2), pattern 1 [2, 4), pattern 2
			// [4, 6).
			bossStateStart = bossStateEnd;
			bossStateEnd = bossStateStart + 1;
			while(bossStateEnd < enemyStatusList[stageIndex][enemyCategory].length &&
					enemyStatusList[stageIndex][enemyCategory][bossStateEnd].length != baseStatusLen) {
				bossStateEnd++;
			}
			bossStateIndex = bossStateStart;
			nowBossPattern = ptn;
			isPtnChange = true;
		}
		else {
			if(state >= bossStateEnd) {
				bossStateIndex = bossStateStart;
			}
			else {
				bossStateIndex = state;
			}
		}
		
		moveType = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][0];
		moveOption = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][1];
		moveTime = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][2];
		moveWaitTime = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][3];
		moveSpeed = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][4] * 0.01f;
		attackType = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][5];
		attackOption = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][6];
		attackTime = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][7];
		
		// Only a pattern's first, 12-wide row carries hp, image, scale and score, so these are
		// read only on a pattern change.
		if(isPtnChange) {
			hpMax = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][8];
			imageIndex = GameScene.IMAGE_BOSS + enemyStatusList[stageIndex][enemyCategory][bossStateIndex][9];
			scale = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][10] * 0.01f;
			// Score is taken only from pattern 0's row; later first rows hold 0 and would
			// otherwise wipe it.
			if(nowBossPattern == 0) {
				score = enemyStatusList[stageIndex][enemyCategory][bossStateIndex][11];
			}
			hitScaleW = scale * 0.5f;
			// Bosses get a box lower than it is wide and hover at 0.6 of their scale: scale 15.0
			// gives half-sizes 7.5 by 6.0 and flyHeight 9.0.
			hitScaleH = scale * 0.4f;
			flyHeight = scale * 0.6f;
			
			// Boss hp per pattern is halved on easy and doubled on hard, e.g. 600
			// becomes 300 or 1200. Normal enemies use x1.5 instead.
			if(difficulty == SceneBase.DIFFICULTY_EASY)
			{
				hpMax /= 2;
			}
			if(difficulty == SceneBase.DIFFICULTY_HARD)
			{
				hpMax = hpMax * 2;
			}
			hp = hpMax;
			
			// The stage2 boss's second pattern uses image offset 1 after offset 0, so it plays the
			// grow-in effect.
			if(imageIndex != prevImage) {
				bossImageChange = true;
				bossImageChangeRate = 0;
			}
		}
		
		// Zeroed so the new row starts moving and attacking at once, cutting short any dash in
		// progress.
		moveWait = 0;
		attackWait = 0;
		attackMoveCnt = 0;
	}
}
