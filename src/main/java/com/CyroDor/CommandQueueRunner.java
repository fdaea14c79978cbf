package com.CyroDor;

class CommandQueueRunner implements Runnable {
	final ShowController controller;
	
	CommandQueueRunner(ShowController controller) {
		this.controller = controller;
	}
	
 @Override
 public void run() {
	 // Loops until the queue is empty; other workers started concurrently may take the same
	 // commands.
	 String command = (String) controller.commandQueue.poll();
	 
     while(command != null)
     {
    	 this.controller.handleMessage(command);
    	 // Messages that arrived during handling are discarded, not queued.
    	 this.controller.commandQueue.clear(); //Clear any new messages received while handleMessage was being run
    	 command = (String) controller.commandQueue.poll();
     }
   };
}
