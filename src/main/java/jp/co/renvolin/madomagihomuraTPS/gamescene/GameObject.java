/*
 * The base for scene objects. It holds position, orientation, enable flag, type, region and the
 * current collision face, with static links to the scene, field and manager set once through the
 * static setters. Subclasses override `init`, `run` and `draw`, call `init` first and then set
 * objectType. `doMove` and `doMoveRay` move the position against the GameField through shared
 * static scratch objects. The static billboard and belt models and billboard angles must be built
 * by `createShape` and `setBillBordRote` before anything draws.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GameModel;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;

public class GameObject extends BasicInfo {

  public static final int TYPE_NONE = -1;
  public static final int TYPE_PLAYER = 0;
  public static final int TYPE_ENEMY = 1;
  public static final int TYPE_ITEM = 2;
  public static final int TYPE_BULLET = 3;
  public static final int TYPE_EFFECT = 4;

  public static final int MOVE_RES_WALL = 1;
  public static final int MOVE_RES_GROUND = 2;

  protected static GameScene gameScene;
  protected static GameField gameField;
  protected static GameObjectManager objectManager;
  /**
   * Scratch shared by all objects; results hold only until the next collision call.
   */
  private static Vector3 movedPos = new Vector3();
  protected static Vector3 downRay = new Vector3(0, -1, 0);
  protected static GameField.IntersectResult intersectResult = new GameField.IntersectResult();

  protected Vector3 pos = new Vector3();
  protected float pitch;
  protected float yaw;
  protected int objectType;
  private boolean enable;
  protected GameField.CollisionFace nowCollFace;
  protected Vector3 direction = new Vector3();
  private int region;

  public static final void setGameScene(GameScene gs) {
    gameScene = gs;
  }

  public static final void setGameField(GameField gf) {
    gameField = gf;
  }

  public static final void setGameObjectManager(GameObjectManager om) {
    objectManager = om;
  }

  public void setPos(Vector3 p) {
    pos.copy(p);
  }

  public void setPos(float x, float y, float z) {
    pos.set(x, y, z);
  }

  public Vector3 getPos() {
    return pos;
  }

  public void setYaw(float v) {
    yaw = v;
  }

  public float getYaw() {
    return yaw;
  }

  public void setPitch(float v) {
    pitch = v;
  }

  public float getPitch() {
    return pitch;
  }

  public boolean isEnable() {
    return enable;
  }

  public boolean isTarget() {
    return false;
  }

  public float getWidth() {
    return 1;
  }

  public void setEnable(boolean f) {
    enable = f;
  }

  public int getRegion() {
    return region;
  }

  public void setRegion(int r) {
    region = r;
  }

  public void init() {
    enable = true;
    objectType = TYPE_NONE;
    region = -1;
    pos.set(0, 0, 0);
    yaw = pitch = 0;
    nowCollFace = null;
  }

  public void run() {
  }

  public void draw(GL10 gl) {
  }

  public void delete() {
  }

  public Vector3 getDirection() {
    // The same vector is refilled each call, so a caller keeping it sees it change.
    direction.createYawPitchLength(yaw, pitch, 1.0f);
    return direction;
  }

  public int doMove(Vector3 move, float width, float height, 
                    int intersectType, int checkType) {
    int moveRes = 0;

    // 地面判定
    gameField.collisionGround(nowCollFace, pos, move, width,
        intersectType, checkType, intersectResult);
    // Lands when the ground is closer than height minus move.y. With height 0.5 and move.y -0.2
    // the limit is 0.7; ground 0.6 below sets pos.y to pos.y - 0.6 + 0.5, leaving the object 0.5
    // above it.
    if (intersectResult.distance < height - move.y) {
      pos.y = pos.y - intersectResult.distance + height;

      // Slipping pushes vertical speed down by half the height, and reflecting bounces it.
      if (intersectType == GameField.CollisionFace.INTERSECT_SLIP) {
        move.y -= height * 0.5f;
      }
      else if (intersectType == GameField.CollisionFace.INTERSECT_REFLECT) {
        move.y *= -1;
      }

      moveRes |= MOVE_RES_GROUND;
    }
    else {
      pos.y += move.y;
    }

    // The face is kept so the next call can search from it.
    nowCollFace = intersectResult.face;
    if (intersectResult.isHitWall) {
      moveRes |= MOVE_RES_WALL;
    }

    return moveRes;
  }

  public int doMoveRay(Vector3 move, float width, float height, 
                       int intersectType, int checkType) {

    // With checNum 2 the loop body runs once.
    int checNum = 2;
    int moveRes = 0;

    // X,Zレイ判定
    for (int i = checNum - 1; i > 0; i--) {
      movedPos.copy(pos);
      movedPos.x += move.x;
      movedPos.z += move.z;

      boolean res;
      // With a known face, adjacent faces are searched from the current position; otherwise a ray
      // is cast straight down from the moved position.
      if (nowCollFace != null) {
        res = gameField.isHitRayAdjoin(nowCollFace, pos, move, downRay, 
            intersectType, checkType, intersectResult);
      }
      else {
        res = gameField.isHitRay(movedPos, downRay, 
            checkType, intersectResult);
      }

      if (res) {
        pos.x += move.x;
        pos.z += move.z;
      }
      else {
        // No ground below: the face is dropped, the full move including y is applied, and 0 is
        // returned, with no ground or wall flags.
        nowCollFace = null;
        pos.add(move);
        return moveRes;
      }
    }

    // 地面判定
    if (intersectResult.distance < height - move.y) {
      pos.y = pos.y - intersectResult.distance + height;

      if (intersectType == GameField.CollisionFace.INTERSECT_SLIP) {
        move.y -= height * 0.5f;
      }
      else if (intersectType == GameField.CollisionFace.INTERSECT_REFLECT) {
        move.y *= -1;
      }

      moveRes |= GameObject.MOVE_RES_GROUND;
    }
    else {
      pos.y += move.y;
    }

    nowCollFace = intersectResult.face;
    if (intersectResult.isHitWall) {
      moveRes |= GameObject.MOVE_RES_WALL;
    }

    return moveRes;
  }

  public int getExistCount() {
    return 1;
  }

  protected static GameModel beltShape;
  protected static GameModel billBord;

  public static void createShape() {

    // Two triangles form a unit square centred on the origin in the x = 0 plane, which is why
    // billboard rotation turns about y and z.
    float[] vertex =
    {
      0, 0.5f, -0.5f,
      0, -0.5f, -0.5f,
      0, -0.5f, 0.5f,

      0, -0.5f, 0.5f,
      0, 0.5f, 0.5f,
      0, 0.5f, -0.5f
    };

    float[] uv =
    {
      0, 0,
      0, 1,
      1, 1,

      1, 1,
      1, 0,
      0, 0,
    };

    billBord = new GameModel();
    // 18 coordinates / 3 gives 6 vertices.
    billBord.create(vertex, uv, 0, vertex.length / 3);

    // The belt square spans x from 0 to -1 in the z = 0 plane, so it hangs from one edge at the
    // origin.
    float[] vectexB =
    {
      0, 0.5f, 0,
      0, -0.5f, 0,
      -1, -0.5f, 0,

      -1, -0.5f, 0,
      -1, 0.5f, 0,
      0, 0.5f, 0
    };

    float[] uvB =
    {
      0, 0,
      0, 1,
      1, 1,

      1, 1,
      1, 0,
      0, 0,
    };

    beltShape = new GameModel();
    beltShape.create(vectexB, uvB, 0, vectexB.length / 3);
  }

  protected static float billBordYaw, billBordPitch;

  public static void setBillBordRote(float _yaw, float _pitch) {
    // Takes radians and stores degrees for glRotatef, with yaw negated.
    billBordYaw = (float)Math.toDegrees(-_yaw);
    billBordPitch = (float)Math.toDegrees(_pitch);
  }

  public static void setBillBordRote(GL10 gl) {
    gl.glRotatef(billBordYaw, 0, 1, 0);
    gl.glRotatef(billBordPitch, 0, 0, 1);
  }

  public static void drawBillBord(GL10 gl, int tex) {
    setBillBordRote(gl);
    billBord.setTexture(tex);
    billBord.draw(gl);
  }

  public static void drawBord(GL10 gl, int tex) {
    billBord.setTexture(tex);
    billBord.draw(gl);
  }
}
