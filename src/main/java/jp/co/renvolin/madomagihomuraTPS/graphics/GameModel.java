/*
 * Triangle-list meshes are kept as one set of direct float buffers per material, holding
 * positions, UVs and optional RGBA colors, and are drawn with the fixed-function array pointers. A
 * mesh is built either by hand, as one material given raw arrays, or by reading a binary resource.
 * draw binds each material's texture through GlHelper and issues one triangle draw per material.
 * delete drops the buffers, after which create must run again before any draw.
 */
package jp.co.renvolin.madomagihomuraTPS.graphics;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.system.ByteReader;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

/**
 *   ゲーム用3Dモデルデータの管理
 **/
public class GameModel {

	// マテリアル数
	protected int materialNum;

	// 頂点データ
	protected FloatBuffer[] vertexBuff;

	// UV
	protected FloatBuffer[] uvBuff;

	// 頂点カラー
	protected FloatBuffer[] colorBuff;

	// カウント
	protected int[] vertexCount;

	// テクスチャのインデックス
	protected int textureIndex[];

	/**
	 *   手動で頂点データ作成 矩形の時に
	 **/
	public void create(float[] vertex, float[] uv, int tex, int cnt) {

		// 画像１枚
		materialNum = 1;
		// The hand-built overloads always make exactly one material, so setTexture(int) covers the
		// whole mesh.
		vertexBuff = new FloatBuffer[materialNum];
		uvBuff = new FloatBuffer[materialNum];
		vertexCount = new int[materialNum];
		textureIndex = new int[materialNum];

		// セット
		vertexBuff[0] = CommonHelper.setFloatBuffer(vertex);
		uvBuff[0] = CommonHelper.setFloatBuffer(uv);
		// With no color buffer, draw disables the color array and the current GL color applies
		// instead.
		colorBuff = null;
		textureIndex[0] = tex;
		vertexCount[0] = cnt;
	}

	/**
	 *   手動で頂点データ作成 カラー付き
	 **/
	public void create(float[] vertex, float[] uv, float[] col, int tex, int cnt) {

		// 画像１枚
		materialNum = 1;
		vertexBuff = new FloatBuffer[materialNum];
		uvBuff = new FloatBuffer[materialNum];
		colorBuff = new FloatBuffer[materialNum];
		vertexCount = new int[materialNum];
		textureIndex = new int[materialNum];

		// セット
		vertexBuff[0] = CommonHelper.setFloatBuffer(vertex);
		uvBuff[0] = CommonHelper.setFloatBuffer(uv);
		colorBuff[0] = CommonHelper.setFloatBuffer(col);
		textureIndex[0] = tex;
		vertexCount[0] = cnt;
	}

	/**
	 *   ファイルから読み込み
	 **/
	public void create(String name) {
		
		// Any exception, such as a truncated file, is only logged, which leaves the arrays
		// partially filled.
		try {

		ByteReader br;
		
		CommonHelper.log("GameModel::create() " + name);
		br = new ByteReader(CommonHelper.resourceToByte(name));

		// ----------------------------------------------------------------

		// マテリアル数
		materialNum = br.readInt();
		CommonHelper.log("　　MaterialNum " + materialNum);

		vertexBuff = new FloatBuffer[materialNum];
		uvBuff = new FloatBuffer[materialNum];
		colorBuff = new FloatBuffer[materialNum];
		float[][] vertex = new float[materialNum][];
 		float[][] uv = new float[materialNum][];
		float[][] color = new float[materialNum][];
		vertexCount = new int[materialNum];
		textureIndex = new int[materialNum];

		for(int i = 0; i < materialNum; i++) {
			// Texture names are read only to move the reader forward and to log them. textureIndex
			// keeps Java's default 0 until setTexture assigns it.
			int texNameNum = br.readInt();
			String texName = br.readString(texNameNum);
			CommonHelper.log("　　Texture " + i + "  " + texName);
		}

		// ----------------------------------------------------------------

		// 頂点データ
		for(int i = 0; i < materialNum; i++) {

			// 頂点数
			vertexCount[i] = br.readInt();

			// A material with 6 vertices reads 18 position floats, 12 UV floats and 24 color
			// floats, in that order.
			int vSize = vertexCount[i] * 3;
			int uvSize = vertexCount[i] * 2;
			int cSize = vertexCount[i] * 4;

			vertex[i] = new float[vSize];
			uv[i] = new float[uvSize];
			color[i] = new float[cSize];

			// 頂点
			for(int j = 0; j < vSize; j++) {
				vertex[i][j] = br.readFloat();

				// Positions from the file are scaled to a tenth, so 25.0 becomes 2.5.
				vertex[i][j] *= 0.1f;
			}

			// UV
			for(int j = 0; j < uvSize; j++) {
				uv[i][j] = br.readFloat();
			}

			// Color
			for(int j = 0; j < cSize; j++) {
				color[i][j] = br.readFloat();
			}

			// バッファー作成
			vertexBuff[i] = CommonHelper.setFloatBuffer(vertex[i]);
			uvBuff[i] = CommonHelper.setFloatBuffer(uv[i]);
			colorBuff[i] = CommonHelper.setFloatBuffer(color[i]);

			CommonHelper.log("　　Material " + i + "  cnt " + vertexCount[i]);
		}

		br.close();
		}catch(Exception e) {CommonHelper.log("GameModel::create() error " + e.toString());}
	}
	
	/**
	 *   消去
	 **/
	public void delete() {

		// This walks materialNum entries, so it relies on the arrays that create built.
		for(int i = 0; i < materialNum; i++) {
			((Buffer) vertexBuff[i]).clear();
			((Buffer) uvBuff[i]).clear();
			// カラー無しで作成された場合はcolorBuffがnull
			if(colorBuff != null) {
				((Buffer) colorBuff[i]).clear();
				colorBuff[i] = null;
			}
			vertexBuff[i] = null;
			uvBuff[i] = null;
		}

		vertexBuff = null;
		uvBuff = null;
		colorBuff = null;

		vertexCount = null;
		textureIndex = null;
	}

	/**
	 *   テクスチャーのセット
	 **/
	public void setTexture(int tex) {
		textureIndex[0] = tex;
	}

	public void setTexture(int index, int tex) {
		textureIndex[index] = tex;
	}

	/**
	 *   描画 初期設定後OK
	 **/
	public void draw(GL10 gl) {

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 頂点カラー対応
		if(colorBuff != null) gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		else gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		// マテリアル別描画
		for(int i = 0; i < materialNum; i++) {

			// Each material binds its own texture, and GL_MODULATE multiplies the texel by the
			// vertex or current color.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GlHelper.getTextureNo(textureIndex[i]));

			// テクスチャ上の色と頂点カラーで乗算
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

			// These pointers match the strides used when building: 3 floats per position, 2 per UV
			// and 4 per color.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuff[i]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuff[i]);
			if(colorBuff != null) gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff[i]);

			// テクスチャ付きカラー
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount[i]);
		}
	}

	/**
	 *   白描画
	 **/
	public void drawColor(GL10 gl) {

		// The texture and the color array are turned off, so the mesh takes the current GL color;
		// the next draw turns texturing back on.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuff[0]);
		// Only material 0 is drawn, without UVs.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount[0]);
	}
}
