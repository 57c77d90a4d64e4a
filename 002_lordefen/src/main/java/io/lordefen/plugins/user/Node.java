package io.lordefen.plugins.user;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/// Default node plugin name space
public class Node {

    /// Plugin version
    static public float VERSION = 1.0f;

    static public String TAG = "Node";

    /// Script callback function name
    private String m_OnReady;
    private String m_OnDone;
    private String m_OnOutput;
    private String m_OnError;
    private String m_OnMessage;

    /// Context object
    private Context m_ctx;

    /// Parent object
    private Object m_parent;

    /// Callback script function
    private Method m_callscript;

    /// Script execution function
    private Method m_execscript;

    private boolean m_libsLoaded;
    private LocalSocketAddress[] m_clientAddress = new LocalSocketAddress[2];
    private LocalSocket[] m_clientSocket = new LocalSocket[2];
    private OutputStream[] m_os = new OutputStream[2];
    private InputStream[] m_is = new InputStream[2];
    private volatile boolean m_IsDone;
    private volatile boolean m_IsRaady;
    private boolean m_isIDE;
    static public boolean _startedNodeAlready=false;

    // Constructor
    public Node() {
        Log.d(TAG, "Creating plugin object");
    }

    // Initialise the plugin.
    // (Called by the plugin system when it's loaded).
    public void Init(Context ctx, Object parent) {
        // Any failure here is only logged. If a method lookup failed, later CallScript or
        // ExecScript calls log an error instead of running.
        try {
            // Store the context and parent
            Log.d(TAG, "Initialising plugin object");
            m_ctx = ctx;
            m_parent = parent;

            // Get CallScript method
            Log.d(TAG, "Getting CallScript method");
            m_callscript = parent.getClass().getMethod("CallScript", new Class[]{Bundle.class});

            m_execscript = parent.getClass().getMethod("ExecScript", new Class[]{String.class});

            if (!m_libsLoaded) {
                Log.d(TAG, "arch: " + System.getProperty("os.arch"));
                String arch = "arm64-v8a";
                // Every architecture other than aarch64 uses the armeabi-v7a libraries.
                if (!System.getProperty("os.arch").equals("aarch64"))
                    arch = "armeabi-v7a";

                String plugDir = m_ctx.getDir("Plugins", Context.MODE_PRIVATE).getAbsolutePath();
                // libc++_shared is loaded first so it is already in memory when libnode and
                // libnative-lib load.
                System.load(plugDir + "/node/" + arch + "/libc++_shared.so");

                System.load(plugDir + "/node/" + arch + "/libnode.so");
                System.load(plugDir + "/node/" + arch + "/libnative-lib.so");
                m_libsLoaded = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to Initialise plugin!", e);
        }
    }

    // Release the plugin. Should free any resources here.
    // (Called by the plugin system when it's unloaded).
    public void Release() {
        // Do nothing...
    }

    // Call the script callback function
    private void CallScript(Bundle b) {
        try {
            m_callscript.invoke(m_parent, b);
        } catch (Exception e) {
            Log.e(TAG, "Failed to call script function!", e);
        }
    }

    private void ExecScript(String js) {
        try {
            m_execscript.invoke(m_parent, js);
        } catch (Exception e) {
            Log.e(TAG, "Failed to execute script!", e);
        }
    }

    // Call a plugin method
    public String CallPlugin(Bundle b, Object obj) {
        // A missing or unknown cmd returns null. Only GetVersion, IsDone and IsReady return a
        // value.
        String cmd = b.getString("cmd");

        try {
            if (cmd.equals("GetVersion")) {
                return GetVersion(b);
            } else if (cmd.equals("IsDone")) {
                return m_IsDone?"true":"false";
            } else if (cmd.equals("IsReady")) {
                return m_IsRaady?"true":"false";
            } else if (cmd.equals("Start")) {
                Start(b);
            } else if (cmd.equals("SetOnReady")) {
                SetOnReady(b);
            } else if (cmd.equals("SetOnDone")) {
                SetOnDone(b);
            } else if (cmd.equals("SetOnOutput")) {
                SetOnOutput(b);
            } else if (cmd.equals("SetOnError")) {
                SetOnError(b);
            } else if (cmd.equals("SetOnMsg")) {
                SetOnMsg(b);
            } else if (cmd.equals("OpenMsgPipe")) {
                OpenMsgPipe(b);
            } else if (cmd.equals("CloseMsgPipe")) {
                CloseMsgPipe(b);
            } else if (cmd.equals("SendMsg")) {
                SendMsg(b);
            }
        } catch (Exception e) {
            Log.e(TAG, "Plugin command failed!", e);
        }

        return null;
    }

    // Create an object
    public Object CreateObject(Bundle b) {
        b.getString("type");
        // Currently no user defined objects.
        return null;
    }

    /// Plugin functions
    // Get the current version.
    private String GetVersion(Bundle b) {
        return Float.toString(VERSION);
    }

    // Set the OnReady callback
    public void SetOnReady(Bundle b) {
        m_OnReady = b.getString("p1");
    }

    // Set the OnDone callback
    public void SetOnDone(Bundle b) {
        m_OnDone = b.getString("p1");
    }

    // Set the OnOutput callback
    public void SetOnOutput(Bundle b) {
        m_OnOutput = b.getString("p1");
    }

    // Set the OnError callback
    public void SetOnError(Bundle b) {
        m_OnError = b.getString("p1");
    }

    // Set the OnMsg callback
    public void SetOnMsg(Bundle b) {
        m_OnMessage = b.getString("p1");
    }

    // Node output event
    public void OnOutput(String msg) {
        Log.d(TAG, "OnOutput");

        // A line starting with "_READY_" fires OnReady and, because it does not also start with
        // "_DONE_", is still passed on to the OnOutput callback. A "_DONE_" line is never passed
        // on.
        if( msg.startsWith("_READY_") ) {
            OnReady();
        }
        if( msg.startsWith("_DONE_") ) {
            OnDone();
        } else if (m_OnOutput != null) {
            Log.d(TAG, "calling OnOutput");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnOutput);
            // Base64 output uses only letters, digits, "+", "/" and "=", so quotes or newlines in
            // the output cannot break the quoted atob string. For example, "hi" becomes "aGk=".
            // NO_WRAP keeps the result on one line.
            String _msg = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
            b.putString("p1", "json:atob('"+_msg+"')");
            CallScript(b);
        }
    }

