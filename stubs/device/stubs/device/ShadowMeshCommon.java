// Stands in for the mesh stack's native library "native-lib": frames pass both ways in plain form, no mesh crypto.
package stubs.device;

import com.ralrirex.connectedmesh.lib.MeshCommon;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeshCommon.class)
public class ShadowMeshCommon {

    /** A frame from a device comes back as the answer the Java side reads. */
    @Implementation
    protected byte[] processData(byte[] addr, byte[] data, int len) {
        return Arrays.copyOf(data, len);
    }

    /** A frame for a device goes out as it is (the callers pass the device's address first). */
    @Implementation
    protected byte[] sendEncry(byte[] addr, byte[] data, int len) {
        return Arrays.copyOf(data, len);
    }

    /** The set-mesh data of a new device: the plain homeid and password. */
    @Implementation
    protected byte[] genCreateData(byte[] data, int len) {
        return Arrays.copyOf(data, len);
    }

    @Implementation
    protected byte[] genCreateDataCidPid(byte[] data, int len, int cidPid) {
        return Arrays.copyOf(data, len);
    }
}
