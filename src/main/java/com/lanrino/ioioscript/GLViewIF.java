/*
 * Turns script-side canvas commands into FastCanvasMessage objects and puts them on a static
 * queue, which copyMessageQueue later drains into a caller's list. Commands arrive as an operation
 * name and a JSON argument string through Execute, or directly through execute. Also handles touch
 * input: it scales pointer positions to the view size and passes them to the IEvent listener along
 * with the script handler name. The queue and s_GLView are static, so all instances share them.
 * Constructing a view creates a fresh queue, while detaching or calling Release sets it to null,
 * which turns execute and copyMessageQueue into no-ops.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.adobe.plugins.FastCanvasJNI;
import com.adobe.plugins.FastCanvasMessage;
import com.adobe.plugins.FastCanvasView;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CallbackContext;
import unnamed.CordovaBridge;
import unnamed.PluginResult;
import unnamed.Pointers;
import unnamed.StringUtil;

/**
 * FastCanvas view that forwards touch events to script callbacks.
*/
public class GLViewIF extends FastCanvasView
{
    /// <summary>
    /// The view instance's ID.
    /// </summary>
    public String m_id;
    /// <summary>
    /// Event handling interface.
    /// </summary>
    public IEvent m_listener;
    /// <summary>
    /// Bridge handed to callback contexts.
    /// </summary>
    public CordovaBridge m_bridge;
    /// <summary>
    /// Callbacks for touch events.
    /// </summary>
    public String m_sOnTouch, m_sOnTouchDown, m_sOnTouchUp, m_sOnTouchMove;
    /// <summary>
    /// Pending FastCanvas commands.
    /// </summary>
    public static LinkedBlockingQueue messageQueue;
    /// <summary>
    /// Shared instance of the OpenGLES view.
    /// </summary>
    public static GLViewIF s_GLView = null;
    
    /// <summary>
    /// Is the OpenGLES surface touch-enabled?
    /// </summary>
    public boolean m_touchable;
    
    /// <summary>
    /// Copy the message queue for OpenGLES updates.
    /// </summary>
    /// <param name="dest">Storage target of the intermediate update command.</param>
    /// <returns>True if the queue exists.</returns>
    public static boolean copyMessageQueue(LinkedList<FastCanvasMessage> dest)
    {
        // Null before any view is constructed and again after Release, so callers can tell a
        // torn-down canvas from an empty one.
        if(messageQueue == null)
            return false; // Queue is not initialized
        
        // poll never blocks, so the loop moves every message queued so far into dest, keeping
        // their order, and stops at the first empty poll.
        while(true)
        {
            FastCanvasMessage message = (FastCanvasMessage)messageQueue.poll();
            if(message == null)
                break;
            dest.add(message);
        }
        return true;
    }
    
    /// <summary>
    /// Direct execution entry point for local code render updates.
    /// </summary>
    /// <param name="sCallback">Callback ID for the result.</param>
    /// <param name="svc">Unused.</param>
    /// <param name="op">Operation code/name.</param>
    /// <param name="args">Operation parameters.</param>
    /// <throws>JSONException</throws>
    public void Execute(String sCallback, String svc, String op, String args) throws JSONException
    {
        if(App.log)
            Log.d("Nxt", "Execute:" + op + " " + args);
        // A new CallbackContext per call ties the reply to sCallback through the shared bridge.
        CallbackContext cb = new CallbackContext(sCallback, m_bridge);
        // An empty args string becomes an empty JSONArray. Malformed JSON throws JSONException
        // here, before execute runs, and the exception reaches the caller.
        execute(op, (args.length() > 0) ? (new JSONArray(args)) : (new JSONArray()), cb);
    }
    
