// Stand-in for the Umeng update SDK: an update-check answer (the app reads no field of it).
package com.umeng.update;

public class UpdateResponse {
}
