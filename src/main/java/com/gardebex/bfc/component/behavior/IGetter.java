package com.gardebex.bfc.component.behavior;

import com.gardebex.bfc.component.behavior.share.ApplicationAttr;
import com.gardebex.bfc.component.behavior.share.MachineAttr;
import com.gardebex.bfc.component.behavior.share.UserAttr;

/**
 * Supplies the machine, application and user attributes.
 *
 */
public interface IGetter {

    /**
     * get {@link MachineAttr}
     *
     * @return
     */
    MachineAttr getMachineAttr();

    /**
     * get {@link ApplicationAttr}
     *
     * @return
     * @throws Exception
     */
    ApplicationAttr getApplicationAttr() throws Exception;

    /**
     * get {@link UserAttr}
     *
     * @return
     */
    UserAttr getUserAttr();

}
