/*
 * Plain mutable holder for one set of reader settings, passed whole to SetAllParam. Each field has
 * one getter and one setter that store and return it as given, with no range checks. Until they
 * are set, byte fields read 0 and array fields read null.
 */
package com.example.cfblelibrary.param;

public class DeviceParam {
	/**
	 * These fields are Java bytes, which are signed: a setting of 0xC8 is stored and returned as
	 * -56, and callers mask the result with 0xFF to get 200 back.
	 */
	private byte _Addr;			//读写器地址
	private byte _RFIDPRO;		//标签协议		18k6c or 6b
	private byte _WorkMode;		//工作模式		询查模式	或	应答模式
	private byte _Interface;	//接口类型 		Wiegand协议	或	RS232/RS485/网络接口
	private byte _Baudrate;     //波特率
	private byte _WGSet;		//Weigand配置
	private byte _Ant;			//天线配置
	private byte _Region;		//频率区域配置
	/**
	 * The three frequency fields are arrays whose lengths are neither fixed nor checked here.
	 */
	private byte[] _StartFreI;	//开始频率之整数
	private byte[] _StartFreD; 	//开始频率之小数
	private byte[] _StepFre;    //步进
	private byte _Channel;		//通道数
	private byte _RfidPower;	//功率
	private byte _InquiryArea; 	//询查区域
	private byte _QValue;		//Q值16进制表示
	private byte _Session;		//Session
	private byte _AcsAddr; 		//协议Mem区域，绝对地址，指针
	private byte _AcsDataLen;	//协议Data数据
	private byte _FilterTime;	//标签滤除时间
	private byte _TriggerTime;	//触电上报时间
	private byte _BuzzerTime; 	//蜂鸣器报警时间
	private byte _PollingInterval;	//轮询间隔时间
	
	//GET
	public byte GetAddr(){
		return _Addr;
	}
	
	public byte GetRFIDPRO(){
		return _RFIDPRO;
	}
	
	public byte GetWorkMode(){
		return _WorkMode;
	}
	
	public byte GetInterface(){
		return _Interface;
	}
	
	public byte GetBaudrate(){
		return _Baudrate;
	}
	
	public byte GetWGSet(){
		return _WGSet;
	}
	
	public byte GetAnt(){
		return _Ant;
	}
	
	public byte GetRegion(){
		return _Region;
	}
	
	/**
	 * Array getters return the stored array itself, so changing its elements changes this object's
	 * setting.
	 */
	public byte[] GetStartFreI(){
		return _StartFreI;
	}
	
	public byte[] GetStartFreD(){
		return _StartFreD;
	}
	
	public byte[] GetStepFre(){
		return _StepFre;
	}
	
	public byte GetChannel(){
		return _Channel;
	}
	
	public byte GetRfidPower(){
		return _RfidPower;
	}
	
	public byte GetInquiryArea(){
		return _InquiryArea;
	}
	
	public byte GetQValue(){
		return _QValue;
	}
	
	public byte GetSession() {
		return _Session;
	}
	
	public byte GetAcsAddr(){
		return _AcsAddr;
	}
	
	public byte GetAcsDataLen(){
		return _AcsDataLen;
	}
	
	public byte GetFilterTime(){
		return _FilterTime;
	}
	
	public byte GetTriggerTime(){
		return _TriggerTime;
	}
	
	public byte GetBuzzerTime() {
		return _BuzzerTime;
	}
	
	public byte GetPollingInterval() {
		return _PollingInterval;
	}
	
	//SET
	public void SetAddr(byte Addr){
		// Setters overwrite with no validation, so any of the 256 byte values is accepted.
		_Addr = Addr;
	}
	
	public void SetRFIDPRO(byte RfidPro){
		_RFIDPRO = RfidPro;
	}
	
	public void SetWorkMode(byte WorkMode){
		_WorkMode = WorkMode;
	}
	
	public void SetInterface(byte Interface){
		_Interface = Interface;
	}
	
	public void SetBaudrate(byte Baudrate){
		_Baudrate = Baudrate;
	}
	
	public void SetWGSet(byte WGSet){
		_WGSet = WGSet;
	}
	
	public void SetAnt(byte Ant) {
		_Ant = Ant;
	}
	
	public void SetRegion(byte Region) {
		_Region = Region;
	}
	
	/**
	 * The caller's array is kept, not copied; altering it after this call also alters the stored
	 * value.
	 */
	public void SetStartFreI(byte[] StartFreI) {
		_StartFreI = StartFreI;
	}
	
	public void SetStartFreD(byte[] StartFreD) {
		_StartFreD = StartFreD;
	}
	
	public void SetStepFre(byte[] StepFre) {
		_StepFre = StepFre;
	}
	
	public void SetChannel(byte Channel) {
		_Channel = Channel;
	}
	
	public void SetRfidPower(byte RfidPower) {
		_RfidPower = RfidPower;
	}
	
	public void SetInquiryArea(byte InquiryArea) {
		_InquiryArea = InquiryArea;
	}
	
	public void SetQValue(byte QValue) {
		_QValue = QValue;
	}
	
	public void SetSession(byte Session) {
		_Session = Session;
	}
	
	public void SetAcsAddr(byte AcsAddr) {
		_AcsAddr = AcsAddr;
	}
	
	public void SetAcsDataLen(byte AcsDataLen) {
		_AcsDataLen = AcsDataLen;
	}
	
	public void SetFilterTime(byte FilterTime) {
		_FilterTime = FilterTime;
	}
	
	public void SetTriggerTime(byte TriggerTime) {
		_TriggerTime = TriggerTime;
	}
	
	public void SetBuzzerTime(byte BuzzerTime) {
		_BuzzerTime = BuzzerTime;
	}
	
	public void SetPollingInterval(byte PollingInterval) {
		_PollingInterval = PollingInterval;
	}
}