    // Node error event
    public void OnError(String msg) {
        if (m_OnError != null) {
            Log.d(TAG, "calling OnError");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnError);
            String _msg = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
            b.putString("p1", "json:atob('"+_msg+"')");
            CallScript(b);
        }
    }

    // Node messaging event
    public void OnMessage(String msg) {
        Log.d(TAG, "OnMessage");

        if (m_OnMessage != null) {
            Log.d(TAG, "calling OnMessage");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnMessage);
            String _msg = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
            b.putString("p1", "json:atob('"+_msg+"')");
            CallScript(b);
        }
    }

    // Node is ready event
    public void OnReady() {
        Log.d(TAG, "OnReady");
        m_IsRaady = true;
        if (m_OnReady != null) {
            Log.d(TAG, "calling m_OnReady");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnReady);
            CallScript(b);
        }
    }

    // Node has finished
    public void OnDone() {
        Log.d(TAG, "OnDone");
        m_IsDone = true;
        if (m_OnDone != null) {
            Log.d(TAG, "calling m_OnDone");
            Bundle b = new Bundle();
            b.putString("cmd", m_OnDone);
            CallScript(b);
        }
    }

    // p1=js path,
    // p2=node path
    // p3=isIDE
    private void Start(Bundle b) {
        Log.d(TAG, "Starting NodeJS...");

        // IsReady reports false from here until node prints "_READY_".
        m_IsRaady = false;

        String script = b.getString("p1");
        String node_path = b.getString("p2");
        m_isIDE = b.getBoolean("p3");

        final String privDir = m_ctx.getDir("pipes", Context.MODE_PRIVATE).getAbsolutePath();
        // This name must match the command pipe name built in OpenMsgPipe, which reads m_isIDE.
        // Start must therefore run before the command pipe is opened.
        String pipeName = privDir+( m_isIDE ? "/node_ide":"/node_cmd" );
        // The pipe name is passed to the script as its second argument.
        final String[] args = new String[]{"node", script, pipeName };

        Log.d(TAG, "node script: " + script);
        // The environment is set before the thread starts, so node sees these values.
        setEnv("TMPDIR", m_ctx.getCacheDir().getAbsolutePath());
        // This path is the same one OpenMsgPipe uses for the user pipe (id 1).
        setEnv("MSG_PIPE", privDir+"/node_usr");
        if (node_path != null)
            setEnv("NODE_PATH", node_path);

        // This flag is static, so node is launched only once per process. Later Start calls still
        // reset m_IsRaady and the environment but do not launch node again.
        if (!_startedNodeAlready) {
            _startedNodeAlready = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        startNodeWithArguments(args);
                    } catch(Exception e) {
                        Log.e(TAG, "Node command failed!", e);
                    }
                }
            }).start();
        }
    }

    public void server() {
    }

    public void OpenMsgPipe(Bundle b) throws IOException {
        boolean isCmd = b.getBoolean("p1");
        // Index 0 is the command pipe and index 1 is the user pipe. All four arrays hold two
        // entries to match.
        int id = isCmd ? 0 : 1;
        int timeOut = 1000;

        // A pipe that is already connected is left alone, so a second reader thread is not started
        // for it.
        if( m_clientSocket[id] != null && m_clientSocket[id].isConnected() )
            return;

        String privDir = m_ctx.getDir("pipes", Context.MODE_PRIVATE).getAbsolutePath();
        String sockName = privDir+( isCmd ? (m_isIDE ? "/node_ide":"/node_cmd") : "/node_usr" );

        // A name starting with "/" is used as a file system socket path. Any other name goes into
        // the abstract namespace.
        if( !sockName.startsWith("/") )
            m_clientAddress[id] = new LocalSocketAddress(sockName, LocalSocketAddress.Namespace.ABSTRACT);
        else
            m_clientAddress[id] = new LocalSocketAddress(sockName, LocalSocketAddress.Namespace.FILESYSTEM);

        Log.d(TAG, "Opening local pipe name="+sockName+" id="+id);

        m_clientSocket[id] = new LocalSocket();
        m_clientSocket[id].connect(m_clientAddress[id]);
        // Reads on this socket time out after 1000 ms.
        m_clientSocket[id].setSoTimeout(timeOut);

        m_os[id] = m_clientSocket[id].getOutputStream();
        m_is[id] = m_clientSocket[id].getInputStream();

        // Only the user pipe gets a reader thread. Nothing here reads the command pipe.
        if (id == 1) {
            AutoRead();
        }
    }

    public void CloseMsgPipe(Bundle b) throws IOException {
        boolean isCmd = b.getBoolean("p1");
        int id = isCmd ? 0 : 1;

        m_os[id].close();
        m_clientSocket[id].close();
    }

    public void SendMsg(Bundle b) throws IOException {
        // IsDone reports false from now until the next "_DONE_" output.
        m_IsDone = false;

        String msg = b.getString("p1");
        boolean isCmd = b.getBoolean("p2");
        int id = isCmd ? 0 : 1;

        Log.d(TAG, "Sending pipe message id="+id+" msg="+msg);

        // The bytes are written without any separator, so message boundaries must be carried
        // inside msg. Calling this before OpenMsgPipe throws, and CallPlugin logs the error.
        m_os[id].write(msg.getBytes());
        m_os[id].flush();
    }

    public void AutoRead() {
        new Thread(new Runnable() {
            public void run() {
                try{
                    // The loop ends when the user socket is no longer connected or a read throws.
                    while(m_clientSocket[1].isConnected()){
                        int id = 1;     // user pipe is id=1
                        if( m_is[id].available() > 0 ) {
                            // Each read returns at most 10240 bytes. One message may reach
                            // OnMessage over several calls, or several messages may arrive in one
                            // call.
                            byte[] data = new byte[10240];
                            int n = m_is[id].read(data);
                            if( n > -1) {
                                String result = new String(data, 0, n);
                                OnMessage(result);
                            }
                        }
                    }
                }catch(Exception e){
                    Log.e(TAG, "Pipe read failed:", e );
                }
            }
        }).start();
    }

    /**
     * A native method that is implemented by the 'native-lib' native library.
     */
    public native Integer startNodeWithArguments(String[] arguments);

    public native Integer setEnv(String key, String value);
}
