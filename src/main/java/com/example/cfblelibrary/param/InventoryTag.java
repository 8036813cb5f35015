/*
 * Mutable record of one tag entry, with bytes for status, antenna, channel and EPC length and
 * arrays for RSSI and EPC; it has no logic.
 */
package com.example.cfblelibrary.param;

public class InventoryTag {
	private byte _Status;
	private byte[] _RSSI;
	private byte _Antenna;
	private byte _Channel;
	private byte _EPCLen;
	private byte[] _EPCNum;

	public byte GetStatus() {
		return _Status;
	}
	
	public void SetStatus(byte Status) {
		_Status = Status;
	}
	
	public byte[] GetRSSI() {
		return _RSSI;
	}
	
	public void SetRSSI(byte[] RSSI) {
		_RSSI = RSSI;
	}
	
	public byte GetAntenna() {
		return _Antenna;
	}
	
	public void SetAntenna(byte Antenna) {
		_Antenna = Antenna;
	}
	
	public byte GetChannel() {
		return _Channel;
	}
	
	public void SetChannel(byte Channel) {
		_Channel = Channel;
	}
	
	public byte GetEPCLen() {
		return _EPCLen;
	}
	
	public void SetEPCLen(byte EPCLen) {
		// The length byte is stored separately and is never compared with the actual length of the
		// EPC array.
		_EPCLen = EPCLen;
	}
	
	public byte[] GetEPCNum() {
		return _EPCNum;
	}
	
	public void SetEPCNum(byte[] EPCNum) {
		_EPCNum = EPCNum;
	}
}
