/*
 * Mutable record holding status bytes, antenna, CRC, PC, EPC and data for a tag operation, each
 * with a plain getter and setter and no logic.
 */
package com.example.cfblelibrary.param;

public class OperateTag {
	private byte _Status;
	private byte _TagStatus; // 0x8D 表示长权限验证失败
	private byte _Antenna;
	private byte[] _CRC;// 读写指令的CRC
	private byte[] _PC;// 读写指令标签的PC
	private byte _EPCLen;
	private byte[] _EPCCode;
	/**
	 * The word count and EPC length bytes are independent of the lengths of the Data and EPCCode
	 * arrays; nothing here ties them together.
	 */
	private byte _WordCount;
	private byte[] _Data;

	public byte GetStatus() {
		return _Status;
	}
	
	public void SetStatus(byte Status) {
		_Status = Status;
	}

	public byte GetTagStatus(){
        // Because byte is signed, the 0x8D code reads back as -115. Compare against (byte) 0x8D,
        // since the int 0x8D would never match.
        return _TagStatus;
    }

    public void SetTagStatus(byte TagStatus){
        _TagStatus = TagStatus;
    }
	
	public byte GetAntenna() {
		return _Antenna;
	}
	
	public void SetAntenna(byte Antenna) {
		_Antenna = Antenna;
	}
	
	public byte[] GetCRC() {
		return _CRC;
	}
	
	public void SetCRC(byte[] CRC) {
		_CRC = CRC;
	}
	
	public byte[] GetPC() {
		return _PC;
	}
	
	public void SetPC(byte[] PC) {
		_PC = PC;
	}
	
	public byte GetEPCLen() {
		return _EPCLen;
	}
	
	public void SetEPCLen(byte EPCLen) {
		_EPCLen = EPCLen;
	}
	
	public byte[] GetEPCCode() {
		return _EPCCode;
	}
	
	public void SetEPCCode(byte[] EPCCode) {
		_EPCCode = EPCCode;
	}
	
	public byte GetWordCount() {
		return _WordCount;
	}
	
	public void SetWordCount(byte WordCount) {
		_WordCount = WordCount;
	}
	
	public byte[] GetData() {
		return _Data;
	}
	
	public void SetData(byte[] Data) {
		_Data = Data;
	}
}
