package com.CyroDor;

/**
 * Runnable that forwards one stored value to ShowController.scheduleFade when run, so a fade can
 * be queued and fired later.
 */
class DeferredCall implements Runnable {
    final ShowController showController;
    final int idInput;
    final int valueInput;
    final int timeThenInput;
    final int timeTotalInput;
    final boolean timeDeferredInput;

    DeferredCall(ShowController showController, int idInput, int valueInput, int timeThenInput, int timeTotalInput, boolean timeDeferredInput) {
        this.showController = showController;
        this.idInput = idInput;
        this.valueInput = valueInput;
        this.timeThenInput = timeThenInput;
        this.timeTotalInput = timeTotalInput;
        this.timeDeferredInput = timeDeferredInput;
    }

    @Override
    public void run() {
        // Runs the same fade again, from idInput to valueInput over timeThenInput; the seventh
        // argument is always false, so the chain goes on until the sequence changes.
        showController.scheduleFade(idInput, valueInput, valueInput, timeThenInput, timeThenInput, timeTotalInput, false, timeDeferredInput);
    }
}
