/*
 * Mutable holder of long-permission settings: a password flag and password array, plus the mask
 * enable, start address, length, condition and data. Each has a getter and setter that store the
 * value as given.
 */
package com.example.cfblelibrary.param;

public class LongPermissionParam {
    /**
     * These three fields are public, so code can set them directly or through their setters; both
     * reach the same storage.
     */
    public byte _MaskEnable; 	// 长权限写入具体含义可参见上位机协议之长权限功能模块写入详解
    public byte _StartAddr;
    public byte _MaskLen;

    private byte _MaskCondition;
    private byte _PasswordEnable;
    private byte[] _Password;
    private byte[] _MaskData;

    //GET
    public byte GetPasswordEnable(){
        return _PasswordEnable;
    }

    public byte[] GetPassword(){
        return _Password;
    }

    public byte GetMaskEnable(){
        return _MaskEnable;
    }

    public byte GetStartAddr(){
        return _StartAddr;
    }

    public byte GetMaskLen(){
        return _MaskLen;
    }

    public byte[] GetMaskData(){
        return _MaskData;
    }

    public byte GetMaskCondition(){
        return _MaskCondition;
    }

	//SET
    public void SetPasswordEnable(byte passwordEnable){
        _PasswordEnable = passwordEnable;
    }

    public void SetPassword(byte[] password){
        _Password = password;
    }

    public void SetMaskEnable(byte maskEnable){
        _MaskEnable = maskEnable;
    }

    public void SetStartAddr(byte startAddr){
        _StartAddr = startAddr;
    }

    public void SetMaskLen(byte maskLen){
        _MaskLen = maskLen;
    }

    /**
     * The mask array is kept as passed, and its length is not checked against the mask length
     * byte.
     */
    public void SetMaskData(byte[] maskData){
        _MaskData = maskData;
    }

    public void SetMaskCondition(byte maskCondition){
        _MaskCondition = maskCondition;
    }
}
