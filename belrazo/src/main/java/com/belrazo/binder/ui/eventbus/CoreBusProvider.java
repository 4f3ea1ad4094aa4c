package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;

/**
 * The process-wide bus the core views post their events on; subscribers register on it.
 */
public final class CoreBusProvider {
    private static final Bus BUS = new Bus();

    private CoreBusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
