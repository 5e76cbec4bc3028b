package com.beldavia.app.sjkh.handle;

import java.io.Serializable;

/**
 * Handed to MainActivity in the extra "openAccountResponseHandler" by a host that wants to hear of the
 * account-opening result.
 */
public interface IOpenAccountResponseHandler extends Serializable {
}
