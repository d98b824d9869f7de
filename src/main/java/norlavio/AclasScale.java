/*
 * Drives a weighing scale over a serial port, using a background thread that polls the port about
 * every 30 ms. At first the thread keeps sending an ID request until parseId accepts a reply or
 * gives up. After that it normally calls GetWeight, which collects a frame bounded by 0x01 0x02
 * and 0x03 0x04, verifies an XOR check byte and reports a St_Data to the listener. getTareValue
 * sets bFlagCmd, which makes GetWeight stop and sends later input to parseData until a full reply
 * arrives or the read budget runs out. GetWeight and every write command first pass
 * CheckAclasFlag, an echo handshake.
 */
package norlavio;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adds the scale protocol on top of SerialPort and keeps both streams until close() sets them to
 * null. State is shared between caller threads and the read thread through plain fields; only
 * m_bFlagRun is volatile.
 */
public class AclasScale extends SerialPort {
    static private final String tag = "AclasArmPosDBGScaleSdk";
    private InputStream scale_InputStream;
    protected OutputStream scale_OutputStream;

    private final byte[] TareBuf = {(byte) 0xFE};//去皮指令
    private final byte[] ZeroBuf = {(byte) 0xFD};//清零指令

    /**
     * CheckAclasFun sends this and expects it echoed back; charAclasScr goes through the same
     * check, and both must pass.
     */
    private final byte[] charAclas     = {'A', 'C', 'L', 'A', 'S' };
    private final byte[] charAclasScr  = {3, 5, 1, 4, 0x0c, 4, 3, 4, 1, 4 };

    /**
     * Once true, CheckAclasFlag skips the handshake for the rest of this object's life.
     */
    private boolean bFlagAclas = false;
    /**
     * Grace counter: while the handshake keeps failing, CheckAclasFlag still returns true as long
     * as this is above zero. It counts down only when a listener is set.
     */
    private int iCanReadCnt = 20;
    private boolean bFlagExtent = false;
    /**
     * Number of frame bytes GetWeight gathers before it stops reading. It starts at 30 and is
     * raised once, to iIdLen + 19, when the first extended frame with a 0x13 terminator is seen;
     * for example, iIdLen 9 gives 28.
     */
    private int iWholeLen = 30;
    /**
     * Only the autoupload type goes through GetWeight's frame parser; for the other two types
     * GetWeight reads nothing and returns null.
     */
    private ACLAS_SCALE_PROTOCOL_TYPE scale_type=ACLAS_SCALE_PROTOCOL_TYPE.scale_protocol_autoupload;

    public enum ACLAS_SCALE_PROTOCOL_TYPE {//协议类型
        scale_protocol_angel,//angel
        scale_protocol_ftp,//ftp
        scale_protocol_autoupload//autoupload
    }

    public class St_Key
    {
        /**
         * -1 together with an empty name means the frame carried no key code, or a code outside
         * stKeys.
         */
        public int m_iValue=-1;
        public String m_strKey="";
    }
    /**
     * One decoded reading, built fresh in GetWeight for each valid frame and handed to
     * OnDataReceive.
     */
    public class St_Data
    {
        public String m_strId="";
        public int m_iStatus=0;
        public float m_fWeight=0;
        public String m_strUnit="KG";
        public boolean m_bDestroy=false;
        public double m_fPrice=0.00;
        public double m_fTotal=0.00;
        public St_Key m_stKey=new St_Key();
        public boolean m_bNegative=false;
        public boolean m_bTare=false;
        /**
         * Set when bit 0x40 of the extended flag byte is clear; the other flags are true when
         * their bits are set.
         */
        public boolean m_bNormal=false;
        public boolean m_bZero=false;
    }

    /**
     * Codes passed to OnError. NODATARECEIVE and CODENEEDUPDATE come from a failed handshake,
     * chosen by whether any data arrived. STREAMERROR comes from an IOException, and DISCONNECT
     * from repeated null weight reads.
     */
    public static final int NODATARECEIVE=-2;
    public static final int CODENEEDUPDATE=-1;
    public static final int STREAMERROR=-3;
    public static final int DISCONNECT=-4;


    private AclasScaleListener listener=null;
    private boolean bFlagNoticed=false;

    /**
     * Makes DISCONNECT fire once; it is cleared again only when a frame passes its check byte.
     */
    private boolean bFlagDisconnect=false;
    /**
     * Counts null results from GetWeight that get past the handshake; a frame with a valid check
     * byte resets it to 0.
     */
    private int iCntNullSerial=0;

    /**
     * Command mode: GetWeight aborts its loop and the read thread hands input to parseData
     * instead. It is cleared by parseData when a reply is complete, or by readData when the read
     * budget runs out.
     */
    boolean bFlagCmd=false;

