/*
 * Holds one static native method whose body lives outside Java.
 */
package arm.interfacestatic;

public class Methods0 {

  /**
   * Calls throw UnsatisfiedLinkError unless a matching native implementation is loaded.
   */
  static public native void iface_static_26_0();

}
