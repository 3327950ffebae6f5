/*
 * Update checker that hands each decision to a new DefaultChecker, so it decides exactly as that
 * library default does.
 */
package com.fenrimex.team.funnybike.update;

import org.lzh.framework.updatepluginlib.model.DefaultChecker;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;

public class CustomUpdateChecker implements UpdateChecker {
    @Override
    public boolean check(Update update) {
        return new DefaultChecker().check(update);
    }
}
