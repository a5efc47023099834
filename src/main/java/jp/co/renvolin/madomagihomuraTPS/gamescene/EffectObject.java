/*
 * A short-lived visual particle. After init and the setters, `run` counts time down, moves the
 * particle by a damped velocity with gravity, fades its alpha, grows its scale and roll, and
 * disables it when time reaches zero. `draw` renders it with one of the shared shapes.
 * `createShapeList` stores the models built by `GameObject.createShape`, so it must run after
 * that.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GameModel;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;

public class EffectObject extends GameObject {

  public static final int SHAPE_BORD = 0;
  public static final int SHAPE_BELT = 1;
  public static final int SHAPE_MAX = 2;

  private Vector3 move = new Vector3();
  private float moveMul;
  private float gravity;
  private int textureIndex;
  private int time;
  private int timeMax;
  private float colorR;
  private float colorG;
  private float colorB;
  private float colorA;
  private float alpha;
  private boolean isAlphaCalk;
  private float roll;
  private float rollAdd;
  private float scaleX;
  private float scaleY;
  private float scaleZ;
  private float scaleAddX;
  private float scaleAddY;
  private float scaleAddZ;
  private boolean addBlend;
  private boolean billBordFlag;
  private int shapeType;
  
  public static void createShapeList() {
    shapeList = new GameModel[SHAPE_MAX];
    shapeList[SHAPE_BORD] = billBord;
    shapeList[SHAPE_BELT] = beltShape;
  }

  public void setTextureIndex(int t) {
    textureIndex = t;
  }

  public void setMove(Vector3 m) {
    move.copy(m);
  }

  public void setMove(float x, float y, float z) {
    move.set(x, y, z);
  }

  public void setMoveMul(float m) {
    moveMul = m;
  }

  public void setGravity(float g) {
    gravity = g;
  }

  public void setTime(int t) {
    // Both are set so the fade starts at full colorA.
    time = timeMax = t;
  }

  public void setColor(float r, float g, float b) {
    colorR = r;
    colorG = g;
    colorB = b;
    colorA = 1;
  }

  public void setColor(float r, float g, float b, float a) {
    colorR = r;
    colorG = g;
    colorB = b;
    colorA = a;
  }

  public void setAlphaCalk(boolean f) {
    isAlphaCalk = f;
  }

  public void setRoll(float r) {
    roll = r;
  }

  public void setRollAdd(float r) {
    rollAdd = r;
  }

  public void setScale(float s) {
    scaleX = scaleY = scaleZ = s;
  }

  public void setScale(float x, float y, float z) {
    scaleX = x;
    scaleY = y;
    scaleZ = z;
  }

  public void setScaleAdd(float s) {
    scaleAddX = scaleAddY = scaleAddZ = s;
  }

  public void setScaleAdd(float x, float y, float z) {
    scaleAddX = x;
    scaleAddY = y;
    scaleAddZ = z;
  }

  public void setAddBlend(boolean f) {
    addBlend = f;
  }

  public void setBillBord(boolean f) {
    billBordFlag = f;
  }

  public void setShapeType(int t) {
    shapeType = t;
  }

  public void init() {
    super.init();
    objectType = TYPE_EFFECT;
    move.set(0, 0, 0);
    moveMul = 1.0f;
    gravity = 0;
    textureIndex = 0;
    time = 0;
    timeMax = 0;
    colorR = colorG = colorB = colorA = 1;
    alpha = 1;
    isAlphaCalk = true;
    roll = rollAdd = 0;
    scaleX = scaleY = scaleZ = 1;
    scaleAddX = scaleAddY = scaleAddZ = 0;
    addBlend = false;
    billBordFlag = true;
    shapeType = SHAPE_BORD;
  }

  public void run() {
    time--;
    // Tested with ==. For example, setTime(4) gives three updates and disables on the fourth run.
    if (time == 0) {
      setEnable(false);
    }
    else {
      // moveMul damps velocity before gravity is added; the default of 1 keeps speed constant.
      move.mul(moveMul);
      move.y += gravity;
      pos.x += move.x;
      pos.y += move.y;
      pos.z += move.z;

      if (isAlphaCalk) {
        // Linear fade: time 2 of timeMax 4 with colorA 0.6 gives alpha 0.3.
        alpha = ((float)time / timeMax) * colorA;
      }
      else {
        alpha = colorA;
      }
      roll += rollAdd;
      scaleX += scaleAddX;
      scaleY += scaleAddY;
      scaleZ += scaleAddZ;
    }
  }

  public void draw(GL10 gl) {
    // Culling is off so the flat quad shows from either side, then it is switched back on at the
    // end.
    gl.glDisable(GL10.GL_CULL_FACE);

    gl.glPushMatrix();
    gl.glColor4f(colorR, colorG, colorB, alpha);
    if (addBlend) {
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    }
    gl.glTranslatef(pos.x, pos.y, pos.z);
    if (billBordFlag) {
      setBillBordRote(gl);
      gl.glRotatef(roll, 1, 0, 0);
    }
    else {
      // Without billboarding the effect uses its own yaw, pitch and roll instead of facing the
      // camera.
      gl.glRotatef(yaw, 0, 1, 0);
      gl.glRotatef(pitch, 0, 0, 1);
      gl.glRotatef(roll, 1, 0, 0);
    }
    gl.glScalef(scaleX, scaleY, scaleZ);
    // shapeType indexes shapeList, so only SHAPE_BORD or SHAPE_BELT are valid.
    shapeList[shapeType].setTexture(textureIndex);
    shapeList[shapeType].draw(gl);
    gl.glPopMatrix();

    if (addBlend) {
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    gl.glEnable(GL10.GL_CULL_FACE);
  }
  
  private static GameModel[] shapeList;

}
