package jp.co.renvolin.madomagihomuraTPS.graphics;

import android.util.FloatMath;

/**
 * 三次元ベクトルクラス
 */
public class Vector3 {

  /** 座標変換用TEMP */
  private static final int TEMP_VECTOR_NUM = 16;
  /**
   * These are shared scratch vectors. initTempVector must run before the static helpers below,
   * which overwrite slots 0–9. Results stay valid only until the next call, and arguments must not
   * be these slots.
   */
  private static Vector3[] tempVector = new Vector3[TEMP_VECTOR_NUM]; 

  public static void initTempVector() {
    for(int lp = 0; lp<TEMP_VECTOR_NUM; lp++) {
      tempVector[lp] = new Vector3();
    }
  }

  /** X */
  public float x;
  /** Y */
  public float y;
  /** Z */
  public float z;

  /**
   * コンストラクタ
   */
  public Vector3() {
    set(0.0f, 0.0f, 0.0f);
  }

  /**
   * コンストラクタ
   * @param vx x
   * @param vy y
   * @param vz z
   */
  public Vector3(float vx, float vy, float vz) {
    set(vx, vy, vz);
  }

  /**
   * コンストラクタ
   * @param src 
   */
  public Vector3(Vector3 src) {
    set( src.x, src.y, src.z);
  }

  /**
   * 各軸をセット
   * @param _x X軸
   * @param _y Y軸
   * @param _z Z軸
   */
  public Vector3 set(float _x, float _y, float _z) {
    x = _x;
    y = _y;
    z = _z;
    return this;
  }

  /**
   * コピー
   * @param src コピー 
   */
  public Vector3 copy(Vector3 src) {
    x = src.x; y = src.y; z = src.z;
    return this;
  }

  /**
   * yaw, pitch, length　から ベクトルを生成
   * @param yaw 
   * @param pitch 
   * @param length
   */
  public void createYawPitchLength(float yaw, float pitch, float length) {
    // yaw=0, pitch=0, length=1 gives (1,0,0); a pitch of π/2 points along +y.
    x = FloatMath.cos(yaw)*FloatMath.cos(pitch)*length;
    y =  FloatMath.sin(pitch)*length;
    z =  FloatMath.sin(yaw)*FloatMath.cos(pitch)*length;
  }

  /**
   * 加算
   * @param src 加算値
   */
  public void add(Vector3 src) {
    x = x + src.x;
    y = y + src.y;
    z = z + src.z;
  }
  /** 加算 */
  public void add(float _x, float _y, float _z) {
    x += _x;
    y += _y;
    z += _z;
  }

  /**
   * 減算
   * @param src 減算値
   */
  public void sub(Vector3 src) {
    x = x - src.x;
    y = y - src.y;
    z = z - src.z;
  }
  /** 減算 */
  public void sub(float _x, float _y, float _z) {
    x = x - _x;
    y = y - _y;
    z = z - _z;
  }

  /**
   * 乗算
   * @param val 乗算値
   */
  public void mul(float val) {
    x = x * val;
    y = y * val;
    z = z * val;
  }

  /**
   * 除算
   * @param val 除算値
   */
  public void div(float val) {
    // Dividing by zero yields the zero vector, not Infinity or NaN.
    if( val == 0 ) {
      set( 0, 0, 0);
    } else {
      x = x / val;
      y = y / val;
      z = z / val;
    }
  }
  
  /**
   * ベクトルLength取得
   * @return 各軸の長さ
   */
  public float length() {
    float len = 0.0f;
    if (x == 0.0f && y == 0.0f && z == 0.0f) {
      len = 0.0f;
    } else {
      len = FloatMath.sqrt(x * x + y * y + z * z);
    }
    return len;
  }

  /**
   * 正規化する
   */
  public void normalize() {
    float len = this.length();
    // A zero vector is left unchanged.
    if (len != 0) {
      x = x / len;
      y = y / len;
      z = z / len;
    }
  }

  /**
   * 2点間の距離を取得
   * @return 距離
   */
  public static float length(Vector3 va, Vector3 vb) {
    float gapX = va.x - vb.x;
    float gapY = va.y - vb.y;
    float gapZ = va.z - vb.z;
    // ベクトル長を計算
    float len = 0.0f;
    if (gapX == 0.0f && gapY == 0.0f && gapZ == 0.0f) {
      len = 0.0f;
    } else {
      len = FloatMath.sqrt(gapX * gapX + gapY * gapY + gapZ * gapZ);
    }
    return len;
  }

