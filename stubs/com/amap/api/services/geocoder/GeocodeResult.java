// Stand-in for the AMap SDK's GeocodeResult: the answer type of a name-to-point search, which the app never starts.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
