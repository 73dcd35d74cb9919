// Stand-in for the Umeng social share SDK: the share content for QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
