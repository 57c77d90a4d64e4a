package com.lanrino.ioioscript;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** A script's audio recorder: records 16-bit mono PCM at 44.1 kHz from the microphone into a file. */
public class AudioRecIF
{
	public final AudioRecord m_recorder;
	public final String m_file;
	/** Set while recording; clearing it ends worker(). */
	public volatile boolean m_recording = true;

	public AudioRecIF(String file)
	{
		m_file = file;
		int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
	}

	/** The recording thread's work (TaskRunner type 0): writes the samples to m_file as they come (raw PCM) until m_recording is cleared, then releases the recorder. */
	public void worker() throws IOException
	{
		byte[] buf = new byte[4096];
		FileOutputStream out = new FileOutputStream(m_file);
		m_recorder.startRecording();
		try
		{
			while( m_recording )
			{
				int n = m_recorder.read(buf, 0, buf.length);
				if( n < 0 ) throw new IOException("AudioRecord read error " + n);
				out.write(buf, 0, n);
			}
		}
		finally
		{
			m_recorder.stop();
			m_recorder.release();
			out.close();
		}
	}
}
