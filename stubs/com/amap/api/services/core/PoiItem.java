// Stand-in for the AMap SDK's PoiItem: the type of one place a PoiSearch finds; the app's listeners read nothing from it.
package com.amap.api.services.core;

public class PoiItem {
}
