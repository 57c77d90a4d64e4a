package io.lordefen.plugins.user;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shadows.ShadowLocalSocket;

/**
 * A host for the Node.js plug-in that does the plugin system's part and no more: puts the native
 * libraries into Plugins/node/<arch>/, loads the plug-in with a parent that prints each call back,
 * sets the callbacks and starts the node script named by -Dnode.script, then waits (at most a
 * minute) until the script says _DONE_.
 *   mvn -q test -Dtest=NodeExample -Dnode.script=path/to/script.js
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NodeExample
{
	/** The parent the plug-in calls back into: prints each call and keeps it in calls. */
	public static class Host
	{
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		private void add(String s) { System.out.println(s); calls.add(s); }
		public void CallScript(Bundle b) { add(b.getString("cmd") + "(" + b.getString("p1") + ")"); }
		public void ExecScript(String js) { add(js); }
		public String Exec(String id, String cmds, Boolean wait) { add(id + " " + cmds); return null; }
	}

	public static Node load(Host host) throws IOException
	{
		Context ctx = RuntimeEnvironment.getApplication();
		String arch = System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a" : "armeabi-v7a";
		File dir = new File(ctx.getDir("Plugins", Context.MODE_PRIVATE), "node/" + arch);
		dir.mkdirs();
		for( String lib : new String[] { "libc++_shared.so", "libnode.so", "libnative-lib.so" } )
			Files.copy(new File("target/native", lib).toPath(), new File(dir, lib).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Node node = new Node();
		node.Init(ctx, host, "");
		return node;
	}

	public static String call(Node node, String cmd, String p1)
	{
		Bundle b = new Bundle();
		b.putString("cmd", cmd);
		b.putString("p1", p1);
		return node.CallPlugin(b, null);
	}

	@Test public void run() throws Exception
	{
		Node node = load(new Host());
		for( String on : new String[] { "Ready", "Done", "Output", "Error", "Msg" } )
			call(node, "SetOn" + on, "On" + on);
		call(node, "Start", new File(System.getProperty("node.script")).getAbsolutePath());
		for( int i = 0; i < 600 && !"true".equals(call(node, "IsDone", null)); i++ ) Thread.sleep(100);
		call(node, "CloseMsgPipe", null);
	}
}
