// Stand-in for the AMap SDK's DriveRouteResult: the answer type of a drive route search, which the app never starts.
package com.amap.api.services.route;

public class DriveRouteResult {
}
