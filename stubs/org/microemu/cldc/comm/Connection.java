/*
 * Stand-in for a phone's serial port (comm: protocol), which MicroEmulator lacks. Not the
 * device's own implementation: the port "comm:NAME" is the file NAME in the folder that the
 * system property comm.dir names (default: the working folder). Its output stream replaces the
 * file; its input stream reads it.
 */
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, CommConnection {
	private File port;
	private int baudRate = 19200;

	public javax.microedition.io.Connection open(String name) throws IOException {
		String portName = name.startsWith("comm:") ? name.substring(5) : name;
		if (portName.indexOf(';') >= 0) {
			portName = portName.substring(0, portName.indexOf(';'));
		}
		port = new File(System.getProperty("comm.dir", "."), portName);
		return this;
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(port);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		return new FileOutputStream(port);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int setBaudRate(int baudrate) {
		int old = baudRate;
		baudRate = baudrate;
		return old;
	}

	public void close() throws IOException {
	}
}
