package com.example.sonixvideostream;

/**
 * Static packet state shared by all callers; the pair setters, setThrottle, reset and buildPacket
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
	public static int lightMode=0;
	public static int resetFlag=0;
	/**
	 * Holds 0..3; every other tail field is 0 or 1.
	 */
	public static int speedLevel=0;//two bits
	public static int noHeadMode=0;
	public static int rollMode=0;
	public static int goBack=0;
	public static int lockHeight=0;

	private static int throttle=0;
	public static float gravityRefX=100;
	public static float gravityRefY=100;
	public static int heightUp;
	public static int heightDown;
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
		lightMode=0;
		resetFlag=0;
		speedLevel=0;
		noHeadMode=0;
		rollMode=0;
		goBack=0;
		lockHeight=0;
		gravityRefX=100;
		gravityRefY=100;
		pitchDirection=pitchValue=trim3Direction=trim3Value=rollDirection=rollValue=trim1Direction=trim1Value=yawDirection=yawValue=trim2Direction=trim2Value=0;
		throttle=0;
		heightUp=0;
		heightDown=0;
		}
	}

	public static byte[] buildPacket(){
		synchronized(lock){
			// Format 0 holds 2 head bytes, 6 pairs, throttle, tail, checksum and trailer, which is 12
			// bytes; format 1 adds one payload byte and four zero bytes, which is 17.
			byte[] rawPacket=(format==0)?new byte[12]:new byte[17];
			//head
			int idx=0;
			rawPacket[idx++]=(format==0)?(byte)69:(byte)70;
			rawPacket[idx++]=(byte)0x66;
			rawPacket[idx++]=encodePair(pitchDirection,pitchValue);
			rawPacket[idx++]=encodePair(trim3Direction,trim3Value);
			rawPacket[idx++]=encodePair(rollDirection,rollValue);
			rawPacket[idx++]=encodePair(trim1Direction,trim1Value);
			rawPacket[idx++]=encodePair(yawDirection,yawValue);
			rawPacket[idx++]=encodePair(trim2Direction,trim2Value);
			rawPacket[idx++]=binaryToByte(toPaddedBinary(throttle, 8));
			rawPacket[idx++]=encodeTail();
			if(format!=0)rawPacket[idx++]=encodeTriple(0,heightUp,heightDown);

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
			rawPacket[idx]=(byte)0x99;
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
		sb.append(lightMode).append(resetFlag).append(toPaddedBinary(speedLevel,2)).append(noHeadMode).append(rollMode).append(goBack).append(lockHeight);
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
	private static byte encodePair(int direction,int value){
		// For example (1, 5) gives "10000101", which is 0x85. The value must fit in 7 bits and the
		// direction must be 0 or 1.
		String s2=""+direction+toPaddedBinary(value, 7);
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

	private static int pitchDirection=0;
	private static int pitchValue=0;
	private static int trim3Direction=0;
	private static int trim3Value=0;
	private static int rollDirection=0;
	private static int rollValue=0;
	private static int trim1Direction=0;
	private static int trim1Value=0;
	private static int yawDirection=0;
	private static int yawValue=0;
	private static int trim2Direction=0;
	private static int trim2Value=0;

	public static void setPitch(int direction,int value){
		synchronized(lock){
			pitchDirection=direction;
			pitchValue=value;
		}
	}

	public static void setTrim3(int direction,int value){
		synchronized(lock){
			trim3Direction=direction;
			trim3Value=value;
		}
	}

	public static void setRoll(int direction,int value){
		synchronized(lock){
			rollDirection=direction;
			rollValue=value;
		}
	}

	public static void setTrim1(int direction,int value){
		synchronized(lock){
			trim1Direction=direction;
			trim1Value=value;
		}
	}

	public static void setYaw(int direction,int value){
		synchronized(lock){
			yawDirection=direction;
			yawValue=value;
		}
	}

	public static void setTrim2(int direction,int value){
		synchronized(lock){
			trim2Direction=direction;
			trim2Value=value;
		}
	}

	public static void setThrottle(int value){
		synchronized(lock){
			throttle=value;
		}
	}

	public static int getThrottle(){
		synchronized(lock){
			return throttle;
		}
	}
}
