// Stand-in for updatepluginlib's model.CheckEntity: the update-check request handed to an UpdateWorker (the app's worker reads nothing from it).
package org.lzh.framework.updatepluginlib.model;

public class CheckEntity {
}
