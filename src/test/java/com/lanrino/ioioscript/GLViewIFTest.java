/*
 * Exercises GLViewIF's canvas command queue, its capture folder handling and its touch reporting.
 * Execute and execute turn actions with JSON array arguments into FastCanvasMessage objects, which
 * the static copyMessageQueue hands out in order and refuses to hand out once Release has run.
 * Results meant for callbacks land in the CordovaBridge's results map, keyed by callback id. The
 * touch test instead builds a real activity and reads the raised event back through Events.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.adobe.plugins.FastCanvasMessage;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallbackContext;
import unnamed.CordovaBridge;

@RunWith(RobolectricTestRunner.class)
public class GLViewIFTest
{
	GLViewIF view;
	/**
	 * Each test gets a fresh bridge; setUp hands it to the view so results can be looked up by
	 * callback id.
	 */
	CordovaBridge bridge = new CordovaBridge();

	@Before public void setUp()
	{
		view = new GLViewIF(RuntimeEnvironment.getApplication());
		view.m_bridge = bridge;
	}

	/**
	 * Takes everything queued so far and asserts the copy succeeded, which it no longer does after
	 * Release.
	 */
	private LinkedList<FastCanvasMessage> drain()
	{
		LinkedList<FastCanvasMessage> out = new LinkedList<FastCanvasMessage>();
		assertTrue(GLViewIF.copyMessageQueue(out));
		return out;
	}

	@Test public void commandsAreQueuedInOrderAndDrained() throws Exception
	{
		// Execute takes the callback id, an empty string, the action and its JSON arguments; the
		// id reappears as the message's callbackContext id.
		view.Execute("c1", "", "setBackgroundColor", "[\"#fff\"]");
		view.Execute("c2", "", "loadTexture", "[\"a.png\",7]");
		view.Execute("c3", "", "setOrtho", "[320,200]");
		view.Execute("c4", "", "render", "[\"d1\"]");
		LinkedList<FastCanvasMessage> out = drain();
		assertEquals(4, out.size());
		assertEquals(FastCanvasMessage.Type.SET_BACKGROUND, out.get(0).type);
		assertEquals("#fff", out.get(0).drawCommands);
		assertEquals("a.png", out.get(1).url);
		assertEquals(7, out.get(1).textureID);
		assertEquals("c2", out.get(1).callbackContext.callbackId);
		// setOrtho's second argument, 200, becomes the message height.
		assertEquals(200, out.get(2).height);
		assertEquals("d1", out.get(3).drawCommands);
		// Draining empties the queue, so a second drain finds nothing.
		assertTrue(drain().isEmpty());
	}

	@Test public void captureAnswersError10WhenItsFolderCannotBeMade() throws Exception
	{
		// A plain file named afile at the storage root stops a folder /afile being made, so
		// capture still returns true but reports status 10 and queues nothing.
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		new File(root, "afile").createNewFile();
		assertTrue(view.execute("capture", new JSONArray("[0,0,1,1,\"/afile/x.png\"]"), new CallbackContext("cb", bridge)));
		assertEquals(10, bridge.results.get("cb").status);
		assertTrue(drain().isEmpty());

		// With /pics free, capture makes the folder, queues a message whose url is the path under
		// the storage root, and leaves no result in the map yet.
		view.execute("capture", new JSONArray("[0,0,1,1,\"/pics/x.png\"]"), new CallbackContext("ok", bridge));
		assertTrue(new File(root, "pics").isDirectory());
		assertEquals(root + "/pics/x.png", drain().get(0).url);
		assertNull(bridge.results.get("ok"));
	}

	@Test public void unknownActionsAndBadArgumentsReturnFalse() throws Exception
	{
		assertFalse(view.execute("bogus", new JSONArray(), new CallbackContext("c", bridge)));
		// loadTexture given only the url, without the texture id, returns false and queues
		// nothing.
		assertFalse(view.execute("loadTexture", new JSONArray("[\"a.png\"]"), new CallbackContext("c", bridge)));
		assertTrue(drain().isEmpty());
	}

	@Test public void touchesAreReportedAsFractionsOfTheView()
	{
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class).setup().get();
		JavaScriptInterface app = Events.app(act);
		app.Create("a", "GLViewIF", "");
		app.Call("a", "SetOnTouchDown", Events.args("onDown"));
		view = (GLViewIF) app.m_objects.get("a");
		// Idling lets layout run, so the view has a size and a window location for the coordinates
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch lands at half the width and a quarter of the height, which the event reports
		// as X 0.5 and Y 0.25.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 4f, 0);
		// Before SetTouchable the view doesn't consume the touch, even with a handler set.
		assertFalse(view.onTouchEvent(down));

		// Shown over the WebView, it takes the touch
		app.Call("a", "SetTouchable", Events.args(true));
		// Clearing here drops events raised during setup, so next() returns the touch event.
		Events.clear();
		assertTrue(act.getWindow().getDecorView().dispatchTouchEvent(down));
		// Fractions are given for the first pointer and padded to three slots in x and y; source
		// names the object by its script id a.
		assertEquals("onDown({source:_map[\\\"a\\\"],action:\\\"Down\\\",count:1,X:0.5,Y:0.25,x:[0.5,0.0,0.0],y:[0.25,0.0,0.0]})", Events.next());
	}

	@Test public void releaseStopsTheQueue() throws Exception
	{
		view.Release();
		// After Release, execute still reports the action handled, but nothing is queued and
		// isAvailable leaves no result.
		assertTrue(view.execute("render", new JSONArray("[\"d\"]"), null));
		view.Execute("c", "", "isAvailable", "");
		assertNull(bridge.results.get("c"));
		assertFalse(GLViewIF.copyMessageQueue(new LinkedList<FastCanvasMessage>()));
	}
}
