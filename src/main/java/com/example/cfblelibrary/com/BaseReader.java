/*
 * Drives a reader module over the serial link held by MessageTran, with one blocking request and
 * reply per public command method. Most commands build a frame (0xCF, 0xFF, 0x00, a command byte,
 * a data-length byte, the data, then the hex text from Util.Crc16Cal turned back into bytes) or
 * send a fixed hex frame. Each then sleeps 100 ms and calls GetCMDData, which polls the link for
 * up to one second for a frame with the same command byte and a valid CRC. Replies are copied into
 * the shared recvBuff, where byte 4 is the data length and byte 5 a status that must be zero.
 * Fields are then taken from fixed offsets and reported through the caller's OnData or OnError.
 * StartInventory only sends and GetInventoryTag only reads, so inventory runs as one
 * StartInventory, repeated GetInventoryTag polls and a StopInventory.
 */
package com.example.cfblelibrary.com;

import cn.wch.blelib.exception.BLELibException;
import cn.wch.blelib.utils.FormatUtil;

import com.example.cfblelibrary.Util;
import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.InventoryTag;
import com.example.cfblelibrary.param.OperateTag;
import com.example.cfblelibrary.param.TagParam;

public class BaseReader {
    /**
     * The one link that every command writes to and that GetCMDData reads from; the constructor
     * creates it, and Connect must open it before commands can get replies.
     */
    private MessageTran msg = null;

    public BaseReader(){
        msg = new MessageTran();
    }
    private long maxScanTime = 2000;
    /**
     * One-element array used as an out-parameter, so GetCMDData can report the length of the frame
     * it copied besides its 0 or -1 result.
     */
    private int[] recvLength = new int[1];
    /**
     * Every reply is copied here from index 0, and this same array is passed to each OnData and
     * OnError, so its content changes with the next command. Bytes past the current frame still
     * hold data from earlier replies.
     */
    private byte[] recvBuff = new byte[20000];

