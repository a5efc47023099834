/*
 * Static helpers for the Android app: screen size, a shared Random, and a Context that resource
 * loading and file storage depend on; those methods return null or false while no context is set.
 * It also draws anchored text, builds native-order buffers for OpenGL, and does distance and angle
 * math. URL opening and wallpaper building work as requests, where one call records a flag and a
 * later call acts on it. getRandom fails before init and after delete, because random is null
 * then.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.FloatMath;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import jp.co.renvolin.madomagihomuraTPS.graphics.Graphics;

public class CommonHelper {

	/**
	 * Anchor bits are combined with OR, such as ANC_RIGHT|ANC_TOP. drawText checks only RIGHT,
	 * HCENTER, TOP and VCENTER; LEFT and BOTTOM cause no shift, which leaves x at the text's left
	 * edge and y at its baseline.
	 */
	public static final int ANC_TOP		= 1<<0;
	public static final int ANC_BOTTOM	= 1<<1;
	public static final int ANC_VCENTER	= 1<<2;
	public static final int ANC_LEFT	= 1<<3;
	public static final int ANC_RIGHT	= 1<<4;
	public static final int ANC_HCENTER	= 1<<5;
	
	//1フレームの待ち時間(ms)
	public static final int FRAME_WAIT	= 33;
	
	private static int screenW = 480;
	private static int screenH = 320;
	public static int getScrW(){ return screenW; }
	public static int getScrH(){ return screenH; }
	public static void setScrW( final int w ){ screenW = w; }
	public static void setScrH( final int h ){ screenH = h; }

	public static boolean finishFlag = false;
	private static boolean isOpenURL = false;
	private static String openURL = null;
	
	private static boolean wallpaperChenge;
	private static int wallpaperIndex;
	private static Random random;
	
	public static void init(){
		random = new Random( System.currentTimeMillis() );
		finishFlag = false;
		// -1 means no wallpaper has been chosen; getWallpaperBitmap sets it back to this value.
		wallpaperIndex = -1;
	}
	
	public static void delete(){
		ownerContext = null;
		random = null;
	}

	//ログ出力
	public static void log( final String message ){
	}
	
	//コンテキストの設定と取得
	private static Context ownerContext;
	public static void setContext( final Context context ){ ownerContext = context; }
	public static Context getContext(){ return ownerContext; }
	
	
	//乱数使用
	public static int getRandom( int min, int max ){ 
		if(min>max){
			int swap = min;
			min = max;
			max = swap;
		}
		// Inclusive at both ends. For example (5, 2) is swapped to min 2, max 5; the modulus is 4,
		// so the remainder is 0..3, and adding 2 gives 2..5.
		return ( Math.abs( random.nextInt() ) % (max-min+1) ) + min;
	}
	public static float getRandomFloat(){
		// The remainder of nextInt is in -9999..9999, abs makes it 0..9999, and scaling gives 0.0
		// to 0.9999.
		return ( Math.abs(random.nextInt() % 10000) ) * 0.0001f;
	}
	
	//リソースの読み込み
	public static Bitmap loadResImage( final String imageName ){
		Bitmap image;
		
		if( ownerContext==null ){ return null; }
		
		try {
			Resources res = ownerContext.getResources();
			// Finds the drawable id by name at run time, so imageName is a resource name such as
			// "logo" with no extension.
			int id = res.getIdentifier(imageName, "drawable", ownerContext.getPackageName());
			image = BitmapFactory.decodeResource( res, id );
		} catch (Exception e) {
			log( "loadResImage " + e.toString() );
			image = null;
		}
		
		return image;
	}

	//リソースからbyte[]で抜き出し
	public static byte[] resourceToByte( final String resName ){
		if(ownerContext==null){ return null; }
		
		byte[] buf = new byte[1024];
		int len = 0;
		
		try {
			Resources res = ownerContext.getResources();
			int id = res.getIdentifier( resName, "raw", ownerContext.getPackageName() );
			InputStream is = res.openRawResource( id );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads 1024-byte chunks until read returns -1, so a resource of any size is collected
			// whole; any exception makes the method return null.
			while( true ){
				len = is.read(buf);
				if( len==-1 ){ break; }
				baos.write( buf, 0, len );
			}
			byte data[] = baos.toByteArray();
			baos.close();
			is.close();
			return data;
		} catch( Exception e ){
			;
		}
		return null;
	}

	public static byte[] readStorage( final String fileName ){
		if(ownerContext==null){ return null; }
		byte[] data;
		
		try {
			// A missing file makes openFileInput throw, and the catch turns that into a null
			// return.
			FileInputStream fis = ownerContext.openFileInput(fileName);
			data = new byte[fis.available()];
			fis.read(data);
			fis.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public static boolean writeStorage( final String fileName, byte[] data ){
		if(ownerContext==null){ return false; }
		
		boolean stat = false;
		// MODE_PRIVATE replaces any existing content. Returns true only once write and close
		// both succeed; the stream is closed on failure too.
		try ( FileOutputStream fos = ownerContext.openFileOutput( fileName, Context.MODE_PRIVATE ) ) {
			fos.write(data);
			fos.close();
			stat = true;
		} catch (Exception e) {
			;
		}
		return stat;
	}
	
	//GLの設定
    public static FloatBuffer setFloatBuffer( final float[] src ){
    	// Four bytes per value in a direct buffer using native byte order, the layout OpenGL ES
    	// reads. Position is reset to 0 so reads start at the first element.
    	ByteBuffer vbb = ByteBuffer.allocateDirect( src.length * 4  );
    	vbb.order( ByteOrder.nativeOrder() );
    	FloatBuffer buff = vbb.asFloatBuffer();
    	buff.put( src );
    	buff.position(0);
    	return buff;
    }
    public static IntBuffer setIntBuffer( final int[] src ){
    	ByteBuffer vbb = ByteBuffer.allocateDirect( src.length * 4 );
    	vbb.order( ByteOrder.nativeOrder() );
    	IntBuffer buff = vbb.asIntBuffer();
    	buff.put( src );
    	buff.position(0);
    	return buff;
    }        

    public static float getDistance( final float x1, final float y1, final float x2, final float y2 ){
    	// Straight-line distance: from (0,0) to (3,4) it gives 5.
    	return FloatMath.sqrt( (x2-x1) * (x2-x1) + (y2-y1) * (y2-y1) );
    }
    
    public static float getAngle( final float baseX, final float baseY, final float targetX, final float targetY ){
    	// Radians in -π..π, measured from the +x axis. With y growing downward on screen, a target
    	// straight below the base gives π/2.
    	return (float)Math.atan2( targetY - baseY, targetX - baseX );
    }
    
	public static void drawText( final Graphics g, final String text, int x, int y, final int anc, final int color ){
		drawText( g, text, x, y, anc, color, 11, false );
	}
	public static void drawText( final Graphics g, final String text, int x, int y, final int anc, final int color, final int size ){
		drawText( g, text, x, y, anc, color, size, false );
	}
    public static void drawText( final Graphics g, final String text, int tempX, int tempY, final int anc, final int color, final int size, boolean shadow ){
		//テキストサイズ設定
		g.paint.setTextSize( size );
		g.paint.setTypeface( Typeface.SANS_SERIF );
		
		//幅、高さを求める
		Paint.FontMetrics fontMetrics = g.paint.getFontMetrics();
		int width = (int)g.paint.measureText( text );
		// fontMetrics.top is negative (above the baseline), so negating it and taking away bottom
		// gives the text height in pixels.
		int height = (int)( -fontMetrics.top - fontMetrics.bottom );
		
		//位置決め
		if( (anc & ANC_RIGHT)!=0 ){
			// RIGHT and HCENTER both apply if both are set. With width 100 and x 200, RIGHT gives
			// 100 and HCENTER alone gives 150.
			tempX -= width;
		}
		if( (anc & ANC_HCENTER)!=0 ){
			tempX -= (width>>1);
		}
		if( (anc & ANC_TOP)!=0 ){
			// Canvas draws at the baseline, so moving down by the height puts the text's top near
			// the given y.
			tempY += height;
		}
		if( (anc&ANC_VCENTER)!=0 ){
			tempY += (height>>1);
		}
		//描画
		if(shadow){
			g.paint.setColor( Color.BLACK );
			// The shadow is drawn first, in black and 2 px right and down, so the colored text
			// drawn next covers it.
			g.canvas.drawText( text, tempX+2, tempY+2, g.paint );
		}
		// color is read as 0xRRGGBB: 0xFF8000 gives red 255, green 128, blue 0.
		g.paint.setColor( Color.rgb( (color>>16), (color&0x00ff00)>>8, color&0xff ) );
		g.canvas.drawText( text, tempX, tempY, g.paint );
	}
    
    //開くURLを設定
    public static void setOpenUrl( final String url ){
		// Only records the request. The caller polls isOpenUrl and later calls openUrl with a
		// context that can start an activity.
		isOpenURL = true;
    	openURL = url;
    }
    //URLを開くかどうか取得
    public static boolean isOpenUrl(){
    	return isOpenURL;
    }
    
    //URLを開く
    public static void openUrl( final Context context ){
		// Both flags are cleared only after startActivity returns; when no URL is set, nothing
		// changes.
		if( openURL!=null ){
	    	Uri uri = Uri.parse( openURL );
	    	Intent intent = new Intent( Intent.ACTION_VIEW, uri );
	    	context.startActivity( intent );
	    	isOpenURL = false;
	    	openURL = null;
		}
    }
    
    //壁紙の設定開始
    public static void startSetWallpaper( final int index ){
    	// isStartWallpaper stays true until disableSetWallpaper is called, and getWallpaperBitmap
    	// uses the stored index.
    	wallpaperIndex = index;
    	wallpaperChenge = true;
    }
    
    //壁紙を変更するかどうか
    public static boolean isStartWallpaper(){
    	return wallpaperChenge;
    }
    
    //壁紙無効
    public static void disableSetWallpaper(){
    	wallpaperChenge = false;
    }
    
    //壁紙用のビットマップ生成
    public static Bitmap getWallpaperBitmap(){

    	// The resource name is built from the index: index 3 loads "gallery3".
    	Bitmap srcImage = loadResImage( "gallery"+wallpaperIndex );
    	Bitmap logoImage = loadResImage( "logo" );
    	Bitmap copyImage = loadResImage( "copy" );
    	
    	int wpW = 960;
    	int wpH = 800;
    	// Fixed 960x800 canvas: the gallery image goes at the origin, the logo at (448,512) and
    	// the copy image at (448,768).
    	Bitmap wallpaper = Bitmap.createBitmap( wpW, wpH, Bitmap.Config.ARGB_8888 );
    	Canvas canvas = new Canvas( wallpaper );
    	Paint paint = new Paint();

    	//黒塗り
    	canvas.drawColor( Color.BLACK );
    	
    	//ギャラリー
    	if(srcImage!=null){
    		canvas.drawBitmap( srcImage, 0.0f, 0.0f, paint );
    		srcImage.recycle();
    	}else{
    		// If any of the three images failed to load, the method returns null and resets the
    		// index.
    		wallpaperIndex = -1;
    		return null;
    	}
    	//ロゴ描画
    	if(logoImage!=null){
    		canvas.drawBitmap( logoImage, 448.0f, 512.0f, paint );
    		logoImage.recycle();
    	}else{
    		wallpaperIndex = -1;
    		return null;
    	}
    	//コピー描画
    	if(copyImage!=null){
    		canvas.drawBitmap( copyImage, 448.0f, 768.0f, paint );
    		copyImage.recycle();
    	}else{
    		wallpaperIndex = -1;
    		return null;
    	}
    	
    	// Every path resets the index to -1, so each request builds at most one bitmap; the caller
    	// receives the new wallpaper bitmap.
    	wallpaperIndex = -1;
    	return wallpaper;
    }
}
