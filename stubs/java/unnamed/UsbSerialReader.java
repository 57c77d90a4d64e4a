package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;

/** Stand-in for a USB serial port whose thread reads the modem status lines (usb-serial-for-android, not on Maven Central): only what TaskRunner case 24 uses. */
public class UsbSerialReader
{
	/** Set to end the status thread. */
	public volatile boolean stopped;
	/** The open device and the endpoint the status arrives on. */
	public UsbDeviceConnection connection;
	public UsbEndpoint statusEndpoint;
	/** The last status byte (CTS, DSR, CD and RI bits), and the error that ended reading. */
	public volatile int status;
	public volatile IOException readError;
}
