package jp.co.renvolin.madomagihomuraTPS.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Android2D用 グラフィックライブラリ
 */
public class Graphics {

  /** 左右反転定数 */
  public final int FLIP_NONE       = 0;
  /**
   * These are instance fields, not static. FLIP_ROTATE applies both flips, which is a 180° turn.
   */
  public final int FLIP_HORIZONTAL = 1;
  public final int FLIP_VERTICAL   = 2;
  public final int FLIP_ROTATE     = 3;

  /** キャンバス */
  public Canvas canvas;

  /** ペイント */
  public Paint  paint;

  /** 入力矩形 */
  private  Rect srcRect;

  /** 出力矩形 */
  private  Rect destRect;

  /** 反転フラグ */
  private  int  flipMode;

  /**
   * コンストラクタ
   */
  public Graphics() {
    srcRect  = new Rect();
    destRect = new Rect();
    flipMode = FLIP_NONE;
  }

  /**
   * 破棄する
   */
  public void dispose() {
  }

  /**
   * 描画色を設定する
   * @param color color
   */  
  public void setColor(int color) {
    // The alpha byte is ignored and Color.rgb gives an opaque colour, so 0x80FF0000 becomes opaque
    // red.
    int r = (color>>16)&0xff;
    int g = (color>>8)&0xff;
    int b = (color>>0)&0xff;
    paint.setColor(Color.rgb( r, g, b));
  }

  /**
   * RGB値から色を取得する
   * @param r red
   * @param g green
   * @param b blue
   * @return color
   */  
  public int getColorOfRGB(int r, int g, int b) {
    // Each channel is masked to 8 bits, so 256 becomes 0.
    return ((r&0xff)<<16)|((g&0xff)<<8)|(b&0xff);
  }

  /**
   * 反転を設定する 
   * @param mode 
   * FLIP_NONE, FLIP_HORIZONTAL, FLIP_VERTICAL, FLIP_ROTATE
   */  
  public void setFlipMode(int mode) {
    // The mode stays in effect for every later drawImage until it is changed.
    flipMode = mode;
  }

  /**
   * ラインを描画する
   * @param xs start x
   * @param ys start y
   * @param xe end x
   * @param ye end y
   */
  public void drawLine(int xs, int ys, int xe, int ye) {
    canvas.drawLine(xs, ys, xe, ye, paint);
  }

  /**
   * 矩形を描画する
   * @param x x
   * @param y y
   * @param width width
   * @param height height
   */
  public void drawRect(int x, int y, int width, int height) {
    destRect.left   = x;
    destRect.right  = x+width;
    destRect.top    = y;
    destRect.bottom = y+height;
    // The style set on the shared paint persists into later paint users.
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(destRect, paint); 
  }

  /**
   * 塗りつぶし矩形を描画する
   * @param x x
   * @param y y
   * @param width width
   * @param height height
   */
  public void fillRect(int x, int y, int width, int height) {
    destRect.left   = x;
    destRect.right  = x+width;
    destRect.top    = y;
    destRect.bottom = y+height;
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(destRect, paint); 
  }

  /**
   * 円弧を描画する
   * @param x x
   * @param y y
   * @param width width
   * @param height height
   * @param startAngle start angle
   * @param sweepAngle sweep angle
   */
  public void drawArc(int x, int y, int width, int height, int startAngle, int sweepAngle) {
    // A new RectF is allocated on every call.
    RectF  oval = new RectF();
    oval.left   = x;
    oval.right  = x + width;
    oval.top    = y;
    oval.bottom = y + height;
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawArc(oval, startAngle, sweepAngle, false, paint);     
  }

  /**
   * 塗りつぶし扇形を描画する
   * @param x x
   * @param y y
   * @param width width
   * @param height height
   * @param startAngle start angle
   * @param sweepAngle sweep angle
   */
  public void fillArc(int x, int y, int width, int height, int startAngle, int sweepAngle) {
    RectF  oval = new RectF();
    oval.left   = x;
    oval.right  = x + width;
    oval.top    = y;
    oval.bottom = y + height;
    paint.setStyle(Paint.Style.FILL);
    // useCenter=true closes the arc to the centre as a wedge; drawArc passes false, giving an open
    // arc.
    canvas.drawArc(oval, startAngle, sweepAngle, true, paint);      
  }

  /**
   * 画像を描画する
   * @param image image
   * @param destX dest x
   * @param destY dest y
   */  
  public void drawImage(Image image, int destX, int destY) {
    // null check
    if( image == null) return;
    // 全体を描画
    drawImage(image, destX, destY, 0, 0, image.getWidth(), image.getHeight());
  }

  /**
   * 画像を描画する
   * @param image image
   * @param destX dest x
   * @param destY dest y
   * @param srcX src x
   * @param srcY src y
   * @param srcW src w
   * @param srcH src h
   */
  public void drawImage(Image image, int destX, int destY,
                        int srcX,  int srcY, int srcW, int srcH) {
    // check
    if( canvas==null || paint==null ) return;
    // canvas and paint must be set by the caller (Image.getGraphics does this). Any exception
    // inside is swallowed, so a failed draw draws nothing.
    try {
      // 出力座標をセット
      destRect.left   = destX;
      destRect.top    = destY;
      // The destination size equals the source size, so there is no scaling.
      destRect.right  = destX + srcW;
      destRect.bottom = destY + srcH;
      // 入力座標をセット
      srcRect.left    = srcX;
      srcRect.top     = srcY;
      srcRect.right   = srcX + srcW;
      srcRect.bottom  = srcY + srcH;
      // 反転で座標を変更
      // Flipping mirrors the canvas about the destination's centre, so the image lands in the
      // same place turned over.
      canvas.save();
      if( flipMode==FLIP_HORIZONTAL || flipMode==FLIP_ROTATE ) {
        canvas.scale(-1, 1, destRect.exactCenterX(), destRect.exactCenterY());
      }
      if( flipMode==FLIP_VERTICAL || flipMode==FLIP_ROTATE ) {
        canvas.scale(1, -1, destRect.exactCenterX(), destRect.exactCenterY());
      }
      // 描画
      canvas.drawBitmap(image.bitmap, srcRect, destRect, paint);
      canvas.restore();
    } catch( Exception e ) {
      // 描画エラーは無視する
    }
  }

}
