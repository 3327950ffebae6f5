// Stand-in for updatepluginlib's business.UpdateWorker: asks the update server for the newest version and returns its answer.
package org.lzh.framework.updatepluginlib.business;

import org.lzh.framework.updatepluginlib.model.CheckEntity;

public abstract class UpdateWorker {

    protected abstract String check(CheckEntity entity) throws Exception;
}
