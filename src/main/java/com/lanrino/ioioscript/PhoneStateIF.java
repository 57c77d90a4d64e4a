/*
 * Wraps the telephony manager so a script can watch chosen phone-state changes and read the line
 * number and network type. Start turns the option words into a PhoneStateListener bitmask and
 * registers the shared handler. Stop removes that registration, and Start calls Stop first when
 * already running.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.PhoneStateHandler;

/** Interface to the Android telephony manager / device's phone. */
public class PhoneStateIF implements IBase
{
	public static String TAG   = "nxt";
	public final Context   context;
	public final IEvent    event;
	public final String    options;
	public       boolean   running = false;
	/**
	 * Null until Start assigns it, and GetNumber, GetNetworkType and Stop all read it, so Start
	 * must run first.
	 */
	public       TelephonyManager telephonyManager; 
	public       String    m_id;
	public       String    m_name;
	public       String    m_sOnChange;	
	public final PhoneStateHandler listener = new PhoneStateHandler(  this );

	/** Constructor. */
	public PhoneStateIF( Context c, IEvent event, String options, String name )
	{
		context = c;
		this.event = event;
		// Lowercased so option words match regardless of case.
		options = options.toLowerCase();
		this.options = options;
		name.toLowerCase();
	}

    /** Get the user's phone number. */
    public String GetNumber()
    {
    	return telephonyManager.getLine1Number(); 
    }
        
    /** Get the network type. */
    public int GetNetworkType()
    {
    	return telephonyManager.getNetworkType(); 
    }
        
    /** Set the id of this interface. */
    @Override
    public void SetId( String id )
    {
    	m_id = id;    	
    }
	
	/** Set the name of this interface. */
    public void SetName( String name )
    {
    	m_name = name;    	
    }
	
	/** Set the OnChange callback function. */
    public void SetOnChange( String func )
    {
    	m_sOnChange = func;	
    }
	
	/** Start this sensor. */
	public void Start()
	{	
		// Unregisters the earlier conditions first, so a restart listens only to the current
		// options.
		if( running ) Stop();
		 
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Decode options and add to conditions
		int conditions = 0;
		String options = this.options; 
 	    // Each matching word ORs in one event flag, e.g. "CallState,SignalStrength" gives
 	    // LISTEN_CALL_STATE | LISTEN_SIGNAL_STRENGTHS; if no known word is present, conditions
 	    // stays 0 and no events are requested.
 	    if( options.contains("callforwarding") )  conditions |= PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR; 
 	    if( options.contains("callstate") )       conditions |= PhoneStateListener.LISTEN_CALL_STATE;
 	    if( options.contains("celllocation") )    conditions |= PhoneStateListener.LISTEN_CELL_LOCATION;
 	    if( options.contains("dataactivity") )    conditions |= PhoneStateListener.LISTEN_DATA_ACTIVITY;
 	    if( options.contains("dataconnection") )  conditions |= PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
 	    if( options.contains("messagewaiting") )  conditions |= PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR;
 	    if( options.contains("servicestate") )    conditions |= PhoneStateListener.LISTEN_SERVICE_STATE;
 	    if( options.contains("signalstrength") )  conditions |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
 	    
 	    // Start listening
 	    telephonyManager.listen( listener, conditions );
		running = true;
	}
	
	/** Stop this sensor. */
	public void Stop()
	{
 	    // LISTEN_NONE removes the handler's registration for every event.
 	    telephonyManager.listen( listener, PhoneStateListener.LISTEN_NONE );
		running = false;
	}
}
