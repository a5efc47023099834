package jp.co.renvolin.madomagihomuraTPS.graphics;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

/**
 * OpenGL 描画ヘルパクラス
 */
public class GlHelper {

  /** アンカーフラグ */
  public static int ANC_TOP        = 0x0001;
  /**
   * Flags are single bits so one horizontal and one vertical anchor can be ORed together. ANC_TOP
   * has no branch of its own, so it leaves y as given.
   */
  public static int ANC_BOTTOM     = 0x0002;
  public static int ANC_VCENTER    = 0x0004;
  public static int ANC_LEFT       = 0x0008;
  public static int ANC_RIGHT      = 0x0010;
  public static int ANC_HCENTER    = 0x0020;

  /** テクスチャマネージャ */
  private static int textureNum;
  /**
   * These are parallel tables indexed by image number: textureNo holds GL texture names, and
   * textureW/textureH hold the bitmap size, which stays 0 until bindBitmapToTexture succeeds.
   */
  private static int[] textureNo;
  private static int[] textureW;
  private static int[] textureH;

  /** 描画用OpenGL 頂点バッファ */
  private static FloatBuffer faceVertex;

  /** OpenGL テクスチャバッファ */
  private static FloatBuffer faceUv;

  /**
   * init
   */
  public static void init() {
    // Only clears the Java-side tables; GL texture names are not deleted here.
    textureNum  = 0;
    textureNo   = null;
    textureW    = null;
    textureH    = null;
  }

  /**
   * バッファを生成
   */
  public static void createBuffer() {
    // 頂点バッファ
    ByteBuffer vbb = ByteBuffer.allocateDirect(4*4*3) ;
    // Sized for one quad: 4 vertices × 3 floats × 4 bytes = 48 bytes. Native order is used because
    // GL reads the direct buffer's memory as-is.
    vbb.order(ByteOrder.nativeOrder());
    faceVertex = vbb.asFloatBuffer();
    ((Buffer) faceVertex).position(0);

    // テクスチャバッファ
    vbb = ByteBuffer.allocateDirect(4*4*2) ;
    // 4 vertices × 2 floats × 4 bytes = 32 bytes.
    vbb.order(ByteOrder.nativeOrder());
    faceUv = vbb.asFloatBuffer();
    ((Buffer) faceUv).position(0);
  }

  /**
   * テクスチャを割り当てる
   * @param gl OpenGL instance 
   * @param num texture number
   */
  public static void allocTexture(GL10 gl, int num) {
    // Earlier tables are replaced, so GL names they held are no longer tracked once this runs.
    textureNum = num;
    int[] texture = new int[textureNum];
    textureNo = new int[textureNum];
    textureW  = new int[textureNum];
    textureH  = new int[textureNum];
    // Needs the GL context current on this thread, like every gl call in this class.
    gl.glGenTextures( textureNum, texture, 0 );
    for( int lp = 0; lp <textureNum; lp++ ) {
      textureNo[lp] = texture[lp];
      textureW[lp]  = 0;
      textureH[lp]  = 0;
    }
    texture = null;
  }

  /**
   * テクスチャを開放する
   * @param gl OpenGL instance 
   */
  public static void deleteAllTexture(GL10 gl) {
    // With no textures this is a no-op, so a second call does nothing.
    if( textureNum > 0 ) {
      gl.glDeleteTextures( textureNum, textureNo, 0 );		
      textureNum = 0;
      textureNo  = null;
      textureW   = null;
      textureH   = null;
      // call gc
      System.gc();
    }
  }

  /**
   * テクスチャIDを取得する
   * @param idx texture number
   * @return texture id
   */
  public static int getTextureNo(int idx) {
    // idx must be in [0, textureNum); after deleteAllTexture the table is null.
    return textureNo[idx];
  }

