package com.CyroDor;

/**
 * Runs the next step of a stepped or strobed pattern; scheduleStep posts it again until a newer
 * command changes the sequence.
 */
class StepRunnable implements Runnable {
    final ShowController controller;
    final int stepFrom;
    final int stepTo;
    final int stepTime;
    final int mode;
    final int seq;
    final Boolean random;
    final Boolean strobe;

    StepRunnable(ShowController controller, int stepFrom, int stepTo, int stepTime, int mode, int seq, Boolean random, Boolean strobe) {
        this.controller = controller;
        this.stepFrom = stepFrom;
        this.stepTo = stepTo;
        this.stepTime = stepTime;
        this.mode = mode;
        this.seq = seq;
        this.random = random;
        this.strobe = strobe;
    }

    @Override
    public void run() {
        controller.scheduleStep(stepFrom, stepTo, stepTime, mode, seq, random, strobe);
    }
}
