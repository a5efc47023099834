/*
 * Hosts the game in a full-screen GLSurfaceView that only draws on request, and runs its own loop
 * thread that ticks GLRender.run about every 33 ms and then asks for one frame. The same loop
 * polls CommonHelper flags to open a URL, offer a wallpaper, or quit. A wallpaper request goes
 * through a UI-thread confirm dialog; its Yes button sets runWallpaper, and the loop then saves
 * the wallpaper on the UI thread. onResume starts the loop and onPause stops it. While the Back
 * key's exit dialog is open the loop is also stopped, and No or cancel restarts it. Key and touch
 * events are forwarded to GLRender.
 */
package jp.co.renvolin.madomagihomuraTPS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

import net.jalnedor.appdriver.sdk.AppDriverTracker;

/** ほむらTPS アプリケーションアクティビティ 
*/
public class AppliActivity extends Activity
{
	
	/**
	 * Reads the outer activity's fields directly, so every pass sees the current threadStop,
	 * mainThread, lastTime and runWallpaper values.
	 */
	public class MainThread implements Runnable
	{
		public MainThread()
		{
		}

		@Override
		public void run()
		{
			// threadStop is checked once per pass, so a stopped thread first finishes the pass it
			// is in. A thread that is no longer mainThread ends too, so a quick pause and resume
			// never leaves two loops running.
			while (!threadStop && mainThread == Thread.currentThread()) {
                // A tick runs only when at least FRAME_WAIT ms have passed: with lastTime 1000,
                // now 1020 gives 20 < 33 and the thread sleeps, while now 1033 gives 33 and it
                // ticks. lastTime becomes now rather than lastTime + 33, so a late tick does not
                // trigger extra catch-up ticks.
                long nowTime = System.currentTimeMillis();
                
                //描画ループ開始
                if( nowTime - lastTime >= FRAME_WAIT ){
	                //前回時刻更新
	                lastTime = nowTime;
	            
	                
	                // Game logic runs on this thread, then requestRender asks the GL thread for
	                // one onDrawFrame. GLRender.run and onDrawFrame are both synchronized, so an
	                // update and a draw never overlap.
	                try{
	                	//メインループ
	                	glRender.run();
			        
	                	//描画
	                	if( glSurfaceView != null )
	                	{
	                		glSurfaceView.requestRender();
	                	}
	                }catch( Exception ex )
	                {
	                	// The error is logged and the loop carries on, so one failing tick does
	                	// not stop the game.
	                	CommonHelper.log( "run " + ex.toString() );
	                }
                }else{
                	try{
                		// Sleeping 1 ms between checks keeps the loop from spinning at full speed
                		// while it waits for the next tick.
                		Thread.sleep( 1 );
                	}catch(Exception ex){}
                }
                
                // These request checks run on every pass, whether or not a tick happened.
                if (CommonHelper.isOpenUrl() ) {
                	// URL表示要求
                	CommonHelper.openUrl(AppliActivity.this);
                	// Ends the loop, so no more ticks run once the URL request is handed off.
                	break;
                }
                // The dialog must be built on the UI thread, so it is posted there; the request
                // flag is cleared right after posting.
                if( CommonHelper.isStartWallpaper() )
                {
                	//壁紙取得要求
                	AppliActivity.this.runOnUiThread(new Runnable(){
                		@Override
                		public void run(){
		                try{
			                // Only the Yes button starts the save; No and cancelling both just
			                // close the dialog.
			                AlertDialog.Builder dlg = new AlertDialog.Builder(AppliActivity.this);
			                dlg.setMessage(getText(R.string.wallpaper));
			                dlg.setPositiveButton(
			                "是",
			                new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	//OKーーーー＞画像保存
					                progressDialog = new ProgressDialog(AppliActivity.this);
					                progressDialog.setMessage(getText(R.string.wallpaper4));
					                // 進捗量を表示しない
					                progressDialog.setIndeterminate(true);
					                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					                // キャンセル不可
					                progressDialog.setCancelable(false);
					                progressDialog.show();
					                // Hands the save back to the loop thread, which checks this
					                // flag on a later pass.
					                runWallpaper = true;
				                }
			                }
			                );
			                dlg.setNegativeButton(
			                "否",
			                new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	//CancelーーーーーーＯＫ
				                }
			                }
			                );
			                
			                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				                @Override
				                public void onCancel(DialogInterface dialog) {
				                	//CancelーーーーーーＯＫ
				                }
			                });
			                
			                dlg.show();
		                }catch( Exception ex )
		                {
		                	//無視
		                }
                		}
	                });
                	
                	// Cleared on the loop thread as soon as the runnable is posted, so the next
                	// pass does not post a second dialog.
                	CommonHelper.disableSetWallpaper();
                }
                // finish() is called from the loop thread, then the loop ends.
                if( CommonHelper.finishFlag )
                {
                	//アプリケーション終了
                	AppliActivity.this.finish();
                	break;
                }
                // The flag is cleared first so the save runs once per Yes. The 500 ms sleep holds
                // game ticks for that time before the capture is posted.
                if( runWallpaper )
                {
                	//壁紙画像保存
	                runWallpaper = false;
	                
	                //500ms待機
	                try
	                {
	                	Thread.sleep( 500 );
	                }catch(Exception ex){
	                	//無視
	                }
	                
                	AppliActivity.this.runOnUiThread(new Runnable(){
                		@Override
                		public void run(){
	                		// A null bitmap shows the failure toast. In finally the bitmap is
	                		// recycled whether or not setWallpaper succeeded.
	                		Bitmap captureBitmap = null;
	                		try
	                		{
	                			captureBitmap = CommonHelper.getWallpaperBitmap();
	                			if( captureBitmap != null )
	                			{
	                				setWallpaper( captureBitmap );
	                				Toast.makeText(AppliActivity.this, getText(R.string.wallpaper2), Toast.LENGTH_LONG).show();
	                			}else{
	                				Toast.makeText(AppliActivity.this, getText(R.string.wallpaper3), Toast.LENGTH_LONG).show();
	                			}
	                		}
			                catch( Exception ex )
			                {
			                	Toast.makeText(AppliActivity.this, getText(R.string.wallpaper3), Toast.LENGTH_LONG).show();
			                	CommonHelper.log( ex.toString() );
			                }
			                finally{
			                	if( captureBitmap != null )
			                	{
			                		captureBitmap.recycle();
			                	}
			                }
			                //処理終了
			                progressDialog.dismiss();
                		}
	                });
                }
            }
		}
	}
	

    private GLSurfaceView			glSurfaceView	= null;    /**< サーフェイスビュー */
	private GLRender				glRender		= null;    /**< GLレンダ     */
	/**
	 * Volatile because the UI thread writes it and the loop thread reads it.
	 */
	private volatile boolean		threadStop		= false;   /**< スレッドストップフラグ */
	/**
	 * Marks the one loop allowed to run; setting it to null or to a new thread retires the old
	 * loop.
	 */
	private volatile Thread			mainThread		= null;    /**< メインスレッド */

	/**
	 * Time in ms of the last tick. It starts at 0, so the first pass ticks at once.
	 */
	private long					lastTime;                   /**< ループのインターバル */
	/**
	 * 1000 / 33 gives about 30 ticks per second.
	 */
	public final static int			FRAME_WAIT		= 33;       /**< ゲームループの間隔 30フレーム/1秒 */
	private FrameLayout				baseLayout;
	private ProgressDialog 			progressDialog;       /**< 壁紙取得に伴うプログレスバー */
	/**
	 * Set on the UI thread by the Yes button, then read and cleared by the loop thread.
	 */
	private boolean				runWallpaper;       /**< 壁紙取得実行フラグ */

	/** 
	 * 生成時の処理 
	 * ・GLビューとシーンマネージャのインスタンス化
	*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Stored first because GLRender later reads resources through CommonHelper.getContext() in
        // onDrawFrame.
        CommonHelper.setContext( getApplicationContext() );
        
        // Request AppDriver.
        AppDriverTracker.requestAppDriver(this, 0, "YOUR_APPDRIVER_SITE_KEY");
        
        // On a new activity instance glRender starts null, so the view and renderer are built
        // here.
        if (glRender == null) 
        {
        	glSurfaceView = new GLSurfaceView(this);
        	glRender = new GLRender();
			glSurfaceView.setRenderer(glRender);
			// With WHEN_DIRTY the GL thread draws only when the loop calls requestRender, so the
			// frame rate follows FRAME_WAIT.
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			baseLayout = new FrameLayout(this);
			baseLayout.addView(glSurfaceView);
					        	
			setContentView(baseLayout);
        }
        
        
        runWallpaper = false;
    }
    
    /** リジューム時の処理 
     * ・GLRenderのリジューム
    */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// A loop starts only if none is registered. threadStop is reset first so the new thread
    	// does not exit on its first check.
    	if (mainThread == null) 
        {
    		threadStop = false;
    		mainThread = new Thread(new MainThread());
    		mainThread.start();
        }
    	if( glRender != null)
    	{
    		glRender.resume();
    	}
    }

    /** サスペンド時の処理
     * ・GLRenderのサスペンド
     */
    @Override
    public void onPause() {
        super.onPause();
        // The old loop exits after its current pass, once it sees threadStop or finds it is no
        // longer mainThread.
        if( mainThread != null )
        {
        	threadStop = true;
        	mainThread = null;
        }
        if( glRender != null)
    	{
    		glRender.suspend();
    	}
    }
    
    /** 破棄時の処理
    * ・GLRenderの破棄をする
    */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if( glRender != null)
    	{
    		glRender.delete();
    	}
    	
    	// Sound and the current scene were already released by GLRender.delete above.
    	mainThread = null;
    }
    
    /** キープレス時の処理
     * ・戻るキーの場合は終了確認ダイアログを表示
    */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
    
    	try{
    		if( glRender != null)
        	{
    			// Every key event reaches GLRender first, including Back, so KeyControl always
    			// gets both the down and the up.
    			glRender.keyEvent( event );
        	}
        	
    		
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
    			
    			// On Back's key-down the exit dialog is shown and the loop is stopped while the
    			// dialog is open.
    			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    				
    				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    				dlg.setMessage(getText(R.string.exit));
    				dlg.setPositiveButton(
	    				"是",
	    				new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    						finish();
	    					}
	    				}
    				);
    				dlg.setNegativeButton(
	    				"否",
	    				new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int whichButton) {
	    						//CancelーーーーーーＯＫ
	    						if( mainThread == null )
	    				        {
	    				    		// No restarts the loop only if nothing else has started one
	    				    		// since.
	    				    		threadStop = false;
	    				    		mainThread = new Thread(new MainThread());
	    				    		mainThread.start();
	    				        }
	    					}
    					}
    				);
    				
    				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    				@Override
	    				public void onCancel(DialogInterface dialog) {
	    					//CancelーーーーーーＯＫ
	    					if( mainThread == null )
	    			        {
	    			    		threadStop = false;
	    			    		mainThread = new Thread(new MainThread());
	    			    		mainThread.start();
	    			        }
	    				}
    				});
    			
    				dlg.show();
    				// show() does not block, so the loop is stopped right away, while the dialog
    				// is still on screen.
    				if( mainThread != null )
    		        {
    		        	threadStop = true;
    		        	mainThread = null;
    		        }
		           
    		           // Consuming Back keeps the default handling from closing the activity; only
    		           // Yes finishes it.
    		           return true;
    			}
    		}
    	}catch( Exception ex )
    	{
    		
    	}
    	
    	return super.dispatchKeyEvent( event );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	try{
    		if( glRender != null)
        	{
        		// Errors from the game's touch handling are swallowed, and the event still reaches
        		// the default handler.
        		glRender.touchEvent( event );
        	}
    	}catch( Exception ex )
    	{
    		
    	}
    	return super.onTouchEvent( event );
    }
    
    /** ニューインテントの設定
     * 
    */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