    /*接收数据并查找命令字匹配且CRC正确的帧*/
    private int GetCMDData(byte[] buffer, int[] Nlen, int CmdType, int endTime){
        // LastLen counts the bytes held over in destData from earlier reads; Start is the scan
        // position inside the merged array and restarts at 0 after each read.
        int LastLen = 0;
        int Start = 0;
        byte[] destData = new byte[2000];
        byte[] sourceData = null;
        // endTime is a duration in milliseconds measured from this moment, not a clock time. With
        // a 10 ms sleep per pass, a 1000 ms limit allows roughly a hundred polls of msg.Read.
        long startTimeMillis = System.currentTimeMillis();
        try {
            while ((System.currentTimeMillis() - startTimeMillis) < endTime){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sourceData = msg.Read();
                // A null or empty read just moves on to the next pass; the deadline in the loop
                // condition still ends the wait.
                if (sourceData == null || sourceData.length == 0){
                    continue;
                }
                // The held-over bytes go first and the new bytes after them, so a frame that
                // arrived in two reads is scanned as one piece.
                byte[] srcData = new byte[LastLen + sourceData.length];
                System.arraycopy(destData, 0, srcData, 0, LastLen);
                System.arraycopy(sourceData, 0, srcData, LastLen, sourceData.length);

                LastLen += sourceData.length;
                Start = 0;
                // Scanning goes on only while more than seven bytes remain past Start; the loop
                // also ends early on an incomplete frame or a returned match.
                while((LastLen - Start) > 7){
                    /*包头*/
                    if((srcData[Start]& 0xFF) != 0xCF) {
                        Start++;
                        continue;
                    }

                    // A frame whose command byte at offset 3 differs from CmdType is skipped one
                    // byte at a time. Once the scan passes its bytes they are dropped, so replies
                    // meant for other commands are lost here.
                    if((srcData[Start+3]& 0xFF) != CmdType){
                        Start++;
                        continue;
                    }
                    /*数据长度*/
                    int DataLen = srcData[Start+4]& 0xFF;
                    // FrameLen is an end index, not a length: Start plus 5 header bytes, DataLen
                    // data bytes and 2 CRC bytes. Example: Start 3 and DataLen 1 give FrameLen 11,
                    // so the 8 bytes at indexes 3 to 10 form the candidate frame.
                    int FrameLen = 7 + DataLen + Start;
                    if(LastLen < FrameLen){
                        /*不满帧。退出跳过*/
                        break;
                    }
                    // The candidate frame is copied out so the CRC check sees exactly one frame
                    // starting at its 0xCF byte.
                    byte[] CmdData = new byte[FrameLen - Start];
                    System.arraycopy(srcData, Start, CmdData, 0, CmdData.length);
                    boolean bCrc = Util.CheckCRC(CmdData);
                    if(!bCrc){
                        /*CRC校验错误。包头继续步进*/
                        Start++;
                        continue;
                    }
                    else{
                        // Only the frame is copied, to index 0 of the caller's buffer, so callers
                        // read the data length at index 4 and the status at index 5. Any bytes
                        // read after this frame are not kept, because destData is local to this
                        // call.
                        System.arraycopy(CmdData, 0, buffer, 0, CmdData.length);
                        Nlen[0] = CmdData.length;
                        return 0;
                    }
                }
                // The tail from Start on is moved to the front of destData for the next pass and
                // the bytes before it are dropped. Example: LastLen 20 and Start 15 keep 5 bytes
                // and set LastLen to 5.
                if(LastLen > Start) {
                    byte[] srcData1 = new byte[LastLen - Start];
                    System.arraycopy(srcData, Start, srcData1, 0, srcData1.length);
                    System.arraycopy(srcData1, 0, destData, 0, srcData1.length);
                    LastLen -= Start;
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        // -1 means no frame with the wanted command byte and a valid CRC arrived before the
        // deadline.
        return -1;
    }


    /**
     * Passes the port name and baud rate to MessageTran.openCom and returns its result unchanged;
     * every later command uses the link opened here.
     */
    public int Connect(String port, int baudrate){
        return msg.openCom(port,baudrate);
    }
    /**
     * Closes the same link through MessageTran.closeCom and returns its result unchanged.
     */
    public int DisConnect(){
            return msg.closeCom();
    }

    /**
     * Sends a fixed command frame and accepts a command 0x50 reply only if it holds exactly one
     * data byte, its status, and that status is zero.
     */
    public int Init(IInitCallback mInitCallback){

        try{
            // The two pieces have 11 and 3 hex digits, so only their 14-digit joined text splits
            // into whole bytes. The frame is sent as is, with no CRC computed here.
            String Cmd1 = "CFFF0050000";
            String Cmd2 = "726";
            byte[] bytes = FormatUtil.hexStringToBytes(Cmd1+Cmd2);
            msg.Write(bytes,bytes.length);
            try {
                // The 100 ms pause comes before polling, and GetCMDData may wait another 1000 ms,
                // so a call can block for about 1.1 seconds.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;
            // The same hex text is kept so OnError can report what was sent next to the received
            // bytes.
            String SendData = Cmd1+Cmd2;
            status = GetCMDData(recvBuff, recvLength,0x50,1000);

            if (status == 0){
                // The data length at index 4 must be exactly 1, meaning the reply holds only the
                // status byte.
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mInitCallback.OnError(new BLELibException("Init Device Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mInitCallback.OnError(new BLELibException("Init Device Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                // OnData gets the status, which is zero on this path, and the shared receive
                // buffer.
                mInitCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                // On a timeout the second OnError argument holds the status text "-1" instead of
                // the sent frame, and no received data is given.
                mInitCallback.OnError(new BLELibException("Init Device Write Failed!"), status+"", null);
            }
            return status;
        }catch (Exception e){
            // Exceptions from formatting, writing or the callbacks land here and go to OnError
            // with no frame data.
            mInitCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Queries the module with command 0x51; a good reply holds a zero status followed by three
     * zero-terminated text fields at fixed offsets.
     */
    public int GetInfo(IGetInfoCallback mGetInfoCallback){

        try{
            // 11 plus 3 hex digits: only the joined text splits into whole bytes, so the pieces
            // are converted together.
            String cmd1 = "CFFF0051001";
            String cmd2 = "EFE";
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            msg.Write(bytes,bytes.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;
            String SendData = cmd1+cmd2;

            status = GetCMDData(recvBuff, recvLength,0x51,1000);

            if (status == 0){
                // Only an empty data section is rejected; unlike the other commands, any length of
                // 1 or more passes.
                if(Util.ByteToInt(recvBuff[4]) < 1){
                    mGetInfoCallback.OnError(new BLELibException("Get Info Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mGetInfoCallback.OnError(new BLELibException("Get Info Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                // Each field is copied up to its first zero byte or its maximum size, and the rest
                // of its array stays zero. Example: "V1.2" at indexes 6 to 9 followed by a zero
                // fills 4 bytes of Hard and leaves 28 zeros.
                byte[] Hard = new byte[32];
                byte[] Soft = new byte[32];
                byte[] Serial = new byte[12];
                int n = 0;
                for (n = 0;n < 32;n++){
                    if(recvBuff[6+n] == 0x00){
                        break;
                    }
                    Hard[n] = recvBuff[6+n];
                }
                // The second field starts at index 38, which is 6 plus the 32 bytes reserved for
                // the first.
                for (n = 0;n < 32;n++){
                    if(recvBuff[38+n] == 0x00){
                        break;
                    }
                    Soft[n] = recvBuff[38+n];
                }
                // The third field is read from index 50, for at most 12 bytes.
                for (n = 0;n < 12;n++){
                    if(recvBuff[50+n] == 0x00){
                        break;
                    }
                    Serial[n] = recvBuff[50+n];
                }
                // The three arrays are converted to text by Util.ByteToAcsii; the raw buffer is
                // also passed for callers that need other bytes.
                mGetInfoCallback.OnData(Util.ByteToInt(recvBuff[5]),Util.ByteToAcsii(Hard),Util.ByteToAcsii(Soft),
                        Util.ByteToAcsii(Serial),recvBuff);
            }else{
                // On a timeout this reports no sent or received data, unlike Init, which reports
                // the status text.
                mGetInfoCallback.OnError(new BLELibException("Get Info Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mGetInfoCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends a fixed frame and expects a command 0x52 reply holding only a zero status byte; it
     * uses the same write, wait and check steps as Init.
     */
    public int Reboot(IRebootCallback mRebootCallback){

        try{
            // 11 plus 3 hex digits, so the pieces only become whole bytes once joined.
            String cmd1 = "CFFF0052003";
            String cmd2 = "496";
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            msg.Write(bytes,bytes.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;
            String SendData = cmd1+cmd2;

            status = GetCMDData(recvBuff, recvLength,0x52,1000);

            if (status == 0){
                // A reply with more or fewer than one data byte is reported as a length error with
                // both frames attached.
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mRebootCallback.OnError(new BLELibException("Reboot Device Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mRebootCallback.OnError(new BLELibException("Reboot Device Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                mRebootCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                mRebootCallback.OnError(new BLELibException("Reboot Device Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mRebootCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Builds a command 0x53 frame around the power byte, adds a computed CRC and expects a
     * one-byte zero status reply.
     */
    public int SetPower(byte Power,ISetPowerCallback mISetPowerCallback){

        try{
            String cmd1 = "CFFF005302";
            // The power byte as two hex digits, e.g. 30 dBm gives "1e".
            String cmd2 = Util.StrLen(Integer.toHexString(Power & 0xFF),2);
            String cmd3 = "00";
            // The CRC is computed over the prefix, the power byte and the trailing zero byte;
            // Crc16Cal returns hex text that is appended before the whole string is turned back
            // into bytes for the write.
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2+cmd3);
            String cmd4 = Util.Crc16Cal(bytes);
            byte[] bytes1 = FormatUtil.hexStringToBytes(cmd1+cmd2+cmd3+cmd4);
            msg.Write(bytes1,bytes1.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reply is awaited before SendData is built; the order does not matter because
            // SendData only joins strings that are already fixed.
            int status = GetCMDData(recvBuff, recvLength,0x53,1000);
            String SendData = cmd1+cmd2+cmd3+cmd4;
            if (status == 0){
                // Exactly one data byte, the status, is accepted.
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mISetPowerCallback.OnError(new BLELibException("Set Power Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mISetPowerCallback.OnError(new BLELibException("Set Power Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                // OnData gets the zero status and the shared buffer; the power value itself is not
                // read back.
                mISetPowerCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                mISetPowerCallback.OnError(new BLELibException("Set Power Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mISetPowerCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends a fixed query frame with command 0x59 and reports the byte at index 7 of a three-byte
     * reply; the byte at index 6 is not reported.
     */
    public int GetRFID(IGetRFIDCallback mIGetRFIDCallback){

        try{
            // 11 plus 5 hex digits make 16, which splits into 8 whole bytes only after joining.
            String cmd1 = "CFFF0059010";
            String cmd2 = "2E2E7";
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            msg.Write(bytes,bytes.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;

            status = GetCMDData(recvBuff, recvLength,0x59,1000);

            if (status == 0){
                // SetRFID also gets 0x59 replies, so the data length separates the two: 3 here and
                // 2 there. Any other length goes to OnError.
                if(Util.ByteToInt(recvBuff[4]) != 3){
                    mIGetRFIDCallback.OnError(new BLELibException("Get RFID Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mIGetRFIDCallback.OnError(new BLELibException("Get RFID Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                // OnData gets the status, then the value at index 7 converted with Util.ByteToInt,
                // then the buffer.
                mIGetRFIDCallback.OnData(Util.ByteToInt(recvBuff[5]), Util.ByteToInt(recvBuff[7]),recvBuff);
            }else{
                mIGetRFIDCallback.OnError(new BLELibException("Get RFID Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mIGetRFIDCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends the RFID byte with command 0x59, the same command byte GetRFID uses, and expects a
     * two-byte reply whose status is zero.
     */
    public int SetRFID(byte RFID,ISetRFIDCallback mISetRFIDCallback){

        try{
            String cmd1 = "CFFF0059020";
            // The RFID byte as two hex digits follows a leading digit.
            String cmd2 = "1"+ Util.StrLen(Integer.toHexString(RFID & 0xFF),2);
            // The prefix has an odd count of 11 hex digits, and the three added digits make 14, so
            // the bytes for the CRC are only whole after joining.
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            // The CRC covers the joined bytes, and its hex text is appended before the final
            // conversion.
            String cmd3 = Util.Crc16Cal(bytes);
            byte[] bytes1 = FormatUtil.hexStringToBytes(cmd1+cmd2+cmd3);
            msg.Write(bytes1,bytes1.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = GetCMDData(recvBuff, recvLength,0x59,1000);
            String SendData = cmd1+cmd2+cmd3;
            if (status == 0){
                // Two data bytes are required here; the three-byte query reply of GetRFID would
                // fail this check.
                if(Util.ByteToInt(recvBuff[4]) != 2){
                    mISetRFIDCallback.OnError(new BLELibException("Set RFID Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mISetRFIDCallback.OnError(new BLELibException("Set RFID Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                mISetRFIDCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                mISetRFIDCallback.OnError(new BLELibException("Set RFID Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mISetRFIDCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Builds a 10-byte command 0x01 frame whose data-length byte 5 counts InvType and the four
     * InvParam bytes. It only writes the frame; tag frames are read later by GetInventoryTag.
     */
    public int StartInventory(byte InvType,int InvParam,IStartInventoryCallback msIStartInventoryCallback){
        byte[] sendArray = new byte[10];
        sendArray[0] = (byte) 0xCF;
        sendArray[1] = (byte) 0xFF;
        sendArray[2] = 0x00;
        sendArray[3] = 0x01;
        sendArray[4] = 0x05;
        sendArray[5] = InvType;
        // The order of the four bytes is whatever Util.IntToBytes produces; they are copied to
        // indexes 6 to 9 in that order.
        byte[] b = Util.IntToBytes(InvParam);
        sendArray[6] = b[0];
        sendArray[7] = b[1];
        sendArray[8] = b[2];
        sendArray[9] = b[3];

        // The frame goes to hex with the spaces removed, the CRC hex is appended, and the whole
        // string becomes 12 bytes to write.
        String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
        String cmd2 = Util.Crc16Cal(sendArray);
        byte[] bytes = FormatUtil.hexStringToBytes(cmd1 + cmd2);

        // OnInventory(0) runs before the write, whatever the write's outcome. There is no try
        // block here, so exceptions from the callback or the write reach the caller.
        msIStartInventoryCallback.OnInventory(0);
        // Returns MessageTran.Write's result rather than 0 or -1 from a reply check.
        return msg.Write(bytes,bytes.length);
    }
    /**
     * Writes nothing. It waits 100 ms, then up to 1000 ms for one 0x01 frame, so the caller polls
     * it repeatedly after StartInventory.
     */
    public int GetInventoryTag(IStartInventoryCallback mIGetInventoryTagCallback){

        try{
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData =  null;
            // When no frame arrives the method returns -1 without calling either callback, so an
            // empty poll is silent.
            status = GetCMDData(recvBuff, recvLength,0x01,1000);

            if (status == 0){
                // Status 0x12 is checked before the length and returns -1 without a callback.
                if(Util.ByteToInt(recvBuff[5]) == 0x12){
                    return -1;
                }
                // At least six data bytes are needed: status, two RSSI bytes, antenna, channel and
                // the EPC length.
                if(Util.ByteToInt(recvBuff[4]) < 6){
                    mIGetInventoryTagCallback.OnError(new BLELibException("Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    // Any other nonzero status is reported with its decimal value; for example a
                    // status of 0x11 gives "ERROR CODE:17".
                    mIGetInventoryTagCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(recvBuff[5])), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }

                InventoryTag tag = new InventoryTag();
                tag.SetStatus(recvBuff[5]);
                // The two RSSI bytes at indexes 6 and 7 are passed as a pair without being
                // combined into a number.
                byte[] RSSI = new byte[2];
                RSSI[0] = recvBuff[6];
                RSSI[1] = recvBuff[7];
                tag.SetRSSI(RSSI);
                tag.SetAntenna(recvBuff[8]);
                tag.SetChannel(recvBuff[9]);
                tag.SetEPCLen(recvBuff[10]);
                // The EPC length comes from index 10 and its bytes from index 11 on. Example: a
                // length of 12 takes indexes 11 to 22.
                int epclen = Util.ByteToInt(recvBuff[10]);
                byte[] epcnum = new byte[epclen];
                for (int i = 0;i<epclen;i++){
                    epcnum[i] = recvBuff[11+i];
                }
                tag.SetEPCNum(epcnum);
                // OnData gets the zero status, the filled InventoryTag and the shared buffer.
                mIGetInventoryTagCallback.OnData(Util.ByteToInt(recvBuff[5]),tag,recvBuff);
            }
            return status;
        }catch (Exception e){
            mIGetInventoryTagCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends a fixed command 0x02 frame and expects a one-byte zero status. ReadTag, WriteTag,
     * LockTag and KillTag also call it after a successful reply.
     */
    public int StopInventory(IStopInventoryCallback mIStopInventoryCallback){

        try{
            // 8 plus 6 hex digits make 7 whole bytes; the frame is sent with no CRC computed here.
            String cmd1 = "CFFF0002";
            String cmd2 = "00E761";
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData =  cmd1+cmd2;

            status = GetCMDData(recvBuff, recvLength,0x02,1000);

            if (status == 0){
                // Exactly one data byte, the status, is accepted.
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mIStopInventoryCallback.OnError(new BLELibException("Stop Inventory Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mIStopInventoryCallback.OnError(new BLELibException("Stop Inventory Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                mIStopInventoryCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                // As in Init, the status text "-1" goes in the sent-data slot when no reply
                // arrives.
                mIStopInventoryCallback.OnError(new BLELibException("Stop Inventory Write Failed!"), status+"", null);
            }
            return status;
        }catch (Exception e){
            mIStopInventoryCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends a fixed command 0x72 query and unpacks 25 parameter bytes into a DeviceParam.
     */
    public int GetAllParam(IGetAllParamCallback mIGetAllParamCallback){

        try{
            // 11 plus 3 hex digits, converted together so they form whole bytes.
            String cmd1 = "CFFF0072001";
            String cmd2 = "7A5";
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);
            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData =  cmd1+cmd2;

            status = GetCMDData(recvBuff, recvLength,0x72,1000);

            if (status == 0){
                // 0x1A is 26 data bytes: the status byte plus the 25 parameter bytes at indexes 6
                // to 30.
                if(Util.ByteToInt(recvBuff[4]) != 0x1A){
                    mIGetAllParamCallback.OnError(new BLELibException("Get All Param Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mIGetAllParamCallback.OnError(new BLELibException("Get All Param Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }

                // Each parameter sits at a fixed index; the start-frequency pair (two arrays), and
                // the step pair, are taken as two-byte arrays at 14-15, 16-17 and 18-19, without
                // being combined into numbers.
                DeviceParam param = new DeviceParam();
                param.SetAddr(recvBuff[6]);
                param.SetRFIDPRO(recvBuff[7]);
                param.SetWorkMode(recvBuff[8]);
                param.SetInterface(recvBuff[9]);
                param.SetBaudrate(recvBuff[10]);
                param.SetWGSet(recvBuff[11]);
                param.SetAnt(recvBuff[12]);
                param.SetRegion(recvBuff[13]);
                byte[] StartFreI = new byte[2];
                StartFreI[0] = recvBuff[14];StartFreI[1] = recvBuff[15];
                param.SetStartFreI(StartFreI);
                byte[] StartFreD = new byte[2];
                StartFreD[0] = recvBuff[16];StartFreD[1] = recvBuff[17];
                param.SetStartFreD(StartFreD);
                byte[] StepFre = new byte[2];
                StepFre[0] = recvBuff[18];StepFre[1] = recvBuff[19];
                param.SetStepFre(StepFre);
                param.SetChannel(recvBuff[20]);
                param.SetRfidPower(recvBuff[21]);
                param.SetInquiryArea(recvBuff[22]);
                param.SetQValue(recvBuff[23]);
                param.SetSession(recvBuff[24]);
                param.SetAcsAddr(recvBuff[25]);
                param.SetAcsDataLen(recvBuff[26]);
                param.SetFilterTime(recvBuff[27]);
                param.SetTriggerTime(recvBuff[28]);
                param.SetBuzzerTime(recvBuff[29]);
                param.SetPollingInterval(recvBuff[30]);
                // OnData gets the zero status, the DeviceParam and the shared buffer.
                mIGetAllParamCallback.OnData(Util.ByteToInt(recvBuff[5]),param,recvBuff);
            }else{
                mIGetAllParamCallback.OnError(new BLELibException("Get All Param Write Failed!"), status+"", null);
            }
            return status;
        }catch (Exception e){
            mIGetAllParamCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Packs a DeviceParam into a 30-byte command 0x71 frame and expects a one-byte zero status.
     */
    public int SetAllParam(DeviceParam deviceParam,ISetAllParamCallback mISetAllParamCallback){

        try{
            byte[] sendArray = new byte[30];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x71;
            // 0x19 is 25, the frame size of 30 minus its 5 header bytes.
            sendArray[4]= (byte) 0x19;
            // Request indexes are the GetAllParam reply indexes minus one, because a request has
            // no status byte: Addr is read from index 6 but sent at index 5.
            sendArray[5]= deviceParam.GetAddr();
            sendArray[6]= deviceParam.GetRFIDPRO();
            // Indexes 7 and 8, which GetAllParam reads as work mode and interface, are sent as
            // fixed 0x00 and 0x80 instead of values from deviceParam.
            sendArray[7]= (byte) 0x00;
            sendArray[8]= (byte) 0x80;
            sendArray[9]= deviceParam.GetBaudrate();
            sendArray[10]= deviceParam.GetWGSet();
            sendArray[11]= deviceParam.GetAnt();
            sendArray[12]= deviceParam.GetRegion();
            // Each two-byte getter must return at least two bytes; a shorter or null array throws,
            // and the catch passes the exception to OnError.
            byte[] StartFreI = deviceParam.GetStartFreI();
            sendArray[13]= StartFreI[0];
            sendArray[14]= StartFreI[1];
            byte[] StartFreD = deviceParam.GetStartFreD();
            sendArray[15]= StartFreD[0];
            sendArray[16]= StartFreD[1];
            byte[] StepFre = deviceParam.GetStepFre();
            sendArray[17]= StepFre[0];
            sendArray[18]= StepFre[1];
            sendArray[19]= deviceParam.GetChannel();
            sendArray[20]= deviceParam.GetRfidPower();
            sendArray[21]= deviceParam.GetInquiryArea();
            sendArray[22]= deviceParam.GetQValue();
            sendArray[23]= deviceParam.GetSession();
            sendArray[24]= deviceParam.GetAcsAddr();
            sendArray[25]= deviceParam.GetAcsDataLen();
            sendArray[26]= deviceParam.GetFilterTime();
            sendArray[27]= deviceParam.GetTriggerTime();
            sendArray[28]= deviceParam.GetBuzzerTime();
            sendArray[29]= deviceParam.GetPollingInterval();

            // The frame goes to hex without spaces, the CRC hex is appended, and the result is
            // converted back into 32 bytes to write.
            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);


            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;
            String SendData = cmd1+cmd2;
            status = GetCMDData(recvBuff, recvLength,0x71,1000);

            if (status == 0){
                // Only the status byte is expected back.
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mISetAllParamCallback.OnError(new BLELibException("Set All Param Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mISetAllParamCallback.OnError(new BLELibException("Set All Param Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                mISetAllParamCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                mISetAllParamCallback.OnError(new BLELibException("Set All Param Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mISetAllParamCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Sends a hex mask string as a command 0x07 selection frame and expects a one-byte zero
     * status.
     */
    public int SelectTag(String SelStr,ISelectTagCallback mISelectTagCallback){

        try{
            // Spaces are removed first so text like "E2 00 34 12" converts to bytes.
            SelStr = SelStr.replace(" ","");
            byte[] bytes = FormatUtil.hexStringToBytes(SelStr);
            int len = bytes.length;
            // The frame has 8 fixed bytes plus the mask; its CRC is appended later as hex.
            byte[] sendArray = new byte[8+len];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x07;
            // The data length counts indexes 5 to 7 plus the mask. Example: a 4-byte mask gives 7
            // here, a 12-byte frame and 14 bytes with the CRC.
            sendArray[4]= (byte) (3+len);
            sendArray[5]= (byte) 0x00;
            sendArray[6]= (byte) 0x00;
            // The mask length in bits. The cast keeps only the low 8 bits, so masks of 32 or more
            // bytes wrap; 32 bytes gives 0.
            sendArray[7]= (byte) (8*len);
            for (int i = 0;i<len;i++){
                sendArray[8+i] = bytes[i];
            }

            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes1 = FormatUtil.hexStringToBytes(cmd1+cmd2);

            msg.Write(bytes1,bytes1.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;
            // The command byte is written in decimal here; 7 is the same value as 0x07 in the
            // frame.
            status = GetCMDData(recvBuff, recvLength,7,1000);

            if (status == 0){
                if(Util.ByteToInt(recvBuff[4]) != 1){
                    mISelectTagCallback.OnError(new BLELibException("Select Tag Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                if(Util.ByteToInt(recvBuff[5]) != 0){
                    mISelectTagCallback.OnError(new BLELibException("Select Tag Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                    return -1;
                }
                mISelectTagCallback.OnData(Util.ByteToInt(recvBuff[5]),recvBuff);
            }else{
                mISelectTagCallback.OnError(new BLELibException("Select Tag Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            mISelectTagCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Reads tag memory with command 0x03. A one-byte reply is an error code, and each listed code
     * becomes its own OnError message, any other nonzero code an "ERROR CODE" one. A longer reply
     * holds the tag data and is followed by a StopInventory call.
     */
    public int ReadTag(TagParam param,IOperateTagCallback operateTagCallback){

        try{
            // 14 bytes: header, data length 9, a zero byte at index 5, the access password at 6 to
            // 9, the memory bank at 10, the word pointer at 11 and 12, and the word count at 13.
            byte[] sendArray = new byte[14];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x03;
            sendArray[4]= (byte) 0x09;
            sendArray[5]= (byte) 0x00;
            // GetAccPwd must return at least four bytes and GetWordPtr at least two; shorter
            // arrays throw and go to OnError through the catch.
            byte[] AccPwd = param.GetAccPwd();
            sendArray[6]= AccPwd[0];
            sendArray[7]= AccPwd[1];
            sendArray[8]= AccPwd[2];
            sendArray[9]= AccPwd[3];
            sendArray[10]= param.GetMemBank();
            byte[] WordPtr = param.GetWordPtr();
            sendArray[11]= WordPtr[0];
            sendArray[12]= WordPtr[1];
            sendArray[13]= param.GetWordCount();

            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);

            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;
            status = GetCMDData(recvBuff, recvLength,0x03,1000);

            if (status == 0){
                // A data length of exactly 1 means the reply holds only a status byte, so it is
                // treated as an error report.
                if(Util.ByteToInt(recvBuff[4]) == 0x01){
                    if(recvBuff[5] == 0x01){
                        operateTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x02){
                        operateTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x03 || recvBuff[5] == 0x13){
                        operateTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x14){
                        operateTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x15){
                        operateTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x16){
                        operateTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x17){
                        operateTagCallback.OnError(new BLELibException("口令错误!password error！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == (byte) 0xFF){
                        operateTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] != 0){
                        operateTagCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(recvBuff[5])),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                }else{
                    // A reply with a tag needs at least nine data bytes: status, tag status,
                    // antenna, two CRC bytes, two PC bytes, the EPC length and the word count.
                    if(Util.ByteToInt(recvBuff[4]) < 9){
                        operateTagCallback.OnError(new BLELibException("Read Tag Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                    if(Util.ByteToInt(recvBuff[5]) != 0){
                        operateTagCallback.OnError(new BLELibException("Read Tag Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }

                    // Tag fields sit at fixed indexes: status 5, tag status 6, antenna 7, CRC 8
                    // and 9, PC 10 and 11, EPC length 12 and the EPC from 13.
                    OperateTag tag = new OperateTag();
                    tag.SetStatus(recvBuff[5]);
                    tag.SetTagStatus(recvBuff[6]);
                    tag.SetAntenna(recvBuff[7]);
                    byte[] CRC = new byte[2];
                    CRC[0] = recvBuff[8];CRC[1] = recvBuff[9];
                    tag.SetCRC(CRC);
                    byte[] PC = new byte[2];
                    PC[0] = recvBuff[10];PC[1] = recvBuff[11];
                    tag.SetPC(PC);
                    tag.SetEPCLen(recvBuff[12]);
                    int epclen = Util.ByteToInt(recvBuff[12]);
                    byte[] epc = new byte[epclen];
                    for (int i = 0;i<epclen;i++){
                        epc[i] = recvBuff[13+i];
                    }
                    tag.SetEPCCode(epc);
                    // The word count follows the EPC, and the data is two bytes per word starting
                    // right after it. Example: an EPC length of 12 puts the count at index 25, and
                    // 3 words take indexes 26 to 31.
                    tag.SetWordCount(recvBuff[13+epclen]);
                    int datalec = Util.ByteToInt(recvBuff[13+epclen]) * 2;
                    byte[] data = new byte[datalec];
                    for (int i = 0;i<datalec;i++){
                        data[i] = recvBuff[14+epclen+i];
                    }
                    tag.SetData(data);
                    operateTagCallback.OnData(Util.ByteToInt(recvBuff[5]),tag,recvBuff);
                    // StopInventory writes its frame and may block about 1.1 seconds more. Its
                    // reply overwrites recvBuff, which OnData already received. Its outcome is
                    // ignored, and ReadTag still returns the status of the read.
                    StopInventory(new IStopInventoryCallback() {
                        @Override
                        public void OnData(int status, byte[] result) {

                        }

                        @Override
                        public void OnError(Throwable t, String SendData, String RevData) {

                        }
                    });
                }
            }else{
                operateTagCallback.OnError(new BLELibException("Read Tag Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            operateTagCallback.OnError(e, null, null);
            return -1;
        }

    }
    public int WriteTag(TagParam param,IOperateTagCallback operateTagCallback){

        try{
            // The data size is two bytes per word. Example: 4 words give 8 data bytes, a 22-byte
            // frame and a data-length byte of 17.
            int wordCount = Util.ByteToInt(param.GetWordCount());
            int len = wordCount * 2;
            byte[] sendArray = new byte[14+len];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x04;
            // The cast keeps only the low 8 bits, so once len is above 246 the data-length byte
            // wraps.
            sendArray[4]= (byte) (9+len);
            sendArray[5]= (byte) 0x00;
            byte[] AccPwd = param.GetAccPwd();
            sendArray[6]= AccPwd[0];
            sendArray[7]= AccPwd[1];
            sendArray[8]= AccPwd[2];
            sendArray[9]= AccPwd[3];
            sendArray[10]= param.GetMemBank();
            byte[] WordPtr = param.GetWordPtr();
            sendArray[11]= WordPtr[0];
            sendArray[12]= WordPtr[1];
            sendArray[13]= (byte) wordCount;
            // GetData must hold at least len bytes; a shorter array throws, and the catch passes
            // the exception to OnError.
            for (int i = 0;i<len;i++){
                sendArray[14+i] = param.GetData()[i];
            }

            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes1 = FormatUtil.hexStringToBytes(cmd1+cmd2);

            msg.Write(bytes1,bytes1.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;
            status = GetCMDData(recvBuff, recvLength,0x04,1000);

            if (status == 0){
                // One data byte means a status-only error reply; the codes map to the same
                // messages as in ReadTag.
                if(Util.ByteToInt(recvBuff[4]) == 0x01){
                    if(recvBuff[5] == 0x01){
                        operateTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x02){
                        operateTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x03 || recvBuff[5] == 0x13){
                        operateTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x14){
                        operateTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x15){
                        operateTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x16){
                        operateTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x17){
                        operateTagCallback.OnError(new BLELibException("口令错误!password error！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == (byte) 0xFF){
                        operateTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] != 0){
                        operateTagCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(recvBuff[5])),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                }else{
                    // A success reply needs at least eight data bytes. Unlike ReadTag, no word
                    // count or word data is parsed.
                    if(Util.ByteToInt(recvBuff[4]) < 8){
                        operateTagCallback.OnError(new BLELibException("Write Tag Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                    if(Util.ByteToInt(recvBuff[5]) != 0){
                        operateTagCallback.OnError(new BLELibException("Write Tag Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }

                    OperateTag tag = new OperateTag();
                    tag.SetStatus(recvBuff[5]);
                    tag.SetTagStatus(recvBuff[6]);
                    tag.SetAntenna(recvBuff[7]);
                    byte[] CRC = new byte[2];
                    CRC[0] = recvBuff[8];CRC[1] = recvBuff[9];
                    tag.SetCRC(CRC);
                    byte[] PC = new byte[2];
                    PC[0] = recvBuff[10];PC[1] = recvBuff[11];
                    tag.SetPC(PC);
                    tag.SetEPCLen(recvBuff[12]);
                    int epclen = Util.ByteToInt(recvBuff[12]);
                    byte[] epc = new byte[epclen];
                    for (int i = 0;i<epclen;i++){
                        epc[i] = recvBuff[13+i];
                    }
                    // The EPC bytes are stored through SetData, the setter that holds the read
                    // words in ReadTag.
                    tag.SetData(epc);
                    operateTagCallback.OnData(Util.ByteToInt(recvBuff[5]),tag,recvBuff);
                    // As in ReadTag, this waits for a 0x02 reply, overwrites recvBuff and ignores
                    // the outcome.
                    StopInventory(new IStopInventoryCallback() {
                        @Override
                        public void OnData(int status, byte[] result) {

                        }

                        @Override
                        public void OnError(Throwable t, String SendData, String RecData) {

                        }
                    });
                }
            }else{
                operateTagCallback.OnError(new BLELibException("Read Tag Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            operateTagCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Builds an 11-byte command 0x05 frame of data length 6: the access password at indexes 5 to
     * 8, the area at 9 and the action at 10.
     */
    public int LockTag(TagParam param,IOperateTagCallback operateTagCallback){

        try{
            byte[] sendArray = new byte[11];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x05;
            sendArray[4]= (byte) 0x06;
            // Unlike ReadTag and WriteTag, there is no zero byte before the password; it starts
            // right at index 5. GetAccPwd must return at least four bytes.
            byte[] AccPwd = param.GetAccPwd();
            sendArray[5]= AccPwd[0];
            sendArray[6]= AccPwd[1];
            sendArray[7]= AccPwd[2];
            sendArray[8]= AccPwd[3];
            sendArray[9]= param.GetArea();
            sendArray[10]= param.GetAction();

            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);

            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;
            status = GetCMDData(recvBuff, recvLength,0x05,1000);

            if (status == 0){
                // A data length of 1 means a status-only reply, decoded with the same code table
                // as ReadTag.
                if(Util.ByteToInt(recvBuff[4]) == 0x01){
                    if(recvBuff[5] == 0x01){
                        operateTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x02){
                        operateTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x03 || recvBuff[5] == 0x13){
                        operateTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x14){
                        operateTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x15){
                        operateTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x16){
                        operateTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x17){
                        operateTagCallback.OnError(new BLELibException("口令错误!password error！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == (byte) 0xFF){
                        operateTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] != 0){
                        operateTagCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(recvBuff[5])),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                }else{
                    // A success reply needs at least eight data bytes, up to and including the EPC
                    // length at index 12.
                    if(Util.ByteToInt(recvBuff[4]) < 8){
                        operateTagCallback.OnError(new BLELibException("Lock Tag Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                    if(Util.ByteToInt(recvBuff[5]) != 0){
                        operateTagCallback.OnError(new BLELibException("Lock Tag Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }

                    OperateTag tag = new OperateTag();
                    tag.SetStatus(recvBuff[5]);
                    tag.SetTagStatus(recvBuff[6]);
                    tag.SetAntenna(recvBuff[7]);
                    byte[] CRC = new byte[2];
                    CRC[0] = recvBuff[8];CRC[1] = recvBuff[9];
                    tag.SetCRC(CRC);
                    byte[] PC = new byte[2];
                    PC[0] = recvBuff[10];PC[1] = recvBuff[11];
                    tag.SetPC(PC);
                    tag.SetEPCLen(recvBuff[12]);
                    int epclen = Util.ByteToInt(recvBuff[12]);
                    byte[] epc = new byte[epclen];
                    for (int i = 0;i<epclen;i++){
                        epc[i] = recvBuff[13+i];
                    }
                    // The EPC copied from index 13 is stored as the tag data.
                    tag.SetData(epc);
                    operateTagCallback.OnData(Util.ByteToInt(recvBuff[5]),tag,recvBuff);
                    // Sends the stop frame and waits for its reply, which replaces recvBuff's
                    // content; its status is not checked.
                    StopInventory(new IStopInventoryCallback() {
                        @Override
                        public void OnData(int status, byte[] result) {

                        }

                        @Override
                        public void OnError(Throwable t, String SendData, String RevData) {

                        }
                    });
                }
            }else{
                operateTagCallback.OnError(new BLELibException("Lock Tag Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            operateTagCallback.OnError(e, null, null);
            return -1;
        }

    }
    /**
     * Builds a 9-byte command 0x06 frame of data length 4 holding only the kill password, then
     * parses the reply as LockTag does.
     */
    public int KillTag(TagParam param,IOperateTagCallback operateTagCallback){

        try{
            byte[] sendArray = new byte[9];
            sendArray[0]= (byte) 0xCF;
            sendArray[1]= (byte) 0xFF;
            sendArray[2]= (byte) 0x00;
            sendArray[3]= (byte) 0x06;
            sendArray[4]= (byte) 0x04;
            // The password comes from GetKillPwd, not GetAccPwd, and must have at least four bytes
            // or the catch reports the exception.
            byte[] killPwd = param.GetKillPwd();
            sendArray[5]= killPwd[0];
            sendArray[6]= killPwd[1];
            sendArray[7]= killPwd[2];
            sendArray[8]= killPwd[3];

            String cmd1 = FormatUtil.bytesToHexString(sendArray).replace(" ","");
            String cmd2 = Util.Crc16Cal(sendArray);
            byte[] bytes = FormatUtil.hexStringToBytes(cmd1+cmd2);

            msg.Write(bytes,bytes.length);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = -1;

            String SendData = cmd1+cmd2;
            status = GetCMDData(recvBuff, recvLength,0x06,1000);

            if (status == 0){
                // A one-byte reply is a status-only error report, mapped through the same code
                // table as the other tag commands.
                if(Util.ByteToInt(recvBuff[4]) == 0x01){
                    if(recvBuff[5] == 0x01){
                        operateTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x02){
                        operateTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x03 || recvBuff[5] == 0x13){
                        operateTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x14){
                        operateTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x15){
                        operateTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x16){
                        operateTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == 0x17){
                        operateTagCallback.OnError(new BLELibException("口令错误!password error！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] == (byte) 0xFF){
                        operateTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }else if(recvBuff[5] != 0){
                        operateTagCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(recvBuff[5])),
                                SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                }else{
                    // At least eight data bytes are needed before the tag fields are read from
                    // their fixed indexes.
                    if(Util.ByteToInt(recvBuff[4]) < 8){
                        operateTagCallback.OnError(new BLELibException("Kill Tag Length Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }
                    if(Util.ByteToInt(recvBuff[5]) != 0){
                        operateTagCallback.OnError(new BLELibException("Kill Tag Read Failed!"), SendData, FormatUtil.bytesToHexString(recvBuff));
                        return -1;
                    }

                    OperateTag tag = new OperateTag();
                    tag.SetStatus(recvBuff[5]);
                    tag.SetTagStatus(recvBuff[6]);
                    tag.SetAntenna(recvBuff[7]);
                    byte[] CRC = new byte[2];
                    CRC[0] = recvBuff[8];CRC[1] = recvBuff[9];
                    tag.SetCRC(CRC);
                    byte[] PC = new byte[2];
                    PC[0] = recvBuff[10];PC[1] = recvBuff[11];
                    tag.SetPC(PC);
                    tag.SetEPCLen(recvBuff[12]);
                    int epclen = Util.ByteToInt(recvBuff[12]);
                    byte[] epc = new byte[epclen];
                    for (int i = 0;i<epclen;i++){
                        epc[i] = recvBuff[13+i];
                    }
                    // The EPC from index 13 is stored as the tag data, as in LockTag and WriteTag.
                    tag.SetData(epc);
                    operateTagCallback.OnData(Util.ByteToInt(recvBuff[5]),tag,recvBuff);
                    // The stop command runs after OnData, so the buffer the callback received now
                    // holds the stop reply if one arrived.
                    StopInventory(new IStopInventoryCallback() {
                        @Override
                        public void OnData(int status, byte[] result) {

                        }

                        @Override
                        public void OnError(Throwable t, String SendData, String RevData) {

                        }
                    });
                }
            }else{
                operateTagCallback.OnError(new BLELibException("Lock Tag Write Failed!"), null, null);
            }
            return status;
        }catch (Exception e){
            operateTagCallback.OnError(e, null, null);
            return -1;
        }

    }
}