    /// <summary>
    /// Execution hook for local code render updates.
    /// </summary>
    /// <param name="action">Operation code/name.</param>
    /// <param name="args">Operation parameters.</param>
    /// <param name="callbackContext">Callback on completion.</param>
    /// <returns>Success code.</returns>
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    {
        // Returns true and drops the command while no queue exists, for example after Release, so
        // the caller sees no failure.
        if(messageQueue == null)
        {
            if(App.log)
                Log.i("Nxt", "FastCanvas messageQueue is NULL in execute.");
            return true;
        }
        
        try
        {
            if (action.equals("setBackgroundColor"))
            {
               FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.SET_BACKGROUND);
               message.drawCommands = args.getString(0);
               if(App.log)
                   Log.i("Nxt", "FastCanvas queueing set background color " + message.drawCommands);
               // Only queued here; nothing is drawn until the queue is drained.
               messageQueue.add(message);
               return true;            
            }
            else if(action.equals("loadTexture"))
            {
               FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.LOAD);
               message.url = args.getString(0);
               // Args are read by position: index 0 is the URL and index 1 is the integer texture
               // ID, e.g. ["img.png", 3].
               message.textureID = args.getInt(1);
               // Keeps the callback so whoever processes the LOAD message can reply once the
               // texture is handled.
               message.callbackContext = callbackContext;
               if(App.log)
                   Log.i("Nxt", "FastCanvas queueing load texture " + message.textureID + ", " + message.url);
               messageQueue.add(message);
               return true;            
            }
            else if(action.equals("unloadTexture"))
            {
                FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.UNLOAD);
                message.textureID = args.getInt(0);
                if(App.log)
                    Log.i("Nxt", "FastCanvas queueing unload texture " + message.textureID);
                messageQueue.add(message);
                return true; 
            }
            else if (action.equals("render"))
            {
               if(App.log)
                   Log.i("Nxt", "Adding render command");
               FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.RENDER);
               // The draw command string is passed through unparsed as argument 0.
               message.drawCommands = args.getString(0);
               messageQueue.add(message);
               return true;
            }
            else if (action.equals("setOrtho"))
            {
               FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.SET_ORTHO);
               int width = args.getInt(0);
               int height = args.getInt(1);
               message.width = width;
               message.height = height;
               if(App.log)
                   Log.i("Nxt", "FastCanvas queueing setOrtho, width=" + message.width + ", height=" + message.height);
               messageQueue.add(message);
               return true;                     
            }
            else if (action.equals("capture"))
            {
                // Argument 4 is appended directly to the external storage path, so it must start
                // with '/'. For example, "/shots/a.png" gives the storage root followed by
                // /shots/a.png.
                String fullPath = Environment.getExternalStorageDirectory() + args.getString(4);
                
                // Takes everything before the last '/' as the folder, here the storage root plus
                // /shots, and creates it if it is missing. Failure is reported through the
                // callback, and execute still returns true.
                File dir = new File(fullPath.substring(0, fullPath.lastIndexOf('/')));
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    callbackContext.sendPluginResult(new PluginResult(10, "Could not create directory"));
                    return true;
                }
   
                FastCanvasMessage message = new FastCanvasMessage(FastCanvasMessage.Type.CAPTURE);
                // Missing region values fall back to 0 for x and y and to -1 for width and height.
                message.x = args.optInt(0, 0);
                message.y      = args.optInt(1, 0);
                message.width  = args.optInt(2, -1);
                message.height = args.optInt(3, -1);
                message.url    = fullPath;
                if(App.log)
                    Log.i("Nxt", "FastCanvas queueing capture");
                if(callbackContext != null)
                    message.callbackContext = callbackContext;
                messageQueue.add(message);
                return true;   
            }
            else if (action.equals("isAvailable"))
            {
                // Answers immediately with a default PluginResult and queues nothing.
                callbackContext.sendPluginResult(new PluginResult());
                return true;
            }
            else
            {
               if(App.log)
                   Log.i("Nxt", "FastCanvas unknown execute action " + action);
               // Unknown actions return false so the caller can tell they were not handled.
               return false;
            }
        }
        catch(Exception e)        
        {
            // Joining the args is only for the log message. If it fails too, the message shows
            // empty args. Any parse error, such as a missing argument index, ends in a false
            // return.
            String args_joined = "";
            try
            {
                args_joined = args.join(",");
            }
            catch(Exception ne)
            {
                ; // No action
            }
            Log.e("Nxt", StringUtil.concat("Unexpected error parsing execute parameters for action ", action,
            "(", args_joined, ")"), e);
            
            return false;
        }
        
    }
    
    public GLViewIF(Context context)
    {
        super(context);
        // Each new view replaces the shared static queue, so any messages still pending in the
        // previous queue are dropped.
        messageQueue = new LinkedBlockingQueue();
    }
    
    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Detaching releases the native canvas and nulls the queue, so commands sent after this
        // are ignored until another view is constructed.
        Release();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        synchronized(this)
        {
            // m_touchable starts false, so touches are not consumed until SetTouchable(true) is
            // called.
            if(m_touchable == false || getVisibility() == android.view.View.INVISIBLE || getVisibility() == android.view.View.GONE)
                return false;
                
            if(m_sOnTouch != null || m_sOnTouchUp != null || m_sOnTouchMove != null || m_sOnTouchDown != null)
            {
                // getAction is not masked, so multi-touch pointer down and up codes carry a
                // pointer index, match no case, and leave type empty.
                int action = event.getAction();
                
                String handler = null, type = "";
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN :
                        type = "Down";
                        handler = m_sOnTouchDown;
                        break;
                    case MotionEvent.ACTION_UP :
                        type = "Up";
                        handler = m_sOnTouchUp;
                        break;
                    case MotionEvent.ACTION_MOVE :
                        type = "Move";
                        handler = m_sOnTouchMove;
                        break;
                }
                
                // Coordinates are divided by the view size, so 540 in a 1080-pixel-wide view
                // becomes 0.5. Three pointer slots are always sent, whatever count is.
                float x0 = Pointers.x(event, 0) / getWidth(),
                        y0 = Pointers.y(event, 0) / getHeight(),
                        x1 = Pointers.x(event, 1) / getWidth(),
                        y1 = Pointers.y(event, 1) / getHeight(),
                        x2 = Pointers.x(event, 2) / getWidth(),
                        y2 = Pointers.y(event, 2) / getHeight();
                int  count = Pointers.count(event);
                
                // A general m_sOnTouch handler overrides the down, up or move specific handler.
                if(m_sOnTouch != null)
                    handler = m_sOnTouch;
                // The type check means only down, up and move events reach the listener, even when
                // m_sOnTouch is set.
                if(handler != null && type.length() > 0)
                {
                    // Builds an object literal whose quotes are written with a preceding
                    // backslash, holding the view id, action, count, first-pointer X and Y, and x
                    // and y arrays.
                    String params = "{source:_map[\\\"" + m_id + "\\\"]," +
                                                        "action:\\\"" + type + "\\\",count:" + count + "," +
                                                        "X:" + x0 + ",Y:" + y0 + "," +
                                                        "x:[" + x0 + "," + x1 + "," + x2 + "]," +
                                                        "y:[" + y0 + "," + y1 + "," + y2 + "]}" ;
                    m_listener.OnEvent(m_id, handler, params);
                }
            }
        }
        // Returns true once the event passes the guard above, even when no handler ran, so later
        // events of the same gesture keep arriving.
        return true;
    }
    
    public void SetId(String id)
    {
        m_id = id;
    }
    
    public void SetOnTouch(String onTouch)
    {
        this.m_sOnTouch = onTouch;
    }
    
    public void SetOnTouchDown(String onTouchDown)
    {
        this.m_sOnTouchDown = onTouchDown;
    }
    
    public void SetOnTouchMove(String onTouchMove)
    {
        this.m_sOnTouchMove = onTouchMove;
    }
    
    public void SetOnTouchUp(String onTouchUp)
    {
        this.m_sOnTouchUp = onTouchUp;
    }
    
    public void SetTouchable(boolean touchEnabled)
    {
        m_touchable = touchEnabled;
    }
    
    /// <summary>
    /// Release OpenGLES resources.
    /// </summary>
    public void Release() {
        if (App.log) Log.d("Nxt", "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!");
        // Runs the native release first, then clears the shared queue, which affects every
        // instance because the queue is static.
        FastCanvasJNI.release();
        GLViewIF.messageQueue = null;
    }
}