  /**
   * bitmap をテクスチャにバインドする
   * @param gl OpenGL instance 
   * @param idx texture number
   * @param bmp source bitmap
   */
  public static void bindBitmapToTexture(GL10 gl, int idx, Bitmap bmp, boolean srcRelease) {
    try {
      // Bind first so the parameters and the upload below apply to this texture. The minification
      // filter is non-mipmap because only level 0 is uploaded. REPLACE makes the texel colour
      // replace the current colour.
      gl.glBindTexture( GL10.GL_TEXTURE_2D, textureNo[idx] );
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST );			
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR  );			
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,     GL10.GL_REPEAT  );
      gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,     GL10.GL_REPEAT  );
      gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE  );
      // load
      GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bmp, 0 );
      // set size
      textureW[idx] = bmp.getWidth();
      // Sizes are stored only after the upload succeeds. On an exception they keep their old
      // values (0 if never bound), and the error is only logged.
      textureH[idx] = bmp.getHeight();
      // source bitmap release
      if( srcRelease == true ){
        // アロケートされたメモリーを破棄
        bmp.recycle();
      }
    } catch( Exception e ) {
      // The bitmap is not recycled on this path even if srcRelease is true.
      CommonHelper.log( "bindBitmapToTexture " + e.toString() );
    }
  }

  /**
   * 頂点座標をセット
   * @param x x
   * @param y y
   * @param w width
   * @param h height
   */
  private static void  putFaceVertex(int x, int y, int w, int h) {
    ((Buffer) faceVertex).position(0);
    // Corners run (x,y), (x+w,y), (x+w,y+h), (x,y+h) around the edge, as the triangle fan needs.
    // The position is reset to 0 afterwards because GL reads from the current position.
    faceVertex.put( x );     faceVertex.put( y );     faceVertex.put( 0 );
    faceVertex.put( x + w ); faceVertex.put( y );     faceVertex.put( 0 );
    faceVertex.put( x + w ); faceVertex.put( y + h ); faceVertex.put( 0 );
    faceVertex.put( x );     faceVertex.put( y + h ); faceVertex.put( 0 );
    ((Buffer) faceVertex).position(0);
  }
  /**
   * テクスチャUVをセット
   * @param sx source x
   * @param sy source y
   * @param w width
   * @param h height
   * @param imw image width
   * @param imh image height
   */
  private static void  putFaceUv(int sx, int sy, int w, int h, int imw, int imh) {
    // The cast to float before dividing avoids integer division. For example, sx=16, w=16, imw=256
    // gives u from 0.0625 to 0.125. A size of 0 (texture never bound) gives Infinity or NaN.
    float fu1 = (float)sx/(float)imw;
    float fu2 = (float)(sx+w)/(float)imw;
    float fv1 = (float)sy/(float)imh;
    float fv2 = (float)(sy+h)/(float)imh;

    ((Buffer) faceUv).position(0);
    // UV corners follow the same order as putFaceVertex, so source (sx,sy) lands on dest (x,y).
    faceUv.put(fu1); faceUv.put(fv1);
    faceUv.put(fu2); faceUv.put(fv1);
    faceUv.put(fu2); faceUv.put(fv2);
    faceUv.put(fu1); faceUv.put(fv2);
    ((Buffer) faceUv).position(0);
  }

  /**
   * テクスチャUVをセット
   * @param u1 u1 
   * @param v1 v1
   * @param u2 u2
   * @param v2 v2
   */
  private static void  putFaceUv(float u1, float v1, float u2, float v2) {
    ((Buffer) faceUv).position(0);
    faceUv.put(u1); faceUv.put(v1);
    faceUv.put(u2); faceUv.put(v1);
    faceUv.put(u2); faceUv.put(v2);
    faceUv.put(u1); faceUv.put(v2);
    ((Buffer) faceUv).position(0);
  }

  /**
   * 共通 2D 描画
   * @param gl OpenGL instance
   * @param image image number
   */
  private static void common2DDrawArrays( GL10 gl, int image ) {
    // Texturing is enabled on every draw because fillRect disables it.
    gl.glEnable( GL10.GL_TEXTURE_2D );
    gl.glBindTexture( GL10.GL_TEXTURE_2D, textureNo[image] );

    gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
    gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
    gl.glDisableClientState( GL10.GL_COLOR_ARRAY );

    // The pointers refer to the shared static buffers, so each put must be followed by its draw
    // before the next put.
    gl.glVertexPointer( 3 , GL10.GL_FLOAT, 0, faceVertex );		
    gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, faceUv );

    // Four vertices as a fan give two triangles covering the quad.
    gl.glDrawArrays( GL10.GL_TRIANGLE_FAN, 0, 4 );    
  }

  // Draw Primitive
  /**
   * イメージを描画する
   * @param gl OpenGL instance
   * @param image image number
   * @param destX dest x
   * @param destY dest y
   */
  public static void drawImage(GL10 gl, int image, int destX, int destY) {
    // 座標指定
    putFaceVertex( destX, destY, textureW[image], textureH[image] );
    // UV指定
    putFaceUv( 0.0f, 0.0f, 1.0f, 1.0f );
    // The quad uses the size recorded at bind time, so an unbound texture draws 0×0.
    common2DDrawArrays( gl, image );
  }

  /**
   * イメージを描画する
   * @param gl OpenGL instance
   * @param image image number
   * @param destX dest x
   * @param destY dest y
   * @param destW dest w
   * @param destH dest h
   * @param u1 tex u1
   * @param v1 tex v1
   * @param u2 tex u2
   * @param v2 tex v2
   */
  public static void drawImage(GL10 gl, int image, int destX, int destY, int destW, int destH, float u1, float v1, float u2, float v2) {
    // 座標指定
    putFaceVertex( destX, destY, destW, destH );
    // UV指定
    putFaceUv( u1, v1, u2, v2 );
    common2DDrawArrays( gl, image );
  }

  /**
   * イメージを描画する
   * @param gl OpenGL instance
   * @param image image number
   * @param destX dest x
   * @param destY dest y
   * @param srcX src x
   * @param srcY src y
   * @param srcW src w
   * @param srcH src h
   */
  public static void drawImage(GL10 gl, int image, int destX, int destY, int srcX, int srcY, int srcW, int srcH) {
    // 座標指定
    putFaceVertex( destX, destY, srcW, srcH );
    // UV指定
    putFaceUv( srcX, srcY, srcW, srcH, textureW[image], textureH[image] );
    // The destination size equals the source size, so this draws at 1:1.
    common2DDrawArrays( gl, image );
  }

  /**
   * イメージを描画する
   * @param gl OpenGL instance
   * @param image image number
   * @param destX dest x
   * @param destY dest y
   * @param srcX src x
   * @param srcY src y
   * @param destW dest w
   * @param destH dest h
   * @param srcW src w
   * @param srcH src h
   */
  public static void drawImage(GL10 gl, int image, int destX, int destY, int srcX, int srcY, int destW, int destH, int srcW, int srcH) {
    // 座標指定
    putFaceVertex( destX, destY, destW, destH );
    // UV指定
    putFaceUv( srcX, srcY, srcW, srcH, textureW[image], textureH[image] );
    common2DDrawArrays( gl, image );
  }

  /**
   * イメージを描画する
   * @param gl OpenGL instance
   * @param image image number
   * @param dest dest screen rect
   * @param src source rect
   */
  public static void drawImage(GL10 gl, int image, Rect dest, Rect src) {
    // 座標指定
    putFaceVertex( dest.left, dest.top, dest.right-dest.left, dest.bottom-dest.top );
    // UV指定
    putFaceUv( src.left, src.top, src.right-src.left, src.bottom-src.top, textureW[image], textureH[image] );
    common2DDrawArrays( gl, image );
  }

  /**
   * 数値の描画を実行する
   * @param gl OpenGL instance
   * @param image image number
   * @param value 0 or 1~n
   * @param fig digit
   * @param x x
   * @param y y
   * @param w w
   * @param h h
   * @param anc anchor
   */
  public static void drawValue(GL10 gl, int image, int value, int fig, int x, int y, int w, int h, int anc) {
    // The texture holds digits 0–9 in the first 10 of 16 equal columns spanning the full height.
    // Digit 3 maps to u 0.1875–0.25.
    float  u,v;
    int    div;
    int    figVal;
    float  uw = 1.0f/16.0f;
    float  vh = 1.0f;
    // 自動桁数の指定
    if( fig < 0 ) {
      // 桁数自動取得
      fig = 1;
      // Counts decimal digits: 1234 gives 4, and 0 gives 1.
      int temp = value/10;
      while( temp > 0 ) {
        temp /= 10;
        fig++;
      }
    }
    // アンカーに合わせて座標を調整して描画
    // 水平アンカー
    int nowX = x;
    int nowY = y;
    // Digits are drawn from the ones digit leftwards. ANC_LEFT starts at x+(fig-1)*w so the
    // leading digit sits at x; with fig=3 and w=16, the ones digit is at x+32. ANC_RIGHT puts the
    // right edge at x. ANC_HCENTER with fig=3 and w=16 starts at x+8, spanning x-24 to x+24. With
    // no flag, the ones digit starts at x.
    if( (GlHelper.ANC_LEFT&anc)!=0 ){
      nowX += (fig-1)*w;
    } else if( (GlHelper.ANC_RIGHT&anc)!=0 ){
      nowX -= w;
    } else if( (GlHelper.ANC_HCENTER&anc)!=0 ){
      nowX += ((fig-1)*w-w)/2;
    }
    // Vアンカー
    if( (GlHelper.ANC_BOTTOM&anc)!=0 ) {
      // BOTTOM treats y as the bottom edge, and VCENTER treats it as the centre.
      nowY -= h;
    } else if( (anc&GlHelper.ANC_VCENTER)!=0 ) {
      nowY -= h/2;
    }
    // 描画
    gl.glEnable( GL10.GL_TEXTURE_2D );
    gl.glBindTexture( GL10.GL_TEXTURE_2D, textureNo[image] );
    gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
    gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
    gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
    // A fig larger than the value's digit count draws leading zeros: value 5 with fig 2 draws
    // "05".
    div = 1;
    // 桁数分の描画
    for(int lp=0; lp<fig; lp++) {
      // 描画する数値を取得
      figVal = (value/div)%10;
      u = figVal*uw;
      v = 0;
      // 座標指定
      putFaceVertex( nowX, nowY, w, h );
      // UV指定
      putFaceUv( u, v, u+uw, v+vh );
      gl.glVertexPointer( 3 , GL10.GL_FLOAT, 0, faceVertex );		
      gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, faceUv );
      gl.glDrawArrays( GL10.GL_TRIANGLE_FAN, 0, 4 );
      // 次の描画位置にずらす
      nowX -= w;
      div *= 10;
    }
  }

  /**
   * 時間の描画を実行する
   * @param gl OpenGL instance
   * @param image image number
   * @param timeCount frame count (30 per second)
   * @param x x
   * @param y y
   * @param w w
   * @param h h
   * @param anc anchor
   */
  public static void drawTime(GL10 gl, int image, int timeCount, int x, int y, int w, int h, int anc) {
    // 時間変換
    int msec = ((timeCount%30)*100)/30;
    int sec  = (timeCount/30)%60;
    int min  = (timeCount/30)/60;

    // 横幅を取得
    int tw = w*8;
    int th = h;
    // アンカーに合わせて座標を調整
    // 水平アンカー
    if( (ANC_RIGHT&anc) != 0 ) {
      x -= tw;
    } else if( (ANC_HCENTER&anc) != 0 ) {
      x -= tw/2;
    }
    // Vアンカー
    if( (ANC_BOTTOM&anc)!=0 ) {
      y -= th;
    } else if( (anc&ANC_VCENTER)!=0 ) {
      y -= th/2;
    }
    // ＭＩＮ
    drawValue( gl, image, min, 2, x, y, w, h, GlHelper.ANC_LEFT|GlHelper.ANC_TOP );
    // The sub-draws use LEFT|TOP, so x and y here are already the top-left corner.
    x += (w+w);
    // ＣＯＬＯＮ
    drawImage( gl, image, x, y, 160,0, w, h, 16, 32 );
    x += w;
    // ＳＥＣ
    drawValue( gl, image, sec, 2, x, y, w, h, GlHelper.ANC_LEFT|GlHelper.ANC_TOP );
    x += (w+w);
    // ＣＯＬＯＮ
    drawImage( gl, image, x, y, 160,0, w, h, 16, 32 );
    x += w;
    // ＭＳＥＣ
    drawValue( gl, image, msec, 2, x, y, w, h, GlHelper.ANC_LEFT|GlHelper.ANC_TOP );
  }

  /**
   * 矩形を描画する
   * @param gl OpenGL instance
   * @param destX dest x
   * @param destY dest y
   * @param destW dest w
   * @param destH dest h
   */
  public static void fillRect(GL10 gl, int destX, int destY, int destW, int destH) {
    // 座標指定
    putFaceVertex( destX, destY, destW, destH );
    // テクスチャを無効に
    gl.glDisable(GL10.GL_TEXTURE_2D);
    // Vertex有効
    gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
    // TexCoord無効
    gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
    // Color無効
    gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
    // Vertexセット
    gl.glVertexPointer( 3 , GL10.GL_FLOAT, 0, faceVertex );		
    // 描画
    gl.glDrawArrays( GL10.GL_TRIANGLE_FAN, 0, 4 );
  }
  

}
