/* Stand-in for the binder SDK's native core (libmxisdkcore): an empty library, so that
 * SdkFactory's System.loadLibrary("mxisdkcore") succeeds. The work is done in Java by
 * com.belrazo.isdk.impl.MxBinderSdkImpl (stubs/). */
#include <jni.h>
