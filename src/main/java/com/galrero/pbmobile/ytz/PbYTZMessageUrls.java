/*
 * Holds the message-list page path with PbSTD.IntToString(2) appended.
 */
package com.galrero.pbmobile.ytz;

import com.galrero.commutils.strbuf.PbSTD;

public interface PbYTZMessageUrls {
    String MESSAGE_URL = "message/index.html?".concat(PbSTD.IntToString(2));
}
