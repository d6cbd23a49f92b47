// Stand-in for the Tencent XG push SDK: a notification-shown result (the app reads no field).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
