// Stand-in for the Tencent XG push SDK: a notification-clicked result (the app reads no field).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
