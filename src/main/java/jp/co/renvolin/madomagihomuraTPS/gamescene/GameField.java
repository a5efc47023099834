/*
 * Loads one stage from a binary resource and runs it: the render regions, a triangle collision
 * mesh, enemy squads spawned in order, and the boss cut-in and HP gauge. create reads the stage
 * file in a fixed order, links collision faces to their neighbours and derives per-region guide
 * points, then reset clears the run state. After that, run is called each frame to advance squads
 * and the boss, while draw and drawInterface render the field and the overlay. Movement code calls
 * isHitRay, isHitRayAdjoin and collisionGround, which walk faces through their adjoinIndex links
 * and share the static tempVector and movedPos scratch vectors, so initTempVector must run first
 * and calls must not overlap. FieldRegion reads the outer uvScroll, jumpEffect and per-material
 * scroll arrays when drawing.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GameModel;
import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.ByteReader;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

public class GameField extends BasicInfo {
	
    /**
     * Stage indexes as passed to create, which loads the resource "stage" + index; within this
     * class run compares only against STAGE10.
     */
    public static final int	STAGE1 =	0;
    public static final int	STAGE2 =	1;
    public static final int	STAGE3 =	2;
    public static final int	STAGE4 =	3;
    public static final int	STAGE5 =	4;
    public static final int	STAGE6 =	5;
    public static final int	STAGE7 =	6;
    public static final int	STAGE8 =	7;
    public static final int	STAGE9 =	8;
    public static final int	STAGE10 =	9;
    
    /**
     * Number of shared scratch vectors in tempVector; intersectEdge needs the most, slots 0 to 4.
     */
    private static final int TEMP_VECTOR_NUM = 8;
    
    /**
     * Length of the boss cut-in in run frames. run counts bossCutinCnt down from here, and
     * drawInterface splits the count into a white flash at 90 and 89, an animated banner from 88
     * to 9, and a closing white band from 8 to 1.
     */
    public static final int BOSS_CUTIN_MAX = 90;
    
    /**
     * Output of the ray and ground tests: distance along the ray direction to the accepted face,
     * that face, and isHitWall, set when a blocking edge altered the move. distance and face are
     * written only on a hit, so one instance can be reused across calls.
     */
    public static class IntersectResult {
    	public float distance;
    	public CollisionFace face;
    	public boolean isHitWall;
    }
    
    /**
     * Shared by every GameField. objectManager must be set before run or popRandItem, which take
     * enemy and item objects from its pools.
     */
    protected static GameScene gameScene = null;
    public static final void setGameScene( GameScene gs ){
    	gameScene = gs;
    }
    protected static GameObjectManager objectManager = null;
    public static final void setGameObjectManager( GameObjectManager om ){
    	objectManager = om;
    }

	private int stageIndex;
	public int getStageIndex() { return stageIndex; }
	private int difficulty;
	private int materialNum;
	private int regionNum;
	private FieldRegion[] fieldRegion;
	private FieldRegion bgRegion;
	private int collisionNum;
	private CollisionFace[] collisionList;
	private int enemySquadNum;
	private EnemySquad[] enemySquadList;
	
	private int killRate;
	public int getKillRate() { return killRate; }
	private int itemRate;
	public int getItemRate() { return itemRate; }

	private int enemyNumAll;
	private boolean[] enemyEnableAll;
	private int itemNumAll;
	private boolean[] itemEnableAll;

	/**
	 * Centres of the normal-type collision faces of the last region, filled by createItemPos;
	 * popRandItem picks landing spots from it.
	 */
	private Vector3[] itemPosList;

	/**
	 * Slots stay null until initTempVector runs. intersectRay uses slots 0 to 2, intersectEdge 0
	 * to 4, collisionGroundEdge 0 to 2 and popRandItem slot 0, so none of these may start while
	 * another still needs its slots.
	 */
	private static Vector3[] tempVector = new Vector3[TEMP_VECTOR_NUM];
	public static void initTempVector(){
		for ( int i=0; i<TEMP_VECTOR_NUM; i++ ){
			tempVector[i] = new Vector3();
		}
	}

    /**
     * Moved-position scratch shared by isHitRayAdjoin and collisionGround.
     */
    private static Vector3 movedPos = new Vector3();

	/**
	 * Unit ray straight down, used for ground lookups and for finding where jump pads land.
	 */
	protected static Vector3 downRay = new Vector3( 0.0f, -1.0f, 0.0f );
	
	private int state;

	/**
	 * Region the player is in; run only feeds squads of this region, and draw renders it plus its
	 * two neighbours.
	 */
	private int nowRegionIndex;
	public int getNowRegion() { return nowRegionIndex; }
	public void setNowRegon( int r ){
		nowRegionIndex = r;
	}
	
	/**
	 * Index of the squad run is working through; squads are consumed strictly in file order.
	 */
	private int currentEnemyScuad;
	
	private Vector3 viewPos = new Vector3();

	private boolean isEnd;
	public boolean isEnd(){
		return isEnd;
	}
	
	/**
	 * bossHpMin and bossHpMax are the displayed gauge values, which chase the boss's real HP in
	 * run.
	 */
	private EnemyObject bossEnemy;
	private int bossHpMin, bossHpMax;
	private int bossCutinCnt;
	
	/**
	 * uvScroll counts frames for texture scrolling, and jumpEffect cycles within (0, 1] to animate
	 * jump markers; both advance only outside the cut-in.
	 */
	private float uvScroll;
	private float jumpEffect;
	private float screenEffect;
	
	/**
	 * Per-material data from the stage file; the scroll values are per-frame UV offsets, stored in
	 * the file as thousandths.
	 */
	private int materialType[];
	private float materialUScroll[];
	private float materialVScroll[];


	/**
	 * The vector is copied, so the caller may reuse its own; draw translates the sky region to
	 * this point.
	 */
	public void setViewPos( Vector3 vp ){
		viewPos.copy( vp );
	}
	
	/**
	 * Clears per-play state without reloading the stage. The five-entry popItemList is the default
	 * drop pool, and adjustPopItemList rewrites its first three slots when the boss appears.
	 */
	public void reset(){
		isEnd = false;
		
		int i;
		for ( i=0; i<enemyNumAll; i++ ){
			enemyEnableAll[i] = true;
		}
		for ( i=0; i<itemNumAll; i++ ){
			itemEnableAll[i] =true;
		}
		
		killRate = 0;
		itemRate = 0;
		
		currentEnemyScuad = 0;
		nowRegionIndex = 0;
		
		bossEnemy = null;
		bossHpMin = 0;
		bossHpMax = 0;
		
		bossCutinCnt = 0;
		
		uvScroll = 0;
		jumpEffect = 0;
		screenEffect = 0;
		
		popItemList = new int[]{
				ItemObject.TYPE_WEAPON0,
				  ItemObject.TYPE_WEAPON3 ,
				ItemObject.TYPE_WEAPON0,
				  ItemObject.TYPE_BOMB,
				  ItemObject.TYPE_MP,
				  };
	}

	/**
	 * Reads the stage binary in this order: material count, region count, material entries,
	 * regionNum regions, one sky region, collision faces, enemy squads. Changing any one read
	 * shifts every later one. Material i is bound to texture slot i. An exception is logged and
	 * ends loading early, but reset still runs afterwards.
	 */
	public void create( GL10 gl, int index, int dif ) {
		try{
			CommonHelper.log("GameField::create()");
			stageIndex = index;
			difficulty = dif;
			ByteReader br = new ByteReader( CommonHelper.resourceToByte("stage" + index ) );
			
			materialNum = br.readInt();
			int[] matTex = new int[materialNum];
			String[] matTexName = new String[materialNum];
			for ( int i=0; i<materialNum; i++ ){
				matTex[i] = i;
			}
			
			regionNum = br.readInt();
			fieldRegion = new FieldRegion[ regionNum ];
			CommonHelper.log("　　Region " + regionNum );
			
			materialType = new int[materialNum];
			materialUScroll = new float[materialNum];
			materialVScroll = new float[materialNum];
			for ( int i=0; i<materialNum; i++ ){
				int nameLen = br.readInt();
				matTexName[i] = br.readString( nameLen );
				materialType[i] = br.readInt();
				// A stored value of 5 becomes 0.005 UV units per frame.
				materialUScroll[i] = 0.001f * br.readInt();
				materialVScroll[i] = 0.001f * br.readInt();
				CommonHelper.log("　　Texture " + i + "  " + matTexName[i] );
			}
			
			for ( int i=0; i<regionNum; i++ ){
				fieldRegion[i] = new FieldRegion( i );
				fieldRegion[i].create( br, materialNum, matTex );
				CommonHelper.log("　　Region " + i );
			}

			// Index -1 marks the sky model, which draw renders behind everything.
			bgRegion = new FieldRegion( -1 );
			bgRegion.create( br, materialNum, matTex );
			
			collisionNum = br.readInt();
			collisionList = new CollisionFace[ collisionNum ];
			CommonHelper.log("　　Collision " + collisionNum );
			
			for ( int i=0; i<collisionNum; i++ ){
				collisionList[i] = new CollisionFace();
				collisionList[i].create( br, i );
			}
			
			enemySquadNum = br.readInt();
			enemySquadList = new EnemySquad[ enemySquadNum ];
			CommonHelper.log("　　EnemySquad " + enemySquadNum );
			for ( int i=0; i<enemySquadNum; i++ ){
				enemySquadList[i] = new EnemySquad();
				enemySquadList[i].create( br );
			}
			
			br.close();
			
			// Textures are bound after the reader is closed, once every name has been read.
			for ( int i=0; i<materialNum; i++ ){
				GlHelper.bindBitmapToTexture(gl, matTex[i], CommonHelper.loadResImage(matTexName[i]), true);
			}
			
			// Copies each neighbour's type into adjoinType and builds guide points. The midpoint
			// of every edge bordering a face of the next region becomes that region's guide point,
			// averaged with any earlier one. Because each average halves, later edges weigh more:
			// midpoints (4,0,0) then (8,0,0) give (4,0,0) and then (6,0,0).
			Vector3 guide = new Vector3();
			for ( int i=0; i<collisionNum; i++ ){
				int region = collisionList[i].getRegion(); 
				for ( int j=0; j<3; j++ ){
					int id = collisionList[i].adjoinIndex[j];
					if ( id == -1 ){
						collisionList[i].adjoinType[j] = -1;
					}else{
						collisionList[i].adjoinType[j] = collisionList[id].getType();
						if ( region + 1 == collisionList[id].getRegion() ){
							 collisionList[i].getEdgeCenter( j, guide );
							 if ( fieldRegion[region].getGuidePointEnable() ){
								 guide.add( fieldRegion[region].getGuidePoint() );
								 guide.div( 2.0f );
							 }
							 fieldRegion[region].setGuidePoint( guide );
							 fieldRegion[region].setGuidePointEnable( true );
						}
					}
				}
			}
			
			// Jump pads are resolved after the guides. Each pad's landing region is found by
			// casting down from its end point, and a region that still has no guide uses the start
			// of a pad landing in the next region.
			IntersectResult ir = new IntersectResult();
			for ( int i=0; i<regionNum; i++ ){
				fieldRegion[i].longJumpNextRegionCheck( ir );
				if ( fieldRegion[i].getGuidePointEnable() == false ){
					Vector3 point = fieldRegion[i].getNextRegionJumpPoint();
					if ( point != null ){
						fieldRegion[i].setGuidePoint( point );
						fieldRegion[i].setGuidePointEnable( true );
					}
				}
			}
			
			// Item landing spots come from the last region only.
			createItemPos( regionNum-1 );
		}catch( Exception e ){
			CommonHelper.log("GameField::create() error " + e.toString() );
		}
		
		reset();
	}
	
	public void checkViewData( Vector3 pos, Vector3 dir ){
		
	}
	
	
	/**
	 * Per-frame update. While the cut-in runs, only its counter moves, and the boss voice plays
	 * when it reaches zero; squads, effects and the gauge are frozen until then. Once the spawned
	 * boss is no longer enabled, isEnd is set and every later call returns at once.
	 */
	public void run(){
		if ( isEnd ) return;

		if ( bossCutinCnt > 0 ){
			bossCutinCnt--;
			if ( bossCutinCnt == 0 ){
				soundManager.playSound( SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_BOSS1, SoundManager.VOICE_BOSS2) );
			}
		}else{
			uvScroll += 1.0f;
			jumpEffect += 0.05f;
			if ( jumpEffect > 1.0f ){
				jumpEffect -= 1.0f;
			}
			
			screenEffect += 0.01f;
	
			// Only the squad at currentEnemyScuad is handled each frame. It waits until it is in
			// the player's region and has been activated, then spawns one enemy per frame. Squads
			// of regions already passed are skipped, and squads of later regions wait.
			if ( currentEnemyScuad < enemySquadNum ){
				EnemySquad squad = enemySquadList[ currentEnemyScuad ];
				if ( squad.region == nowRegionIndex ){
					if ( squad.isActive ){
						if ( (squad.flag & EnemySquad.FLAG_BOSS) != 0 ){
							// If the pool has no free enemy, the squad stays current and the spawn
							// retries next frame.
							EnemyObject enemy = objectManager.getFreeEnemyObject();
							if ( enemy != null ){
								enemy.init();
								enemy.setRegion( squad.region );
								enemy.setId( 0 );
								enemy.setPos( squad.pos );
								enemy.setEnemyType( stageIndex, 0, EnemyObject.CATEGORY_BOSS, difficulty );
								bossEnemy = enemy;
								
								currentEnemyScuad++;
	
								// STAGE10 skips this sound.
								if ( stageIndex != STAGE10 ){
									soundManager.playSound( SoundManager.TRACK_BGM, SoundManager.BGM2, true );
								}
								
								bossCutinCnt = BOSS_CUTIN_MAX;
								
								adjustPopItemList();
								
							}
						}else{
							// A squad with no enemies but a drop item places the item at its
							// position and finishes in the same frame. A squad with neither goes
							// to the branch below and advances there, because dropNum 0 is not
							// below enemyNum 0.
							if ( squad.enemyNum == 0 && squad.dropItem != -1 ){
								// アイテムポップ
								ItemObject item = objectManager.getFreeItemObject();
								if ( item != null ){
									item.init();
									item.setPos( squad.pos );
									item.setItemType( squad.dropItem );
									item.checkGroundHeight();
								}
								currentEnemyScuad++;
							}else{
								// Enemies spawn at squad.pos, one per frame, and only the last one
								// carries dropItem. For enemyNum 3, dropNum goes 0, 1, 2 over
								// three frames, and the squad advances on the fourth.
								if ( squad.dropNum < squad.enemyNum ){
									EnemyObject enemy = objectManager.getFreeEnemyObject();
									if ( enemy != null ){
										enemy.init();
										enemy.setRegion( squad.region );
										enemy.setId( 0 );
										enemy.setPos( squad.pos );
										enemy.setEnemyType( stageIndex,
												squad.enemyType[ squad.dropNum ], EnemyObject.CATEGORY_NORMAL, difficulty );
										if ( squad.dropNum == squad.enemyNum - 1 ){
											enemy.setItem( squad.dropItem );
										}
										squad.dropNum++;
									}
								}else{
									currentEnemyScuad++;
								}
							}
						}
					}else{
						// priority caps the live enemy count: with priority 2 the squad starts
						// once at most two enemies remain.
						if ( objectManager.getEnemyObjectNum() <= squad.priority ){
							squad.isActive = true;
						}
					}
				}else if ( squad.region < nowRegionIndex ){
					// skip squads of regions already passed
					currentEnemyScuad++;
				}
			}
			
			// The gauge values chase the real HP at different speeds. bossHpMin rises at most 8
			// per frame but drops at once; bossHpMax falls 1 per frame but rises at once. From 0
			// with HP 400, bossHpMin takes 50 frames to fill. After a hit down to 350, bossHpMin
			// snaps to 350 while bossHpMax trails down over 50 frames.
			if ( bossEnemy != null ){
				bossHpMin = Math.min( bossEnemy.getHp(), bossHpMin+8 );
				bossHpMax = Math.max( bossEnemy.getHp(), bossHpMax-1 );
				if ( bossEnemy.isEnable() == false ){
					isEnd = true;
				}
			}	
		}
	}

	/**
	 * The sky is drawn first, at the view position with depth test and writes off, so it never
	 * hides anything. The depth buffer is then cleared so field geometry always covers it. Only
	 * the current region and its two neighbours are drawn, the current one last.
	 */
	public void draw( GL10 gl ){
		gl.glPushMatrix();
		
		gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
		
		// 空描画
		gl.glPushMatrix();
		gl.glDisable( GL10.GL_DEPTH_TEST );
		gl.glDepthMask( false );

		gl.glTranslatef( viewPos.x, viewPos.y, viewPos.z );
		bgRegion.draw( gl );

		gl.glEnable( GL10.GL_DEPTH_TEST );
		gl.glDepthMask( true );
		gl.glPopMatrix();
		
		gl.glClear( GL10.GL_DEPTH_BUFFER_BIT );

		if ( nowRegionIndex >= 0 && nowRegionIndex < regionNum ){
			int subRegion = nowRegionIndex-1;
			if ( subRegion >= 0 ){
				fieldRegion[subRegion].draw( gl );
			}
			subRegion = nowRegionIndex+1;
			if ( subRegion < regionNum ){
				fieldRegion[subRegion].draw( gl );
			}
			fieldRegion[nowRegionIndex].draw( gl );
		}

		gl.glPopMatrix();
	}
	
	/**
	 * Draws the cut-in while bossCutinCnt is positive, and otherwise the boss gauge once a boss
	 * exists; before the boss appears it draws nothing.
	 */
	public void drawInterface( GL10 gl ){
		//★ゲーム情報の表示
		if ( bossCutinCnt > 0 ){
			
			if ( bossCutinCnt <= 8 ){
				// The closing band shrinks toward the middle: at count 4 it is half the screen
				// height, centred.
				int h = CommonHelper.getScrH() * bossCutinCnt / 8;
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				GlHelper.fillRect(gl, 0, (CommonHelper.getScrH() - h) / 2,
						CommonHelper.getScrW(), h);
			}else if ( bossCutinCnt >= BOSS_CUTIN_MAX-1 ){
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				GlHelper.fillRect(gl, 0, 0, CommonHelper.getScrW(),
						CommonHelper.getScrH());
			}else{
	
				// minMove slides the name plate and add grows the red halo as the count falls,
				// both using integer division. At count 88, minMove is -7 and add is 10; at count
				// 9, minMove is 7 and add is 66. scroll moves the two banner strips in opposite
				// directions.
				int minMove = (8 - bossCutinCnt * 16 / BOSS_CUTIN_MAX );
		    	int add = 64 - (bossCutinCnt * 64 / BOSS_CUTIN_MAX) + 8;
				float scroll = 0.005f * bossCutinCnt;
	
				gl.glColor4f( 1.0f, 0.0f, 0.0f, 0.8f );
				GlHelper.drawImage( gl, GameScene.IMAGE_CUTIN, 0, 0,
	    				CommonHelper.getScrW(), CommonHelper.getScrH(),
	    				0.0f - scroll, 0.0f, 3.0f - scroll, 1.0f );
	
				gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
				GlHelper.drawImage( gl, GameScene.IMAGE_CUTIN, 0, ( CommonHelper.getScrH() - 300 ) / 2,
	    				CommonHelper.getScrW(), 300,
	    				0.0f + scroll, 0.0f, 3.0f + scroll, 1.0f );
	
				// For the first banner frames, counts 88 to 81, the boss image is drawn large, in
				// a random colour and at a random offset.
				if ( bossCutinCnt > 80 ){
					gl.glColor4f( CommonHelper.getRandomFloat(),
							CommonHelper.getRandomFloat(),
							CommonHelper.getRandomFloat(), 1.0f );
					int baseX = (CommonHelper.getScrW()/2 - 600 );
					int randX = CommonHelper.getRandom(-200, 200 ) + baseX;
					int baseY = (CommonHelper.getScrH()/2 - 600);
					GlHelper.drawImage( gl, GameScene.IMAGE_BOSS, randX,
							CommonHelper.getRandom(-200, 200 ) + baseY ,
							0, 0, 1200, 1200,
				    		128, 128 );
				}else{
					gl.glColor4f( 1.0f, 0.0f, 0.0f, 1.0f );
					GlHelper.drawImage( gl, GameScene.IMAGE_BOSS,
							CommonHelper.getScrW()/2 - 150 - add/2,
							CommonHelper.getScrH()/2 - 150 - add/2,
							0, 0, 300 + add, 300 + add,
							128, 128 );
					gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
					GlHelper.drawImage( gl, GameScene.IMAGE_BOSS,
							CommonHelper.getScrW()/2 - 150,
							CommonHelper.getScrH()/2 - 150,
							0, 0, 300, 300,
							128, 128 );
				}
				
				gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
				GlHelper.drawImage( gl, GameScene.IMAGE_BOSSNAME,
						CommonHelper.getScrW()/2 - 256 - minMove,
						CommonHelper.getScrH()/2 + 20,
						0, 0, 512, 128,
						256, 64 );
			}
		}else if ( bossEnemy != null ){
			// Pips number one fewer than getBossPatternMax(), and pip i is dimmed when i is at
			// least max minus getNowBossPattern(). With a pattern maximum of 4 and current pattern
			// 1, three pips are drawn and the last one is dimmed.
			int x = CommonHelper.getScrW() / 2 - 128;
			int y = CommonHelper.getScrH() - 128;
			int max = bossEnemy.getBossPatternMax() - 1;
			for ( int i=0; i<max; i++ ){
				if ( max - bossEnemy.getNowBossPattern() <= i ){
					gl.glColor4f( 0.1f, 0.1f, 0.1f, 1.0f );
				}else{
					gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
				}
				GlHelper.drawImage( gl, GameScene.IMAGE_BOSSHP, x + i * 48, y, 192, 32, 32, 32 );
			}
			
			y += 48;
			gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
			GlHelper.drawImage( gl, GameScene.IMAGE_BOSSHP, x, y, 0, 0, 256, 32 );
			x += 32;
			gl.glColor4f( 1.0f, 0.0f, 0.0f, 1.0f );
			// Widths scale the trailing HP values to 192 pixels: with getHpMax 400 and bossHpMax
			// 200, the red bar is 96 wide. The slow-falling red bossHpMax sits under the white
			// bossHpMin, so recent damage shows in red.
			int w = 192 * bossHpMax / bossEnemy.getHpMax();
			GlHelper.drawImage( gl, GameScene.IMAGE_BOSSHP, x, y, 0, 32, w, 32 );
			gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
			w = 192 * bossHpMin / bossEnemy.getHpMax();
			GlHelper.drawImage( gl, GameScene.IMAGE_BOSSHP, x, y, 0, 32, w, 32 );
		}
	}
	
	public void subEnemy(){
		
	}
	
	public boolean isRegionLock(){
		return false;
	}
	
	public void setEnemyEnable( int id, boolean f ){
		
	}
	
	public void setItemEnable( int id, boolean f ){
		itemEnableAll[id] = f;
	}
	
	/**
	 * Delegates to the jump pads of the current region.
	 */
	public boolean isLongJumpEnable( Vector3 pos, float range, Vector3 start, Vector3 end ){
		if ( nowRegionIndex >= 0 ){
			return fieldRegion[nowRegionIndex].isLongJumpEnable( pos, range, start, end );
		}
		return false;
	}
	
	public boolean isBossBattle(){
		return ( bossEnemy != null );
	}
	
	public boolean isBossCutin(){
		return ( bossCutinCnt > 0 );
	}
	
	/**
	 * One triangle of the collision mesh, in file units scaled by 0.1. Edge i runs from vertex i
	 * to vertex (i+1)%3, and adjoinIndex[i] names the face across it, or -1 at the mesh border.
	 * adjoinType[i] holds that face's type and is filled by GameField.create. An edge blocks
	 * movement when it has no neighbour, or when CHECK_NORMAL is used and the neighbour is
	 * TYPE_HALF.
	 */
	public static class CollisionFace {
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_HALF = 1;
		
		/**
		 * Results of intersectEdge; they are negative, while face indices are zero or greater.
		 */
		public static final int EDGE_HIT_END = -1;
		public static final int EDGE_HIT_NOMOVE = -2;
		public static final int EDGE_HIT_RETRY = -3;

		/**
		 * How intersectEdge reacts to a blocking edge.
		 */
		public static final int INTERSECT_STOP = 0;
		public static final int INTERSECT_SLIP = 1;
		public static final int INTERSECT_REFLECT = 2;

		public static final int CHECK_NORMAL = 0;
		public static final int CHECK_ALL = 1;

		private int index;
		public int getIndex(){ return index; }
		private Vector3[] vertex = new Vector3[3];
		public int[] adjoinIndex = new int[3];
		public int[] adjoinType = new int[3];
		/**
		 * edges[0] and edges[1] are the two sides leaving vertex 0 that intersectRay uses.
		 */
		private Vector3[] edges = new Vector3[3];
		
		private int region = 0;
		public int getRegion(){ return region; }

		private int type = 0;
		public int getType(){ return type; }
		
		public CollisionFace() {
			vertex[0] = new Vector3();
			vertex[1] = new Vector3();
			vertex[2] = new Vector3();
			
			edges[0] = new Vector3();
			edges[1] = new Vector3();
			edges[2] = new Vector3();
		}

		public Vector3[] getEdges(){
			return edges;
		}

		public void create( ByteReader br, int arrIndex ) {
			float rate = 0.1f;
			index = arrIndex;
			
			region = br.readInt();
			type = br.readInt();
			
			vertex[0].x = br.readFloat() * rate;
			vertex[0].y = br.readFloat() * rate;
			vertex[0].z = br.readFloat() * rate;
			
			vertex[1].x = br.readFloat() * rate;
			vertex[1].y = br.readFloat() * rate;
			vertex[1].z = br.readFloat() * rate;
			
			vertex[2].x = br.readFloat() * rate;
			vertex[2].y = br.readFloat() * rate;
			vertex[2].z = br.readFloat() * rate;
			
			for ( int i=0; i<3; i++ ){
				adjoinIndex[i] = br.readInt();
			}
			
			Vector3.sub(vertex[1], vertex[0], edges[0]);
			Vector3.sub(vertex[2], vertex[0], edges[1]);
			Vector3.sub(vertex[1], vertex[2], edges[2]);
		}
		
		public void getEdgeCenter( int index, Vector3 out ){
			out.copy( vertex[index] );
			out.add( vertex[(index+1)%3] );
			out.div( 2.0f );
		}
		
		public void getCenter( Vector3 out ){
			out.copy( vertex[0] );
			out.add( vertex[1] );
			out.add( vertex[2] );
			out.div( 3.0f );
		}
		
		/**
		 * Möller–Trumbore ray–triangle test. A hit needs barycentric coordinates inside the
		 * triangle and a distance from 0 to length, measured in multiples of dir, so passing the
		 * best distance so far accepts only nearer faces. For a unit downward ray starting 5 above
		 * a flat face, the distance is 5.
		 */
		public boolean intersectRay(
				Vector3 pos, Vector3 dir, float length,
				IntersectResult result){
			
			Vector3 edge1 = edges[0];
			Vector3 edge2 = edges[1];
			
			Vector3 dirCrossEdge2 = tempVector[0]; 
			Vector3 disVec = tempVector[1];
			Vector3 disCrossEdge1 = tempVector[2];

			Vector3.cross(dir, edge2, dirCrossEdge2);
			float determinant = Vector3.dot(edge1, dirCrossEdge2);

			// A zero determinant means the ray runs parallel to the face plane.
			if ((determinant > -Float.MIN_VALUE) && (determinant < Float.MIN_VALUE)){
				return false;
			}

			float invDeterminant = 1.0f / determinant;
			Vector3.sub(pos, vertex[0], disVec);
			float triU = Vector3.dot(disVec, dirCrossEdge2);

			triU *= invDeterminant;
			if ((triU < 0.0f) || (triU > 1.0f)){
				return false;
			}

			Vector3.cross(disVec, edge1, disCrossEdge1);
			
			float triV = Vector3.dot( dir, disCrossEdge1);
			triV *= invDeterminant;
			if ((triV < 0.0f) || ((triU + triV) > 1.0f)){
				return false;
			}

			float rayDistance = Vector3.dot(edge2, disCrossEdge1);
			rayDistance *= invDeterminant;
			
			if ((rayDistance < 0.0f) || (rayDistance > length)){
				return false;
			}
			
			result.distance = rayDistance;
			result.face = this;
			return true;
		}
		
		/**
		 * Tests one step of a move in XZ: the segment from pos to pos+move against each edge.
		 * Crossing a passable edge returns the neighbour's index. The edge back to oldIndex is
		 * only noted, and after a face step the segment must cross it, or the move is zeroed and
		 * EDGE_HIT_NOMOVE returned. EDGE_HIT_END means the segment crossed no edge to a new face.
		 * move.y always leaves with its entry value.
		 */
		public
		int intersectEdge(
				Vector3 pos, Vector3 move,
				int intersectType, int checkType, int oldIndex ){
			
			boolean crossOld = false;
			
			Vector3 endPos = tempVector[0];
			Vector3 edge = tempVector[1];
			Vector3 moveDir = tempVector[2];
			Vector3 edgeNormal = tempVector[3];
			Vector3 vVec = tempVector[4];
			
			float moveY = move.y;
			
			endPos.copy( pos );
			endPos.add( move );
			for ( int i=0; i<3; i++ ){
				Vector3 v1 = vertex[i];
				Vector3 v2 = vertex[(i+1)%3];
				if ( Vector3.intersectLineXZ( pos, endPos, v1, v2 ) ){
					if ( (adjoinIndex[i] == -1) ||
							(checkType == CHECK_NORMAL && adjoinType[i] == TYPE_HALF) ){
						if ( intersectType == INTERSECT_STOP ){
							move.x = 0;
							move.z = 0;
							move.y = moveY;
							return  EDGE_HIT_NOMOVE;
						}else if ( intersectType == INTERSECT_SLIP ){
							Vector3.sub( v1, v2, edge );
							edge.y = 0.0f;
							edge.normalize();
							moveDir.copy( move );
							moveDir.y = 0.0f;
							float moveLen = moveDir.length();
							moveDir.normalize();
							float dot = Vector3.dot( edge, moveDir );
							edge.mul( moveLen * dot );
							move.x = edge.x;
							move.z = edge.z;
							move.y = moveY;
							return EDGE_HIT_RETRY;
						}else if ( intersectType == INTERSECT_REFLECT ){
							Vector3.sub( v1, v2, edge );
							edge.y = 0.0f;
							edge.normalize();
							vVec.set( 0.0f, 1.0f, 0.0f );
							Vector3.cross( edge, vVec, edgeNormal );
							edgeNormal.normalize();
							moveDir.copy( move );
							moveDir.y = 0.0f;
							float moveLen = moveDir.length();
							moveDir.normalize();
							moveDir.mul(-1);
							float dot = Vector3.dot( edgeNormal, moveDir );
							edgeNormal.mul( moveLen * dot );
							move.x += edgeNormal.x * 2;
							move.z += edgeNormal.z * 2;
							move.y = moveY;
							CommonHelper.log("dot:"+dot );
							return EDGE_HIT_RETRY;
						}
					}else{
						if ( adjoinIndex[i] == oldIndex ){
							crossOld = true;
						}else{
							return adjoinIndex[i];
						}
					}
				}
			}
			
			if ( oldIndex != -1 && crossOld == false ){
				move.x = 0;
				move.z = 0;
				move.y = moveY;
				return EDGE_HIT_NOMOVE;
			}
			
			return EDGE_HIT_END;
		}
		
		/**
		 * One flood step for collisionGround, covering each edge within range of pos in XZ. A
		 * blocking edge pushes pos along edge × up until it is 0.01 beyond range from the edge
		 * line, then returns true without checking the remaining edges. A passable edge queues its
		 * neighbour unless that face is already queued or checked. With range 1 and pos 0.4 from
		 * the line, pos moves 0.61.
		 */
		public
		boolean collisionGroundEdge(
				Vector3 pos, float range,
				int checkType,
				LinkedList<CollisionFace> collCheck,
				LinkedList<CollisionFace> checked,
				CollisionFace[] faceArr ){

			Vector3 edge = tempVector[0];
			Vector3 vVec = tempVector[1];
			Vector3 edgeNormal = tempVector[2];
			
			for ( int i=0; i<3; i++ ){
				Vector3 v1 = vertex[i];
				Vector3 v2 = vertex[(i+1)%3];
				if ( Vector3.distanceToPointXZ( v1, v2, pos ) <= range ){
					if ( adjoinIndex[i] == -1 ||
							(checkType == CHECK_NORMAL && adjoinType[i] == TYPE_HALF) ){
						Vector3.sub( v1, v2, edge );
						edge.y = 0.0f;
						edge.normalize();
						vVec.set( 0.0f, 1.0f, 0.0f );
						Vector3.cross( edge, vVec, edgeNormal );
						edgeNormal.normalize();
						float len = Vector3.distanceLineToPointXZ( v1, v2, pos );
						len = range - len + 0.01f;
						edgeNormal.mul( len );
						pos.add( edgeNormal );
						return true;
					}else{
						if ( collCheck.indexOf( faceArr[adjoinIndex[i]] ) == -1 &&
								checked.indexOf( faceArr[adjoinIndex[i]] ) == -1 ){
							collCheck.add( faceArr[adjoinIndex[i]] );
						}
					}
				}
			}

			return false;
		}
		
		/**
		 * Draws the bare triangle untextured in the current colour, building a new vertex buffer
		 * on each call.
		 */
		public void draw( GL10 gl ){
			FloatBuffer vertexBuff = CommonHelper.setFloatBuffer(new float[]{
					vertex[0].x, vertex[0].y, vertex[0].z,
					vertex[1].x, vertex[1].y, vertex[1].z,
					vertex[2].x, vertex[2].y, vertex[2].z,
			});
	
			gl.glDisable( GL10.GL_TEXTURE_2D );
			gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
			gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
			
			gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuff );
	
			gl.glDrawArrays( GL10.GL_TRIANGLES, 0, 3 );
			
			vertexBuff.clear();
		}
	}
	
	/**
	 * Renderable mesh of one region, with its jump pads and the guide point toward the next
	 * region. Drawing reads the outer field's material scrolls, uvScroll and jumpEffect, so a
	 * region only works inside a created GameField.
	 */
	class FieldRegion extends GameModel {
		public static final int EVENTPOINT_MAX = 8;

		private int regionIndex;
		private int regionType;
		private int jumpPointNum;
		private JumpPoint[] jumpPointList;

		private Vector3 guidePoint = new Vector3();
		public Vector3 getGuidePoint(){ return guidePoint; }
		public void setGuidePoint( Vector3 p ){ guidePoint.copy( p ); }
		private boolean guidePointEnable = false;
		public boolean getGuidePointEnable(){ return guidePointEnable; }
		public void setGuidePointEnable( boolean b ){ guidePointEnable = b; }
		
		public FieldRegion( int index ) {
			regionIndex = index;
			regionType = 0;
			jumpPointNum = 0;
			jumpPointList = null;
			guidePoint.set(0.0f, 0.0f, 0.0f);
		}
		
		/**
		 * For each material it reads a vertex count, then count×3 positions scaled by 0.1, count×2
		 * UVs and count×4 RGBA colours; 6 vertices take 18, 12 and 24 floats. The jump pads
		 * follow. matTex maps material i to its texture slot.
		 */
		public void create(ByteReader br, int matNum, int[] matTex ) {
			try {
				materialNum = matNum;
				
				CommonHelper.log("　　MaterialNum " + materialNum );
				vertexBuff = new FloatBuffer[ materialNum ];
				uvBuff = new FloatBuffer[ materialNum ];
				colorBuff = new FloatBuffer[ materialNum ];
				float[][] vertexArr = new float[ materialNum ][];
				float[][] uvArr = new float[ materialNum ][];
				float[][] colorArr = new float[ materialNum ][];
				vertexCount = new int[ materialNum ];
				textureIndex = new int[ materialNum ];
				for ( int i=0; i<materialNum; i++ ){
					vertexCount[i] = br.readInt();
					int vLen = vertexCount[i] * 3;
					int uLen = vertexCount[i] * 2;
					int cLen = vertexCount[i] * 4;
					
					vertexArr[i] = new float[ vLen ];
					uvArr[i] = new float[ uLen ];
					colorArr[i] = new float[ cLen ];

					int j;
					for ( j=0; j<vLen; j++ ){
						vertexArr[i][j] = br.readFloat();
						vertexArr[i][j] *= 0.1f;
					}
					for ( j=0; j<uLen; j++ ){
						uvArr[i][j] = br.readFloat();
					}
					for ( j=0; j<cLen; j++ ){
						colorArr[i][j] = br.readFloat();
					}
					
					vertexBuff[i] = CommonHelper.setFloatBuffer( vertexArr[i] );
					uvBuff[i] = CommonHelper.setFloatBuffer( uvArr[i] );
					colorBuff[i] = CommonHelper.setFloatBuffer( colorArr[i] );
					textureIndex[i] = matTex[i];
					CommonHelper.log("　　Material " + i + "  cnt " + vertexCount[i]);
				}
				jumpPointNum = br.readInt();
				if ( jumpPointNum > 0 ){
					jumpPointList = new JumpPoint[jumpPointNum];
					for ( int i=0; i<jumpPointNum; i++ ){
						jumpPointList[i] = new JumpPoint();
						jumpPointList[i].create( br );
					}
				}
				CommonHelper.log("　　Jump " + jumpPointNum );
			}catch( Exception e ){
				CommonHelper.log("FieldRegion::create() error " + e.toString() );
			}
		}

		/**
		 * Sets each pad's nextRegion to the region of the nearest normal face below its end point,
		 * searching the whole mesh; a pad with nothing below keeps -1.
		 */
		public void longJumpNextRegionCheck( IntersectResult intersectResult ){
			for ( int i=0; i<jumpPointNum; i++ ){
				if ( isHitRay( jumpPointList[i].endPos, downRay,
						CollisionFace.CHECK_NORMAL, intersectResult ) ){
					jumpPointList[i].nextRegion = intersectResult.face.getRegion(); 
				}
			}
		}

		/**
		 * Returns the start of the first pad that lands in region regionIndex + 1, or null if
		 * there is none.
		 */
		public Vector3 getNextRegionJumpPoint(){
			for ( int i=0; i<jumpPointNum; i++ ){
				if ( regionIndex+1 == jumpPointList[i].nextRegion ){
					return jumpPointList[i].startPos;
				}
			}
			return null;
		}
		
		@Override
		public void draw( GL10 gl ){
	        gl.glEnable( GL10.GL_TEXTURE_2D );
	        gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
	        gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
	        if( colorBuff != null ){
	        	gl.glEnableClientState( GL10.GL_COLOR_ARRAY );
	        }else{
	        	gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
	        }
			for ( int i=0; i<materialNum; i++ ){
				if ( vertexCount[i] > 0 ) {
			        // A scrolling material shifts the texture matrix by uvScroll times its
			        // per-frame scroll, so 0.005 after 200 frames gives an offset of 1.0. After
			        // the draw the matrix is reset to identity and the mode set back to modelview.
			        if( materialUScroll[i] != 0.0f || materialVScroll[i] != 0.0f ){
			        	gl.glMatrixMode(GL10.GL_TEXTURE);
			        	gl.glLoadIdentity();
			        	gl.glTranslatef(
			        			uvScroll * materialUScroll[i], 
			        			uvScroll * materialVScroll[i], 0.0f );
			        }

					gl.glBindTexture( GL10.GL_TEXTURE_2D,
							GlHelper.getTextureNo( textureIndex[i] ) );
					
					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
							GL10.GL_MODULATE);
					
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuff[i]);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuff[i]);
			        if( colorBuff != null ){
			        	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff[i]);
			        }
					gl.glDrawArrays( GL10.GL_TRIANGLES, 0, vertexCount[i]);
			        if( materialUScroll[i] != 0.0f || materialVScroll[i] != 0.0f ){
			        	gl.glLoadIdentity();
			        	gl.glMatrixMode(GL10.GL_MODELVIEW);
			        }
				}
			}
			
			if ( jumpPointNum > 0 ){
				// Markers are drawn without depth writes, using additive blending for the rings.
				// Standard alpha blending is set for each marker's shadow and restored after all
				// markers are drawn.
				gl.glDepthMask( false );
				// Each pad draws a dark shadow at double scale, a ring that grows from 1 to 2.5
				// times and fades out as jumpEffect goes from 0 to 1, a second ring rising by up
				// to 0.5, and a billboard at the pad start.
				for ( int i=0; i<jumpPointNum; i++ ){
					gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
					gl.glColor4f( 0.0f, 0.0f, 0.0f, 0.5f );
					gl.glPushMatrix();
					gl.glTranslatef( jumpPointList[i].startPos.x,
							jumpPointList[i].startPos.y,
							jumpPointList[i].startPos.z );
					gl.glScalef( 2.0f, 2.0f, 2.0f );
					GameObject.drawBillBord(gl, 52);
					gl.glPopMatrix();
					
					gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );
					gl.glColor4f( 0.2f, 0.3f, 1.0f, 1.0f - jumpEffect );
					gl.glPushMatrix();
					gl.glTranslatef( jumpPointList[i].startPos.x,
							jumpPointList[i].startPos.y,
							jumpPointList[i].startPos.z );
					gl.glScalef( 1.0f + jumpEffect * 1.5f,
							1.0f + jumpEffect * 1.5f,
							1.0f + jumpEffect * 1.5f );
					gl.glRotatef( -90.0f, 0.0f, 0.0f, 1.0f );
					GameObject.drawBord(gl, 50);
					gl.glPopMatrix();
					gl.glPushMatrix();
					gl.glTranslatef( jumpPointList[i].startPos.x,
							jumpPointList[i].startPos.y + jumpEffect * 0.5f,
							jumpPointList[i].startPos.z );
					gl.glRotatef( -90.0f, 0.0f, 0.0f, 1.0f );
					GameObject.drawBord(gl, 50);
					gl.glPopMatrix();
					
					gl.glColor4f( 0.2f, 0.5f, 1.0f, 0.8f );
					gl.glPushMatrix();
					gl.glTranslatef( jumpPointList[i].startPos.x,
							jumpPointList[i].startPos.y,
							jumpPointList[i].startPos.z );
					GameObject.drawBillBord(gl, 51);
					gl.glPopMatrix();
				}
				gl.glDepthMask( true );
				gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
			}
		}
		
		/**
		 * Uses the first pad whose start lies within range of pos in 3D. start receives pos
		 * itself, not the pad start, and end receives the pad's landing point.
		 */
		public boolean isLongJumpEnable( Vector3 pos, float range, Vector3 start, Vector3 end ){
			
			for ( int i=0; i<jumpPointNum; i++ ){
				if ( Vector3.length( jumpPointList[i].startPos, pos ) <= range ){
					start.copy( pos );
					end.copy( jumpPointList[i].endPos );
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * One spawn group from the stage file. isActive and dropNum are progress that run writes; the
	 * other fields are read from the file.
	 */
	class EnemySquad {
		public static final int FLAG_LOCK = 1;
		public static final int FLAG_BOSS = 2;
		
		public int region;
		public int priority;
		public int dropItem;
		public int flag;
		public Vector3 pos = new Vector3();
		public Vector3 normal = new Vector3();
		public int enemyNum;
		public int[] enemyType;

		public boolean isActive;
		public int dropNum;
		
		public boolean create( ByteReader br ){
			region = br.readInt();
			priority = br.readInt();
			dropItem = br.readInt();
			flag = br.readInt();
			pos.x = br.readFloat();
			pos.y = br.readFloat();
			pos.z = br.readFloat();
			normal.x = br.readFloat();
			normal.y = br.readFloat();
			normal.z = br.readFloat();
			
			// enemyType is null when enemyNum is zero or less; run never indexes it then, because
			// dropNum 0 is not below enemyNum.
			enemyNum = br.readInt();
			if ( enemyNum > 0 ){
				enemyType = new int[ enemyNum ];
				for ( int i=0; i<enemyNum; i++ ){
					enemyType[i] = br.readInt();
				}
			}else{
				enemyType = null;
			}
			
			isActive = false;
			dropNum = 0;
			
			// Only pos is scaled to world units; normal stays as read.
			pos.mul( 0.1f );
			
			return true;
		}
	}
	
	/**
	 * Start and landing points are scaled by 0.1. nextRegion stays -1 until
	 * FieldRegion.longJumpNextRegionCheck finds ground below the landing point.
	 */
	public class JumpPoint{
		public int region;
		public int nextRegion;
		public Vector3 startPos = new Vector3();
		public Vector3 endPos = new Vector3();
		
		public boolean create( ByteReader br ){
			
			nextRegion = -1;
			region = br.readInt();
			startPos.x = br.readFloat();
			startPos.y = br.readFloat();
			startPos.z = br.readFloat();
			endPos.x = br.readFloat();
			endPos.y = br.readFloat();
			endPos.z = br.readFloat();
			
			startPos.mul( 0.1f );
			endPos.mul( 0.1f );
			
			return true;
		}
	}

	
	/**
	 * Returns null when the index is out of range or the region has no guide. The region's own
	 * vector is returned, so changing it changes the stored guide.
	 */
	public Vector3 getNextGuide( int region ){
		if ( region > -1 && region < regionNum &&
				fieldRegion[region].getGuidePointEnable() ){
			return fieldRegion[region].getGuidePoint();
		}
		return null;
	}
	
	
	
	/**
	 * Tests every face; CHECK_NORMAL skips TYPE_HALF faces. Each hit shortens the search length,
	 * so result ends with the nearest face within 10000.
	 */
	public boolean isHitRay(
			Vector3 pos, Vector3 dir,
			int checkType,
			IntersectResult result){
		
		float distance = 10000.0f; 
		boolean hitRes = false;
		result.isHitWall = false;
		for ( int i=0; i<collisionNum; i++ ){
			if ( checkType != CollisionFace.CHECK_NORMAL ||
					collisionList[i].getType() == CollisionFace.TYPE_NORMAL ){
				if ( collisionList[i].intersectRay( pos, dir, distance, result ) ){
					distance = result.distance;
					hitRes = true;
				}
			}
		}
		return hitRes;
	}
	
	/**
	 * Moves across the mesh from base along move, then casts dir. A RETRY, where slip or reflect
	 * changed move, restarts from base with INTERSECT_STOP, so a second blocking edge stops the
	 * move. On NOMOVE the ray starts at pos and is tested against base only. On END it starts at
	 * pos shifted by move's XZ, keeping pos.y, and is tested against the face reached. A null base
	 * returns false.
	 */
	public boolean isHitRayAdjoin(
			CollisionFace base,
			Vector3 pos,
			Vector3 move,
			Vector3 dir,
			int intersectType, int checkType,
			IntersectResult result){
		
		if ( base != null ){
			float distance = 10000.0f; 
			CollisionFace face = base;
			int oldIndex = -1;
			result.isHitWall = false;
			while( true ){
				int nextFace = face.intersectEdge( pos, move, intersectType, checkType, oldIndex );
				if ( nextFace == CollisionFace.EDGE_HIT_END ){
					break;
				}else if ( nextFace == CollisionFace.EDGE_HIT_NOMOVE ){
					result.isHitWall = true;
					return base.intersectRay( pos, dir, distance, result );
				}else if ( nextFace == CollisionFace.EDGE_HIT_RETRY ){
					face = base;
					oldIndex = -1;
					intersectType = CollisionFace.INTERSECT_STOP;
					result.isHitWall = true;
				}else{
					oldIndex = face.getIndex();
					face = collisionList[nextFace];
				}
			}
			movedPos.copy(pos);
			movedPos.x += move.x;
			movedPos.z += move.z;
			return face.intersectRay( movedPos, dir, distance, result );
		}
		return false;
	}
	
	private int collFace = -1;

	private LinkedList<CollisionFace> collisionCheckFace = new LinkedList<CollisionFace>();
	private LinkedList<CollisionFace> checkedFace = new LinkedList<CollisionFace>();
	
	/**
	 * Keeps the body at least range away from blocking edges, then finds the ground under the
	 * result. A breadth-first flood starts at base and reaches every face that has an edge within
	 * range of the moved XZ position. A blocking edge pushes the position out and restarts the
	 * flood from base. After the third push the horizontal move is dropped and the position
	 * reverts to pos, over base. The ground ray is then cast only against the faces the flood
	 * reached, and base once the move is dropped.
	 * collisionCheckFace, checkedFace and movedPos are shared, so calls must not overlap.
	 */
	public boolean collisionGround(
			CollisionFace base,
			Vector3 pos, Vector3 move, float range,
			int intersectType, int checkType,
			IntersectResult result ){
		
    	// At most three pushes; the third one drops the horizontal move.
    	int hitLimit = 3;
		collisionCheckFace.clear();
		checkedFace.clear();
		// Without a known face, a full scan finds the ground below pos, and the call fails if
		// there is none.
		if ( base == null ){
			if ( isHitRay( pos, downRay, checkType, result ) == false ){
				return false;
			}
			base = result.face;
		}
		movedPos.copy( pos );
		movedPos.x += move.x;
		movedPos.z += move.z;
		
		boolean hitRes;
		collisionCheckFace.add( base );
		while ( collisionCheckFace.isEmpty() == false ){
			CollisionFace checkFace = collisionCheckFace.getFirst();
			collisionCheckFace.removeFirst();
			if (checkFace.collisionGroundEdge( movedPos, range, checkType,
					collisionCheckFace, checkedFace, collisionList ) == false ){
				checkedFace.add( checkFace );
			}else{
				hitLimit--;
				if ( hitLimit <= 0 ){
					movedPos.copy( pos );
					checkedFace.add( base );
					break;
				}
				collisionCheckFace.clear();
				checkedFace.clear();
				collisionCheckFace.add( base );
			}
		}
		
		// pos is updated in XZ even when no ground is found below it; its y is left to the caller.
		pos.x = movedPos.x;
		pos.z = movedPos.z;
		hitRes = false;
		float distance = 10000.0f; 
		while( checkedFace.isEmpty() == false ){
			CollisionFace checkFace = checkedFace.getFirst();
			checkedFace.removeFirst();
			if ( checkFace.intersectRay( pos, downRay, distance, result ) ){
				distance = result.distance;
				hitRes = true;
			}
		}
		
		return hitRes;
	}

	/**
	 * Jumps to the second-to-last region and the last squad, and moves pos to the squad before it;
	 * at least two squads are needed.
	 */
	public void setBossCheck( Vector3 pos ){
		nowRegionIndex = regionNum-2;
		currentEnemyScuad = enemySquadNum -1;
		pos.copy( enemySquadList[currentEnemyScuad-1].pos );
	}
	
	
	private int[] popItemList;
	private int popItemCnt;
	
	/**
	 * Collects the centres of the normal-type faces in region; a region without such faces gives
	 * an empty array.
	 */
	private void createItemPos( int region ){
		ArrayList<Vector3> list = new ArrayList<Vector3>();
		
		for ( int i=0; i<collisionNum; i++ ){
			if ( collisionList[i].region == region &&
					collisionList[i].getType() == CollisionFace.TYPE_NORMAL ){
				Vector3 addPos = new Vector3();
				collisionList[i].getCenter(addPos);
				list.add( addPos );
			}
		}
		
		itemPosList = list.toArray( new Vector3[0] );
		list.clear();
	}
	
	/**
	 * Rewrites the three weapon slots of the drop pool from the player's loadout, so WEAPON0
	 * appears at least once; slots 3 and 4 keep their values. A main item X other than WEAPON0,
	 * with no sub weapon, gives X, WEAPON0, WEAPON3.
	 */
	private void adjustPopItemList(){
		PlayerObject player = objectManager.getPlayerObject();
		int mainItem = PlayerObject.weaponToItem( player.getWeaponMain() );
		int subItem = PlayerObject.weaponToItem( player.getWeaponSub() );
		
		// Mガン
		boolean mgEnable = false;
		
		if ( mainItem == ItemObject.TYPE_NONE ){
			popItemList[0] = ItemObject.TYPE_WEAPON0;
			mgEnable = true;
		}else{
			popItemList[0] = mainItem;
			if ( mainItem == ItemObject.TYPE_WEAPON0 ){
				mgEnable = true;
			}
		}

		// Sガン
		if ( subItem == ItemObject.TYPE_NONE ){
			if ( mgEnable ){
				popItemList[1] = ItemObject.TYPE_WEAPON2;
			}else{
				popItemList[1] = ItemObject.TYPE_WEAPON0;
				mgEnable = true;
			}
		}else{
			popItemList[1] = subItem;
			if ( subItem == ItemObject.TYPE_WEAPON0 ){
				mgEnable = true;
			}
		}

		// ガン
		if ( mgEnable ){
			popItemList[2] = ItemObject.TYPE_WEAPON3;
		}else{
			popItemList[2] = ItemObject.TYPE_WEAPON0;
		}
	}
	
	/**
	 * Throws a random pool item from srcPos toward a random spot in the last region over 120
	 * frames. Horizontal speed is distance / 120. Vertical speed solves dy = v·t + ½·g·t² with g =
	 * -0.01, aiming 2 below the spot. At equal heights dy is -2, so v is (-2 + 72) / 120, about
	 * 0.583.
	 */
	public void popRandItem( Vector3 srcPos ){
		Vector3 move = tempVector[0];
		Vector3 popPos = itemPosList[ CommonHelper.getRandom( 0, itemPosList.length-1) ];
		int itemType = popItemList[ CommonHelper.getRandom( 0, popItemList.length-1) ]; 
		ItemObject item = objectManager.getFreeItemObject();
		if ( item  != null ){
			int time = 120;
			float g = -0.01f;
			
			move.copy(popPos);
			move.sub(srcPos);
			move.y = 0.0f;
			float len = move.length();
			move.normalize();
			move.mul( len / (float)time );
			float y = popPos.y - 2.0f - srcPos.y;
			move.y = ( y - 0.5f * time * time * g ) / (float)time;
			
			item.init();
			item.setPos( srcPos );
			item.setMove( move );
			item.setItemType( itemType );
			item.setGroundHeight( popPos.y );
		}
	}
}
