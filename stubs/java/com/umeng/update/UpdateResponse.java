// Stand-in for Umeng's UpdateResponse: the update found by Umeng (never produced here).
package com.umeng.update;

public class UpdateResponse {
}
