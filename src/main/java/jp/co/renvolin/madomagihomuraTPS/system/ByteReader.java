/*
 * Reads values one after another from a byte array, with point as the cursor; each read returns a
 * value and moves the cursor past the bytes it used. Multi-byte values are little-endian. No
 * bounds checks are made, so a read past the end throws ArrayIndexOutOfBoundsException, and any
 * read after init or close throws NullPointerException because data is null. ByteReaderWriter
 * extends this class and shares data and point.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

public class ByteReader {
	
	protected byte[] data;	//ファイルデータ
	protected int point;

	protected ByteReader(){ data=null; point=0; }
	public ByteReader( final byte[] _data ){
		data = _data;
		point=0;
	}
	
	public void init(){ data=null; point=0; }
	
	public void close(){
		data=null; point=0;
		System.gc();
	}
	public boolean isDataEnable(){ return (data!=null); }
	/**
	 * Throws NullPointerException when data is null, as it is after init or close.
	 */
	public int getSize(){ return data.length; }
	public int getPoint(){ return point; }
	public void setPoint( final int p ){ point = p; }
	public void addPoint( final int p ){ point +=p; }
	
	public byte readByte(){
		byte ret = data[point];
		point++;
		return ret;
	}
	
	public byte[] readBytes( final int len ){
		byte[] ret = new byte[len];
		System.arraycopy( data, point, ret, 0, len );
		point +=len;
		return ret;
	}
	
	public short readShort(){
		// Low byte comes first: bytes 0x34, 0x12 give 0x1234. Masking each byte with 0xff stops
		// its sign from spreading into the higher bits.
		short ret = (short)( (data[point]&0xff) | (data[point+1]&0xff)<<8 );
		point += 2;
		return ret;
	}
	
	public int readInt(){
		// Same little-endian order over four bytes: 01 00 00 00 gives 1.
		int ret = (data[point]&0xff) | (data[point+1]&0xff)<<8 | (data[point+2]&0xff)<<16 | (data[point+3]&0xff)<<24;
		point += 4;
		return ret;
	}
	
	public float readFloat(){
		// Treats the four bytes as IEEE 754 bits, so bytes 00 00 80 3F give 1.0f.
		return Float.intBitsToFloat( readInt() );
	}

	public String readString( final int size ){
		String ret;
		try {
			// Decodes size bytes as Shift_JIS. On any exception the cursor still moves by size, so
			// later reads stay aligned, and "" is returned.
			ret = new String(data, point, size, "SJIS");
			point += size;			
		} catch (Exception e) {
			point += size;
			ret = "";
		}
		return ret;
	}
	
	public short readByteUnsigned(){
		byte b = data[point];
		point++;
		// The result is in the range 0..255. For example, byte -1 gives 255.
		return (short)( b&0xff );
	}

}
