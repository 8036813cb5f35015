/*
 * Mutable set of inputs for one tag command: passwords, memory area, start address, word count,
 * data and lock action. CFUHFLib passes it unchanged to the reader's read, write, lock and kill
 * calls.
 */
package com.example.cfblelibrary.param;

public class TagParam {
	private byte[] _AccPwd;// 访问密码
	private byte _MemBank;// 读写区域
	private byte[] _WordPtr;// 待操作的起始字节地址
	/**
	 * The word count is a separate byte and is not checked against the length of the data array.
	 */
	private byte _WordCount;
	private byte[] _Data;
	private byte _Area; // 0-未使用的密码区，1-EPC区
	private byte _Action;// 锁标签时，设定权限 11：永久写权限 10：密码写权限 01：永久读权限 00：密码读权限
	private byte[] _KillPwd;// 销毁密码

	// GET
	public byte[] GetAccPwd() {
		return _AccPwd;
	}

	public byte GetMemBank() {
		return _MemBank;
	}

	public byte[] GetWordPtr() {
		return _WordPtr;
	}

	public byte GetWordCount() {
		return _WordCount;
	}

	public byte[] GetData() {
		return _Data;
	}

	public byte GetArea() {
		return _Area;
	}

	public byte GetAction() {
		return _Action;
	}

	public byte[] GetKillPwd() {
		return _KillPwd;
	}

	// SET
	public void SetAccPwd(byte[] AccPwd) {
		// Setters keep the caller's arrays by reference, so changing a password array afterwards
		// changes the stored value.
		this._AccPwd = AccPwd;
	}

	public void SetMemBank(byte MemBank) {
		this._MemBank = MemBank;
	}

	public void SetWordPtr(byte[] WordPtr) {
		this._WordPtr = WordPtr;
	}

	public void SetWordCount(byte WordCount) {
		this._WordCount = WordCount;
	}

	public void SetData(byte[] Data) {
		this._Data = Data;
	}

	public void SetArea(byte Area){
	    this._Area = Area;
    }

    public void SetAction(byte Action){
	    this._Action = Action;
    }

    public void SetKillPwd(byte[] KillPwd){
	    this._KillPwd = KillPwd;
    }
}
