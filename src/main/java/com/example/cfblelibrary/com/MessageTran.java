/*
 * Opens a serial port through SerialPort and moves raw bytes over its streams, reporting 0 for
 * success and -1 for failure. Write and Read do nothing until openCom succeeds, because only
 * openCom sets the connected flag and closeCom clears it.
 */
package com.example.cfblelibrary.com;

import com.rfid.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class MessageTran {
	private InputStream mInStream = null;	// 输入流
	private OutputStream mOutStream = null; // 输出流
	private SerialPort mSerialPort = null;	// 串口类
	
	private boolean connected = false;
	
	public int openCom(String ComPort, int BaudRate) {
		// A port still open is closed first, so a failed reopen leaves no port behind.
		closeCom();
		try {
			// Any of the three caught exceptions leaves mSerialPort null, which the check below
			// turns into -1.
			mSerialPort = new SerialPort(new File(ComPort), BaudRate, 0);
		}catch (SecurityException e) {
		}catch(IOException e){
		}catch (InvalidParameterException e) {
		}
		if (mSerialPort != null) {
			//------初始化串口
			mInStream  = mSerialPort.getInputStream();
			mOutStream = mSerialPort.getOutputStream();
			
			connected = true;
			return 0;
		} else {
			return -1;
		}
	}
	
	public int closeCom() {
		if (mSerialPort != null) {
			try {
				if (mInStream != null) {
					mInStream.close();
					mInStream = null;
				}
				if (mOutStream != null) {
					mOutStream.close();
					mOutStream = null;
				}
				mSerialPort.close();
				mSerialPort = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		connected = false;
		return 0;
	}
	
	public int Write(byte[] buffer, int len) {
		// Sends only the first len bytes, copied into a new array; with a 10-byte buffer and len
		// 4, bytes 0 to 3 go out.
		if (buffer.length < len) {
			return -1;
		}
		if (!connected) {
			return -1;
		}
		
		try {
			byte[] sendbuf = new byte[len];
			System.arraycopy(buffer, 0, sendbuf, 0, len);
			mOutStream.write(sendbuf);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}		
		
		return 0;
	}
	
	public byte[] Read() {
		if (!connected) {
			return null;
		}
		try {
			// Takes only what is already buffered, without waiting; null means nothing was
			// available, the port is closed or the read failed. If available reports 7 but read
			// returns 5, the result is 5 bytes long.
			int size = mInStream.available();
			if (size > 0) {
				byte[] buffer = new byte[size];
				size = mInStream.read(buffer);
				if (size > 0) {
					byte[] readbuffer  = new byte[size]; 
					System.arraycopy(buffer, 0, readbuffer, 0, size);
					return readbuffer;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return null;
	}
}
