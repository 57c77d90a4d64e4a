/*
 * Bridges a script host and an embedded Node.js runtime loaded from native libraries in the app's
 * private Plugins folder. Init stores the host object and looks up its CallScript, ExecScript and
 * Exec methods by reflection. Script commands reach CallPlugin, which dispatches on the bundle's
 * "cmd" string. Start sets environment variables and launches Node at most once per process.
 * Output arriving through OnOutput, OnError and OnMessage is forwarded to script callbacks chosen
 * with the SetOn* commands. Two local sockets, a command pipe and a user message pipe, carry text
 * to Node, and a background thread reads the user pipe.
 */
package io.lordefen.plugins.user;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class Node
	{
	public static String TAG = "NxtNode";                   // TAG used for log messages
	public static float VERSION = (float)1.1;               // Plugin version
	private Context m_ctx;                                  // The parent calling context
	private Object m_parent;                                // The parent object
	/**
	 * Set by Init when the options contain "nothread", making Start run Node on the calling
	 * thread.
	 */
	private boolean m_noThread;
	/**
	 * Passed to the native start call as its option flag.
	 */
	private boolean m_isExtended;
	/**
	 * Chooses the command socket name: "node_ide" when true, "node_cmd" otherwise, in both Start
	 * and openMsgPipe.
	 */
	private boolean m_isIDE;

	/**
	 * Each of these arrays is indexed 0 for the command pipe and 1 for the user message pipe.
	 */
	private LocalSocketAddress[] m_clientAddress = new LocalSocketAddress[2];
	private LocalSocket[] m_clientSocket = new LocalSocket[2];
	private OutputStream[] m_os = new OutputStream[2];
	private InputStream[] m_is = new InputStream[2];

	/**
	 * Volatile so a flag written on one thread, such as a reader or Node start thread, is seen by
	 * script calls on another.
	 */
	private volatile boolean m_IsRaady;
	private volatile boolean m_IsDone;

	/**
	 * Host methods found by reflection in Init; m_exec stays null under the two-argument Init, so
	 * Exec then logs a failure and returns null.
	 */
	private Method m_callscript = null;
	private Method m_execscript = null;
	private Method m_exec = null;
	/**
	 * Names of script functions to call back; null means no callback is set.
	 */
	private String m_OnReady = null;
	private String m_OnDone = null;
	/**
	 * Static, so it blocks a second Node start even from a new Node instance in the same process.
	 */
	public static boolean _startedNodeAlready = false;
	private boolean m_libsLoaded = false;

	private String m_OnOutput = null;
    private String m_OnError = null;
    private String m_OnMessage = null;

	///////////////////////////////////////////////////////////////////////////
	//  Plugin lifecycle methods

	// Constructor
	public Node()
		{
		Log.d(TAG, "Creating plugin object");
		}

	// Store the context and parent
	public void Init(Context ctx, Object parent, String options)
		{
		// Init must run before any other method, because m_ctx and the reflected methods are used
		// everywhere else.
		try {
			Log.d(TAG, "Initialising plugin object");

			m_ctx = ctx;
			m_parent = parent;
			//have we got extra options?
			Log.d(TAG, " options:" + options);
			// Substring match on the lowercased options, so "NoThread,Extend" sets both flags.
			if (options.toLowerCase().contains("extend"))
				m_isExtended = true;

			if (options.toLowerCase().contains("nothread"))
				m_noThread = true;

			Log.d(TAG, "Getting CallScript method");
            m_callscript = parent.getClass().getMethod("CallScript", new Class[] { Bundle.class });
            m_execscript = parent.getClass().getMethod("ExecScript", new Class[] { String.class });
            m_exec = parent.getClass().getMethod("Exec", new Class[] {String.class, String.class, Boolean.class});

			if (!m_libsLoaded) {
				String arch = "armeabi-v7a";
				Log.d(TAG, "arch: " + System.getProperty("os.arch"));
				if (System.getProperty("os.arch").equals("aarch64"))
					arch = "arm64-v8a";

				String plugDir = m_ctx.getDir("Plugins", Context.MODE_PRIVATE).getAbsolutePath();
                // The shared C++ runtime is loaded first so the two libraries after it can find
                // it.
                System.load(plugDir + "/node/" + arch + "/libc++_shared.so");
                System.load(plugDir + "/node/" + arch + "/libnode.so");
                System.load(plugDir + "/node/" + arch + "/libnative-lib.so");

				m_libsLoaded = true;
			}
		} catch (Exception e) {
			Log.e(TAG,"Failed to Initialise plugin!", e);
		}
		}

	// Initialise the plugin (1.0's form: no options, and the parent need not have Exec).
	// (Called by the plugin system when it's loaded).
	public void Init(Context ctx, Object parent)
		{
		try {
			// Store the context and parent
			Log.d(TAG, "Initialising plugin object");
			m_ctx = ctx;
			m_parent = parent;

			// Get CallScript method
			Log.d(TAG, "Getting CallScript method");
			m_callscript = parent.getClass().getMethod("CallScript", new Class[]{Bundle.class});

			m_execscript = parent.getClass().getMethod("ExecScript", new Class[]{String.class});

			// Per instance, so each new Node object loads the libraries again.
			if (!m_libsLoaded) {
				Log.d(TAG, "arch: " + System.getProperty("os.arch"));
				// An os.arch of "aarch64" picks arm64-v8a; any other value picks armeabi-v7a.
				String arch = "arm64-v8a";
				if (!System.getProperty("os.arch").equals("aarch64"))
					arch = "armeabi-v7a";

				String plugDir = m_ctx.getDir("Plugins", Context.MODE_PRIVATE).getAbsolutePath();
				System.load(plugDir + "/node/" + arch + "/libc++_shared.so");

				System.load(plugDir + "/node/" + arch + "/libnode.so");
				System.load(plugDir + "/node/" + arch + "/libnative-lib.so");
				m_libsLoaded = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to Initialise plugin!", e);
		}
		}

	// Closes the open pipes, which also ends the reader thread.
	public void Release()
		{
		// Each socket is closed in its own try, so one failure does not stop the other from
		// closing.
		for (LocalSocket s : m_clientSocket)
			try { if (s != null) s.close(); } catch (IOException e) { Log.e(TAG, "Failed to close pipe!", e); }
		}

	// ################# Calls in to parent.

	private void CallScript(Bundle b)
		{
		try {
            // Any exception, including one thrown by the host method, is logged and swallowed.
            m_callscript.invoke(m_parent, b);
		} catch (Exception e) {
			Log.e(TAG, "Failed to call script function!", e);
		}
		}

	private void ExecScript(String js)
	{
		try {
			m_execscript.invoke(m_parent, js);
		} catch (Exception e) {
			Log.e(TAG, "Failed to execute script!", e);
		}
	}

	/**
	 * The boolean is boxed to match the Boolean parameter used in the lookup; returns the host's
	 * string result, or null on any failure.
	 */
	private String Exec(String id, String params, boolean waitForResult)
	{
		try {
			return (String)m_exec.invoke(m_parent, new Object[]{id, params, waitForResult});
		} catch (Exception e) {
			Log.e(TAG, "Failed to exec code!", e);
		}

		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	//  Plugin methods

	// Called from the script
	// N.B. We wrap everything in a big try/catch block to ensure plugin exceptions do not crash the app!
	public String CallPlugin(Bundle b, Object obj)
		{
		String cmd = b.getString("cmd");
        String ret = null;
		// Only GetVersion, IsDone and IsReady return a value; every other command, an unknown
		// command, or a null cmd (whose equals call throws here and is logged) returns null.
		try {
			//First the external functions
			if (cmd.equals("GetVersion"))
				return GetVersion(b);
			else if (cmd.equals("IsDone"))
				return  m_IsDone ? "true" : "false";
            else if (cmd.equals("IsReady"))
                return  m_IsRaady ? "true" : "false";
            else if (cmd.equals("Start"))
                Start(b);
            else if (cmd.equals("SetOnReady"))
                SetOnReady(b);
			else if (cmd.equals("SetOnDone"))
				SetOnDone(b);
            else if (cmd.equals("SetOnOutput"))
                SetOnOutput(b);
            else if (cmd.equals("SetOnError"))
                SetOnError(b);
            else if (cmd.equals("SetOnMsg"))
				SetOnMsg(b);
    		else if (cmd.equals("OpenMsgPipe"))
    			OpenMsgPipe(b);
    		else if (cmd.equals("CloseMsgPipe"))
    			CloseMsgPipe(b);
    		else if (cmd.equals("SendMsg"))
    			SendMsg(b);
			}
		catch (Exception e)
			{
			Log.e(TAG, "Plugin command failed!", e);
			}
        return ret;
		}

	// Called from the script
	public Object CreateObject(Bundle b)
		{
		//get object type
		b.getString("type");

		// The type is read but not used, so this always returns null.
		Object ret = null;

		return(ret);
		}

	// If you have more plugin functions then make copies of this one to process them...

	private String GetVersion(Bundle b)
		{
		//just a simple function that
		//returns a string
		return(Float.toString(VERSION));
		}

    /**
     * Each SetOn* method stores the "p1" string as a script function name; a missing p1 clears the
     * callback.
     */
    public void SetOnReady(Bundle b)
        {
        //set our ready callback
        m_OnReady = b.getString("p1");
        }

	public void SetOnDone(Bundle b)
		{
		//set our done callback
		m_OnDone = b.getString("p1");
		}

    public void SetOnOutput(Bundle b)
        {
        //set our output callback
        m_OnOutput = b.getString("p1");
        }

    public void SetOnError(Bundle b)
        {
        //set our error callback
        m_OnError = b.getString("p1");
        }

    public void SetOnMsg(Bundle b)
        {
        //set our message callback
        m_OnMessage = b.getString("p1");
        }

    /**
     * Text is passed to the script as "json:" followed by the message.
     */
    public void OnOutput(String msg) {
        try {
            if (msg.startsWith("_READY_"))
			    OnReady();

            // "_DONE_" only sets the done state and is not forwarded, whereas "_READY_" falls
            // through and is also forwarded. Without an output callback the text goes to the
            // host's _Log through Exec, with backslashes escaped before quotes so the added
            // escapes are not doubled: a'b\c becomes a\'b\\c.
            if (msg.startsWith("_DONE_"))
                OnDone();
            else if (m_OnOutput != null) {
                Log.d(TAG, "calling OnOutput");
				Bundle b = new Bundle();
				b.putString("cmd", m_OnOutput);
				b.putString("p1", "json:" + msg);
				CallScript(b);
            }
            else //call internal
                Exec("#", "_Log(\f'" + msg.replace("\\", "\\\\").replace("'", "\\'") + "')", false);
        }
        catch (Exception e) {
            Log.e(TAG, "OnOutput failed:", e);
        }
    }

    public void OnError(String msg) {
        try
        {
            // The fallback _Err call passes the message, -1 and an empty string, separated by form
            // feeds.
            if (m_OnError != null) {
                Log.d(TAG, "calling OnError");
                Bundle b = new Bundle();
                b.putString("cmd", m_OnError);
                b.putString("p1", "json:" + msg);
                CallScript(b);
            } else //call internal
                Exec("#", "_Err(\f'" + msg.replace("\\", "\\\\").replace("'", "\\'") + "'\f-1\f'')", false);
        } catch(Exception e){
            Log.e(TAG, "OnError failed:", e);
        }
    }

    /**
     * Exec already catches its own failures, so this returns the host's result or null.
     */
    public String OnExec(String id, String cmds, boolean wait) {
        try {
            return Exec(id, cmds, wait);
        }
        catch(Exception e) {
            Log.e(TAG, "OnExec failed:", e);
        }

        return null;
    }

    public void OnMessage(String msg) {
        Log.d(TAG, "OnMessage");
        // With no message callback set, the message is dropped.
        if (m_OnMessage != null) {
            Log.d(TAG, "calling OnMessage");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnMessage);
            b.putString("p1", "json:" + msg);
            CallScript(b);
        }
    }

    public void OnReady() throws Exception {
        Log.d(TAG, "OnReady");
		// Set before the pipe is opened, so IsReady reports true even if opening fails; that
		// failure skips the ready callback and propagates to OnOutput's catch.
		m_IsRaady = true;

        // Opening the user pipe also starts AutoRead, then "_OPEN_" is written on it.
        openMsgPipe(false);
		sendMsg("_OPEN_", false);

        if (m_OnReady != null) {
            Log.d(TAG, "calling m_OnReady");
		    Bundle b = new Bundle();
		    b.putString("cmd", m_OnReady);
		    CallScript(b);
        }
    }

	public void OnDone() {
        Log.d(TAG, "OnDone");
		// SendMsg sets this back to false, so IsDone reports true only until the next message is
		// sent.
		m_IsDone = true;

        if (m_OnDone != null) {
            Log.d(TAG, "calling m_OnDone");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnDone);
            CallScript(b);
        }
	}

    private void Start(Bundle b)
        {
    	Log.d(TAG, "Starting NodeJS...");
    	// Cleared on every Start, even when Node is already running and will not be started again.
    	m_IsRaady = false;

        //get our script filepath
        String script = b.getString("p1");

        //optional node path?
        String node_path = b.getString("p2");

        //node command?
        m_isIDE = b.getBoolean("p3");

        //prepare environment for node
		String privNodeDir = m_ctx.getDir("node", Context.MODE_PRIVATE).getAbsolutePath();
		String privDir = m_ctx.getDir("pipes", Context.MODE_PRIVATE).getAbsolutePath();
		final String sock_name = privDir + (m_isIDE ? "/node_ide" : "/node_cmd");
		// The arguments are the program name, the script path, the command socket path and the
		// private node folder.
		final String args[] = {"node", script, sock_name, privNodeDir};

		Log.d(TAG, "node script: " + script);

		// Both variables are set before Node starts; MSG_PIPE names the same node_usr path that
		// openMsgPipe(false) connects to.
		setEnv("TMPDIR", m_ctx.getCacheDir().getAbsolutePath());
		setEnv("MSG_PIPE", privDir + "/node_usr");

		if (node_path != null)
			setEnv("NODE_PATH", node_path);

		if (!_startedNodeAlready) {
			_startedNodeAlready = true;
			// Here the call blocks the script thread and any exception reaches CallPlugin's catch;
			// on the new thread it is only logged.
			if (m_noThread)
				startNodeWithArguments(args, m_isExtended);
			else {
				new Thread(new Runnable() {
					public void run() {
						try {
							startNodeWithArguments(args, m_isExtended);
						} catch (Exception e) {
							Log.e(TAG, "Node command failed!", e);
						}
					}
				}).start();
			}
		}
        }

	/**
	 * Runs the code through the native runJS under the name "Event".
	 */
	public void Execute(String code)
		{
		runJS(code, "Event");
		}

    public void server() {
    }

    /**
     * A true "p1" selects the command pipe, false or missing the user pipe.
     */
    public void OpenMsgPipe(Bundle b) throws IOException {
        boolean isCmd = b.getBoolean("p1");
        openMsgPipe(isCmd);
    }

    private void openMsgPipe(boolean isCmd) throws IOException {
        int id = isCmd ? 0 : 1;
		int timeOut = 1000;

        // A connected socket is reused, so calling this again does nothing.
        if (m_clientSocket[id] != null && m_clientSocket[id].isConnected())
            return;

        final String privDir = m_ctx.getDir("pipes", Context.MODE_PRIVATE).getAbsolutePath();
        String sockName = privDir + (isCmd ? (m_isIDE ? "/node_ide" : "/node_cmd") : "/node_usr");

        // getAbsolutePath gives a name starting with "/", so these names take the FILESYSTEM
        // namespace.
        if (!sockName.startsWith("/"))
            m_clientAddress[id] = new LocalSocketAddress(sockName, LocalSocketAddress.Namespace.ABSTRACT);
        else
            m_clientAddress[id] = new LocalSocketAddress(sockName, LocalSocketAddress.Namespace.FILESYSTEM);

        Log.d(TAG, "Opening local pipe name=" + sockName + " id=" + id);
        m_clientSocket[id] = new LocalSocket();
        // A failed connect closes the new socket; since it is then not connected, a later call
        // retries.
        try { m_clientSocket[id].connect(m_clientAddress[id]); }
        catch (IOException e) { m_clientSocket[id].close(); throw e; }
		// Reads block for at most 1000 ms.
		m_clientSocket[id].setSoTimeout(timeOut);

        m_os[id] = m_clientSocket[id].getOutputStream();
        // Only the user pipe gets a reader thread; the command pipe is write-only here.
        m_is[id] = m_clientSocket[id].getInputStream();

		//auto read msg pipe
		if (id == 1)
        	AutoRead();
    }

    public void CloseMsgPipe(Bundle b) throws IOException {
        boolean isCmd = b.getBoolean("p1");
		int id = isCmd ? 0 : 1;

        m_os[id].close();
        m_clientSocket[id].close();
        // A closed socket still says it is connected, so OpenMsgPipe must make a new one.
        m_clientSocket[id] = null;
    }

    /**
     * Clears the done state before writing; "p1" is the text and "p2" selects the command pipe.
     */
    public void SendMsg(Bundle b) throws IOException {
		m_IsDone = false;

		String msg = b.getString("p1");
		boolean isCmd = b.getBoolean("p2");
		sendMsg(msg, isCmd);
	}

    private void sendMsg(String msg, boolean isCmd) throws IOException {
		int id = isCmd ? 0 : 1;
        Log.d(TAG, "Sending pipe message id=" + id + " msg=" + msg);
        // Writes the raw bytes with no delimiter, so any framing is up to the text itself.
        m_os[id].write(msg.getBytes());
        m_os[id].flush();
    }

	/**
	 * Polls available() in a tight loop and passes each chunk of up to 10240 bytes to OnMessage,
	 * so one long write can arrive as several messages.
	 */
	public void AutoRead() {
		new Thread(new Runnable() {
			public void run() {
				try {
                    // isConnected stays true after close, so the loop ends only when a read on the
                    // closed socket, or the cleared slot, throws.
                    while(m_clientSocket[1].isConnected()) {
                        int id = 1;
                        if (m_is[id].available() > 0) {
                            byte[] data = new byte[10240];
                            int bytes = m_is[id].read(data);
                            if (bytes > -1)
								OnMessage(new String(data, 0, bytes));
                        }
                    }
				} catch (Exception e) {
					Log.e(TAG, "Pipe read failed:", e);
				}
			}
		}).start();
    }

	/**
	 * The option flag receives m_isExtended.
	 */
	public native Integer startNodeWithArguments(String[] arguments, boolean option);
	// 1.0's form, without the option.
	public native Integer startNodeWithArguments(String[] arguments);
	/**
	 * Sets an environment variable for the native side.
	 */
	public native Integer setEnv(String name, String value);

	public native void runJS(String code, String filename);
}
