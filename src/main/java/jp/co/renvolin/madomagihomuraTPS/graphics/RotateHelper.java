package jp.co.renvolin.madomagihomuraTPS.graphics;

/**
 * 回転ヘルパクラス
 */
public class RotateHelper {

  /** π */
  public static final float PI  = (float)Math.PI;
  /** π*2 */
  public static final float PI2 = (float)Math.PI*2.0f;

  /**
   * 回転角-π to π
   * @param radians 角度
   */
  public static float wrapAngle(float radians) {
    // Steps by 2π until the value lies in [-π, π]: 4.0 becomes about -2.283.
    while (radians < -PI) { radians += PI2; }
    while (radians > PI)  { radians -= PI2; }
    return radians;
  }

  /**
   * ターンさせる
   * @param desiredAngle destAngle
   * @param currentAngle source angle
   * @param turnSpeed    speed
   */
  public static float turnToFace(float desiredAngle, float currentAngle, float turnSpeed) {
    // Wrapping the difference picks the shorter turn direction. The step is then clamped to
    // ±turnSpeed.
    float difference = wrapAngle(desiredAngle - currentAngle);
    difference = Math.min(turnSpeed, Math.max(-turnSpeed, difference));
    return wrapAngle(currentAngle + difference);
  }


}
