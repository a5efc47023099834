/*
 * Turns Android touch events into per-frame input for an OpenGL game: up to 32 on-screen tap
 * buttons, a floating direction pad, a drag-based slide pad, and a "select" mode that locks onto
 * the first button tapped. setMotonEvent writes only the staging ("Stac") fields and the finger
 * positions. run() is called once per frame and copies the staged values into the current state,
 * keeping the previous frame's copy so the query methods can report single-frame down and up
 * edges. draw() renders the pad and the buttons with a pulsing "wink" and the select animation.
 * init() must run before any button setter, because it allocates the Rect objects those setters
 * write into.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

import android.graphics.Rect;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;

// キーコントロール
public class KeyControl
{
    public static final int DIRPAD_PLAY = 25;

    //スライド方向
    public static final int SLIDE_LEFT  = 0;
    public static final int SLIDE_RIGHT = 1;
    public static final int SLIDE_UP    = 2;
    public static final int SLIDE_DOWN  = 3;
    public static final int SLIDE_NONE  = -1;

    /**
     * Sizes every per-button array, so any index passed to the button setters and queries must be
     * 0..31.
     */
    public static final int TAP_BUTTON_MAX = 32;
    //通常ボタン
    public static final int TAP_BUTTON_1  = 0;
    public static final int TAP_BUTTON_2  = 1;
    public static final int TAP_BUTTON_3  = 2;
    public static final int TAP_BUTTON_4  = 3;
    public static final int TAP_BUTTON_5  = 4;
    public static final int TAP_BUTTON_6  = 5;
    public static final int TAP_BUTTON_7  = 6;
    public static final int TAP_BUTTON_8  = 7;
    public static final int TAP_BUTTON_9  = 8;
    public static final int TAP_BUTTON_10 = 9;
    public static final int TAP_BUTTON_11 = 10;
    public static final int TAP_BUTTON_12 = 11;
    public static final int TAP_BUTTON_13 = 12;
    public static final int TAP_BUTTON_14 = 13;
    public static final int TAP_BUTTON_15 = 14;
    public static final int TAP_BUTTON_16 = 15;
    public static final int TAP_BUTTON_17 = 16;
    public static final int TAP_BUTTON_18 = 17;
    public static final int TAP_BUTTON_19 = 18;
    public static final int TAP_BUTTON_20 = 19;
    public static final int TAP_BUTTON_21 = 20;
    public static final int TAP_BUTTON_22 = 21;
    public static final int TAP_BUTTON_23 = 22;
    public static final int TAP_BUTTON_24 = 23;
    public static final int TAP_BUTTON_25 = 24;
    public static final int TAP_BUTTON_26 = 25;
    public static final int TAP_BUTTON_27 = 26;
    public static final int TAP_BUTTON_28 = 27;
    public static final int TAP_BUTTON_29 = 28;
    public static final int TAP_BUTTON_30 = 29;
    public static final int TAP_BUTTON_31 = 30;
    public static final int TAP_BUTTON_32 = 31;

    //用途別エイリアス
    public static final int TAP_BUTTON_START = TAP_BUTTON_1;
    public static final int TAP_BUTTON_OPTION = TAP_BUTTON_2;
    public static final int TAP_BUTTON_EXIT = TAP_BUTTON_3;
    public static final int TAP_BUTTON_SOUND = TAP_BUTTON_3;
    public static final int TAP_BUTTON_AIM = TAP_BUTTON_5;
    public static final int TAP_BUTTON_TITLE = TAP_BUTTON_3;

    //用途別エイリアス
    public static final int TAP_BUTTON_CHANGE = TAP_BUTTON_5;
    public static final int TAP_BUTTON_JUMP = TAP_BUTTON_1;
    public static final int TAP_BUTTON_SHOT = TAP_BUTTON_2;
    public static final int TAP_BUTTON_GRENADE = TAP_BUTTON_3;
    public static final int TAP_BUTTON_MAGIC = TAP_BUTTON_4;
    public static final int TAP_BUTTON_PAUSE = TAP_BUTTON_6;

    //用途別エイリアス
    public static final int TAP_BUTTON_NEXT = TAP_BUTTON_2;
    public static final int TAP_BUTTON_TWEET = TAP_BUTTON_4;

    //用途別エイリアス
    public static final int TAP_BUTTON_CONTINUE = TAP_BUTTON_1;
    public static final int TAP_BUTTON_RETRY = TAP_BUTTON_2;
    public static final int TAP_BUTTON_TO_TITLE = TAP_BUTTON_3;

    //用途別エイリアス
    public static final int TAP_BUTTON_BACK = TAP_BUTTON_1;
    public static final int TAP_BUTTON_STAFF = TAP_BUTTON_2;
    public static final int TAP_BUTTON_YINV = TAP_BUTTON_4;

    /**
     * Uses the last slot, 31, which none of the alias groups reach.
     */
    public static final int TAP_BACK = TAP_BUTTON_32;

    //メニュー項目
    public static final int TAP_NEWGAME = 0;
    public static final int TAP_LOADGAME = 1;
    public static final int TAP_STAGESELECT = 2;
    public static final int TAP_GALLERY = 3;
    public static final int TAP_OPTION = 4;
    public static final int TAP_WALLPAPER = 0;

    //ステージ選択
    public static final int TAP_STAGE1  = 0;
    public static final int TAP_STAGE2  = 1;
    public static final int TAP_STAGE3  = 2;
    public static final int TAP_STAGE4  = 3;
    public static final int TAP_STAGE5  = 4;
    public static final int TAP_STAGE6  = 5;
    public static final int TAP_STAGE7  = 6;
    public static final int TAP_STAGE8  = 7;
    public static final int TAP_STAGE9  = 8;
    public static final int TAP_STAGE10 = 9;

    /**
     * Written into a button's counter when a finger goes down on it; run() then adds one each
     * frame the button is enabled.
     */
    private static final int TAP_CNT = 10;
    /**
     * Pointer IDs outside 0..1 are ignored by setMotonEvent, so a third finger has no effect.
     */
    private static final int MULTI_TOUCH_MAX = 2;

    private static final int TOUCH_ROLE_NONE  = 0; //なし
    private static final int TOUCH_ROLE_DIRPAD = 1; //方向パッド
    private static final int TOUCH_ROLE_SLIDEPAD = 2; //スライド（グラブ）
    /**
     * run() cycles winkCnt through -20..19, so Math.abs(winkCnt) rises and falls between 0 and 20
     * over 40 frames.
     */
    private static final int WINK_INTERVAL = 20;

    /**
     * keyState is a bit mask rebuilt each run() by ORing the two staging masks; keyStateOld holds
     * the previous frame's mask for edge tests.
     */
    private int keyState;
    private int keyStateOld;
    private int keyStateStac;
    private int touchKeyStateStac;
    /**
     * isTouchStac is set by events, isTouch is the value latched by the latest run(), and
     * isTouchOld is the value from the run before it.
     */
    private boolean isTouch;
    private boolean isTouchOld;
    private boolean isTouchStac;

    /**
     * Indexed by finger ID 0..1. It records which pad each finger went down on until that
     * finger lifts.
     */
    private int[] touchRole = new int[MULTI_TOUCH_MAX]; //何のパッドか

    /**
     * Position of the first pointer only, already shifted by the game screen offset.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Parallel arrays indexed by button slot. Hit is the screen rectangle used both for hit tests
     * and as the draw target, Src is the texture source rectangle, and Tap/TapOld/TapStac follow
     * the same current/previous/staging pattern as keyState.
     */
    private boolean[]  tapButtonEnable =new boolean[TAP_BUTTON_MAX];
    private Rect[]  tapButtonHit =new Rect[TAP_BUTTON_MAX];
    private Rect[]  tapButtonSrc =new Rect[TAP_BUTTON_MAX];
    private int[]  tapButtonCnt  =new int[TAP_BUTTON_MAX];
    private boolean[]  tapButtonTap  =new boolean[TAP_BUTTON_MAX];
    private boolean[]  tapButtonTapOld  =new boolean[TAP_BUTTON_MAX];
    private boolean[]  tapButtonTapStac  =new boolean[TAP_BUTTON_MAX];
    private int[]   tapButtonId = new int[TAP_BUTTON_MAX]; //タップをしたID
    private int[]   tapButtonImage = new int[TAP_BUTTON_MAX]; //画像のID

    /**
     * Center and width come from setDirPad. Stroke is the finger distance that gives full
     * deflection.
     */
    private boolean dirPadEnable;
    private int dirPadCnterX;
    private int dirPadCnterY;
    private int dirPadStroke;   //移動量
    private int dirPadWidth;
    private boolean dirPadIsTouch; //タッチ状態の確認

    private int dirPadTochX; //パッド
    private int dirPadTochY; //パッド
    /**
     * The point where the finger first touched, not the pad center, so deflection is measured from
     * wherever the player put the finger down.
     */
    private int dirPadTochCenterX; //パッド
    private int dirPadTochCenterY; //パッド

    /**
     * Deflection clamped to -1..1, recomputed each run().
     */
    private float dirPadDirX; //方向
    private float dirPadDirY; //方向

    private boolean slidePadEnable;
    private boolean slidePadTouch;
    /**
     * TouchX/Y follow the finger on each move event. XOld/YOld hold the position at the last
     * run(), and Gap is the difference between the two.
     */
    private int slidePadTouchX;
    private int slidePadTouchY;
    private int slidePadTouchXOld;
    private int slidePadTouchYOld;
    private int slidePadGapX;
    private int slidePadGapY;
    /**
     * Texture set by setDirPad and drawn for the direction pad; the slide pad draws nothing.
     */
    private int slidePadImage;

    private int winkCnt;
    /**
     * selectButtonIndex is -1 while nothing is locked. selectButtonEffect is an animation value
     * kept in 0..1.
     */
    private boolean isSelectButton;
    private int selectButtonIndex;
    private float selectButtonEffect;
    private KeyTapResponse selectButtonRes;
    private boolean[]  tapButtonSelectEnable=new boolean[TAP_BUTTON_MAX];
    // 座標の補正
    private int gameScreenX;
    private int gameScreenY;

    //ボタンがタップされた時の通知
    public interface KeyTapResponse
    {
        /**
         * index is the tapped button. select is false when that button was marked not selectable.
         */
        void tap(int index, boolean select);
    }


    //最初に呼ばれる。ここでは、変数の初期化のみを行う
    public void init()
    {
        //すべての変数を初期化

        keyState = 0;
        keyStateOld = 0;
        keyStateStac = 0;
        touchKeyStateStac = 0;
        isTouch = false;
        isTouchOld = false;
        isTouchStac = false;

        touchX = 0;
        touchY = 0;
        dirPadEnable = false;
        dirPadCnterX = 0;
        dirPadCnterY = 0;
        dirPadStroke = 0;
        dirPadWidth = 0;
        dirPadIsTouch = false;
        dirPadTochX = 0;
        dirPadTochY = 0;
        dirPadTochCenterX = 0;
        dirPadTochCenterY = 0;
        dirPadDirX = 0;
        dirPadDirY = 0;
        slidePadEnable = false;
        slidePadTouch = false;
        slidePadTouchX = 0;
        slidePadTouchY = 0;
        slidePadTouchXOld = 0;
        slidePadTouchYOld = 0;
        slidePadGapX = 0;
        slidePadGapY = 0;
        for (int i = 0; i < TAP_BUTTON_MAX; i++) {
            tapButtonEnable[i] = false;
            // The only place these Rects are created; setTapButtonEx and setTapButtonImage call
            // set() on them, and allKeyDisable keeps them.
            tapButtonHit[i] = new Rect();
            tapButtonSrc[i] = new Rect();
            tapButtonCnt[i] = 0;
            tapButtonTap[i] = false;
            tapButtonTapOld[i] = false;
            tapButtonTapStac[i] = false;
            // -1 means no finger holds the button; otherwise it is the pointer ID that pressed it.
            tapButtonId[i] = -1;
            tapButtonImage[i] = 0;
            tapButtonSelectEnable[i] = true; //選択できない・できるの指定
        }
        winkCnt = 0;
        // Select mode starts on with no callback, so the first fresh tap on a selectable button
        // still locks selectButtonIndex.
        isSelectButton = true;
        selectButtonIndex = -1;
        selectButtonEffect = 0;
        selectButtonRes = null;
        gameScreenX = 0;
        gameScreenY = 0;
    }

    //リソース読み込みの変数を呼ぶために存在。
    public void load()
    {
    }

    //常に動く
    public void run()
    {
        // Trace: 19 becomes 20 and is reset to -20, then climbs again, so the values run -20..19.
        winkCnt++;
        if (winkCnt >= WINK_INTERVAL)
        {
            winkCnt = -WINK_INTERVAL;
        }

        // Steps of 0.1 per frame, so the effect takes about ten frames to travel between 0 and 1.
        if (isSelectButton)
        {
            if (selectButtonIndex == -1)
            {
                selectButtonEffect = Math.max(0, selectButtonEffect - 0.1f);
            }
            else
            {
                selectButtonEffect = Math.min(1, selectButtonEffect + 0.1f);
            }
        }

        //ボタン
        keyStateOld = keyState;
        // Both masks are ORed, so a bit staged by either source reads as held this frame.
        keyState = keyStateStac | touchKeyStateStac;

        //タッチキー
        isTouchOld = isTouch;
        isTouch = isTouchStac;

        if (dirPadEnable)
        {
            if (dirPadIsTouch)
            {
                // Example: with stroke 50, a finger 30 px right of its touch-down point gives 0.6;
                // at 80 px the value 1.6 is clamped to 1.
                dirPadDirX = Math.max(-1, Math.min(1, (float) (dirPadTochX - dirPadTochCenterX) / (float) (dirPadStroke)));
                dirPadDirY = Math.max(-1, Math.min(1, (float) (dirPadTochY - dirPadTochCenterY) / (float) (dirPadStroke)));
            }
            else
            {
                // With no finger on it, the knob returns to the pad center and the output drops to
                // zero in the same frame.
                dirPadTochX = dirPadCnterX;
                dirPadTochY = dirPadCnterY;
                dirPadDirX = 0;
                dirPadDirY = 0;
            }
        }
        if (slidePadEnable)
        {
            if (slidePadTouch)
            {
                // Gap is the movement since the previous run(). Moving the old position forward
                // afterwards makes the next frame measure from here; for example, a finger at
                // x=130 that was at x=120 last frame gives a gap of 10.
                slidePadGapX = slidePadTouchX - slidePadTouchXOld;
                slidePadGapY = slidePadTouchY - slidePadTouchYOld;
                slidePadTouchXOld = slidePadTouchX;
                slidePadTouchYOld = slidePadTouchY;
            }
            else
            {
                // Lifting the finger reports no movement, rather than the last frame's gap.
                slidePadGapX = 0;
                slidePadGapY = 0;
            }
        }
        for (int i = 0; i < TAP_BUTTON_MAX; i++)
        {
            if (!tapButtonEnable[i])
                continue;

            // Disabled buttons are skipped, so their Tap/TapOld values stay as they were when they
            // were disabled.
            tapButtonTapOld[i] = tapButtonTap[i];
            tapButtonTap[i] = tapButtonTapStac[i];
            tapButtonCnt[i]++;

            // Fires only on the frame a button goes down while nothing is locked. Tapping a
            // non-selectable button calls the callback with false but leaves the index at -1, so
            // later taps can still lock.
            if (isSelectButton && selectButtonIndex == -1 && tapButtonTap[i] && !tapButtonTapOld[i])
            {
                if (this.tapButtonSelectEnable[i])
                {
                    selectButtonIndex = i;
                    selectButtonEffect = 0;
                }

                if (selectButtonRes != null)
                    selectButtonRes.tap(i, this.tapButtonSelectEnable[i]);
            }

        }
    }

    /**
     * wink chooses between a pulsing full-opacity look and a steady look at 75% opacity.
     */
    public void draw(GL10 gl, boolean wink)
    {
        float wink_scale = 1.0f;
        float wink_alpha = 0.75f;
        if (wink)
        {
            // Example: winkCnt 0 gives 0.7, winkCnt ±10 gives 0.85, and winkCnt -20 gives 1.0.
            wink_scale = 0.7f + (Math.abs(winkCnt) / (float)(WINK_INTERVAL)) * 0.3f; //０．７　～　１．０
            wink_alpha = 1.0f;
        }

        //いろいろな、パッドの状態を描く
        if (dirPadEnable)
        {
            gl.glColor4f(wink_scale, wink_scale, wink_scale, wink_alpha);
            // The base is a square of side 2×width centered on the pad center.
            GlHelper.drawImage(gl, slidePadImage,
                    dirPadCnterX - dirPadWidth, dirPadCnterY - dirPadWidth,
                    0, 0, dirPadWidth * 2, dirPadWidth * 2, 128, 128);

            // The knob moves at most half the pad width from the center; for example, with width
            // 64 and dirPadDirX 1, the knob center sits 32 px to the right.
            int x = dirPadCnterX + (int) (dirPadDirX * dirPadWidth / 2.0f);
            int y = dirPadCnterY + (int) (dirPadDirY * dirPadWidth / 2.0f);
            GlHelper.drawImage(gl, slidePadImage,
                    x - dirPadWidth / 2, y - dirPadWidth / 2,
                    128, 0, dirPadWidth, dirPadWidth, 64, 64);
        }

        if (isSelectButton)
        {
            // Buttons fade out as the effect rises toward 1, which happens after a lock. Right
            // after setSelectButton the effect is 1, so the buttons start invisible and fade in as
            // it decays to 0.
            wink_alpha *= (1.0f - selectButtonEffect);
        }

        for (int i = 0; i < TAP_BUTTON_MAX; i++)
        {
            if (tapButtonEnable[i] && tapButtonImage[i] >= 0)
            {
                if (!isSelectButton)
                {
                    gl.glColor4f(wink_scale, wink_scale, wink_scale, wink_alpha);
                    GlHelper.drawImage(gl, tapButtonImage[i], tapButtonHit[i], tapButtonSrc[i]);
                }
                else
                {
                    int w = tapButtonHit[i].right - tapButtonHit[i].left;
                    int h = tapButtonHit[i].bottom - tapButtonHit[i].top;
                    if (selectButtonIndex == -1)
                    {
                        // While nothing is locked, buttons are drawn up to 20% larger and shrink
                        // back as the effect decays; for example, a 100 px wide button is drawn
                        // 120 px wide at effect 1.
                        w *= (1.0f + selectButtonEffect * 0.2f);
                        h *= (1.0f + selectButtonEffect * 0.2f);
                    }

                    // Keeps the enlarged image centered on the hit rectangle; for example, left
                    // 100, right 200 and w 120 give x = 90.
                    int x = (tapButtonHit[i].right + tapButtonHit[i].left - w) / 2;
                    int y = (tapButtonHit[i].bottom + tapButtonHit[i].top - h) / 2;

                    gl.glColor4f(wink_scale, wink_scale, wink_scale, wink_alpha);
                    GlHelper.drawImage(gl, tapButtonImage[i], x, y, tapButtonSrc[i].left, tapButtonSrc[i].top, w, h, tapButtonSrc[i].right - tapButtonSrc[i].left, tapButtonSrc[i].bottom - tapButtonSrc[i].top);

                    if (i == selectButtonIndex)
                    {
                        // The locked button gets an extra white copy that grows to 1.5× as the
                        // effect rises. It uses the same fading alpha, so it vanishes as the
                        // effect reaches 1.
                        w = (int) (w * (1.0f + selectButtonEffect * 0.5f));
                        h = (int) (h * (1.0f + selectButtonEffect * 0.5f));

                        x = (tapButtonHit[i].right + tapButtonHit[i].left - w) / 2;
                        y = (tapButtonHit[i].bottom + tapButtonHit[i].top - h) / 2;

                        gl.glColor4f(1.0f, 1.0f, 1.0f, wink_alpha);
                        GlHelper.drawImage(gl, tapButtonImage[i], x, y, tapButtonSrc[i].left, tapButtonSrc[i].top, w, h, tapButtonSrc[i].right - tapButtonSrc[i].left, tapButtonSrc[i].bottom - tapButtonSrc[i].top);
                    }
                }
            }
        }

    }
    //ボタンが押されているかの判定
    public boolean isKeep(int keyIndex)
    {
        // keyIndex is a bit mask, not a slot number; the result is true if any of its bits is
        // held.
        return ((keyState & keyIndex) != 0);
    }

    /**
     * True only on the first frame a bit is set; the next run() copies it into keyStateOld.
     */
    public boolean isPress(int keyIndex)
    {
        //前回とらべてて立ち上がったのみ
        return ((keyState & keyIndex & ~keyStateOld) != 0);
    }

    /**
     * True only on the frame a bit clears.
     */
    public boolean isRelease(int keyIndex)
    {
        //前回とらべてて落ちたときのみ
        return ((keyStateOld & keyIndex & ~keyState) != 0);
    }

    //タッチが押されているかの判定
    public boolean isTouch()
    {
        //前回とらべてて立ち上がったのみ
        return (isTouch && !isTouchOld);
    }

    //タッチが押されているかの判定
    public boolean isTouchKeep()
    {
        // Stays true from the first finger's ACTION_DOWN until the last finger's ACTION_UP, as
        // latched by run().
        return isTouch;
    }

    //タッチが押されているかの判定
    public boolean isTouchLeave()
    {
        //前回とらべてて落ちたときのみ
        return (!isTouch && isTouchOld);
    }

    /**
     * Follows only the first pointer, whichever pad or button it is on.
     */
    public int getTouchX()
    {
        return touchX;
    }

    public int getTouchY()
    {
        return touchY;
    }
    /**
     * Only stores the layout and texture; the pad stays inactive until setDirPadEnable(true).
     */
    public void setDirPad( int cx, int cy , int stroke, int width, int image)
    {
        dirPadCnterX = cx;
        dirPadCnterY = cy;
        dirPadStroke = stroke;
        dirPadWidth = width;
        slidePadImage = image;
    }

    public void setDirPadEnable( boolean enable)
    {
        dirPadEnable = enable;
    }

    /**
     * Updated only in run(), so it lags the latest move event by up to one frame.
     */
    public float getDirPadX()
    {
        return dirPadDirX;
    }

    public float getDirPadY()
    {
        return dirPadDirY;
    }
    public void setSlidePadEnable( boolean enable)
    {
        slidePadEnable = enable;
    }

    /**
     * Pixels moved during the last frame; 0 when no finger holds the slide pad.
     */
    public int getSlidePadX()
    {
        return slidePadGapX;
    }

    public int getSlidePadY()
    {
        return slidePadGapY;
    }

    public boolean isSlidPadTouch()
    {
        return slidePadTouch;
    }

    //サイズ指定ありのボタンセット
    public void setTapButtonEx( int index, int image, int x, int y, int w, int h,int srcx, int srcy, int srcw, int srch) {
        // Also enables the button. Edges count as inside in getTopButtonHit, so the hit area spans
        // w+1 by h+1 pixels.
        tapButtonHit[index].set(x, y, x + w, y + h);
        tapButtonSrc[index].set(srcx, srcy, srcx + srcw, srcy + srch);
        tapButtonImage[index] = image;
        tapButtonEnable[index] = true;
    }

    //ボタンの有効・無効
    public void setTapButtonEnable( int index, boolean enable) {
        tapButtonEnable[index] = enable;
    }

    //ボタン画像の差し替え
    public void setTapButtonImage( int index, int image,  int srcx, int srcy, int srcw, int srch ) {
        // Changes only the texture and source; the hit rectangle and the enabled state stay as
        // they were.
        tapButtonImage[index] = image;
        tapButtonSrc[index].set(srcx, srcy, srcx + srcw, srcy + srch);
    }

    /**
     * Reflects the state latched by the last run(), not the live event.
     */
    public boolean isTapButtonKeep( int index) {
        return tapButtonTap[index];
    }

    /**
     * True for exactly one run() after the press.
     */
    public boolean isTapButtonDown( int index) {
        return tapButtonTap[index] && !tapButtonTapOld[index];
    }

    public boolean isTapButtonUp( int index) {
        return !tapButtonTap[index] && tapButtonTapOld[index];
    }


    /**
     * Clears every button and both pads. It also turns select mode off, so draw() stops applying
     * the select fade and scaling.
     */
    public void allKeyDisable() {

        dirPadEnable = false;
        slidePadEnable = false;

        for (int i = 0; i < TAP_BUTTON_MAX; i++) {
            tapButtonEnable[i] = false;
            tapButtonCnt[i] = 0;
            tapButtonTap[i] = false;
            tapButtonTapOld[i] = false;
            tapButtonTapStac[i] = false;
            tapButtonId[i] = -1;
            tapButtonImage[i] = 0;
            tapButtonSelectEnable[i] = true; //選択できない・できるの指定
        }
        isSelectButton = false;
        selectButtonIndex = -1;
        selectButtonEffect = 1;
        selectButtonRes = null;

    }

    public boolean setKeyDown(int keycode)
    {
        return true;
    }

    public boolean setKeyUp(int keycode) {
        return true;
    }

    /**
     * A null callback turns select mode off. Setting the effect to 1 starts the fade-in and shrink
     * animation that draw() plays while nothing is locked.
     */
    public void setSelectButton(KeyTapResponse ktr) {
        isSelectButton= ( ktr != null );
        selectButtonIndex = -1;
        selectButtonEffect = 1;
        selectButtonRes = ktr;

    }

    public boolean isSelectButton( int index)
    {
        // The locked index is reported only once the effect has climbed back to 1, about ten
        // frames after the lock, so callers wait for the highlight animation to finish.
        if( selectButtonIndex != -1 && selectButtonEffect >= 1.0f )
            return selectButtonIndex == index;
        else
            return false;
    }

    public void setSelectButtonEnable( int index, boolean enable)
    {
        tapButtonSelectEnable[index] = enable;

    }

    /**
     * Passing -1 re-arms select mode so the next fresh tap can lock again.
     */
    public void setSelectButtonIndex( int index)
    {
        selectButtonIndex = index;
    }


    //マルチタッチ
    public void setMotonEvent(MotionEvent event){

        // 今回のタッチに関する情報を取得
        int action = event.getAction();
        // Without masking, getAction() matches ACTION_DOWN only for the first finger and ACTION_UP
        // only for the last, so these three branches track whether any finger is on the screen.
        int touchId = event.getPointerId(0);

        if(action == MotionEvent.ACTION_DOWN){
            isTouchStac = true;
            touchX = (int)event.getX() - gameScreenX;
            touchY = (int)event.getY() - gameScreenY;
        }else if(action == MotionEvent.ACTION_MOVE){
            // タッチ座標を更新
            touchX = (int) event.getX() - gameScreenX;
            touchY = (int) event.getY() - gameScreenY;
        }else if(action == MotionEvent.ACTION_UP){
            touchKeyStateStac = 0;
            isTouchStac = false;
        }

        int pointerCount = event.getPointerCount();
        // The roles and buttons keep the finger's ID; getX and getY take where the finger sits in
        // this event.
        int pointerIndex = 0;
        // With one pointer the index bits are zero, so index 0 and the first pointer's ID are
        // used.
        if (pointerCount > 1) {
            //マルチタッチ
            pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            touchId = event.getPointerId(pointerIndex);
        }

        action = action & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP sit exactly 5 above ACTION_DOWN and
            // ACTION_UP, so subtracting 5 maps a second finger's down and up onto them. The
            // branches below then treat first and extra fingers the same.
            action = action - MotionEvent.ACTION_POINTER_DOWN;
        }

        //指が２本までにする
        if (!(touchId >= 0 && touchId < MULTI_TOUCH_MAX))
            return;

        // Runs for the first finger's down and, after the remap above, for any extra finger's
        // down.
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int)event.getX(pointerIndex) - gameScreenX;
            int y = (int)event.getY(pointerIndex) - gameScreenY;

            // Overlapping buttons resolve to the lowest enabled index.
            int top = getTopButtonHit(x, y);

            // The same finger can press a button and also grab the direction pad or slide pad
            // below.
            if (top >= 0) {
                tapButtonTapStac[top] = true;
                tapButtonCnt[top] = TAP_CNT;
                tapButtonId[top] = touchId;
            }

            //方向キーのタップ判定を作る
            if (dirPadEnable) {
                // The touch area is a circle of radius 2×width around the pad center; for example,
                // width 60 accepts touches within 120 px.
                float dis = CommonHelper.getDistance(dirPadCnterX, dirPadCnterY, x, y);
                //タッチオフセット方向ここでわかる
                if (dis <= dirPadWidth * 2) {
                    dirPadIsTouch = true;
                    dirPadTochX = x;
                    dirPadTochY = y;
                    dirPadTochCenterX = x;
                    dirPadTochCenterY = y;
                    touchRole[touchId] = TOUCH_ROLE_DIRPAD; //これでこのタッチはパッドとして扱う
                    return;//方向キーとスライドパッドの両立はない
                }
            }

            //移動パッドのタップ判定を作る
            if (slidePadEnable) {
                //移動量をここで保管
                slidePadTouch = true;
                // Setting Old equal to the current position makes the first frame's gap zero.
                slidePadTouchXOld = x;
                slidePadTouchYOld = y;
                slidePadTouchX = x;
                slidePadTouchY = y;
                touchRole[touchId] = TOUCH_ROLE_SLIDEPAD; //これでこのタッチはパッドとして扱う
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            //全部移動チェック
            for (int i = 0; i < pointerCount; i++) {
                // A move event carries every finger, so each one is routed by its ID to the pad it
                // went down on.
                int idx = event.getPointerId(i);

                if (!(idx >= 0 && idx < MULTI_TOUCH_MAX))
                    continue;

                int x = (int)event.getX(i) - gameScreenX;
                int y = (int)event.getY(i) - gameScreenY;
                if (touchRole[idx] == TOUCH_ROLE_DIRPAD) {
                    dirPadTochX = x;
                    dirPadTochY = y;
                }
                if (touchRole[idx] == TOUCH_ROLE_SLIDEPAD) {
                    slidePadTouchX = x;
                    slidePadTouchY = y;
                }
            }


        } else if (action == MotionEvent.ACTION_UP) {

            //離れたIDのボタンを解放する
            // Only buttons held by the lifted finger are released, so a button held by the other
            // finger stays down.
            for (int idx =0; idx < TAP_BUTTON_MAX; idx++)
            {
                // Disabled buttons keep their holder ID, so they are not released here.
                if( tapButtonEnable[idx] == false )
                    continue;
                if( tapButtonId[idx] == touchId )
                {
                    tapButtonTapStac[idx] = false;
                    tapButtonId[idx] = -1;
                }
            }

            // Reading the role before clearing it releases only the pad this finger was driving.
            if (touchRole[touchId] == TOUCH_ROLE_DIRPAD) {
                dirPadIsTouch = false;
            }

            if (touchRole[touchId] == TOUCH_ROLE_SLIDEPAD) {
                slidePadTouch= false;
            }

            //役割をリリースする
            touchRole[touchId] = TOUCH_ROLE_NONE;
        }
    }

    /**
     * Scans in index order and returns the first enabled button whose rectangle contains the
     * point, edges included, or -1 when none does.
     */
    public int getTopButtonHit(int x, int y) {
        //タッチ判定
        for (int i = 0; i < TAP_BUTTON_MAX; i++) {
            if( tapButtonEnable[i] == false )
                continue;

            if(  (x < tapButtonHit[i].left) || (x > tapButtonHit[i].right) || (y < tapButtonHit[i].top) || (y > tapButtonHit[i].bottom))
                continue;

            return i;
        }
        return -1; //なかった
    }

    public void setScreenPos( int x, int y )
    {
        // Applies from the next motion event on; positions stored earlier keep the old offset.
        gameScreenX = x;
        gameScreenY = y;

    }

}
