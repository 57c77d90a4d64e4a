/*
 * One adapter class serves many unrelated interfaces, including digest lookup, byte reading,
 * window insets, menus, subtitle decoding, billing, profile installs, cancellation and key
 * factories. It keeps one untyped target and casts it inside each method. Constructors set mode
 * and build or accept the target, and callers must then invoke only the methods whose cast matches
 * that target, or a ClassCastException follows. mode selects behaviour in the gesture constructor,
 * the int constructor and onNavItemSelected; the other methods do not act on it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.MediaParser;
import android.opengl.GLES20;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.lanrino.ioioscript.App;
import com.lanrino.ioioscript.PlayStoreIF;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.spongycastle.asn1.pkcs.MacData;
import org.spongycastle.asn1.pkcs.PKCS12PBEParams;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.jcajce.util.JcaJceHelper;
import org.spongycastle.operator.DigestCalculator;
import org.spongycastle.operator.DigestCalculatorProvider;
import org.spongycastle.operator.MacCalculator;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS12MacCalculatorBuilder;
import org.spongycastle.pkcs.PKCSException;

public final class ProviderAdapter implements DigestCalculatorProvider, ByteReader, InsetsListener, MenuCallback, PaddingInsetsListener, CueDataParser, BillingStateListener, GestureDetectorDelegate, InsetsControllerDelegate, InstallDiagnostics, CancellationSignal.OnCancelListener, KeyFactoryProvider {
	public final int mode;
    /**
     * Public and non-final so it can be replaced after construction, as initProgram does.
     */
    public Object target;
    public ProviderAdapter(Context c,GestureDetector.OnGestureListener listener, int mode) {
        this.mode=mode;
        switch (mode) {
            case 1:
                // Mode 1 nests a second adapter in mode 0, so target is a ProviderAdapter holding
                // the GestureDetector rather than the detector itself.
                target=new ProviderAdapter(c,listener,0);
                break;
            default:
                target=new GestureDetector(c, listener, null);
                break;
        }
    }
	@Override
	public void decodeSubtitles(byte[] bytes, int size, ResultConsumer output) {
		// Needs a ParsableByteArray target, as the int constructor creates for every mode except
		// 26; the one buffer is reloaded on each call, so calls must not overlap.
		ParsableByteArray buffer =(ParsableByteArray) target;
		buffer.reset(size, bytes);
		buffer.setPosition(0);
		ArrayList arrayList = new ArrayList();
		while (buffer.bytesLeft() > 0) {
			Assertions.check("Incomplete Mp4Webvtt Top Level box header found.", buffer.bytesLeft() >= 8);
			// Each box starts with a 4-byte size that counts its own 8-byte header, followed by a
			// 4-byte type.
			int ii = buffer.readInt();
			// "vttc" cue box
			if (buffer.readInt() == 1987343459) {
				CueBuilder cueBuilder = null;
				// ii now counts the bytes left in this cue box after its header; e.g. a 40-byte
				// box leaves 32, and an inner box of size 20 carries 12 bytes of UTF-8 text,
				// leaving 12.
				ii -= 8;
				CharSequence charSequence = null;
				while (ii > 0) {
					Assertions.check("Incomplete vtt cue box header found.", ii >= 8);
					int size2 = buffer.readInt();
					int e2 = buffer.readInt();
					ii -= 8;
					int size4 = size2 - 8;
					// Reads the inner payload straight from the backing array at the current
					// position, then skips past it.
					String k2 = new String(buffer.data, buffer.position, size4, StandardCharsets.UTF_8);
					buffer.skipBytes(size4);
					ii -= size4;
					// "sttg" settings box
					if (e2 == 1937011815) {
						CueParser cueParser = new CueParser();
						CueUtil.parseSettings(k2, cueParser);
						cueBuilder = cueParser.build();
					// "payl" payload box
					} else if (e2 == 1885436268) {
						charSequence = CueUtil.parseText(null, k2.trim(), Collections.EMPTY_LIST);
					}
				}
				// A cue box with no payload box still yields a cue, with empty text.
				if (charSequence == null) {
					charSequence = "";
				}
				Cue a3;
				// Settings from the settings box take precedence; otherwise a default CueParser
				// supplies the layout.
				if (cueBuilder != null){
					cueBuilder.text=charSequence;
					a3=cueBuilder.build();
				}
				else{
					Pattern a2 = CueUtil.CUE_PATTERN;
					CueParser b2 = new CueParser();
					b2.text=charSequence;
					a3=b2.build().build();
				}
				arrayList.add(a3);
			}
            else {
                // Other boxes are skipped whole: the size minus the 8 header bytes already read is
                // the body length.
                ii-=8;
                buffer.skipBytes(ii);
            }
		}
		// start and duration are both unset
		output.accept(new SubtitleOutput(arrayList, -9223372036854775807L, -9223372036854775807L));
	}

    @Override
    public Subtitle createDecoder(int size, byte[] data) {
       return LegacySubtitleHelper.toSubtitle(this, data, size);
    }
    @Override
    public KeyFactory createKeyFactory(String algorithm) throws NoSuchAlgorithmException {
        // target must be a java.security.Provider; an algorithm it does not offer raises
        // NoSuchAlgorithmException.
        return KeyFactory.getInstance(algorithm, (Provider)target);
    }

    @Override
    public void onIapConnected(BillingOutcome response) {
        if (App.log)
            LogUtil.appendAndLog(new StringBuilder("IAP Connected, ResponseCode="), response.responseCode, "Nxt");
        PlayStoreIF ps_if=(PlayStoreIF)target;
        // The response code is only logged; onReady is fired with an empty argument string only
        // when a handler is set.
        if (ps_if.onReady!=null)
            ps_if.event.OnEvent(ps_if.m_id, ps_if.onReady,"");
    }
    public ProviderAdapter(Object target, int mode) {
        this.mode=mode;
        this.target=target;
    }


    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public boolean onNavItemSelected(MenuBuilder menuItem, MenuItem item) {
        // Both branches only cast target, and getClass throws if it is null; every mode returns
        // false, so the selection is never reported as handled.
        switch (mode) {
            case 14:
                ((NavigationBarView) target).getClass();
                return false;
        }
        ((NavigationView)target).getClass();
        return false;
    }

    @Override
    public void onIapDisconnected() {
        if (App.log)
            Log.d("Nxt", "IAP Disconnected - waiting for automatic reconnection");
    }

    @Override
    public void onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onInstallResult(int resultCode, Object data) {
        String toast;
        // Translates the result code into the name logged below; code 9 and any unlisted code log
        // an empty message.
        switch (resultCode) {
            case 1:
                toast ="RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                toast="RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                toast= "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                toast= "RESULT_NOT_WRITABLE";
                break;
            case 5:
                toast= "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                toast= "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                toast= "RESULT_IO_EXCEPTION";
                break;
            case 8:
                toast= "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                toast= "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                toast= "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                toast= "";
                break;
        }
        // Only these three codes log data as a Throwable, so for them data must be a Throwable or
        // null.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", toast, (Throwable) data);
        }
        else {
            Log.d("ProfileInstaller", toast);
        }
        ((ProfileInstallReceiver) target).setResultCode(resultCode);
    }

    @Override
    public int read(byte[] bytes, int size, int size2) throws IOException {
        MediaParser.InputReader reader= (MediaParser.InputReader) target;
       // target must be a MediaParser.InputReader; MediaParserReads does the actual read.
       return MediaParserReads.read((MediaParser.InputReader) reader,bytes,size,size2);
    }

    @Override
    public void reset() {
    }

	@Override
	public DigestCalculator get(AlgorithmIdentifier identifier) throws OperatorCreationException{
		DigestHolder digestHolder;
		try {
			JcaJceHelper helper = (JcaJceHelper)target;
			Object instance;
			try {
				// First resolves the OID to a name through DigestAlgorithms. If the helper rejects
				// that name, digestNames may give a second name. The original exception is
				// rethrown only when the map has no entry.
				instance = helper.createDigest(DigestAlgorithms.getDigestName(identifier.getAlgorithm()));
			} catch (NoSuchAlgorithmException ex) {
				HashMap digestNames = DigestAlgorithms.digestNames;
				if (digestNames.get(identifier.getAlgorithm()) == null) {
					throw ex;
				}
				instance = helper.createDigest((String) digestNames.get(identifier.getAlgorithm()));
			}
			digestHolder = new DigestHolder(1);
			digestHolder.digest = instance;
		}
		catch (GeneralSecurityException ex){
			// NoSuchAlgorithmException is a GeneralSecurityException, so an unresolved digest also
			// ends up here as OperatorCreationException.
			throw new OperatorCreationException("exception on setup: " + ex, ex);
		}
		return new DigestCalculatorImpl(identifier, digestHolder, 1);
	}
	public MacData createMacData(char[] password, byte[] data) throws PKCSException, OperatorCreationException {
		// target must be a PKCS12MacCalculatorBuilder; the calculator is built from password.
		PKCS12MacCalculatorBuilder pkcs12MacCalculatorBuilder=(PKCS12MacCalculatorBuilder)target;
		MacCalculator calculator = pkcs12MacCalculatorBuilder.build(password);
		AlgorithmIdentifier algorithmIdentifier = calculator.getAlgorithmIdentifier();
		OutputStream outputStream = calculator.getOutputStream();
		try {
			outputStream.write(data);
			// All data is written and the stream closed before getMac is called.
			outputStream.close();
			DigestInfo digestInfo = new DigestInfo(pkcs12MacCalculatorBuilder.getDigestAlgorithmIdentifier(),calculator.getMac());
			// Salt and iteration count are read back from the calculator's own algorithm
			// parameters, so MacData records the values the MAC actually used.
			PKCS12PBEParams instance = PKCS12PBEParams.getInstance(algorithmIdentifier.getParameters());
			return new MacData(digestInfo, instance.getIV(), instance.getIterations().intValue());
		}
		catch (IOException ex){
			// Write or close failures are wrapped in PKCSException, keeping the cause.
			throw new PKCSException(ExceptionMessages.appendMessage(ex, new StringBuilder("unable to process data: ")),ex);
		}
	}

    public void initProgram() {
        try {
            // If the ProjectionProgram constructor throws ProgramException, the assignment never
            // happens and target keeps its previous value.
            this.target= new ProjectionProgram("uniform mat4 uMvpMatrix;\n" +
                    "uniform mat3 uTexMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoords;\n" +
                    "varying vec2 vTexCoords;\n" +
                    "// Standard transformation.\n" +
                    "void main() {\n" +
                    "  gl_Position = uMvpMatrix * aPosition;\n" +
                    "  vTexCoords = (uTexMatrix * vec3(aTexCoords, 1)).xy;\n" +
                    "}\n",
                    "// This is required since the texture data is GL_TEXTURE_EXTERNAL_OES.\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "// Standard texture rendering shader.\n" +
                    "uniform samplerExternalOES uTexture;\n" +
                    "varying vec2 vTexCoords;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(uTexture, vTexCoords);\n" +
                    "}\n");
            GLES20.glGetUniformLocation(((ProjectionProgram)target).programId, "uMvpMatrix");
            GLES20.glGetUniformLocation(((ProjectionProgram)target).programId, "uTexMatrix");
            ((ProjectionProgram)target).getAttribLocation("aPosition");
            ((ProjectionProgram)target).getAttribLocation("aTexCoords");
            GLES20.glGetUniformLocation(((ProjectionProgram)target).programId, "uTexture");
        } catch (ProgramException ex) {
            Log.e("ProjectionRenderer", "Failed to initialize the program", ex);
        }
    }


    @Override
    public void onLayoutChanged(MenuBuilder menuItem) {
        switch(mode){

        }
    }

    /**
     * Forwards cancellation to target, which must be a CancelCallback.
     */
    @Override
    public void onCancel() {
        ((CancelCallback )target).cancel();
    }

    @Override
    public WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insetsCompat){
        // target must be a ScrimInsetsFrameLayout.
        ScrimInsetsFrameLayout frame=(ScrimInsetsFrameLayout) target;
        // The Rect in field d is created once and reused on later inset passes.
        if (frame.d== null) {
            frame.d= new Rect();
        }
        frame.d.set( insetsCompat.getSystemWindowInsetLeft(), insetsCompat.getSystemWindowInsetTop(), insetsCompat.getSystemWindowInsetRight(),insetsCompat.getSystemWindowInsetBottom());
        frame.e(insetsCompat);
        // Drawing is turned off when there are no system window insets or when frame.c is null.
        frame.setWillNotDraw( insetsCompat.impl.getSystemWindowInsets().equals(Insets.NONE) || frame.c == null);
        WeakHashMap viewTags = ViewCompat.viewMap;
        frame.postInvalidateOnAnimation();
        // Returns the insets with the system window insets consumed, so descendants do not apply
        // them again.
        return insetsCompat.impl.consumeSystemWindowInsets();
        }

    @Override
    public WindowInsetsCompat onApplyPadding(View view, WindowInsetsCompat insetsCompat, RelativePadding padding) {
        // The insets returned for type mask 7 supply the amounts added to the padding.
        Insets margins = insetsCompat.impl.getInsets(7);
        NavigationRailView view2=(NavigationRailView)target;
        // For each of top, bottom and start, a non-null Boolean in view2.m, n or o overrides the
        // view's fitsSystemWindows; e.g. a top inset of 24 added to padding.top of 8 gives 32.
        boolean fitsSystemWindows = view2.m != null ? view2.m : view2.getFitsSystemWindows();
        if (fitsSystemWindows) {
            padding.top += margins.top;
        }
        boolean fitsSystemWindows2 = view2.n != null ? view2.n : view2.getFitsSystemWindows();
        if (fitsSystemWindows2) {
            padding.bottom += margins.bottom;
        }
        boolean fitsSystemWindows3 = view2.o != null ? view2.o : view2.getFitsSystemWindows();
        if (fitsSystemWindows3) {
            // In right-to-left layout the start edge is the right side, so the right inset is
            // used; padding.end is never adjusted.
            padding.start += Assertions.isLayoutRtl(view) ? margins.right : margins.left;
        }
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        // Unlike onApplyInsets, this returns the insets unconsumed.
        return insetsCompat;
        }

    private final void onMenuChanged(MenuBuilder menuItem) {
    }

    private final void onMenuReset(MenuBuilder menuItem) {
    }

    public ProviderAdapter(View view) {
        mode=28;
        // API 30 and above use WindowInsetsHelper30; older versions get WindowInsetsHelperLegacy.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper30 helper = new WindowInsetsHelper30(view);
            helper.view = view;
            target= helper;
        } else {
            target= new WindowInsetsHelperLegacy(view);
        }
    }

    public ProviderAdapter(WindowInsetsController windowInsetsController) {
        mode=28;
        // This helper has no view, only the given controller.
        WindowInsetsHelper30 helper=new WindowInsetsHelper30(null);
        helper.controller =windowInsetsController;
        target=helper;
    }



    public ProviderAdapter(int mode) {
        this.mode=mode;
        switch (mode){
            // Mode 26 holds a Random; every other mode holds the ParsableByteArray that
            // decodeSubtitles expects.
            case 26:{
                Random rand = new Random();
                target=rand;
                break;
            }
            default:
                target=new ParsableByteArray();
                break;
        }
    }

    /**
     * Leaves target null; the caller must assign it before calling any method that casts it.
     */
    public ProviderAdapter(int mode, boolean flag) {
        this.mode=mode;
    }
}
