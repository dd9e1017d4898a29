/*
 * Sends one request frame at a time over a TCP socket to the controller's RS485 port, opening the
 * socket on first use, and reads back a reply of known length. transmit is synchronized, so the
 * scan and poll threads never interleave frames on the shared bus. An I/O error or read timeout
 * closes the socket and returns null, and the next call opens a new connection.
 */
package com.ixsanex.gripper.GripperCommunicationControl;

import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperPluginInfomation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 经控制器的工具 RS485 转发口 (TCP) 与夹爪通讯, 整条总线共用一个
public class GripperCommunication
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GripperCommunication.class);

	/**
	 * Socket read timeout in milliseconds. It applies to each blocking read inside readFully
	 * separately, so a reply that arrives in pieces can take longer than this in total.
	 */
	private static final int READ_TIMEOUT = 200;

	public enum CommunicationStatus
	{
		CONNECTED,
		EXCEPTION
	}

	private Socket socket = null;

	// 发送请求并读取回复, 超时或出错时返回 null
	public synchronized byte[] transmit(GripperProtocol gripperProtocol, byte[] request, int length)
	{
		try {
			if (null == this.socket) {
				this.socket = new Socket(GripperPluginInfomation.controllerHost, GripperPluginInfomation.rs485Port);
				this.socket.setSoTimeout(READ_TIMEOUT);
			}
			InputStream inputStream = this.socket.getInputStream();
			// 丢弃未读的数据
			while (inputStream.available() > 0) {
				inputStream.skip(inputStream.available());
			}
			this.socket.getOutputStream().write(request);

			DataInputStream dataInputStream = new DataInputStream(inputStream);
			byte[] reply = new byte[length];
			// A Modbus exception reply is shorter than a normal one, so the first exceptionLength
			// bytes are read on their own. If they form an exception frame, they are returned at
			// that length; otherwise the rest is read. With length 7 and exceptionLength 5, a
			// normal reply is read as 5 bytes and then 2.
			int exceptionLength = gripperProtocol.exceptionLength();
			if (exceptionLength > 0) {
				dataInputStream.readFully(reply, 0, exceptionLength);
				byte[] exceptionReply = Arrays.copyOf(reply, exceptionLength);
				if (gripperProtocol.exceptionParse(exceptionReply)) {
					return exceptionReply;
				}
			}
			dataInputStream.readFully(reply, exceptionLength, length - exceptionLength);
			return reply;
		} catch (IOException e) {
			LOGGER.debug(e.getMessage());
			try {
				if (null != this.socket) {
					this.socket.close();
				}
			} catch (IOException closeException) {
				LOGGER.warn(closeException.getMessage());
			}
			this.socket = null;
			return null;
		}
	}
}
