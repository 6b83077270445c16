/*
 * Callback for one boolean permission outcome; extends Serializable so implementations can be
 * serialized.
 */
package eu.calnoto.persal.general;

import java.io.Serializable;

public interface PermissionListener extends Serializable {
    void permissionResult(boolean b);
}