    /**
     * Key names indexed by the 7-bit key code from an extended frame; valid indexes are 0 to 69.
     */
    private final String[] stKeys={
             "KEY_Num0" //  0
            ,"KEY_Num1" //  1
            ,"KEY_Num2" //  2
            ,"KEY_Num3" //  3
            ,"KEY_Num4" //  4
            ,"KEY_Num5" //  5
            ,"KEY_Num6" //  6
            ,"KEY_Num7" //  7
            ,"KEY_Num8" //  8
            ,"KEY_Num9" //  9
            ,"KEY_Num00"//  10
            ,"KEY_Dot" //  11
            ,"KEY_Add" //  12
            ,"KEY_Change" //  13
            ,"KEY_M_Add" //  14
            ,"KEY_MC" //  15
            ,"KEY_PLU" //  16
            ,"KEY_OnOff" //  17
            ,"KEY_PLUEntry" //  18
            ,"KEY_PriceLock" //  19
            ,"KEY_SUB" //  20
            ,"KEY_Tare" //  21
            ,"KEY_Zero" //  22
            ,"KEY_Clear" //  23
            ,"KEY_BATV" //  24
            ,"KEY_M0_To_M5" //  25
            ,"KEY_PLUSET" //  26
            ,"KEY_PLU01" //  27
            ,"KEY_PLU02" //  28
            ,"KEY_PLU03" //  29
            ,"KEY_PLU04" //  30
            ,"KEY_PLU05" //  31
            ,"KEY_PLU06" //  32
            ,"KEY_PLU07" //  33
            ,"KEY_PLU08" //  34
            ,"KEY_PLU09" //  35
            ,"KEY_PLU10" //  36
            ,"KEY_PLU11" //  37
            ,"KEY_PLU12" //  38
            ,"KEY_PLU13" //  39
            ,"KEY_PLU14" //  40
            ,"KEY_PLU15" //  41
            ,"KEY_PLU16" //  42
            ,"KEY_PLU17" //  43
            ,"KEY_PLU18" //  44
            ,"KEY_PLU19" //  45
            ,"KEY_PLU20" //  46
            ,"KEY_PLU21" //  47
            ,"KEY_PLU22" //  48
            ,"KEY_PLU23" //  49
            ,"KEY_PLU24" //  50
            ,"KEY_PLU25" //  51
            ,"KEY_PLU26" //  52
            ,"KEY_PLU27" //  53
            ,"KEY_PLU28" //  54
            ,"KEY_PLU29" //  55
            ,"KEY_PLU30" //  56
            ,"KEY_PLU31" //  57
            ,"KEY_PLU32" //  58
            ,"KEY_PLU33" //  59
            ,"KEY_PLU34" //  60
            ,"KEY_PLU35" //  61
            ,"KEY_PLU36" //  62
            ,"KEY_PLU37" //  63
            ,"KEY_PLU38" //  64
            ,"KEY_PLU39" //  65
            ,"KEY_PLU40" //  66
            ,"KEY_PLU41" //  67
            ,"KEY_PLU42" //  68
            ,"KEY_PLU43" //  69
    };

    /**
     * Opens the port with the given settings and caches both streams; with no listener set, errors
     * and readings go unreported until setAclasScaleListener is called.
     */
    public AclasScale(File device, int baudrate, int flags, ACLAS_SCALE_PROTOCOL_TYPE _scale_type)  throws SecurityException, IOException {
        super(device, baudrate, flags);
        scale_InputStream=super.getInputStream();
        scale_OutputStream=super.getOutputStream();
    }

    public AclasScale(File device, int baudrate, AclasScaleListener listener) throws SecurityException, IOException {
        // Opens the port at a fixed 9600 baud with flags 0.
        super(device, 9600, 0);
        scale_InputStream=super.getInputStream();
        scale_OutputStream=super.getOutputStream();
        this.listener=listener;
        switch (iWholeLen)
        {
            case 0:
                iWholeLen=14;
                bFlagAclas=true;
                break;
            case 1:
                iWholeLen=30;
                bFlagAclas=true;
                break;
        }
    }

