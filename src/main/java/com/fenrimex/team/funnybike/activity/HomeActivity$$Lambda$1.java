package com.fenrimex.team.funnybike.activity;

import android.content.DialogInterface;

final class HomeActivity$$Lambda$1 implements DialogInterface.OnClickListener {
    private final HomeActivity arg$1;

    private HomeActivity$$Lambda$1(HomeActivity homeActivity) {
        this.arg$1 = homeActivity;
    }

    private static DialogInterface.OnClickListener get$Lambda(HomeActivity homeActivity) {
        return new HomeActivity$$Lambda$1(homeActivity);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(HomeActivity homeActivity) {
        return new HomeActivity$$Lambda$1(homeActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$onLocationChanged$0(dialogInterface, i);
    }
}