  /**
   * ベクトルの加算
   * @param va va
   * @param vb vb
   * @param out result
   */
  public static void add(Vector3 va, Vector3 vb, Vector3 out) {
    out.x = va.x + vb.x;
    out.y = va.y + vb.y;
    out.z = va.z + vb.z;
  }

  /**
   * ベクトルの減算
   * @param va va
   * @param vb vb
   * @param out result
   */
  public static void sub(Vector3 va, Vector3 vb, Vector3 out) {
    out.x = va.x - vb.x;
    out.y = va.y - vb.y;
    out.z = va.z - vb.z;
  }

  /**
   * ベクトルの内積
   * @param va va
   * @param vb vb
   * @return result
   */
  public static float dot(Vector3 va, Vector3 vb) {
    return (va.x*vb.x + va.y*vb.y + va.z*vb.z);
  }

  /**
   * ベクトルの外積計算
   * @param va va
   * @param vb vb
   * @return result
   */
  public static Vector3 cross(Vector3 va, Vector3 vb) {
    // Allocates a new vector each call; the overload below writes into out instead.
    Vector3 cross = new Vector3();
    cross.x = va.y*vb.z - va.z*vb.y;
    cross.y = va.z*vb.x - va.x*vb.z;
    cross.z = va.x*vb.y - va.y*vb.x;
    return cross;
  }
  /**
   * ベクトルの外積計算
   * @param va va
   * @param vb vb
   * @param out out
   */
  public static void cross(Vector3 va, Vector3 vb, Vector3 out) {
    out.x = va.y*vb.z - va.z*vb.y;
    out.y = va.z*vb.x - va.x*vb.z;
    out.z = va.x*vb.y - va.y*vb.x;
  }
  
  /**
   * ベクトル間の角度を取得する
   * @param va va
   * @param vb vb
   * @return result
   */
  public static float angle(Vector3 va, Vector3 vb) {
    // Normalizes the arguments in place, altering the caller's vectors. A zero vector gives dot 0,
    // so the result is π/2.
    va.normalize();
    vb.normalize();
    float dot = dot( va, vb );
    // Clamped because rounding can push dot just outside [-1, 1], where acos returns NaN.
    return (float)Math.acos( Math.min( 1.0f, Math.max( -1.0f, dot ) ) );
  }

  /**
   * ベクトル間の角度を取得する
   * @param po point origin
   * @param pa point a
   * @param pb point b
   * @return result
   */
  public static float angle(Vector3 po, Vector3 pa, Vector3 pb) {
    // Works on copies in slots 0–1, so po, pa and pb are left unchanged.
    Vector3 va = tempVector[0];
    Vector3 vb = tempVector[1];
    va.copy(pa);
    vb.copy(pb);
    va.sub(po);
    vb.sub(po);
    return angle(va, vb);
  }

  /**
   * 点から線分までの距離を計算する
   * @param pa point a
   * @param pb point b
   * @param pt point t
   * @return result
   */
  public static float distanceToPoint(Vector3 pa, Vector3 pb, Vector3 pt) {
    Vector3 vba = tempVector[0];
    Vector3 vta = tempVector[1];
    Vector3 vab = tempVector[2];
    Vector3 vtb = tempVector[3];
    Vector3 cross = tempVector[4];
    float bba;
    float dist;
    vba.copy(pb);
    vba.sub(pa);    // pb-pa
    vta.copy(pt);
    vta.sub(pa);    // pt-pa
    vab.copy(pa);
    vab.sub(pb);    // pa-pb
    vtb.copy(pt);
    vtb.sub(pb);    // pt-pb
    bba = vba.length();
    // A negative dot product places pt beyond an endpoint; otherwise the perpendicular distance is
    // |cross|/|ab|. For pa=(0,0,0), pb=(4,0,0), pt=(2,3,0): |cross| is 12, 12/4 = 3.
    if (bba == 0) {
      dist = vta.length(); // pa, pbがおなじ点の場合
    } else if (dot(vba, vta) < 0.0f) {
      dist = vta.length(); // 点と端点paが一番近い
    } else if (dot(vab, vtb) < 0.0f) {
      dist = vtb.length(); // 点と端点pbが一番近い
    } else {
      cross( vba, vta, cross);
      dist = cross.length()/bba;
    }
    return dist;
  }

