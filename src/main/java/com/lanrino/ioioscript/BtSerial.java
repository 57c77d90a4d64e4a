package com.lanrino.ioioscript;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A script's Bluetooth serial link. Its read thread (TaskRunner type 3) hands each byte the device
 * sends to onByteReceived, which gives each line to the script's m_sOnReceive.
 */
public class BtSerial
{
	public static final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/** The script's events. */
	public final IEvent m_err;
	public String m_id;
	public String m_sOnReceive, m_sOnDisconnect, m_sOnError;
	public final Device device;
	/** Set while the read thread runs; clearing it ends the thread. */
	public volatile boolean reading = true;
	final ByteArrayOutputStream m_line = new ByteArrayOutputStream();

	/** Connects to dev's serial port profile. */
	public BtSerial(IEvent events, BluetoothDevice dev) throws IOException
	{
		m_err = events;
		BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		socket.connect();
		device = new Device(dev, socket);
	}

	/** Collects b; at a line end (\n) the line goes to m_sOnReceive as Base64 text. */
	public static void onByteReceived(BtSerial bts, byte b)
	{
		if( b != '\n' ) { bts.m_line.write(b); return; }
		String text = Base64.encodeToString(bts.m_line.toByteArray(), Base64.NO_WRAP);
		bts.m_line.reset();
		if( bts.m_sOnReceive != null ) bts.m_err.OnEvent(bts.m_id, bts.m_sOnReceive, "atob2(\\\"" + text + "\\\")");
	}

	/** The connected device. */
	public static class Device
	{
		public final String m_name, m_address;
		public final BluetoothSocket m_socket;
		final InputStream m_in;

		Device(BluetoothDevice dev, BluetoothSocket socket) throws IOException
		{
			m_name = dev.getName();
			m_address = dev.getAddress();
			m_socket = socket;
			m_in = socket.getInputStream();
		}

		/** The next byte the device sends; an IOException once the link is closed. */
		public int Read() throws IOException
		{
			int b = m_in.read();
			if( b < 0 ) throw new IOException("Socket closed");
			return b;
		}
	}
}
