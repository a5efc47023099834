/*
 * Simulates one projectile per frame. `run` counts frames up to maxCnt and moves the bullet with
 * `doMoveRay`. It checks enemies from the object manager each frame, and on expiry the grenade and
 * spread types deal area damage and spawn explosion effects. `init` zeroes move, power, range and
 * maxCnt, so the caller sets them afterwards. `draw` builds a different billboard arrangement per
 * weapon type from the shared shape and rotation in GameObject, and every effect comes from the
 * manager's free pool and is skipped when none is free.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

public class BulletObject extends GameObject {

  private Vector3 move = new Vector3();
  private Vector3 moveOld = new Vector3();
  private float roll;
  private int weaponType, pow, maxCnt, timeCnt;
  private float attackRange;

  public void setMove(Vector3 m) {
    move.copy(m);
  }

  public void setWeaponType(int t) {
    weaponType = t;
  }

  public void setPow(int p) {
    pow = p;
  }

  public void setAttackRange(float r) {
    attackRange = r;
  }

  public void setMaxCnt(int c) {
    maxCnt = c;
  }

  public void init() {
    super.init();
    objectType = TYPE_BULLET;
    weaponType = PlayerObject.WEAPON_HG;
    pow = 0;
    attackRange = 0;
    maxCnt = 0;
    timeCnt = 0;
    move.set(0, 0, 0);
    moveOld.set(0, 0, 0);
    roll = 0;
  }

  public void run() {
    GameObject[] list = objectManager.getSolidObject();
    // The count goes up before the check, so with maxCnt 3 the bullet moves on runs 1 and 2 and
    // expires on run 3. With the maxCnt of 0 left by init it expires on its first run.
    timeCnt++;

    // 攻撃時間オーバー
    if (timeCnt >= maxCnt) {
      // Every weapon type is disabled here, but only grenade and spread go on to damage and
      // explode; the rest just vanish.
      setEnable(false);

      // 攻撃範囲判定
      if (weaponType == PlayerObject.WEAPON_GR || 
          weaponType == PlayerObject.WEAPON_SPREAD) {
        int i;
        for (i = 0; i < list.length; i++) {
          if (list[i] != null &&
              list[i].isEnable() &&
              list[i].objectType == TYPE_ENEMY) {

            EnemyObject dest = (EnemyObject)list[i];
            float distance = Vector3.length(pos, dest.getPos());
            // An enemy is hit when its centre is within attackRange plus its width. For example,
            // range 5 and width 1 reach 6 units. Each enemy in reach is damaged once, in this
            // single expiry frame.
            if (distance <= attackRange + dest.getWidth()) {
              dest.damage(pow, weaponType);
            }
          }
        }

        // A dark burst and an additive flash are spawned for both exploding types, then a
        // type-specific ring below.
        EffectObject e = objectManager.getFreeEffectObject();
        if (e != null) {
          e.init();
          e.setTime(6);
          e.setTextureIndex(GameScene.IMAGE_BLACK);
          e.setScale(18);
          e.setScaleAdd(0.01f);
          e.setPos(pos);
        }
        e = objectManager.getFreeEffectObject();
        if (e != null) {
          e.init();
          e.setTime(4);
          e.setTextureIndex(GameScene.IMAGE_EXPLOAD);
          e.setRoll(CommonHelper.getRandom(0, 359));
          e.setScale(8);
          e.setScaleAdd(1);
          e.setAddBlend(true);
          e.setPos(pos);
        }

        if (weaponType == PlayerObject.WEAPON_SPREAD) {
          e = objectManager.getFreeEffectObject();
          if (e != null) {
            e.init();
            e.setTime(8);
            e.setTextureIndex(GameScene.IMAGE_RING);
            e.setScale(4);
            e.setScaleAdd(0.2f);
            e.setAddBlend(true);
            e.setBillBord(true);
            e.setPos(pos);
          }
        }
        else if (weaponType == PlayerObject.WEAPON_GR) {
          e = objectManager.getFreeEffectObject();
          if (e != null) {
            e.init();
            e.setTime(10);
            e.setTextureIndex(GameScene.IMAGE_RING);
            e.setPitch(90);
            e.setScale(8);
            e.setScaleAdd(0.2f);
            e.setAddBlend(true);
            e.setBillBord(false);
            e.setPos(pos);
          }

          // Four drifting explosion sprites, each with its own random spin speed and a random
          // velocity built from getRandomFloat.
          for (i = 0; i < 4; i++) {
            e = objectManager.getFreeEffectObject();
            if (e != null) {
              e.init();
              e.setTime(20);
              e.setTextureIndex(GameScene.IMAGE_EXPLOAD);
              e.setRoll(CommonHelper.getRandom(0, 359));
              e.setRollAdd(CommonHelper.getRandom(0, 10) - 5.0f);
              e.setScale(6);
              e.setScaleAdd(0.01f);
              e.setAddBlend(true);
              e.setPos(pos);
              e.setMove(CommonHelper.getRandomFloat() * 0.2f - 0.1f,
                  CommonHelper.getRandomFloat() * 0.02f + 0.02f,
                  CommonHelper.getRandomFloat() * 0.2f - 0.1f);
            }
          }
        }

        soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_BOMB);
        return;
      }
    }
    else {
      roll += 10;
      if (weaponType == PlayerObject.WEAPON_GR) {
        // Grenades fall: vertical speed drops by 0.05 every frame.
        move.y += -0.05f;
      }

      // 移動判定
      moveOld.copy(move);
      moveOld.mul(0.6f);
      // With INTERSECT_REFLECT, vertical speed flips sign on ground contact. A nonzero result
      // means a ground or wall hit.
      int moveRes = doMoveRay(move, 0.5f, 0.5f, GameField.CollisionFace.INTERSECT_REFLECT, GameField.CollisionFace.CHECK_ALL);
      if (moveRes != 0) {
        if (weaponType == PlayerObject.WEAPON_SPREAD) {
          // The next run increments timeCnt past maxCnt, so the spread shot detonates on the frame
          // after touching the field.
          timeCnt = maxCnt;
        }
        else {
          // Other bullets lose 40% speed per contact, so grenade bounces fade: 0.5, 0.3, 0.18.
          move.x *= 0.6f;
          move.z *= 0.6f;
          move.y *= 0.6f;
        }
      }
      else {
        // Enemies are checked only on frames with no field contact.
        for (int i = 0; i < list.length; i++) {
          if (list[i] != null &&
              list[i].isEnable() &&
              list[i].objectType == TYPE_ENEMY) {

            float distance = Vector3.length(pos, list[i].getPos());
            if (weaponType == PlayerObject.WEAPON_GR || 
                weaponType == PlayerObject.WEAPON_SPREAD) {
              // Grenade and spread only trigger detonation on touching a targetable enemy; the
              // damage itself is dealt later in the expiry branch.
              if (distance <= list[i].getWidth() &&
                  list[i].isTarget()) {
                timeCnt = maxCnt;
              }
            }
            else if (weaponType == PlayerObject.WEAPON_RING) {
              // A ring damages every enemy in range on every frame it stays in range, so damage
              // repeats per frame rather than once.
              if (distance <= attackRange) {
                EnemyObject dest = (EnemyObject)list[i];
                dest.damage(pow, weaponType);
              }
            }
          }
        }
      }

      if (weaponType == PlayerObject.WEAPON_RING) {
        EffectObject e =  objectManager.getFreeEffectObject();
        if (e != null) {
          e.init();
          e.setTime(4);
          e.setAddBlend(true);
          e.setBillBord(false);
          e.setColor(0.2f, 0.4f, 1);
          e.setTextureIndex(GameScene.IMAGE_SLASH);
          e.setScale(2);
          e.setScaleAdd(0.2f);
          e.setYaw(CommonHelper.getRandomFloat() * 360f);
          e.setPitch(CommonHelper.getRandomFloat() * 360f);
          e.setRoll(CommonHelper.getRandomFloat() * 360f);
          e.setPos(pos);
        }
      }
      else if (weaponType == PlayerObject.WEAPON_SPREAD) {
        // A smoke puff on even frames only, halving the spawn rate.
        if (timeCnt % 2 == 0) {
          EffectObject e =  objectManager.getFreeEffectObject();
          if (e != null) {
            e.init();
            e.setTime(16);
            e.setColor(0.4f, 0.4f, 0.4f, 0.6f);
            e.setTextureIndex(GameScene.IMAGE_SMOKE);
            e.setScale(1);
            e.setScaleAdd(0.05f);
            e.setRoll(CommonHelper.getRandomFloat() * 360f);
            e.setPos(pos);
          }
        }
      }
    }
  }

  public void draw(GL10 gl) {
    gl.glPushMatrix();      

    gl.glTranslatef(pos.x, pos.y, pos.z);

    // A handgun bullet falls through every branch and draws nothing.
    if (weaponType == PlayerObject.WEAPON_GR) {
      setBillBordRote(gl);
      gl.glRotatef(roll, 1, 0, 0);

      gl.glColor4f(1, 1, 1, 1);
      billBord.setTexture(GameScene.IMAGE_GRENADE);
      billBord.draw(gl);
    }
    else if (weaponType == PlayerObject.WEAPON_RING) {
      // Additive blending for glow; standard alpha blending is restored at the end so later
      // drawing is unaffected.
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

      gl.glColor4f(0.5f, 0.8f, 1, 1);

      // The push/pop keeps the flash's billboard rotation out of the ring's transform.
      gl.glPushMatrix();
      setBillBordRote(gl);
      billBord.setTexture(GameScene.IMAGE_FLASH);
      billBord.draw(gl);
      gl.glPopMatrix();
      
      gl.glScalef(4, 4, 4);
      gl.glRotatef(90, 0, 0, 1);
      gl.glColor4f(0.1f, 0.4f, 1, 1);
      billBord.setTexture(GameScene.IMAGE_RING);
      billBord.draw(gl);

      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }
    else if (weaponType == PlayerObject.WEAPON_SPREAD) {
      setBillBordRote(gl);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

      gl.glColor4f(1, 1, 1, 1);
      billBord.setTexture(GameScene.IMAGE_FLASH);
      billBord.draw(gl);

      gl.glPushMatrix();
      gl.glColor4f(1, 0.9f, 0.4f, 0.3f);
      gl.glScalef(5.0f + CommonHelper.getRandomFloat() * 1.0f,
                  5.0f + CommonHelper.getRandomFloat() * 1.0f,
                  5.0f + CommonHelper.getRandomFloat() * 1.0f);
      billBord.setTexture(GameScene.IMAGE_FLASH);
      billBord.draw(gl);
      gl.glPopMatrix();

      gl.glPushMatrix();
      // Depth test is off so the streak, stretched 30 times along z, draws over geometry. It is
      // turned back on before the pop.
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glColor4f(0.2f, 0.2f, 1.0f, 1.0f);
      gl.glScalef(1.0f, CommonHelper.getRandomFloat() * 0.5f + 0.5f, 30.0f);
      billBord.setTexture(GameScene.IMAGE_FLASH);
      billBord.draw(gl);
      gl.glEnable(GL10.GL_DEPTH_TEST);
      gl.glPopMatrix();

      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    gl.glPopMatrix();
  }
}
