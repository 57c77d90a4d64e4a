/*
 * Runs one of many unrelated jobs, chosen by an integer code fixed at construction, so a single
 * Runnable class can be posted to handlers, views or threads for each job. Several codes finish at
 * once on the UI side: dismissing dialogs, hiding the keyboard, settling a sheet, clicking an end
 * icon, or starting a list's pending item animations. Others block or loop on a worker thread
 * until a flag on the target clears: Bluetooth reads, auto-focus, event dispatch, process output,
 * USB status and pooled jobs. The target must have the type that the chosen branch casts it to, or
 * run throws ClassCastException. The scroll branch reposts the same instance each animation frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.lanrino.ioioscript.App;
import com.lanrino.ioioscript.AudioRecIF;
import com.lanrino.ioioscript.BtSerial;
import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.ChatWebSocketHandler;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.CustomDlgIF;
import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.EventInf;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.JavaScriptInterface;
import com.lanrino.ioioscript.LicenseCallbackHolder;
import com.lanrino.ioioscript.LicenseChecker;
import com.lanrino.ioioscript.LicenseResult;
import com.lanrino.ioioscript.SysProcIF;
import com.lanrino.ioioscript.WebServIF;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runnable that performs one of several tasks on a target object, chosen by type.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run(). Codes 0 to 28 each have their own branch, and any other value
     * falls to default, which treats the target as a TextInputLayout.
     */
    public final int type;
    /**
     * The object the chosen branch casts and acts on. Branches read and write its fields directly,
     * so its state is shared with whoever else holds it.
     */
    public final Object target;

    /**
     * Every branch ends by returning, except 5, which loops forever, and 28, which loops until
     * reading clears or an exception is caught.
     */
    @Override
    public final void run() {
        // Passed to d() in branches 14 and 15 for the opposite side when the callback's gravity is
        // 3. Gravity 3 is the left edge in those branches.
        int rightGravity = 5;
        switch (this.type) {
            case 0:
                // worker() runs on the calling thread. Any exception is only logged, so the thread
                // ends quietly and the caller never sees the failure.
                AudioRecIF audioRecIF = (AudioRecIF) this.target;
                try {
                    audioRecIF.worker();
                    return;
                } catch (Exception e) {
                    Log.e("Nxt", "Record failed:", e);
                    return;
                }
            case 1:
                // Produces one frame of auto-scroll. Unless an early return stops it, the branch
                // posts itself again for the next frame.
                FlingScroller flingScroller = (FlingScroller) this.target;
                ScrollableView view = flingScroller.targetView;
                ScrollerState scroller = flingScroller.scroller;
                if (flingScroller.animating) {
                    // A reset restarts the ramp: the start time becomes now, stopTime of -1 marks
                    // it as not stopping, and lastSampleTime is primed so the first delta is
                    // measured from now.
                    if (flingScroller.needsReset) {
                        flingScroller.needsReset = false;
                        long now = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.lastSampleTime = now;
                        scroller.stopValue = 0.5f;
                    }
                    // Scrolling ends once rampDownDuration ms have passed after a positive
                    // stopTime, or when shouldAnimate() is false. Clearing animating and returning
                    // without a repost ends the frame loop.
                    if ((scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + ((long) scroller.rampDownDuration)) || !flingScroller.shouldAnimate()) {
                        flingScroller.animating = false;
                        return;
                    } else if (flingScroller.needsCancel) {
                        // A synthetic ACTION_CANCEL is sent once, so the view drops the touch
                        // gesture in progress before programmatic scrolling begins.
                        flingScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A zero lastSampleTime means no start was primed, so the delta has no base
                    // time and the branch throws instead of scrolling.
                    if (scroller.lastSampleTime != 0) {
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.computeValue(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scroller.lastSampleTime;
                        scroller.lastSampleTime = currentAnimationTimeMillis;
                        // The delta is elapsed ms × (4v − 4v²) × velocity, where v is
                        // computeValue's result. The middle term is 0 at v=0 and v=1 and peaks at
                        // 1 when v=0.5. For example, 16 ms, v 0.5 and velocity 0.2 give 3.2, which
                        // the int cast truncates to 3 px.
                        flingScroller.listView.scrollListBy((int) (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.velocity));
                        WeakHashMap animators = ViewAnimatorRegistry.animators;
                        // Reposting this same instance is what drives the next frame. Only the
                        // early returns above stop the chain.
                        view.postOnAnimation(this);
                        return;
                    }
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                } else {
                    return;
                }
            case 2:
                SheetSettler sheetSettler = (SheetSettler) this.target;
                // Cleared first, so the owner can post the settler again while this run is still
                // in progress.
                sheetSettler.isPosted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetSettler.behavior;
                BottomSheetState bottomSheetState = bottomSheetBehavior.R;
                // The settler only advances another step while R reports settling. Otherwise the
                // behavior is handed the target state through J, and only when Q equals 2.
                if (bottomSheetState == null || !bottomSheetState.isSettling()) {
                    if (bottomSheetBehavior.Q == 2) {
                        bottomSheetBehavior.J(sheetSettler.targetState);
                        return;
                    }
                    return;
                }
                sheetSettler.settleTo(sheetSettler.targetState);
                return;
            case 3:
                BtSerial btSerial = (BtSerial) this.target;
                try {
                    // Blocking read loop. Each value from Read() is cast to byte, keeping its low
                    // 8 bits, and passed to onByteReceived until reading is cleared.
                    while (btSerial.reading) {
                        BtSerial.onByteReceived(btSerial, (byte) btSerial.device.Read());
                    }
                    if (App.log) {
                        BluetoothAdapter adapter = BtSerial.adapter;
                        Log.d("Nxt", "BTS: Exiting read thread");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // An IOException is treated as the socket closing and reports a disconnect.
                    // Any other exception reports a read error. Each report is sent only when its
                    // handler name is set.
                    if (e instanceof IOException) {
                        BluetoothAdapter adapter = BtSerial.adapter;
                        Log.e("Nxt", "Socket closed!", e);
                        if (btSerial.m_sOnDisconnect != null) {
                            // The event argument is the device name and the device address, each
                            // wrapped in escaped quotes and separated by a comma.
                            btSerial.m_err.OnEvent(btSerial.m_id, btSerial.m_sOnDisconnect, ExceptionMessages.appendAll(new StringBuilder("\\\"").append(btSerial.device.m_name).append("\\\",\\\""), btSerial.device.m_address, "\\\""));
                        }
                    } else {
                        BluetoothAdapter adapter = BtSerial.adapter;
                        Log.e("Nxt", "AutoReceive failed!", e);
                        if (btSerial.m_sOnError != null) {
                            btSerial.m_err.OnEvent(btSerial.m_id, btSerial.m_sOnError, "\\\"Read error\\\"");
                        }
                    }
                    return;
                }
            case 4:
                if (App.log) {
                    CamView unused = CamView.instance;
                    Log.d("Nxt", "Starting auto-focus thread");
                }
                // Focuses every 500 ms while autoFocus stays true. An exception during the sleep
                // is ignored, so only clearing the flag ends the loop.
                while (((CamView) this.target).autoFocus) {
                    ((CamView) this.target).Focus();
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
                if (App.log) {
                    CamView unused = CamView.instance;
                    Log.d("Nxt", "Stopping auto-focus thread");
                    return;
                }
                return;
            case 5:
                while (true) {
                    try {
                        // Blocks on the shared queue. Each event goes to the handler together with
                        // a fresh latch, and await holds this thread until that latch is counted
                        // down, so at most one event is in flight at a time.
                        EventInf event = (EventInf) ChromeClient.s_eventQueue.take();
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        ((ChromeClient) this.target).handler.post(new EventPoster(8, event, countDownLatch));
                        countDownLatch.await();
                    } catch (Exception e) {
                        // Failures are logged and the loop continues. There is no exit path, so
                        // this thread lives as long as the process.
                        Log.e(ChromeClient.TAG, "ProcessEvents failed!", e);
                    }
                }
            case 6:
                try {
                    // Only the two exact exception messages compared below are swallowed. Any
                    // other IllegalStateException or NullPointerException is rethrown to the
                    // caller.
                    ComponentActivity.e((ComponentActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                    return;
                }
            case 7:
                // Opens the contact picker. Request code 1000 is what the activity's result
                // callback receives to match the returned contact.
                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                ((Activity) ((CordovaContext) ((CordovaHolder) this.target).cordova).activity).startActivityForResult(intent, 1000);
                return;
            case 8:
                if (App.log) {
                    Log.d("Nxt", "Dlg: onBackInvoked()");
                }
                // Routes a back gesture on the dialog to the same handler as the back key.
                CustomDlgIF.onBackKey((CustomDlgIF) this.target);
                return;
            case 9:
                WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) this.target;
                SurfaceHolder surfaceHolder = wallpaperRenderer.getSurfaceHolder();
                // lockCanvas can return null when the surface is not ready. Then nothing is drawn,
                // but the queued draw task below is still removed.
                Canvas lockCanvas = surfaceHolder.lockCanvas();
                if (lockCanvas != null) {
                    try {
                        ImageViewIF wallpaper = ImageViewIF.s_wallpaper;
                        // With no wallpaper image, the locked canvas is posted unchanged.
                        if (wallpaper != null) {
                            Bitmap bitmap = wallpaper.GetBitmap();
                            // The copy is scaled to the surface's size and recycled right after
                            // drawing.
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, surfaceHolder.getSurfaceFrame().width(), surfaceHolder.getSurfaceFrame().height(), true);
                            lockCanvas.drawBitmap(scaled, 0.0f, 0.0f, null);
                            scaled.recycle();
                        }
                    } finally {
                        // The finally block posts the canvas even if scaling or drawing throws, so
                        // the surface is never left locked.
                        if (lockCanvas != null) {
                            surfaceHolder.unlockCanvasAndPost(lockCanvas);
                        }
                    }
                }
                // Drops any drawTask still queued on the handler once this draw has run.
                wallpaperRenderer.handler.removeCallbacks(wallpaperRenderer.drawTask);
                return;
            case 10:
                ViewTransitionHolder viewTransitionHolder = (ViewTransitionHolder) this.target;
                // The view transition is ended first, so the listener runs only after the
                // container has finished with the view.
                viewTransitionHolder.container.endViewTransition(viewTransitionHolder.view);
                ((TransitionEndListener) viewTransitionHolder.listener).onTransitionEnd();
                return;
            case 11:
                DialogHolder dialogHolder = (DialogHolder) this.target;
                dialogHolder.dismissListener.onDismiss(dialogHolder.dialog);
                return;
            case 12:
                PickiHolder pickiHolder = ((PickiOwner) this.target).holder;
                PickiListener pickiListener = pickiHolder.listener;
                // When notifyOnce is false, every run notifies the listener. Otherwise only the
                // first run does, and startNotified blocks repeats.
                if (!pickiHolder.notifyOnce) {
                    pickiListener.PickiTonStartListener();
                    return;
                } else if (!pickiHolder.startNotified) {
                    pickiHolder.startNotified = true;
                    pickiListener.PickiTonStartListener();
                    return;
                } else {
                    return;
                }
            case 13:
                ToggleDrawable toggleDrawable = (ToggleDrawable) this.target;
                // The state change alone does not redraw, so invalidateSelf requests a new draw.
                toggleDrawable.updateState(true);
                toggleDrawable.invalidateSelf();
                return;
            case 14: {
                // Pulls the drawer on the callback's edge out to a peek position. For gravity 3,
                // the target left is edgeSize minus the drawer width: a 300 px drawer with an edge
                // of 20 gives -280. Otherwise it is the layout width minus edgeSize, so 1080 − 20
                // gives 1060.
                DrawerLayout.ViewDragCallback dragCallback = (DrawerLayout.ViewDragCallback) this.target;
                DrawerLayout drawerLayout = dragCallback.y;
                int edgeSize = dragCallback.w.o;
                int gravity = dragCallback.v;
                boolean leftEdge = gravity == 3;
                View drawer;
                int left;
                if (leftEdge) {
                    drawer = drawerLayout.d(3);
                    left = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.d(5);
                    left = drawerLayout.getWidth() - edgeSize;
                }
                // The drawer moves only when it lies further off-screen than that target left and
                // f(drawer) returns 0. It keeps its current top while only its left changes.
                if ((drawer != null && ((leftEdge && drawer.getLeft() < left) || (!leftEdge && drawer.getLeft() > left))) && drawerLayout.f(drawer) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    dragCallback.w.s(drawer, left, drawer.getTop());
                    layoutParams.c = true;
                    drawerLayout.invalidate();
                    // Looks up the drawer on the opposite side, using 5 when this side is 3 and 3
                    // otherwise.
                    View otherDrawer = drawerLayout.d(gravity != 3 ? 3 : rightGravity);
                    if (otherDrawer != null) {
                        drawerLayout.b(otherDrawer, true);
                    }
                    // The cancel is dispatched to every child only once. Once w is set true, later
                    // runs skip it for as long as it stays true.
                    if (!drawerLayout.w) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                        drawerLayout.w = true;
                        return;
                    }
                    return;
                }
                return;
            }
            case 15: {
                // Same peek logic as branch 14, for the support-library DrawerLayout. Here b takes
                // only the view, and v guards the one-time cancel.
                android.support.v4.widget.DrawerLayout.ViewDragCallback dragCallback = (android.support.v4.widget.DrawerLayout.ViewDragCallback) this.target;
                android.support.v4.widget.DrawerLayout drawerLayout = dragCallback.z;
                int edgeSize = dragCallback.x.o;
                int gravity = dragCallback.w;
                boolean leftEdge = gravity == 3;
                View drawer;
                int left;
                if (leftEdge) {
                    drawer = drawerLayout.d(3);
                    left = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.d(5);
                    left = drawerLayout.getWidth() - edgeSize;
                }
                if ((drawer != null && ((leftEdge && drawer.getLeft() < left) || (!leftEdge && drawer.getLeft() > left))) && drawerLayout.f(drawer) == 0) {
                    android.support.v4.widget.DrawerLayout.LayoutParams layoutParams = (android.support.v4.widget.DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    dragCallback.x.s(drawer, left, drawer.getTop());
                    layoutParams.c = true;
                    drawerLayout.invalidate();
                    View otherDrawer = drawerLayout.d(gravity != 3 ? 3 : rightGravity);
                    if (otherDrawer != null) {
                        drawerLayout.b(otherDrawer);
                    }
                    if (!drawerLayout.v) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                        drawerLayout.v = true;
                        return;
                    }
                    return;
                }
                return;
            }
            case 16:
                ScrollableView scrollableView = (ScrollableView) this.target;
                // The pending reset is cleared before the drawable state is refreshed, so it is
                // not treated as still outstanding.
                scrollableView.pendingStateReset = null;
                scrollableView.drawableStateChanged();
                return;
            case 17:
                EditTextIF editTextIF = (EditTextIF) this.target;
                ((InputMethodManager) editTextIF.context.getSystemService("input_method")).hideSoftInputFromWindow(editTextIF.getApplicationWindowToken(), 0);
                return;
            case 18:
                AnimatorHolder animatorHolder = (AnimatorHolder) this.target;
                ValueAnimator valueAnimator = animatorHolder.animator;
                // State 1 cancels the running animation, and state 2 uses it as it is. Both then
                // fade from the current value to 0 over 500 ms and set the state to 3. Any other
                // state is left alone.
                int state = animatorHolder.animationState;
                if (state != 1) {
                    if (state == 2) {
                        animatorHolder.animationState = 3;
                        // The animated value is read as a Float, so the animator must be animating
                        // float values.
                        valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                        valueAnimator.setDuration(500);
                        valueAnimator.start();
                        return;
                    }
                    return;
                }
                valueAnimator.cancel();
                animatorHolder.animationState = 3;
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 19:
                ((androidx.fragment.app.DialogFragment) this.target).dismissInternal(true);
                return;
            case 20:
                JavaScriptInterface javaScriptInterface = (JavaScriptInterface) this.target;
                // Releases the wake lock and drops the reference, so a second run finds null and
                // does nothing.
                if (javaScriptInterface.m_wakelock != null) {
                    javaScriptInterface.m_wakelock.release();
                }
                javaScriptInterface.m_wakelock = null;
                return;
            case 21:
                ChatWebSocketHandler chatWebSocketHandler = ((WebServIF) this.target).webSocket;
                if (chatWebSocketHandler != null) {
                    // Sent only when a socket handler exists. The null and -1 arguments go to
                    // SendMessage as they stand.
                    chatWebSocketHandler.SendMessage(null, "Hello", -1);
                    return;
                }
                return;
            case 22:
                LicenseCallbackHolder licenseCallbackHolder = (LicenseCallbackHolder) this.target;
                if (App.log) {
                    // Timeout path: finishCheck runs on the held result, and then notifyTimeout
                    // reports the timeout for the same checker and result.
                    Log.i("Nxt", "Check timed out.");
                }
                LicenseChecker licenseChecker = licenseCallbackHolder.checker;
                LicenseResult licenseResult = licenseCallbackHolder.result;
                SecureRandom random = LicenseChecker.random;
                licenseChecker.finishCheck(licenseResult);
                LicenseChecker.notifyTimeout(licenseCallbackHolder.checker, licenseCallbackHolder.result);
                return;
            case 23:
                ((ViewGroup) this.target).setNestedScrollingEnabled(true);
                return;
            case 24:
                UsbSerialReader usbSerialReader = (UsbSerialReader) this.target;
                try {
                    // bulkTransfer waits at most 500 ms, so stopped is checked again after each
                    // timeout. A zero or negative count is ignored.
                    while (!usbSerialReader.stopped) {
                        byte[] buffer = new byte[10];
                        int bulkTransfer = usbSerialReader.connection.bulkTransfer(usbSerialReader.statusEndpoint, buffer, buffer.length, 500);
                        if (bulkTransfer > 0) {
                            // A status reply must be exactly 10 bytes. Byte 8, masked with 255,
                            // becomes a status value in the range 0 to 255.
                            if (bulkTransfer != 10) {
                                throw new IOException(String.format("Invalid CTS / DSR / CD / RI status buffer received, expected %d bytes, but received %d", 10, bulkTransfer));
                            }
                            usbSerialReader.status = buffer[8] & 255;
                        }
                    }
                } catch (IOException e) {
                    // The error is stored on the reader instead of thrown, and the loop ends with
                    // it.
                    usbSerialReader.readError = e;
                }
                return;
            case 25:
                ThreadPoolWorker threadPoolWorker = (ThreadPoolWorker) this.target;
                AtomicLong lastShrink = threadPoolWorker.lastShrink;
                AtomicInteger idleThreads = threadPoolWorker.idleThreads;
                ConcurrentLinkedQueue threads = threadPoolWorker.threads;
                AtomicInteger threadsStarted = threadPoolWorker.threadsStarted;
                boolean shrink = false;
                try {
                    // The first job is taken without blocking. The inner loop then drains jobs
                    // until the queue is empty or the pool stops running.
                    Runnable runnable = (Runnable) ((Queue) threadPoolWorker.jobs).poll();
                    while (threadPoolWorker.isRunning()) {
                        while (runnable != null && threadPoolWorker.isRunning()) {
                            runnable.run();
                            runnable = (Runnable) ((Queue) threadPoolWorker.jobs).poll();
                        }
                        try {
                            // Counts this thread as idle only while it waits. The finally block
                            // undoes the count even when the wait throws.
                            idleThreads.incrementAndGet();
                            while (threadPoolWorker.isRunning() && runnable == null) {
                                // With a timeout set, the thread may retire if more than
                                // minThreads are running and idleTimeout ms have passed since the
                                // last shrink, or no shrink has happened yet. The lastShrink
                                // compare-and-set lets at most one thread claim each window. For
                                // example, with a 60000 ms timeout, a minimum of 2, 4 started
                                // threads and a shrink 70 s ago, one thread drops the count to 3
                                // and exits, while another thread checking 10 s later keeps
                                // waiting.
                                if (threadPoolWorker.idleTimeout > 0) {
                                    int threadCount = threadsStarted.get();
                                    int minThreads = threadPoolWorker.minThreads;
                                    if (threadCount > minThreads) {
                                        long last = lastShrink.get();
                                        long currentTimeMillis = System.currentTimeMillis();
                                        if (last == 0 || currentTimeMillis - last > threadPoolWorker.idleTimeout) {
                                            shrink = lastShrink.compareAndSet(last, currentTimeMillis) && threadsStarted.compareAndSet(threadCount, threadCount - 1);
                                            if (shrink) {
                                                // this idle thread has given up its slot and exits
                                                return;
                                            }
                                        }
                                    }
                                    // The timed poll brings the thread back to the shrink check
                                    // after each idleTimeout with no job.
                                    runnable = (Runnable) ((BlockingQueue) threadPoolWorker.jobs).poll(threadPoolWorker.idleTimeout, TimeUnit.MILLISECONDS);
                                } else {
                                    // With no timeout set, the thread waits indefinitely for the
                                    // next job and never retires.
                                    runnable = (Runnable) ((BlockingQueue) threadPoolWorker.jobs).take();
                                }
                            }
                        } finally {
                            idleThreads.decrementAndGet();
                        }
                    }
                } catch (InterruptedException e) {
                    ((ErrorLogger) ThreadPoolWorker.LOG).logInterrupted(e);
                } catch (Exception e) {
                    ((ErrorLogger) ThreadPoolWorker.LOG).logFailure(e);
                } finally {
                    // A thread that retired has already decremented threadsStarted through
                    // compare-and-set, so it is not decremented a second time.
                    if (!shrink) {
                        threadsStarted.decrementAndGet();
                    }
                    threads.remove(Thread.currentThread());
                }
                return;
            case 26:
                RecyclerView recyclerView = (RecyclerView) this.target;
                // Starts all pending item animations in phases. Removals fade out at once. Moves
                // and changes wait removeDuration if any removal ran. Additions wait
                // removeDuration plus the longer of the move and change durations that apply: with
                // 120, 250 and 250 and all kinds present, additions start at 370 ms.
                ItemAnimatorBase itemAnimatorBase = recyclerView.N;
                if (itemAnimatorBase != null) {
                    StandardItemAnimator itemAnimator = (StandardItemAnimator) itemAnimatorBase;
                    long removeDuration = itemAnimator.removeDuration;
                    ArrayList removals = itemAnimator.pendingRemovals;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = itemAnimator.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = itemAnimator.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = itemAnimator.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        int size = removals.size();
                        int index = 0;
                        while (index < size) {
                            Object item = removals.get(index);
                            index++;
                            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) item;
                            View itemView = holder.a;
                            ViewPropertyAnimator animate = itemView.animate();
                            itemAnimator.removeAnimations.add(holder);
                            animate.setDuration(removeDuration).alpha(0.0f).setListener(new RemoveAnimatorListener(itemAnimator, holder, animate, itemView)).start();
                        }
                        removals.clear();
                        if (!movesEmpty) {
                            // Pending moves are copied into their own batch and the list is
                            // cleared, so new moves can queue while this batch runs.
                            ArrayList batch = new ArrayList();
                            batch.addAll(moves);
                            itemAnimator.movesList.add(batch);
                            moves.clear();
                            AnimationRunner runner = new AnimationRunner(itemAnimator, batch, 0);
                            if (!removalsEmpty) {
                                // The batch is known to be non-empty here, so its first view is
                                // used to post the delayed runner.
                                View firstView = ((MoveRecord) batch.get(0)).holder.a;
                                WeakHashMap animators = ViewAnimatorRegistry.animators;
                                firstView.postOnAnimationDelayed(runner, removeDuration);
                            } else {
                                runner.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList batch = new ArrayList();
                            batch.addAll(changes);
                            itemAnimator.changesList.add(batch);
                            changes.clear();
                            AnimationRunner runner = new AnimationRunner(itemAnimator, batch, 1);
                            if (!removalsEmpty) {
                                View firstView = ((ChangeRecord) batch.get(0)).oldHolder.a;
                                WeakHashMap animators = ViewAnimatorRegistry.animators;
                                firstView.postOnAnimationDelayed(runner, removeDuration);
                            } else {
                                runner.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList batch = new ArrayList();
                            batch.addAll(additions);
                            itemAnimator.additionsList.add(batch);
                            additions.clear();
                            AnimationRunner runner = new AnimationRunner(itemAnimator, batch, 2);
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                runner.run();
                            } else {
                                // A kind that is not present adds nothing. With only moves and
                                // additions present, the delay is 0 + max(moveDuration, 0).
                                long delay = (removalsEmpty ? 0 : removeDuration) + Math.max(movesEmpty ? 0 : itemAnimator.moveDuration, changesEmpty ? 0 : itemAnimator.changeDuration);
                                View firstView = ((RecyclerView.ViewHolder) batch.get(0)).a;
                                WeakHashMap animators = ViewAnimatorRegistry.animators;
                                firstView.postOnAnimationDelayed(runner, delay);
                            }
                        }
                    }
                }
                // Set false at the end in every case, including when there is no item animator or
                // nothing is pending.
                recyclerView.o0 = false;
                return;
            case 27:
                ((StaggeredGridLayoutManager) this.target).C0();
                return;
            case 28:
                while (true) {
                    try {
                        if (((SysProcIF) this.target).reading) {
                            // Polls stdout and stderr without waiting, checking ready() first so
                            // that In and Err are only called with output available.
                            if (((SysProcIF) this.target).stdout != null && ((SysProcIF) this.target).stdout.ready()) {
                                String output = ((SysProcIF) this.target).In(0, "NoWait");
                                if (output != null && output.length() > 0 && ((SysProcIF) this.target).onStdout != null) {
                                    // Output is Base64-encoded with flag 2 from the platform's
                                    // default charset bytes. The encoded text goes into a script
                                    // call that passes it through atob2 before the callback
                                    // receives it.
                                    String encoded = Base64.encodeToString(output.getBytes(), 2);
                                    ((SysProcIF) this.target).m_event.OnEvent(((SysProcIF) this.target).onStdout + "(atob2(\\\"" + encoded + "\\\"))");
                                }
                            }
                            if (((SysProcIF) this.target).stderr != null && ((SysProcIF) this.target).stderr.ready()) {
                                String error = ((SysProcIF) this.target).Err(0, "NoWait");
                                if (error != null && error.length() > 0) {
                                    if (((SysProcIF) this.target).onStderr != null) {
                                        String encoded = Base64.encodeToString(error.getBytes(), 2);
                                        ((SysProcIF) this.target).m_event.OnEvent(((SysProcIF) this.target).onStderr + "(atob2(\\\"" + encoded + "\\\"))");
                                    }
                                }
                            }
                            // A 1 ms sleep between polls keeps the loop from spinning at full
                            // speed. An interrupt lands in the catch below and ends the thread.
                            Thread.sleep(1);
                        } else {
                            if (App.log) {
                                Log.d("Nxt", "Exiting Sys read thread");
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("Nxt", "Sys AutoReceive failed!", e);
                        return;
                    }
                }
            default:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                View endIconView = textInputLayout.h.l;
                // Clicks the end icon, then jumps its drawables to their current state, so no
                // state-change animation is shown.
                endIconView.performClick();
                endIconView.jumpDrawablesToCurrentState();
                return;
        }
    }

    /**
     * The target comes first and the branch code second. Both are final, so a task's job never
     * changes after construction.
     */
    public TaskRunner(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }
}
