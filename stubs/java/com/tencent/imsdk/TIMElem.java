// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): a part of a message.
package com.tencent.imsdk;

public class TIMElem {
}
