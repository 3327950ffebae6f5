/*
 * Update worker whose check always returns the fixed string "mock data" without contacting a
 * server.
 */
package com.fenrimex.team.funnybike.update;

import org.lzh.framework.updatepluginlib.business.UpdateWorker;
import org.lzh.framework.updatepluginlib.model.CheckEntity;

public class CustomUpdateWorker extends UpdateWorker {
    @Override
    protected String check(CheckEntity entity) throws Exception {
        return "mock data";
    }
}
