// Stand-in for the AMap SDK's PoiResult: the answer type of a PoiSearch; the app's listeners read nothing from it.
package com.amap.api.services.poisearch;

public class PoiResult {
}
