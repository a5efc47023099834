package jp.co.renvolin.madomagihomuraTPS.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Androidイメージクラス
 */
public class Image {

  /** イメージBitmap */
  public  Bitmap    bitmap;

  /** グラフィック 描画インスタンス */
  private Graphics  graphics;

  /**
   * コンストラクタ
   */
  public Image() {
    bitmap   = null;
    graphics = null;
  }

  /**
   * 幅を取得する
   * @return width
   */
  public int getWidth() {
    // A missing bitmap reports a size of 0.
    return bitmap == null ? 0 : bitmap.getWidth();
  }

  /**
   * 高さを取得する
   * @return height
   */
  public int getHeight() {
    return bitmap == null ? 0 : bitmap.getHeight();
  }

  /**
   * 破棄する
   */
  public void dispose() {
    // An image without a bitmap, or one already disposed, has nothing to recycle.
    if( bitmap != null ) bitmap.recycle();
    bitmap = null;
    graphics = null;
  }

  /**
   * グラフィックオブジェクトを取得する
   * @return graphics
   */
  public Graphics getGraphics() {
    // Created lazily and cached. The Canvas draws into this bitmap, which must be mutable, as
    // createImage's is.
    if( graphics == null ) {
      graphics = new Graphics();
      graphics.canvas = new Canvas(bitmap);
      graphics.paint  = new Paint();
    }
    return graphics;
  }

  /**
   * イメージを生成する
   * @param width width
   * @param height height
   */
  public static Image createImage(int width, int height) {
    // イメージ
    Image newImage    = new Image();
    // ARGB_8888 uses 4 bytes per pixel, so 256×256 takes 256 KiB.
    newImage.bitmap   = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
    newImage.graphics = null;
    // 返却
    return newImage;     
  }
}
