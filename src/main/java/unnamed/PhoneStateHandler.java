/*
 * Each telephony callback formats its value as text and hands it to report, which sends it with
 * its type name to the PhoneStateIF's event sink, aimed at the script handler stored in
 * m_sOnChange.
 */
package unnamed;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.lanrino.ioioscript.PhoneStateIF;
import com.lanrino.ioioscript.Utils;

/**
 * Reports each change that a PhoneStateIF listens for to its OnChange callback as (type, value),
 * type being the option that asked for it; a call state also gives the number.
 */
public class PhoneStateHandler extends PhoneStateListener
{
	public final PhoneStateIF phone;

	public PhoneStateHandler(PhoneStateIF phone)
	{
		this.phone = phone;
	}

	public void report(String type, String value)
	{
		// With no handler set, the change is dropped and nothing is sent.
		if( phone.m_sOnChange == null ) return;
		// The Java literal "\\\"" is backslash-quote, so the type arrives escaped for a
		// double-quoted script string; value goes in as given. Example: call state 1 gives
		// \"callstate\",1, then the quoted number.
		phone.event.OnEvent(phone.m_id, phone.m_sOnChange, "\\\"" + type + "\\\"," + value);
	}

	@Override public void onCallForwardingIndicatorChanged(boolean on) { report("callforwarding", String.valueOf(on)); }
	@Override public void onCallStateChanged(int state, String number) { report("callstate", state + "," + Utils.Quote(number)); }
	@Override public void onCellLocationChanged(CellLocation location) { report("celllocation", Utils.Quote(location)); }
	@Override public void onDataActivity(int direction) { report("dataactivity", String.valueOf(direction)); }
	@Override public void onDataConnectionStateChanged(int state) { report("dataconnection", String.valueOf(state)); }
	@Override public void onMessageWaitingIndicatorChanged(boolean on) { report("messagewaiting", String.valueOf(on)); }
	/**
	 * Only the state code is sent, not the whole ServiceState.
	 */
	@Override public void onServiceStateChanged(ServiceState state) { report("servicestate", String.valueOf(state.getState())); }
	/**
	 * Sends the signal level, not the raw strength readings.
	 */
	@Override public void onSignalStrengthsChanged(SignalStrength strength) { report("signalstrength", String.valueOf(strength.getLevel())); }
}
