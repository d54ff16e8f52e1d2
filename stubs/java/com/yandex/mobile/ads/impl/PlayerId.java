// Stand-in for Yandex Mobile Ads (not served by the registry): the player that prepares a media source (eg0); ll passes it
// on without naming its type, so it has a plain name here.
package com.yandex.mobile.ads.impl;

public final class PlayerId {
}