    /**
     * 根据前缀查找available的串口list
     * @return 返回串口list
     */
    static public List<String> getAvailableUartList(){
        List<String> list = new ArrayList<String>() ;
        File dev = new File("/dev");
        if(dev.isDirectory()){
            // File.list() returns null when the directory can't be read, so the null check leaves
            // the list empty instead of throwing.
            String[] dev_ttys = dev.list() ;
            if(dev_ttys != null){
                if(dev_ttys.length > 0){
                    for(String name : dev_ttys){
                        // Only matching entries are kept, and each is stored as a full /dev path,
                        // for example "/dev/ttyS1".
                        if(name.startsWith("ttyS") || name.startsWith("ttyMFD") || name.startsWith("ttyUSB") || name.startsWith("ttyHSL"))//various chips have various name
                            list.add("/dev/"+name) ;
                    }
                }
            }
        }
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);//sort ascending, ignoring case
        return list ;
    }

    public void setAclasScaleListener(AclasScaleListener listener)
    {
        // May be called at any time; the read thread picks up the new listener on its next
        // callback because it reads the field each time.
        this.listener=listener;
    }

    @Override
    public void close() {
        // Streams are cleared after closing. readData and GetWeight check for null, and the write
        // commands return early on null.
        super.close();
        scale_InputStream=null;
        scale_OutputStream=null;
    }

    private int iCnt=0;

    /**
     * Collects one frame and returns its payload bytes (status, sign, ASCII weight), the "Weight
     * Error" text, or null. As a side effect it sends a St_Data to the listener and counts null
     * results toward DISCONNECT.
     */
    public byte[] GetWeight() {
        // With the handshake still failing but grace left, reading goes ahead; once the grace is
        // spent, each failing call returns null here without counting toward DISCONNECT.
        if(!CheckAclasFlag())
        {
            Log.e(tag,"CheckAclasFlag error");
            return null;
        }

        byte[] frame=new byte[100];
        byte[] ret = null;
        int iTotal=0;
        boolean bFlagStart=false;

        if(scale_type==ACLAS_SCALE_PROTOCOL_TYPE.scale_protocol_angel||scale_type==ACLAS_SCALE_PROTOCOL_TYPE.scale_protocol_ftp)
        {

        }
        else {

            try {

                // Caps the collected bytes at 100, the size of frame; a read that would go past
                // this ends collection, and the bytes from that read are dropped.
                int iLen=100;
                int iStart=-1;
                byte[] ctmp = new byte[iLen];
                while (true) {
                    int len = 0;
                    // iCnt is a field, so the 1000-iteration budget, at roughly 10 ms per pass,
                    // carries across calls until a loop ends. bFlagCmd aborts at once so a pending
                    // command reply is not consumed here as weight data; so does a closed port.
                    if (iCnt++ >= 1000||bFlagCmd||scale_InputStream==null) {
                        break;
                    }

                    len = scale_InputStream.available();
                    if (len > 0) {
                        int iSize = scale_InputStream.read(ctmp);
                        Log.d(tag, "GetWeight 1 size " + iSize+" iTotal:"+iTotal+" readData:"+bytesToHexString(ctmp,iSize));
                        if((iTotal+iSize)>iLen)
                        {
                            break;
                        }
                        // The header is searched for only until it is found. The loop does not
                        // break, so the last 0x01 0x02 pair in a chunk wins; for example, in 01 02
                        // 53 01 02 the start is 3.
                        if (iStart==-1&&iSize>1){
                            for (int i=0;i<(iSize-1);i++) {
                                if (ctmp[i] == 0x01 && ctmp[i + 1] == 0x02) {
                                    bFlagStart = true;
                                    iStart = i;
                                }
                            }
                        }
                        // Only the chunk that held the header is copied from iStart; every later
                        // chunk is appended whole.
                        if(iStart!=-1){
                            int iStarti=0;
                            if(bFlagStart) {
                                iStarti=iStart;
                                bFlagStart = false;
                            }
                            for (int i = iStarti; i <iSize; i++) {
                                frame[iTotal] = ctmp[i];
                                iTotal++;
                            }
                        }

                    }
                    if(iTotal>=iWholeLen){
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resets the pass budget so the next call gets a fresh 1000 passes.
                iCnt=0;
                int iHeadPos=0;
                // Frames of 12 bytes or fewer are dropped without parsing and end up as a null
                // result.
                if (iTotal > 0&& iTotal > 12) {
                    byte bcc;
                    int i=0;
                    boolean bFlagEnd=false;
                    // A header is either 01 02 53, or any position whose byte two ahead is 0x55 or
                    // 0x46. The latest header before the end marker wins, and i stops on the first
                    // 03 04 seen after a header.
                    for ( i = 0; i + 1 < iTotal; i++) {
                        if(i + 2 < iTotal && frame[i] == 0x01 && frame[i + 1] == 0x02 && frame[i + 2] == 0x53) {
                            bFlagStart = true;
                            iHeadPos=i;
                        }
                        else if(i + 2 < iTotal && ((frame[i + 2] == 0x55)||(frame[i + 2] == 0x46))) {
                            bFlagStart = true;
                            iHeadPos = i;
                        }

                        // frame ends with 0x03 0x04 after a header was seen
                        if (frame[i] == 0x03 && frame[i + 1] == 0x04 && bFlagStart) {
                            bFlagEnd = true;
                            break;
                        }
                    }
                    // A payload shorter than 2 bytes can't hold the status and sign bytes, so the
                    // frame counts as unterminated.
                    if(bFlagEnd && i - iHeadPos - 3 < 2)
                        bFlagEnd=false;
                    if(!bFlagEnd)
                        i=0;
                    if (bFlagEnd) {
                        // The payload is read from frame[2] up to frame[i-2], and the check byte
                        // is frame[i-1]. For example, with 03 at i = 12, frame[2..10] is XORed and
                        // compared with frame[11].
                        bcc = frame[2];
                        int iLenTemp = i - iHeadPos - 3;
                        ret = new byte[iLenTemp];

                        for (int j = 0; j < iLenTemp; j++) {
                            ret[j] = frame[j + 2];
                            if (j > 0) {
                                bcc = (byte) (bcc ^ frame[j + 2]);
                            }

                        }
                        if (bcc != frame[i - 1]) {
                            Log.e(tag, "BCC error, it's " + Integer.toHexString(frame[i - 1]) + "should be " + Integer.toHexString(bcc));
                            return null;
                        }
                        iCntNullSerial=0;
                        bFlagDisconnect=false;

                        // Any sign byte other than '-' becomes '+', so parseWeight only ever sees
                        // these two values.
                        if (ret[1] == '-') {
                            ret[1] = '-';
                        } else {
                            ret[1] = '+';
                        }
                        int iStatus=-1;
                        // A 0x46 status replaces the payload with text and leaves iStatus at -1,
                        // so the listener gets weight 0 and no extended fields.
                        if (ret[0] == (byte) 0x46) {
                            ret=new byte[]{0x57, 0x65, 0x69, 0x67, 0x68, 0x74, 0x20, 0x45, 0x72, 0x72, 0x6F, 0x72};//"Weight Error", inner fault
                        }
                        else if(ret[0] == (byte) 0x53)
                        {
                            ret[0]=0x53;//stable
                            iStatus=1;
                        }
                        else if(ret[0] == (byte) 0x55) {//unstable
                            ret[0]=0x55;//unstable
                            iStatus = 0;
                        }
                        boolean bFlagZero=false;
                        boolean bFlagTare=false;
                        boolean bFlagNegative=false;
                        boolean bFlagNoraml=false;
                        double fPrice=0.00;
                        double fTotal=0.00;
                        int iKeyVal=-1;
                        boolean bFlagDestroy=false;
                        // The extended block after the end marker is parsed only for a stable or
                        // unstable reading, and only when more than 12 bytes follow position i.
                        if(iStatus!=-1&&iTotal>(i+12))
                        {
                            // frame[i+2] is a flag byte with bit 0x08 set and frame[i+3] is 0x12.
                            // After i += 3, frame[i-1] is that flag byte, frame[i+1] a length byte
                            // and frame[i+2] the decimal places: the high nibble is for the price
                            // and the low nibble for the total.
                            if((frame[i+2]&0x08)>0&&frame[i+3]==0x12)
                            {
                                i+=3;
                                bFlagDestroy = (frame[i-1] & 4) > 0 ? true : false;
                                int iIdLen=frame[i+1]-1;

                                int iTypePos=frame[i+2]/16;
                                bFlagZero=(frame[i-1]&0x10)>0 ? true : false;
                                bFlagTare=(frame[i-1]&0x20)>0 ? true : false;
                                bFlagNoraml=(frame[i-1]&0x40)>0 ? false : true;
                                bFlagNegative=(frame[i-1]&0x80)!=0 ? true : false;
                                int iDotPos=frame[i+2]&0x0f;

                                int iWeiPos=i+1;
                                // iIdLen data bytes start at frame[i+3], and the byte one past
                                // them must be 0x13. The length must exceed 4, and the terminator
                                // must lie inside the collected bytes.
                                if(iIdLen>4&&iWeiPos+1+iIdLen+1+1<iTotal&&frame[iWeiPos+1+iIdLen+1+1]==0x13) {

                                    if(!bFlagExtent) {
                                        bFlagExtent=true;
                                        iWholeLen = iIdLen + 15 + 4;
                                        Log.d(tag,"iWholeLen:"+iWholeLen);
                                    }

                                    byte[] byTemp = new byte[iIdLen];
                                    System.arraycopy(frame, iWeiPos + 2, byTemp, 0, iIdLen);
                                    // Price is bytes 0 to 3 and total is bytes 4 to 7, each read
                                    // big-endian. For example, 00 00 04 D2 with nibble 2 gives
                                    // 1234 × 10^-2 = 12.34.
                                    fPrice=getDoubleFormByte(byTemp,0,iTypePos);
                                    fTotal=getDoubleFormByte(byTemp,4,iDotPos);
                                    // A ninth byte of 0xFF means no key; otherwise its low 7 bits
                                    // are the key code, for example 0x95 gives 21, which is
                                    // "KEY_Tare".
                                    if(iIdLen>=9&&byTemp[8]!=-1){
                                        iKeyVal=(byTemp[8]& 0x7f);
                                        Log.d(tag,"kwq key val:"+iKeyVal);
                                    }
                                }
                            }

                        }



                        if (listener!=null)
                        {
                            St_Data stData=new St_Data();
                            float fWeight=0.00f;
                            if(iStatus!=-1) {
                                // The weight is parsed only for stable or unstable frames; the
                                // unit field is always set to "KG" here.
                                fWeight = parseWeight(ret, "KG");
                                stData.m_strUnit="KG";
                            }
                            // strId is empty until the ID is read, and becomes "ReadID Error" once
                            // the ID read gives up.
                            stData.m_strId=strId;
                            stData.m_iStatus=iStatus;
                            stData.m_fWeight=fWeight;
                            stData.m_bDestroy=bFlagDestroy;
                            stData.m_fPrice=fPrice;
                            stData.m_fTotal=fTotal;
                            stData.m_bZero=bFlagZero;
                            stData.m_bTare=bFlagTare;
                            stData.m_bNegative=bFlagNegative;
                            stData.m_bNormal=bFlagNoraml;
                            if(iKeyVal>=0&&iKeyVal<stKeys.length){
                                stData.m_stKey.m_iValue=iKeyVal;
                                stData.m_stKey.m_strKey=stKeys[iKeyVal];
                            }
                            Log.d(tag,"receive data:"+stData.m_iStatus+" "+stData.m_fWeight+stData.m_strUnit+" "+stData.m_fPrice+" "+stData.m_fTotal
                            +" keyVal:"+stData.m_stKey.m_iValue+" keyStr:"+stData.m_stKey.m_strKey+" bZero:"+bFlagZero+" bTare:"+bFlagTare+" bNormal:"+bFlagNoraml+" bNegative:"+bFlagNegative);
                            listener.OnDataReceive(stData);
                        }
                    }



                }
            } catch (IOException e) {
                // After a stream error ret can still be null, so this read also counts toward
                // DISCONNECT below.
                if(listener!=null)
                    listener.OnError(STREAMERROR);

                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(ret==null)
        {
            Log.e(tag,"data null:"+iCntNullSerial);
            // The post-increment fires on the twelfth null result in a row, when the counter was
            // 11. DISCONNECT is sent, and bFlagDisconnect set, only when a listener exists.
            if(!bFlagDisconnect&&iCntNullSerial++>10) {

                if(listener!=null) {
                    listener.OnError(DISCONNECT);
                    bFlagDisconnect=true;
                }
            }
        }
        return ret;
    }


    /**
     * Reads 4 bytes from iStart as an unsigned big-endian number, for example 00 01 00 00 gives
     * 65536; it returns 0 if fewer than 4 bytes remain. Values of 2^31 or more saturate to
     * Integer.MAX_VALUE on the double-to-int cast.
     */
    private int getIntFromByte(byte[] ctmp, int iStart) {
        double iRet = 0;
        int iLen = 4;
        int iCnt = 0;
        if (iStart + iLen <= ctmp.length) {
            for (int i = iStart; i < iStart + iLen; i++) {
                iCnt++;
                int iByte = (ctmp[i] & 255);
                iRet += iByte * Math.pow(256, (iLen - iCnt));

            }
        }
        return (int) iRet;
    }

    /**
     * Scales the 4-byte integer by 10^-iPow, for example 500 with iPow 3 gives 0.5.
     */
    private double getDoubleFormByte(byte[] ctmp, int iStart, int iPow) {
        int iTemp = getIntFromByte(ctmp, iStart);
        return iTemp * Math.pow(10, iPow * -1);
    }

    /**
     * Takes the sign from ctmp[1] and the magnitude from the run of characters that starts at the
     * first digit. Digits, dots and commas are counted, and commas become dots. For example, 53 2B
     * "001.250" gives iStart 2, "001.250", and 1.25. With no digits, or a string Float.valueOf
     * rejects, the result is the bare sign, 1 or -1.
     */
    private float parseWeight(byte[] ctmp, String strUnit) {
        float fRet = 1.0f;
        if (ctmp[1] == '+') {

        } else {
            fRet = -1.0f;
        }

        char[] cTemp = new char[ctmp.length];
        int iStart = -1;
        int iLen = 0;
        for (int i = 0; i < ctmp.length; i++) {
            cTemp[i] = (char) ctmp[i];
            if ((ctmp[i] >= '0' && ctmp[i] <= '9') || ctmp[i] == '.' || ctmp[i] == ',') {
                if (ctmp[i] == ',') {
                    cTemp[i] = '.';
                } else if (iStart == -1) {
                    if (ctmp[i] >= '0' && ctmp[i] <= '9') {
                        iStart = i;
                    }
                }
                if (iStart != -1)
                    iLen++;
            }
        }
        if ((iStart != -1) && (ctmp.length >= (iStart + iLen))) {
            String strWeight = String.valueOf(cTemp, iStart, iLen);
            try {
                fRet = fRet * Float.valueOf(strWeight);
            } catch (Exception e) {
                Log.e(tag, "parseWeight error  iStart:" + iStart + " iLen:" + iLen + " strWeight:" + strWeight + " " + e.toString() + " inLen:" + ctmp.length + " data:" + bytesToHexString(ctmp, ctmp.length));
            }

            // Whatever follows the number is only logged as the unit; the returned value is not
            // affected by it.
            int iLenUnit = ctmp.length - iStart - iLen;
            String strUnit2 = String.valueOf(cTemp, iStart + iLen, iLenUnit);
            Log.d(tag, "parseWeight:" + bytesToHexString(ctmp, ctmp.length) + " iStart:" + iStart + " unitLen:" + iLenUnit + " digiLen:" + iLen + " wei:" + fRet + " unit:" + strUnit2);
        } else
            Log.d(tag, "error ctmp len:" + ctmp.length + " iStart:" + iStart + " iLen:" + iLen);
        return fRet;
    }

    /**
     * Writes the one-byte tare command and reads no reply; the next auto-uploaded frame shows the
     * result through its tare flag.
     */
    public void SetTare() {
        if (!CheckAclasFlag())
            return;
        if(scale_OutputStream == null)
            return;
        try {
            scale_OutputStream.write(TareBuf);
        } catch (IOException e) {
            if(listener!=null)
                listener.OnError(STREAMERROR);
            e.printStackTrace();
        }

    }


    public void SetZero() {
        if (!CheckAclasFlag())
            return;
        if(scale_OutputStream == null)
            return;
        try {
            scale_OutputStream.write(ZeroBuf);
        } catch (IOException e) {
            if(listener!=null)
                listener.OnError(STREAMERROR);
            e.printStackTrace();
        }
    }

    /**
     * Retries the whole handshake on each call until it succeeds, and every failed attempt can
     * block for two seconds or more. With a listener, failing calls 1 to 19 return true and calls
     * 20 and 21 return false. Call 22 reports the error, resets the counter to 20 and returns
     * true.
     */
    private boolean CheckAclasFlag()
    {
        if(!bFlagAclas) {

            if(CheckAclasFun(charAclas)&&CheckAclasFun(charAclasScr))
            {
                Log.d(tag,"Aclas check success!");
                bFlagAclas=true;
            }

        }
        if(!bFlagNoticed&&!bFlagAclas)
        {
            if(listener!=null) {
                if (iCanReadCnt-- < 0) {
                    listener.OnError(bRecData ? CODENEEDUPDATE : NODATARECEIVE);
                    iCanReadCnt=20;
                }
            }
        }
        return bFlagAclas||(iCanReadCnt>0);
    }

    /**
     * Sends check and polls up to 1000 times, sleeping 1 ms each time. It locks onto the last
     * position in a chunk whose four bytes match check's first four, then gathers bytes until
     * check.length are collected and compares them all. Any exception, including a null stream,
     * gives false.
     */
    private boolean CheckAclasFun(byte[] check) {
        try {
            int iLen = check.length;
            scale_OutputStream.write(check);

            byte[] bufRead = new byte[100];
            byte[] ctmp = new byte[100];
            int iSize = 0;
            boolean bFlagTemp = false;
            int iStart = -1;

            Log.d(tag, "CheckAclasFlag--------------------send aclas:  " + check.length);

            for (int i = 0; i < 1000; i++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // bRecData records that the port produced at least 5 bytes at some point, which
                // makes CheckAclasFlag report CODENEEDUPDATE instead of NODATARECEIVE.
                if(!bRecData) {
                    if (scale_InputStream.available() > 4) {
                        Log.d(tag, "CheckAclasFlag receive data  Size :" + scale_InputStream.available());
                        bRecData = true;
                    }
                }
                // Before a match, more than 4 bytes must be waiting so the four-byte search can
                // run; after a match, any byte is accepted.
                if((iStart==-1&&scale_InputStream.available() > 4)||(iStart!=-1&&scale_InputStream.available() > 0)) {
                    int iSize2 = scale_InputStream.read(ctmp);
                    Log.d(tag, "CheckAclasFlag  iSize  " + iSize2 +" data:"+bytesToHexString(ctmp,iSize2));

                    if (iSize2 > 4&&iStart==-1) {
                        for (int j = 0; j < iSize2 - 3; j++) {
                            if ((ctmp[j] == check[0]) && (ctmp[j + 1] == check[1])
                                    && (ctmp[j + 2] == check[2]) && (ctmp[j + 3] == check[3])) {
                                iStart = j;
                                bFlagTemp = true;
                            }
                        }
                    }
                    if (iStart != -1) {
                        int iStarti = 0;
                        if (bFlagTemp) {
                            iStarti = iStart;
                            bFlagTemp = false;
                        }
                        for (int j = iStarti; j < iSize2 && iSize < bufRead.length; j++) {
                            bufRead[iSize] = ctmp[j];
                            iSize++;
                        }
                        if (iSize >= iLen) {
                            break;
                        }
                    }
                }
            }
            if (iSize >= iLen) {
                for (int i = 0; i < iLen; i++) {
                    if (bufRead[i] != check[i])
                        return false;
                }
                return true;
            }


        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Formats at most 30 bytes as two lowercase hex digits each, followed by a space, for example
     * {0x0A, (byte) 0xFF} gives "0a ff ". It returns null for a null or empty array.
     */
    private static String bytesToHexString(byte[] src,int iLen){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        if(iLen>30){
            iLen=30;
        }
        for (int i = 0; i < iLen; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Callbacks run on whatever thread did the work: the read thread for frames, tare replies and
     * most errors, and the caller's thread for write errors from SetTare, setPreTare or
     * getTareValue.
     */
    public interface AclasScaleListener {
        void OnDataReceive(St_Data stData);
        void OnError(int iError);
        void OnReadTare(float fTare,boolean bSuccess);
    }


    private scale_thread m_readThrad=null;

    /**
     * A finished thread cannot be restarted, so once StopRead has ended it a new one is made.
     */
    public void StartRead()
    {
        if(m_readThrad==null||!m_readThrad.isAlive())
            m_readThrad=new scale_thread();
        if(!m_readThrad.isAlive())
            m_readThrad.start();
    }

    /**
     * Clears the run flag and waits for the loop to finish its current pass, which can include a
     * GetWeight call lasting several seconds.
     */
    public void StopRead()
    {
        if(m_readThrad!=null)
            m_readThrad.stopThread();
    }

    /**
     * Decimal scale ID, filled in by parseId and copied into every St_Data.
     */
    private String strId = "";
    private boolean bFlagReadid=false;
    private boolean bFlagReadIdInit=false;
    /**
     * ID request written by AclasReadId; getOpData finds the reply by the five-byte sequence
     * starting at index 7 of this request.
     */
    private final byte[] charAclasId = {0x44, 0x11,0, 0, 0 , 0, (byte) 0xef, 0x55, (byte) 0xf9, 0x01, (byte) 0xf8, 4, (byte) 0xb5 };


    /**
     * Sending the request also sets bFlagReadid, so the thread's next passes read raw input as an
     * ID reply rather than calling GetWeight.
     */
    private void AclasReadId(){
        if(scale_OutputStream==null)
            return;
        bFlagReadid=true;
        try {
            scale_OutputStream.write(charAclasId);
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag,"send cmd to read id");

    }


    /**
     * Each pass of the loop may first send the ID request. It then takes exactly one path: ID
     * reply, command reply or weight poll, in that priority.
     */
    class scale_thread extends Thread {
        volatile boolean m_bFlagRun = false;
        int iCnt = 0;

        int LEN_BUFCMD=64;
        /**
         * readData calls allowed in command mode before bFlagCmd is dropped; setCmdFlag resets it
         * to 20.
         */
        int iCntReadCmd=20;
        byte[] bufCmdRead=new byte[LEN_BUFCMD];
        /**
         * Bytes collected so far in bufCmdRead; -1 means the reply's start pattern has not been
         * seen yet.
         */
        int iCmdIndex=-1;

        public scale_thread() {
        }

        /**
         * Resets the read budget and the reply buffer index, so each command starts collecting
         * from scratch.
         */
        public synchronized void setCmdFlag(boolean bFlag)
        {
            bFlagCmd=bFlag;
            iCntReadCmd=20;
            iCmdIndex=-1;
            Log.d(tag,"setCmdFlag-------------------------------------:"+bFlag);
        }

        @Override
        public void run() {
            while (m_bFlagRun) {

                if(!bFlagReadIdInit){
                    // iCntParseId is also incremented by parseId on each failure, so the 50-send
                    // limit and the give-up limit draw on one counter.
                    if(++iCntParseId<50)
                        AclasReadId();
                }

                // While an ID reply is awaited, weight frames are consumed by readData and passed
                // to parseId, not GetWeight.
                if(bFlagReadid) {
                    byte[] ret = readData();
                    if (ret != null) {
                        parseId(ret);
                    }
                }

                else if(bFlagCmd) {

                    byte[] ret = readData();
                    if (ret != null) {
                        parseData(ret);
                    }

                } else {
                    GetWeight();
                }
                try {
                    this.sleep(30);
                } catch (Exception e) {
                }

            }
        }

        public synchronized void start() {
            // The flag is set before super.start() so run() doesn't exit at once.
            m_bFlagRun = true;
            super.start();
        }

        public synchronized void stopThread() {
            m_bFlagRun = false;
            try {
                // The listener's OnError stops reading from this thread itself, which can't wait for its own end.
                if (this != Thread.currentThread())
                    this.join();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Drains everything currently available, or returns null if nothing is. Every call, in any
         * mode, spends one unit of iCntReadCmd and clears bFlagCmd once the count before decrement
         * is 0 or less, which happens on the 21st call after setCmdFlag.
         */
        private byte[] readData(){
            byte[] ret = null;
            if(scale_InputStream!=null) {
                try {
                    int iSize = scale_InputStream.available();
                    if (iSize > 0) {
                        ret = new byte[iSize];
                        scale_InputStream.read(ret);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(iCntReadCmd--<=0)
                bFlagCmd=false;

            return ret;
        }


        /**
         * Starts collecting at the first ab 00 00 00 00 in a chunk and copies at most 64 bytes.
         * Later chunks are appended, and overflow discards the partial reply. Once getHecrLen's
         * length is reached, the native parser turns the bytes into a weight, command mode ends
         * and OnReadTare is called.
         */
        private void parseData(byte[] buf){
            int iSize=buf.length;
            if(iCmdIndex==-1)
            {
                for(int i=0;i<iSize-4;i++){
                    if((buf[i]==(byte)0xab)&&(buf[i+1]==0)&&(buf[i+2]==0)&&(buf[i+3]==0)&&(buf[i+4]==0)) {
                        Arrays.fill(bufCmdRead,(byte)0x00);
                        iCmdIndex = 0;
                        int iCopy = Math.min(iSize - i, LEN_BUFCMD);
                        System.arraycopy(buf, i, bufCmdRead, 0, iCopy);
                        iCmdIndex += iCopy;
                        break;
                    }
                }
            }
            else{
                if(iCmdIndex + iSize > LEN_BUFCMD) {
                    iCmdIndex = -1;
                    return;
                }
                System.arraycopy(buf, 0, bufCmdRead, iCmdIndex, iSize);
                iCmdIndex += iSize;
            }

            int iLen=getHecrLen(bufCmdRead,iCmdIndex);
            if(iLen>0&&iLen<=LEN_BUFCMD){
                if(iCmdIndex>=iLen) {
                    Log.d(tag,"before parseTareDate:"+bytesToHexString(bufCmdRead,iLen));
                    float fWeight = parseTareDate(bufCmdRead, iLen);//parse weight
                    bFlagCmd = false;
                    if (listener != null)
                        listener.OnReadTare(fWeight,true);
                }
            }

        }


        /**
         * Computes the reply length as the 16-bit value in bytes 10 and 11, plus 13, plus 2 more
         * when that value is non-zero. For example, 00 04 gives 19 and 00 00 gives 13; fewer than
         * 12 bytes gives -1.
         */
        private int getHecrLen(byte[] buf,int iSize){
            int iRet=-1;
            if(11<iSize){
                int iLen=(buf[10]<<8)+buf[11];
                Log.d(tag,"data len:"+iSize+" iLen:"+iLen);
                iRet=iLen+13;
                int iLen2=iLen>0?2:0;
                iRet+=iLen2;
                Log.d(tag,"data len:"+iSize+" iRet:"+iRet+" read:"+bytesToHexString(buf,iSize));
            }
            return iRet;
        }

    }

    /**
     * Implemented in the native library loaded below; the command and reply byte layouts are built
     * and read there.
     */
    private native byte[] getReadWeightData();//读取重量指令
    private native  float parseTareDate(byte[] arr, int iLen);//数据转换，得到浮点型
    private native  byte[] getPreTareData(int iClick);//添加预置皮重指令
    static {
        // Runs when the class is initialised; if the library can't be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class is unusable.
        System.loadLibrary("AclasArmPos");
    }

    private int iCntParseId = 0;
    /**
     * A found ID ends ID mode for good. Otherwise failures add to iCntParseId, and once it passes
     * 50 the read gives up and strId becomes "ReadID Error".
     */
    private void parseId(byte[] buf) {
        if(scale_InputStream==null)
            return;

        boolean bFlagId=false;
        String strRet=getOpData(buf,buf.length,new byte[]{(byte) 0x55, (byte) 0xf9, 0x01, (byte) 0xf8, 4});
        if(strRet.length()>0) {
            strId = strRet;
            bFlagId=true;
        }

        if(bFlagId)
        {
            bFlagReadid=false;
            bFlagReadIdInit=true;
            Log.d(tag,"read id:"+strId);
        }
        else{
            iCntParseId++;
            if(iCntParseId>50) {
                bFlagReadid=false;
                bFlagReadIdInit=true;
                Log.e(tag, "read id failed");
                strId = "ReadID Error";
            }
        }
    }

    /**
     * Searches buf for check and reads the 4 bytes starting 5 past each match as a big-endian ID,
     * so the last match wins; for example, 00 00 30 39 gives "12345". It returns "" when buf is
     * shorter than 13 bytes or nothing matches.
     */
    private String getOpData(byte[] buf,int iSize,byte[] check) {
        int iLen=13;
        String strRet="";
        if(buf.length<iLen)
            return strRet;
        for(int i=0;i<iSize-(iLen-3);i++){
            boolean bFlag = true;
            for(int j=0;j<check.length;j++){
                if(buf[i+j]!=check[j])
                    bFlag=false;
            }
            if(bFlag)
            {
                byte[] byId=new byte[iLen-9];
                System.arraycopy(buf, i+5, byId, 0, byId.length);
                int iId=getIntFromByte(byId,0);
                strRet=String.valueOf(iId);
                Log.d(tag,"read id getOpData readin:"+bytesToHexString(buf,iSize)+" iId:"+iId+" i:"+i);
                Log.d(tag,"read id getOpData cmd:"+bytesToHexString(check,check.length)+" len:"+buf.length+" iInLen:"+iSize);
            }
        }
        return strRet;
    }

    private  boolean bRecData=false;

    /**
     * The native call builds the preset-tare command from iClick; a null result sends nothing and
     * reports no error.
     */
    public void setPreTare(int iClick){
        if (!CheckAclasFlag())
            return;
        if(scale_OutputStream == null)
            return;
        try {
            byte[] buf = getPreTareData(iClick);
            if(buf!=null) {
                Log.d(tag, "data len:" + buf.length  + " :" + bytesToHexString(buf,buf.length));
                scale_OutputStream.write(buf);
            }
        } catch (IOException e) {
            if(listener!=null)
                listener.OnError(STREAMERROR);
            e.printStackTrace();
        }

    }

    /**
     * Switches the read thread into command mode before sending. The 100 ms pause lets a GetWeight
     * loop already running see bFlagCmd and exit, so the reply is not swallowed as weight data.
     * The tare value arrives later through OnReadTare.
     */
    public void getTareValue() {

        byte[] buf = getReadWeightData();
        if(buf==null||scale_OutputStream == null)
            return;

        if(m_readThrad!=null)
            m_readThrad.setCmdFlag(true);
        try {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(buf!=null) {
                Log.d(tag, "data len:" + buf.length  + " :" + bytesToHexString(buf,buf.length));
                scale_OutputStream.write(buf);
            }
        } catch (IOException e) {
            if(listener!=null)
                listener.OnError(STREAMERROR);
            e.printStackTrace();
        }

    }
}
