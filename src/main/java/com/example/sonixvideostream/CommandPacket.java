package com.example.sonixvideostream;

/**
 * Static packet state shared by all callers; the pair setters, setLevel, reset and buildPacket
 * hold the same lock.
 */
public class CommandPacket {
	//cmdbyte0
	public static int format=1;//0: 12-byte packet; 1: 17-byte packet
	// cmdbyte1
	// cmdbyte2

	//cmdbyte3
	public static int slotB=0;
	//cmdbyte4
	public static int slotC=0;
	//cmdbyte5
	public static int slotD=0;
	//cmdbyte6
	public static int slotE=0;
	//bits packed into the tail byte
	public static int tailF=0;
	public static int tailG=0;
	/**
	 * Holds 0..3; every other tail field is 0 or 1.
	 */
	public static int tailH=0;//two bits
	public static int tailI=0;
	public static int tailJ=0;
	public static int tailK=0;
	public static int tailL=0;

	private static int level=0;
	public static float scaleX=100;
	public static float scaleY=100;
	public static int payloadX;
	public static int payloadY;
	// screen settings shared by the screens; reset() leaves them alone
	public static int handModel=0;
	public static int language=0;
	public static int controlMode=0;
	public static int flipMode=0;
	private final static Object lock=new Object();

	/**
	 * Leaves format, slotB and slotC as they are.
	 */
	public static void reset(){
		synchronized(lock){
		slotD=0;
		slotE=0;
		tailF=0;
		tailG=0;
		tailH=0;
		tailI=0;
		tailJ=0;
		tailK=0;
		tailL=0;
		scaleX=100;
		scaleY=100;
		pairAFirst=pairASecond=pairBFirst=pairBSecond=pairCFirst=pairCSecond=pairDFirst=pairDSecond=pairEFirst=pairESecond=pairFFirst=pairFSecond=0;
		level=0;
		payloadX=0;
		payloadY=0;
		}
	}

	public static byte[] buildPacket(){
		synchronized(lock){
			// Format 0 holds 2 head bytes, 6 pairs, level, tail, checksum and trailer, which is 12
			// bytes; format 1 adds one payload byte and four zero bytes, which is 17.
			byte[] rawPacket=(format==0)?new byte[12]:new byte[17];
			//head
			int idx=0;
			rawPacket[idx++]=(format==0)?(byte)69:(byte)70;
			rawPacket[idx++]=(format==0)?(byte)0x66:(byte)0x66;
			rawPacket[idx++]=encodePair(pairAFirst,pairASecond);
			rawPacket[idx++]=encodePair(pairBFirst,pairBSecond);
			rawPacket[idx++]=encodePair(pairCFirst,pairCSecond);
			rawPacket[idx++]=encodePair(pairDFirst,pairDSecond);
			rawPacket[idx++]=encodePair(pairEFirst,pairESecond);
			rawPacket[idx++]=encodePair(pairFFirst,pairFSecond);
			rawPacket[idx++]=binaryToByte(toPaddedBinary(level, 8));
			rawPacket[idx++]=encodeTail();
			if(format!=0)rawPacket[idx++]=encodeTriple(0,payloadX,payloadY);

			byte crc=0;
			if(format!=0){
				rawPacket[idx++]=0;
				rawPacket[idx++]=0;
				rawPacket[idx++]=0;
				rawPacket[idx++]=0;
			}
			// Sums every byte after the two head bytes and wraps modulo 256, so the sum includes
			// the zero bytes but not the head.
			for(int j=2;j<idx;j++)crc+=rawPacket[j];//checksum
			rawPacket[idx++]=crc;
			rawPacket[idx]=(format==0)?(byte)0x99:(byte)0x99;//0x99
			return rawPacket;
		}
	}

	/**
	 * Bit order from high to low is F, G, H (two bits), I, J, K, L. Each field is written as
	 * decimal digits, so a value above 1 (above 3 for H) breaks the layout. For example F=1 and
	 * H=2 give "10100000", which is 0xA0.
	 */
	public static byte encodeTail(){
		StringBuffer sb=new StringBuffer("");
		sb.append(tailF).append(tailG).append(toPaddedBinary(tailH,2)).append(tailI).append(tailJ).append(tailK).append(tailL);
		return binaryToByte(sb.toString());
	}

	// 6-bit value followed by two single bits
	private static byte encodeTriple(int val1,int val2,int val3){
		// Top six bits are val1, then val2 and val3. buildPacket passes 0, so only the two low
		// bits are used.
		String s2=toPaddedBinary(val1, 6)+val2+val3;
		return binaryToByte(s2);
	}

	// one leading bit followed by a 7-bit value
	private static byte encodePair(int val1,int val2){
		// For example (1, 5) gives "10000101", which is 0x85. The value must fit in 7 bits and the
		// first bit must be 0 or 1.
		String s2=""+val1+toPaddedBinary(val2, 7);
		return binaryToByte(s2);
	}

	private static byte binaryToByte(String line){
		byte value=0;
		// The compound assignment narrows back to byte, so a leading 1 gives a negative byte with
		// the same bits. For example "10000000" gives -128.
		for(int i=line.length()-1,pow=0;i>=0;i--,pow++)value+=(Byte.parseByte(""+line.charAt(i))*Math.pow(2, pow));
		return value;
	}

	private static String toPaddedBinary(int val,int maxPlaces){
		String src=Integer.toBinaryString(val);
		StringBuffer sb=new StringBuffer("");
		// Pads but never truncates. A value wider than maxPlaces gives a longer string, so callers
		// must keep values in range.
		for(int i=0,iLen=maxPlaces-src.getBytes().length;i<iLen;i++)sb.append("0");
		sb.append(src);
		return sb.toString();
	}

	private static int pairAFirst=0;
	private static int pairASecond=0;
	private static int pairBFirst=0;
	private static int pairBSecond=0;
	private static int pairCFirst=0;
	private static int pairCSecond=0;
	private static int pairDFirst=0;
	private static int pairDSecond=0;
	private static int pairEFirst=0;
	private static int pairESecond=0;
	private static int pairFFirst=0;
	private static int pairFSecond=0;

	public static void setPairA(int firstBit,int value){
		synchronized(lock){
			pairAFirst=firstBit;
			pairASecond=value;
		}
	}

	public static void setPairB(int firstBit,int value){
		synchronized(lock){
			pairBFirst=firstBit;
			pairBSecond=value;
		}
	}

	public static void setPairC(int firstBit,int value){
		synchronized(lock){
			pairCFirst=firstBit;
			pairCSecond=value;
		}
	}

	public static void setPairD(int firstBit,int value){
		synchronized(lock){
			pairDFirst=firstBit;
			pairDSecond=value;
		}
	}

	public static void setPairE(int firstBit,int value){
		synchronized(lock){
			pairEFirst=firstBit;
			pairESecond=value;
		}
	}

	public static void setPairF(int firstBit,int value){
		synchronized(lock){
			pairFFirst=firstBit;
			pairFSecond=value;
		}
	}

	public static void setLevel(int speed){
		synchronized(lock){
			level=speed;
		}
	}

	public static int getLevel(){
		synchronized(lock){
			return level;
		}
	}
}
