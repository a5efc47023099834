/*
 * Adds writing to ByteReader: create allocates a zero-filled buffer and resets the cursor, and the
 * write methods store little-endian values at the cursor in the layout that readShort and readInt
 * expect. Calling setPoint(0) lets written data be read back. getData hands out the internal array
 * itself.
 */
package jp.co.renvolin.madomagihomuraTPS.system;

public class ByteReaderWriter extends ByteReader {

	public ByteReaderWriter(){ super(); }
	public ByteReaderWriter( final int size ){
		super();
		create( size );
	}
	
	public byte[] getData(){ return data; }
	
	public void create( final int size ){
		data = new byte[size];
		point = 0;
	}
	
	public void writeByte( final byte val ){
		data[point] = val;
		point++;
	}
	
	public void writeShort( final short val ){
		// Low byte at point, high byte at point+1: 0x1234 is stored as 34 12.
		data[point+1] = (byte)( (val>>8)&0xff );
		data[point+0] = (byte)( val&0xff );
		point+=2;
	}
	
	public void writeInt( final int val ){
		data[point+3] = (byte)( (val>>24)&0xff );
		data[point+2] = (byte)( (val>>16)&0xff );
		data[point+1] = (byte)( (val>>8)&0xff );
		data[point+0] = (byte)( val&0xff ); 
		point+=4;
	}

}
