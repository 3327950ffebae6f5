// Stand-in for the AMap SDK's BusRouteResult: the answer type of a bus route search, which the app never starts.
package com.amap.api.services.route;

public class BusRouteResult {
}
