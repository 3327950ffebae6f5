// Stand-in for the AMap SDK's RideRouteResult: the answer type of a ride route search, which the app never starts.
package com.amap.api.services.route;

public class RideRouteResult {
}