  /**
   * 点から線分までの距離を計算する(XZ平面)
   * @param pa point a
   * @param pb point b
   * @param pt point t
   * @return result
   */
  public static float distanceToPointXZ(Vector3 pa, Vector3 pb, Vector3 pt) {
    Vector3 vba = tempVector[0];
    Vector3 vta = tempVector[1];
    Vector3 vab = tempVector[2];
    Vector3 vtb = tempVector[3];
    Vector3 cross = tempVector[4];
    float bba;
    float dist;
    vba.copy(pb);
    vba.sub(pa);    // pb-pa
    // Zeroing y measures the distance in the XZ plane only.
    vba.y = 0;
    vta.copy(pt);
    vta.sub(pa);    // pt-pa
    vta.y = 0;
    vab.copy(pa);
    vab.sub(pb);    // pa-pb
    vab.y = 0;
    vtb.copy(pt);
    vtb.sub(pb);    // pt-pb
    vtb.y = 0;
    bba = vba.length();
    if (bba == 0) {
      dist = vta.length(); // pa, pbがおなじ点の場合
    } else if (dot(vba, vta) < 0.0f) {
      dist = vta.length(); // 点と端点paが一番近い
    } else if (dot(vab, vtb) < 0.0f) {
      dist = vtb.length(); // 点と端点pbが一番近い
    } else {
      cross( vba, vta, cross);
      dist = cross.length()/bba;
    }
    return dist;
  }

  /**
   * 線と点の距離を返す（XZ平面）
   * @param pa point a
   * @param pb point b
   * @param pt point t 
   * @return result
   */
  public static float distanceLineToPointXZ(Vector3 pa, Vector3 pb, Vector3 pt) {
    // This is an infinite line, with no endpoint clamp. Coincident pa and pb give 0.
    Vector3 vba = tempVector[0];
    Vector3 vta = tempVector[1];
    Vector3 cross = tempVector[2];
    float bba;
    float dist;

    vba.copy(pb);
    vba.sub(pa);
    vba.y = 0;    // pb-pa
    vta.copy(pt);
    vta.sub(pa);
    vta.y = 0;    // pt-pa
    bba = vba.length();
    if (bba == 0) {
      dist = 0;     // pa, pbがおなじ点の場合
    } else {
      cross( vba, vta, cross);
      dist = cross.length()/bba;
    }    
    return dist;
  }

  /**
   * 線と線の交差判定（XZ平面）
   * @param pa1,pa2 points
   * @param pb1,pb2 points
   * @return this is result
   */
  public static boolean intersectLineXZ(Vector3 pa1, Vector3 pa2,
                                        Vector3 pb1, Vector3 pb2) {
    Vector3 vca1a = tempVector[0];  // 外積
    Vector3 vca1b = tempVector[1];
    Vector3 vcb1a = tempVector[2];
    Vector3 vcb1b = tempVector[3];
    Vector3 va2a1 = tempVector[4];  // 頂点Vector
    Vector3 vb1a1 = tempVector[5];
    Vector3 vb2a1 = tempVector[6];
    Vector3 vb2b1 = tempVector[7];
    Vector3 va1b1 = tempVector[8];
    Vector3 va2b1 = tempVector[9];
    // 頂点から頂点へのVectorを計算
    va2a1.copy(pa2);
    // With y zeroed, each cross product below has only a y component, whose sign tells which side
    // of a segment a point lies on.
    va2a1.sub(pa1);    // pa2-pa1
    va2a1.y = 0;
    vb1a1.copy(pb1);
    vb1a1.sub(pa1);    // pb1-pa1
    vb1a1.y = 0;
    vb2a1.copy(pb2);
    vb2a1.sub(pa1);    // pb2-pa1
    vb2a1.y = 0;
    vb2b1.copy(pb2);
    vb2b1.sub(pb1);    // pb2-pb1
    vb2b1.y = 0;
    va1b1.copy(pa1);
    va1b1.sub(pb1);    // pa1-pb1
    va1b1.y = 0;
    va2b1.copy(pa2);
    va2b1.sub(pb1);    // pa2-pb1
    va2b1.y = 0;
    // 外積を計算
    cross( va2a1, vb1a1, vca1a);
    cross( va2a1, vb2a1, vca1b);
    cross( vb2b1, va1b1, vcb1a);
    cross( vb2b1, va2b1, vcb1b);
    // 外積の結果が負（反対向き）ならば、線分が交差する
    if( ((vca1a.y*vca1b.y) < 0f)
    &&  ((vcb1a.y*vcb1b.y) < 0f) ) {
      // Reached only when each segment's endpoints lie strictly on opposite sides of the other. A
      // touching endpoint or a collinear pair gives a product of 0 and returns false.
      return true;
    }
    return false;
  }

}
