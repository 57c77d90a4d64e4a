/*
 * Drives TaskRunner directly: each test builds a target object, sets its fields by hand, runs new
 * TaskRunner(target, type) and checks the effects that the case number has on that target. Most
 * runs happen once and synchronously on the test thread, with time moved by ShadowSystemClock.
 * Looping cases (camera focus, process output) run on their own thread and end when the test
 * clears the flag they check. Script events go to the shared script IEvent, which queues them in
 * events. CamView.instance and the audio source are static, so they are reset after each test.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.*;

/** TaskRunner's cases: the library ones and those of the app's objects. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Filled by script from whichever thread a case reports on, and read with poll so that a
	 * missing event gives null or a timeout.
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final IEvent script = new IEvent()
	{
		@Override public void OnEvent(String js) { events.add(js); }
		// The three-argument form is queued as func(params), and the id is dropped.
		@Override public void OnEvent(String id, String func, String params) { events.add(func + "(" + params + ")"); }
	};

	@After public void reset()
	{
		CamView.instance = null;
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Runs one case once on the calling thread.
	 */
	static void run(Object target, int type) { new TaskRunner(target, type).run(); }

	static Activity activity() { return Robolectric.buildActivity(Activity.class).setup().get(); }

	@Test public void listAutoScrollStepsByTheRampUntilRefused()
	{
		final int[] scrolled = { 0 };
		ScrollableView list = new ScrollableView(ctx)
		{
			@Override public void scrollListBy(int y) { scrolled[0] += y; }
			@Override public boolean canScrollList(int direction) { return true; }
		};
		FlingScroller f = new FlingScroller();
		f.targetView = list;
		f.listView = list;
		f.scroller = new ScrollerState();
		f.scroller.velocity = 2;
		f.animating = true;
		// Before needsReset is set, the first step throws.
		assertThrows(RuntimeException.class, () -> run(f, 1));
		f.needsReset = true;
		// The first run after the reset scrolls nothing; only the run 16 ms later scrolls.
		run(f, 1);
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		run(f, 1);
		assertEquals(32, scrolled[0]);	// 16 ms at factor 1 (v = 0.5, no ramp up) and 2 px/ms
		f.scroller.velocity = 0;
		// Once the velocity is zero, a step stops the animation.
		run(f, 1);
		assertFalse(f.animating);
	}

	@Test public void sheetStepsWhileSettlingThenTakesItsState()
	{
		BottomSheetBehavior b = new BottomSheetBehavior();
		SheetSettler s = new SheetSettler();
		s.behavior = b;
		s.targetState = 4;
		s.step = new TaskRunner(s, 2);
		View sheet = new View(ctx);
		b.R = new BottomSheetState(sheet);
		b.R.scroller.startScroll(0, 0, 0, 100, 300);
		ShadowSystemClock.advanceBy(Duration.ofMillis(150));
		// Halfway through the 300 ms scroll the sheet has moved down, and the step posts itself
		// again.
		s.step.run();
		assertTrue(s.isPosted && sheet.getTop() > 0);
		// Once b.R is cleared, the step sets b.Q to targetState 4 and stops posting itself.
		b.R = null;
		b.Q = 2;
		s.step.run();
		assertEquals(4, b.Q);
		assertFalse(s.isPosted);
	}

	@Test public void backPressFinishesAndContactPickStarts()
	{
		ComponentActivity a = Robolectric.buildActivity(ComponentActivity.class).setup().get();
		CordovaContext cordova = new CordovaContext();
		cordova.activity = a;
		CordovaHolder plugin = new CordovaHolder();
		plugin.cordova = cordova;
		// Case 7 on the plugin starts a pick intent for a result, with request code 1000.
		run(plugin, 7);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1000, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Case 6 on the activity finishes it.
		run(a, 6);
		assertTrue(a.isFinishing());
	}

	@Test public void smallHolderCasesDoWhatTheySay()
	{
		// One counter per listener: transition end, dialog dismiss, picki listener and field
		// click.
		final int[] calls = new int[4];
		FrameLayout box = new FrameLayout(ctx);
		ViewTransitionHolder t = new ViewTransitionHolder();
		t.container = box;
		t.view = new View(ctx);
		t.listener = (TransitionEndListener) () -> calls[0]++;
		run(t, 10);
		DialogHolder d = new DialogHolder();
		d.dismissListener = dialog -> calls[1]++;
		run(d, 11);
		PickiOwner picki = new PickiOwner();
		picki.holder = new PickiHolder();
		picki.holder.listener = () -> calls[2]++;
		picki.holder.notifyOnce = true;
		run(picki, 12);
		// With notifyOnce set, a second run does not call the listener again; after notifyOnce is
		// cleared, one more run calls it once more.
		run(picki, 12);
		assertArrayEquals(new int[]{ 1, 1, 1, 0 }, calls);
		picki.holder.notifyOnce = false;
		run(picki, 12);
		assertEquals(2, calls[2]);

		ScrollableView list = new ScrollableView(ctx);
		list.pendingStateReset = () -> {};
		// Case 16 clears pendingStateReset.
		run(list, 16);
		assertNull(list.pendingStateReset);
		androidx.fragment.app.DialogFragment fragment = new androidx.fragment.app.DialogFragment();
		fragment.dialog = new Dialog(activity());
		fragment.dialog.show();
		// Case 19 dismisses the fragment's dialog.
		run(fragment, 19);
		assertFalse(fragment.dialog.isShowing());
		// Case 23 turns on nested scrolling for the view.
		run(box, 23);
		assertTrue(box.isNestedScrollingEnabled());
		TextInputLayout field = new TextInputLayout(ctx);
		field.h.l.setOnClickListener(v -> calls[3]++);
		// Case 99 fires the click listener set on field.h.l once.
		run(field, 99);
		assertEquals(1, calls[3]);

		JavaScriptInterface js = new JavaScriptInterface(null);
		PowerManager.WakeLock lock = js.m_wakelock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "t");
		lock.acquire();
		run(js, 20);
		// The first run releases the wake lock and clears m_wakelock. The second run finds it null
		// and does not throw.
		run(js, 20);
		assertFalse(lock.isHeld());
		assertNull(js.m_wakelock);
	}

	@Test public void fadingDrawableFadesThenIsDropped()
	{
		ToggleDrawable toggle = new ToggleDrawable();
		toggle.last = new GradientDrawable();
		toggle.fadeDuration = 100;
		toggle.fadeEnd = SystemClock.uptimeMillis() + 50;
		// 50 ms of the 100 ms fade remain, so the alpha is 255 × 50 / 100 = 127.5, truncated to
		// 127.
		run(toggle, 13);
		assertEquals(127, toggle.last.getAlpha());
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		run(toggle, 13);
		// Once fadeEnd has passed, the drawable is dropped.
		assertNull(toggle.last);
	}

	@Test public void drawerPeeksOnceAndClosesTheOther()
	{
		androidx.drawerlayout.widget.DrawerLayout layout = new androidx.drawerlayout.widget.DrawerLayout(ctx);
		View left = new View(ctx), right = new View(ctx);
		layout.addView(left, new androidx.drawerlayout.widget.DrawerLayout.LayoutParams(300, -1, Gravity.LEFT));
		layout.addView(right, new androidx.drawerlayout.widget.DrawerLayout.LayoutParams(300, -1, Gravity.RIGHT));
		layout.layout(0, 0, 1080, 500);
		left.layout(-300, 0, 0, 500);
		right.layout(900, 0, 1200, 500);
		androidx.drawerlayout.widget.DrawerLayout.ViewDragCallback callback = new androidx.drawerlayout.widget.DrawerLayout.ViewDragCallback();
		callback.v = Gravity.LEFT;
		callback.w = new androidx.customview.widget.ViewDragHelper();
		callback.w.o = 20;
		callback.y = layout;
		// With callback.w.o set to 20, the left drawer at -300 moves 20 px to -280, and the right
		// drawer at 900 is pushed fully off the 1080 px layout to 1080.
		run(callback, 14);
		assertEquals(-280, left.getLeft());
		assertTrue(((androidx.drawerlayout.widget.DrawerLayout.LayoutParams) left.getLayoutParams()).c && layout.w);
		assertEquals(1080, right.getLeft());

		android.support.v4.widget.DrawerLayout old = new android.support.v4.widget.DrawerLayout(ctx);
		View drawer = new View(ctx);
		old.addView(drawer, new android.support.v4.widget.DrawerLayout.LayoutParams(300, -1, Gravity.RIGHT));
		old.layout(0, 0, 1080, 500);
		drawer.layout(1080, 0, 1380, 500);
		android.support.v4.widget.DrawerLayout.ViewDragCallback oldCallback = new android.support.v4.widget.DrawerLayout.ViewDragCallback();
		oldCallback.w = Gravity.RIGHT;
		oldCallback.x = new android.support.v4.widget.ViewDragHelper();
		oldCallback.x.o = 20;
		oldCallback.z = old;
		old.lockModeRight = 1;
		// Lock mode 1 on the right side keeps the drawer in place; with 0, it moves 20 px from
		// 1080 to 1060.
		run(oldCallback, 15);
		assertEquals(1080, drawer.getLeft());	// locked
		old.lockModeRight = 0;
		run(oldCallback, 15);
		assertEquals(1060, drawer.getLeft());
		assertTrue(old.v);
	}

	@Test public void scrollBarsFadeOutFromStateTwoOnly()
	{
		AnimatorHolder bars = new AnimatorHolder();
		bars.animator = ValueAnimator.ofFloat(0, 1);
		bars.animator.setCurrentFraction(0.5f);
		// Case 18 does nothing while animationState is not 2.
		run(bars, 18);
		assertFalse(bars.animator.isStarted());
		bars.animationState = 2;
		run(bars, 18);
		assertEquals(3, bars.animationState);
		// From state 2 the animator starts with a 500 ms duration and the state becomes 3.
		assertTrue(bars.animator.isStarted());
		assertEquals(500, bars.animator.getDuration());
	}

	@Test public void usbStatusReaderKeepsTheStatusByteOrTheError()
	{
		final UsbSerialReader r = new UsbSerialReader();
		final int[] answers = { 0, 10 };
		final int[] calls = { 0 };
		r.connection = new UsbDeviceConnection(null)
		{
			@Override public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
			{
				// Each fake transfer writes -1 into byte 8, returns the next length from answers
				// and marks the reader stopped on the last call.
				buffer[8] = -1;
				r.stopped = calls[0] == answers.length - 1;
				return answers[calls[0]++];
			}
		};
		run(r, 24);
		// With the full 10 bytes read, the status is byte 8 taken as unsigned: -1 gives 255.
		assertEquals(255, r.status);
		answers[1] = 5;
		calls[0] = 0;
		r.stopped = false;
		run(r, 24);
		// A short read of 5 bytes is kept as readError, which names both counts.
		assertTrue(r.readError.getMessage().contains("expected 10 bytes, but received 5"));
	}

	@Test public void poolWorkerRunsJobsThenShrinksOrEndsOnAFailure()
	{
		ThreadPoolWorker pool = new ThreadPoolWorker();
		final int[] ran = { 0 };
		pool.jobs.add(() -> ran[0]++);
		pool.jobs.add(() -> ran[0]++);
		pool.running = true;
		pool.minThreads = 1;
		pool.idleTimeout = 60000;
		pool.threadsStarted.set(2);
		pool.threads.add(Thread.currentThread());
		// Both jobs run on this thread, and then the worker leaves: threadsStarted goes from 2 to
		// 1, which is minThreads, and the thread is removed from the list.
		run(pool, 25);
		assertEquals(2, ran[0]);
		assertEquals(1, pool.threadsStarted.get());
		assertEquals(0, pool.idleThreads.get());
		assertTrue(pool.threads.isEmpty());
		pool.jobs.add(() -> { throw new IllegalStateException(); });
		run(pool, 25);
		// A job that throws ends the worker, and threadsStarted drops to 0, below minThreads.
		assertEquals(0, pool.threadsStarted.get());
	}

	@Test public void itemAnimationsRemoveFirstThenMoveAndAdd()
	{
		RecyclerView list = new RecyclerView(ctx);
		StandardItemAnimator animator = new StandardItemAnimator();
		list.N = animator;
		list.o0 = true;
		RecyclerView.ViewHolder gone = new RecyclerView.ViewHolder(new View(ctx));
		animator.pendingRemovals.add(gone);
		animator.pendingMoves.add(new MoveRecord(new RecyclerView.ViewHolder(new View(ctx))));
		animator.pendingAdditions.add(new RecyclerView.ViewHolder(new View(ctx)));
		// Removals are animated first, while the pending move and addition are only moved to their
		// lists to wait for the removals.
		run(list, 26);
		assertFalse(list.o0);
		assertEquals(Arrays.asList(gone), animator.removeAnimations);
		// moves and additions wait for the removals
		assertEquals(1, animator.movesList.size());
		assertEquals(1, animator.additionsList.size());
		animator.pendingAdditions.add(new RecyclerView.ViewHolder(new View(ctx)));
		run(list, 26);
		// An addition made while the first batch waits is not added to additionsList.
		assertEquals(1, animator.additionsList.size());

		StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager();
		grid.recyclerView = list;
		grid.spanTops = new int[]{ 0, 8 };
		list.layout(0, 0, 100, 100);
		// Unequal span tops (0 and 8) make the grid request a new layout of the list.
		run(grid, 27);
		assertTrue(list.isLayoutRequested());
	}

	@Test public void recorderWritesWhatTheMicrophoneGives() throws Exception
	{
		File file = tmp.newFile();
		final AudioRecIF rec = new AudioRecIF(file.getPath());
		// The source fills the whole read with 7 and stops recording after its first read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override public int readInByteArray(byte[] b, int offset, int size, boolean blocking)
			{
				Arrays.fill(b, offset, offset + size, (byte) 7);
				rec.m_recording = false;
				return size;
			}
		});
		run(rec, 0);
		byte[] got = Files.readAllBytes(file.toPath());
		// One read was written, so the file is 4096 bytes long and ends in 7.
		assertEquals(4096, got.length);
		assertEquals(7, got[4095]);
	}

	@Test public void bluetoothReadLoopGivesLinesThenTheDisconnect() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("HC-05");
		BtSerial bt = new BtSerial(script, dev);
		bt.m_sOnReceive = "OnRx";
		bt.m_sOnDisconnect = "OnLost";
		OutputStream in = shadowOf(bt.device.m_socket).getInputStreamFeeder();
		in.write("hi\n".getBytes());
		// Closing the feeder ends the stream after one line, so the read loop reports the line and
		// then the disconnect, with the device name and address.
		in.close();
		run(bt, 3);
		assertEquals("OnRx(atob2(\\\"aGk=\\\"))", events.poll());
		assertEquals("OnLost(\\\"HC-05\\\",\\\"00:11:22:33:44:55\\\")", events.poll());
	}

	@Test public void cameraRefocusesUntilAutoFocusIsCleared() throws Exception
	{
		CamView cam = new CamView(ctx);
		cam.autoFocus = true;
		Thread t = new Thread(new TaskRunner(cam, 4));
		t.start();
		// The camera thread requests focus; clearing autoFocus must end its loop within the 2 s
		// join.
		for( int i = 0; i < 100 && !shadowOf(cam.m_camera).hasRequestedAutoFocus(); i++ ) Thread.sleep(10);
		assertTrue(shadowOf(cam.m_camera).hasRequestedAutoFocus());
		cam.autoFocus = false;
		t.join(2000);
		assertFalse(t.isAlive());
	}

	@Test public void textFieldHidesTheKeyboard()
	{
		Activity a = activity();
		EditTextIF field = new EditTextIF(a);
		a.setContentView(field);
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, 0);
		// Case 17 hides the soft keyboard shown for the field.
		run(field, 17);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test public void licenceCheckTimesOutOrIsRefusedNeverPassed()
	{
		LicenseChecker checker = new LicenseChecker(ctx);
		LicenseResult waiting = new LicenseResult(1);
		checker.m_checks.add(waiting);
		// The timeout records "timeout" and removes the check from m_checks.
		new LicenseCallbackHolder(checker, waiting).timeout.run();
		assertEquals("timeout", waiting.m_outcome);
		assertTrue(checker.m_checks.isEmpty());
		LicenseResult answered = checker.Check();
		// A Check left unanswered for 11 s of main-looper time ends as "refused 1", never as
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("refused 1", answered.m_outcome);
	}

	@Test public void processOutputAndErrorsReachTheScript() throws Exception
	{
		// The shell command writes one line to stdout and one to stderr.
		SysProcIF sys = new SysProcIF(script, "echo out; echo err >&2");
		sys.onStdout = "OnOut";
		sys.onStderr = "OnErr";
		Thread t = new Thread(new TaskRunner(sys, 28));
		t.start();
		// The two streams are read separately, so their order is not fixed and the events are
		// compared as a set.
		HashSet<String> got = new HashSet<String>(Arrays.asList(events.poll(5, TimeUnit.SECONDS), events.poll(5, TimeUnit.SECONDS)));
		// Clearing reading ends the loop, which the join then confirms.
		sys.reading = false;
		t.join(2000);
		assertFalse(t.isAlive());
		assertEquals(new HashSet<String>(Arrays.asList("OnOut(atob2(\\\"b3V0Cg==\\\"))", "OnErr(atob2(\\\"ZXJyCg==\\\"))")), got);
	}
}
