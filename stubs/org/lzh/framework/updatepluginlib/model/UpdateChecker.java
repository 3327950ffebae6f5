// Stand-in for updatepluginlib's model.UpdateChecker: decides whether an update is offered.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateChecker {

    boolean check(Update update);
}
