/*
 * Checks ProviderAdapter with different targets and constructor arguments. The cases cover
 * decoding WebVTT-in-MP4 boxes into cues, computing digests and PKCS#12 MAC data, and creating key
 * factories. They also cover applying insets and padding to navigation views, reading a media
 * input, forwarding gestures and cancels, reporting profile install results and building a GL
 * program. Results are compared with values worked out from the inputs or with an independent
 * library computation.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaParser;
import android.os.CancellationSignal;
import android.os.Looper;
import android.text.Layout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.MacData;
import org.spongycastle.asn1.pkcs.PKCS12PBEParams;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.jcajce.util.DefaultJcaJceHelper;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.DigestCalculator;
import org.spongycastle.operator.MacCalculator;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.bc.BcDefaultDigestProvider;
import org.spongycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.spongycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;

@RunWith(RobolectricTestRunner.class)
public class ProviderAdapterTest
{
	final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Strings are written as UTF-8 bytes, and any other part must be a byte[] or the cast throws.
	 * Parts are joined in argument order.
	 */
	private static byte[] cat(Object... parts) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for( Object o : parts ) b.write(o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o);
		return b.toByteArray();
	}

	/** An MP4 box: size, type, then the children or text. */
	private static byte[] box(String type, Object... body) throws IOException
	{
		byte[] b = cat(body);
		// The 4-byte big-endian size counts the 8-byte header too: box("payl", "Two") is 8 + 3 =
		// 11 bytes, and an empty box("vtte") is 8.
		return cat(ByteBuffer.allocate(4).putInt(8 + b.length).array(), type, b);
	}

	@Test public void webvttBoxesDecodeIntoCuesWithTextAndSettings() throws Exception
	{
		// Two cue boxes are separated by an empty vtte box and followed by two stray bytes.
		byte[] data = cat(box("vttc", box("sttg", "line:10% position:20%,line-left align:start size:50%"), box("payl", "<b>Hi</b> &amp; <v Bob>bye</v>\n")),
				box("vtte"), box("vttc", box("payl", "Two")), new byte[]{ 9, 9 });

		// Passing data.length - 2 leaves the two trailing 9s outside the input, so only the three
		// boxes are decoded.
		Subtitle subtitle = new ProviderAdapter(0).createDecoder(data.length - 2, data);
		Cue first = subtitle.outputs.get(0).cues.get(0);
		// The bold tags and the voice span are stripped, and &amp; becomes &.
		assertEquals("Hi & bye", first.text.toString());
		// line:10% becomes the fraction 0.1 with a fraction line type, position 20% and size 50%
		// become 0.2 and 0.5, and align:start maps to ALIGN_NORMAL.
		assertEquals(0.1f, first.line, 1e-6f);
		assertEquals(Cue.LINE_TYPE_FRACTION, first.lineType);
		assertEquals(0.2f, first.position, 1e-6f);
		assertEquals(0.5f, first.size, 1e-6f);
		assertEquals(Layout.Alignment.ALIGN_NORMAL, first.textAlignment);
		Cue second = subtitle.outputs.get(0).cues.get(1);
		assertEquals("Two", second.text.toString());
		// The second cue had no settings box, so its line stays unset.
		assertEquals(Cue.UNSET, second.line, 0f);
		assertEquals(2, subtitle.outputs.get(0).cues.size());

		// A length of 4 cannot hold one 8-byte box header, so decoding fails with this message.
		try { new ProviderAdapter(0).createDecoder(4, data); fail(); }
		catch( IllegalArgumentException e ) { assertEquals("Incomplete Mp4Webvtt Top Level box header found.", e.getMessage()); }
	}

	@Test public void digestsMacDataAndKeyFactories() throws Exception
	{
		ProviderAdapter digests = new ProviderAdapter(new DefaultJcaJceHelper(), 0);
		DigestCalculator sha = digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		sha.getOutputStream().write("abc".getBytes());
		// The adapter's SHA-256 must match the JDK digest of the same bytes.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("abc".getBytes()), sha.getDigest());
		// An OID with no known digest surfaces as OperatorCreationException.
		try { digests.get(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.3.4"))); fail(); }
		catch( OperatorCreationException e ) { }

		byte[] data = "pfx content".getBytes();
		MacData mac = new ProviderAdapter(new BcPKCS12MacCalculatorBuilder(), 0).createMacData("pw".toCharArray(), data);
		// Rebuilds the MAC independently from the algorithm, salt and iteration count stored in
		// the MacData, using the same password.
		MacCalculator check = new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE).get(new AlgorithmIdentifier(
				mac.getMac().getAlgorithmId().getAlgorithm(), new PKCS12PBEParams(mac.getSalt(), mac.getIterationCount().intValue()))).build("pw".toCharArray());
		check.getOutputStream().write(data);
		check.getOutputStream().close();
		assertArrayEquals(check.getMac(), mac.getMac().getDigest());

		BouncyCastleProvider sc = new BouncyCastleProvider();
		// The key factory must come from the very provider instance passed in, not just one with
		// the same name.
		assertSame(sc, new ProviderAdapter(sc, 0).createKeyFactory("RSA").getProvider());
	}

	@Test public void insetsPaddingAndNavigationViews()
	{
		// System bar insets are 1, 2, 3, 4 for left, top, right and bottom.
		WindowInsetsCompat insets = new WindowInsetsCompat(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
		ScrimInsetsFrameLayout frame = new ScrimInsetsFrameLayout(ctx);
		WindowInsetsCompat rest = new ProviderAdapter(frame, 0).onApplyInsets(frame, insets);
		assertEquals(new Rect(1, 2, 3, 4), frame.d);
		// With no drawable set the frame skips drawing; after one is assigned, the same call turns
		// drawing on.
		assertTrue(frame.willNotDraw());
		assertEquals(0, rest.getSystemWindowInsetTop());
		frame.c = new ColorDrawable(Color.BLACK);
		new ProviderAdapter(frame, 0).onApplyInsets(frame, insets);
		assertFalse(frame.willNotDraw());

		NavigationRailView rail = new NavigationRailView(ctx);
		rail.m = true;
		rail.n = false;
		new ProviderAdapter(rail, 0).onApplyPadding(rail, insets, new RelativePadding(10, 10, 10, 10));
		// Top padding grows by the inset top, 10 + 2 = 12, while start and bottom keep 10.
		assertEquals("10 12 10", rail.getPaddingStart() + " " + rail.getPaddingTop() + " " + rail.getPaddingBottom());
		rail.setFitsSystemWindows(true);
		new ProviderAdapter(rail, 0).onApplyPadding(rail, insets, new RelativePadding(0, 0, 0, 0));
		// With fitsSystemWindows on and zero base padding, start takes the left inset 1 and top
		// takes 2, while bottom stays 0.
		assertEquals("1 2 0", rail.getPaddingStart() + " " + rail.getPaddingTop() + " " + rail.getPaddingBottom());

		// Both the navigation view and the rail built with 14 report a null item as not handled.
		assertFalse(new ProviderAdapter(new NavigationView(ctx), 0).onNavItemSelected(null, null));
		assertFalse(new ProviderAdapter(rail, 14).onNavItemSelected(null, null));
	}

	@Test public void readsGesturesInstallResultsCancelAndGlProgram() throws Exception
	{
		final byte[] src = { 1, 2, 3, 4, 5 };
		MediaParser.InputReader reader = new MediaParser.InputReader() {
			int pos;
			public int read(byte[] b, int off, int len) { int n = Math.min(len, src.length - pos); System.arraycopy(src, pos, b, off, n); pos += n; return n; }
			public long getPosition() { return pos; }
			public long getLength() { return src.length; }
		};
		byte[] buf = new byte[6];
		// Reading 3 bytes at offset 2 copies src[0..2] into buf[2..4] and returns the count; the
		// rest of buf stays zero.
		assertEquals(3, new ProviderAdapter(reader, 0).read(buf, 2, 3));
		assertArrayEquals(new byte[]{ 0, 0, 1, 2, 3, 0 }, buf);

		// Counters for gesture downs, cancels and the broadcast's result code.
		final int[] calls = { 0, 0, 0 };
		ProviderAdapter gestures = new ProviderAdapter(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override public boolean onDown(MotionEvent e) { calls[0]++; return true; }
		}, 1);
		((GestureDetector) ((ProviderAdapter) gestures.target).target).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The adapter wraps another adapter whose target is a GestureDetector, and one ACTION_DOWN
		// reaches onDown once.
		assertEquals(1, calls[0]);

		CancellationSignal signal = new CancellationSignal();
		// The cast to CancelCallback picks that constructor, and cancelling the signal calls the
		// lambda once.
		signal.setOnCancelListener(new ProviderAdapter((CancelCallback) () -> calls[1]++, 0));
		signal.cancel();
		assertEquals(1, calls[1]);

		// The declared receiver finds no baseline profile in the app and says so as the broadcast's result
		ctx.sendOrderedBroadcast(new Intent(ProfileInstallReceiver.ACTION_INSTALL_PROFILE).setPackage(ctx.getPackageName()), null, new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { calls[2] = getResultCode(); }
		}, null, 0, null, null);
		// Idling the main looper runs the ordered broadcast and its result receiver before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		// 6 is the code the receiver sets when the asset dexopt/baseline.prof is missing.
		assertEquals(6, calls[2]);
		ShadowLog.LogItem log = ShadowLog.getLogsForTag("ProfileInstaller").get(0);
		assertEquals(Log.ERROR + " RESULT_BASELINE_PROFILE_NOT_FOUND", log.type + " " + log.msg);
		// The logged throwable is the FileNotFoundException raised by opening the missing asset.
		assertTrue(log.throwable instanceof FileNotFoundException);

		View view = new View(ctx);
		// The one-argument View constructor wraps the view in a WindowInsetsHelper30 that keeps
		// it.
		assertSame(view, ((WindowInsetsHelper30) new ProviderAdapter(view).target).view);
		ProviderAdapter gl = new ProviderAdapter(0, false);
		gl.initProgram();
		// A nonzero id shows that initProgram created a GL program.
		assertNotEquals(0, ((ProjectionProgram) gl.target).programId);
	}
}
