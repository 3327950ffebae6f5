/*
 * Turns a dialog button click into a call to HomeActivity.onLocationPermissionDeclined, passing
 * the dialog and the clicked button index on unchanged. Outside code gets an instance through
 * create, since the constructor is private.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.DialogInterface;

final class LocationPermissionDeclineListener implements DialogInterface.OnClickListener {
    private final HomeActivity activity;

    private LocationPermissionDeclineListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    private static DialogInterface.OnClickListener of(HomeActivity homeActivity) {
        return new LocationPermissionDeclineListener(homeActivity);
    }

    public static DialogInterface.OnClickListener create(HomeActivity homeActivity) {
        return new LocationPermissionDeclineListener(homeActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onLocationPermissionDeclined(dialogInterface, i);
    }
}
