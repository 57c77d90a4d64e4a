package io.lordefen.plugins.user;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import shadows.ShadowLocalSocket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NodeTest
{
	private final NodeExample.Host host = new NodeExample.Host();
	private Node node;

	@Before public void load() throws Exception
	{
		Node._startedNodeAlready = false;	// node is launched once per process: each test starts its own
		node = NodeExample.load(host);
	}

	@After public void close()
	{
		call("CloseMsgPipe", null);
	}

	private String call(String cmd, String p1)
	{
		return NodeExample.call(node, cmd, p1);
	}

	private void await(String call) throws InterruptedException
	{
		for( int i = 0; i < 200 && !host.calls.contains(call); i++ ) Thread.sleep(50);
		assertTrue(call + " in " + host.calls, host.calls.contains(call));
	}

	// A script runs, its output is reported and it answers over the user pipe. (The name is short:
	// Robolectric's data folder, and so the pipe's path, carries it, and a Unix socket path is at
	// most 107 bytes long.)
	@Test public void script() throws Exception
	{
		assertEquals("1.1", call("GetVersion", null));
		call("SetOnReady", "ready");
		call("SetOnDone", "done");
		call("SetOnError", "err");
		call("SetOnMsg", "msg");
		assertEquals("false", call("IsReady", null));
		call("Start", new File("src/test/node/echo.js").getAbsolutePath());

		// With no OnOutput callback, output goes to the script's log through Exec
		await("# _Log(\f'_READY_')");
		assertTrue(host.calls.contains("ready(null)"));
		assertEquals("true", call("IsReady", null));
		call("SendMsg", "it's");
		await("# _Log(\f'got it\\'s')");

		// a closed pipe opens again
		call("CloseMsgPipe", null);
		call("OpenMsgPipe", null);

		call("SetOnOutput", "out");
		call("SendMsg", "hi");
		await("msg(json:echo hi)");
		await("out(json:got hi)");
		await("err(json:warn hi)");
		assertEquals("false", call("IsDone", null));

		call("SendMsg", "bye");
		await("done(null)");
		assertEquals("true", call("IsDone", null));
	}

	@Test public void commandsBeforeThePipeIsOpenAreOnlyLogged()
	{
		assertNull(call("SendMsg", "hi"));
		assertNull(call("CloseMsgPipe", null));
		assertTrue(host.calls.isEmpty());
		assertEquals(2, ShadowLog.getLogsForTag(Node.TAG).stream().filter(l -> l.msg.equals("Plugin command failed!")).count());
	}
}
